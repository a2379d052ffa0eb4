package app.overlay;

/**
 * What a VisibilityTracker reports about the ad view.
 */
public interface AdEventCallback {
    void onDisplayed();

    /** @param viewedTime how long the view was shown, in ms */
    void onViewed(long viewedTime);

    void onResumed();
}
