package app.contacts;

/**
 * This class represent a phone number object.
 */

public class CallNumber {

    public String number;
    public final int type;
    public final String label;
    /**
     * The blocked state. It drives NumberAdapter's strike-through name and the block/unblock
     * action.
     */
    public boolean blocked;
    public final int simForCalls;
    /**
     * A theme id above 0 makes NumberAdapter offer "change theme" instead of "set theme".
     */
    public final int themeId;
    /**
     * Pure view state: true shows this number's options row.
     */
    public boolean expanded = false;

    public CallNumber(String number, int type, String label, boolean blocked, int themeId, int simForCalls) {
        this.number = number;
        this.type = type;
        this.label = label;
        this.blocked = blocked;
        this.themeId = themeId;
        this.simForCalls = simForCalls;
    }

    public String getNumber() {
        return number;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    public int getSimForCalls() {
        return simForCalls;
    }

    public int getThemeId() {
        return themeId;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
