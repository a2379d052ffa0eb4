/*
 * Plain data for one wizard step as the adapters collect it: its page type, an enabled flag, and
 * image, title and summary resource ids.
 */
package app.wizard;

public class StepInfo {

    public enum PageType {
        PRIVACY_POLICY,
        PRIVACY_POLICY_DIALER,
        PERMISSIONS,
        NOTIFICATIONS_OVERLAY,
        NOTIFICATIONS,
        OVERLAY,
        ACCESSIBILITY,
        THEMES
    }

    /**
     * Holds the constructor's page argument.
     */
    public PageType action;
    public boolean enabled;
    public int imageRes;
    public int titleRes;
    public int summaryRes;

    public StepInfo(PageType page, boolean enabled, int imageRes, int titleRes, int summaryRes) {
        this.action = page;
        this.enabled = enabled;
        this.imageRes = imageRes;
        this.titleRes = titleRes;
        this.summaryRes = summaryRes;
    }
}
