package app.contacts;

/**
 * This class represent a phone number object.
 */

public class CallNumber {

    public String number;
    public final int type;
    public final String label;
    /**
     * NumberAdapter treats primary as the blocked state. It drives the strike-through name and the
     * block/unblock action.
     */
    public boolean primary;
    public final int id;
    /**
     * A count above 0 makes NumberAdapter offer "change theme" instead of "set theme".
     */
    public final int count;
    /**
     * Pure view state: true shows this number's options row.
     */
    public boolean expanded = false;

    public CallNumber(String number, int type, String label, boolean primary, int count, int id) {
        this.number = number;
        this.type = type;
        this.label = label;
        this.primary = primary;
        this.count = count;
        this.id = id;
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

    public int getId() {
        return id;
    }

    public int getCount() {
        return count;
    }

    public boolean isPrimary() {
        return primary;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setPrimary(boolean primary) {
        this.primary = primary;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }
}
