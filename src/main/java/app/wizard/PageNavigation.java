/*
 * Value object for a wizard action: whether it is enabled, a position, and a label string
 * resource, as in AccessibilityPage's (true, 0, R.string.next).
 */
package app.wizard;

public class PageNavigation {
    public boolean enabled;
    public int position;
    public int labelRes;

    public PageNavigation(boolean enabled, int position, int labelRes) {
        this.enabled = enabled;
        this.position = position;
        this.labelRes = labelRes;
    }
}
