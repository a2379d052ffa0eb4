package app.lorberex;

/**
 * One per-contact call-theme change handed to ContactSettingsUpdater: the number, the theme id, and
 * whether the number's theme is cleared instead of set.
 */
public class ContactAssignment {
    public final String phoneNumber;
    public final int themeId;
    public final boolean clearTheme;

    public ContactAssignment(String phoneNumber, int themeId, boolean clearTheme) {
        this.phoneNumber = phoneNumber;
        this.themeId = themeId;
        this.clearTheme = clearTheme;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getThemeId() {
        return themeId;
    }

    public boolean isClearTheme() {
        return clearTheme;
    }
}
