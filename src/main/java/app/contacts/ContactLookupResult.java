package app.contacts;

/**
 * What ContactBlockCallable finds stored for one number: whether it is blocked and its call theme.
 */
public class ContactLookupResult {
    public final boolean blocked;
    public final Integer themeId;

    public ContactLookupResult(boolean blocked, Integer themeId) {
        this.blocked = blocked;
        this.themeId = themeId;
    }

    public boolean isBlocked() {
        return blocked;
    }

    /** The theme id, or -1 when none is stored. */
    public int getThemeId() {
        return themeId != null ? themeId : -1;
    }
}
