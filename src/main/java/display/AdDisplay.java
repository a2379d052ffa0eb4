package display;

import android.view.ViewGroup;

import app.overlay.AdClickOverlay;
import app.overlay.VisibilityTracker;

import base.AdLoader;

/**
 * The loaded ad as a screen shows it: the loader's view, watched by the request's visibility
 * tracker. getProvider is the loader that supplies the view.
 */
public final class AdDisplay {
    private final AdLoader provider;
    private VisibilityTracker visibilityTracker;
    private AdClickOverlay clickOverlay;

    public AdDisplay(AdLoader provider) {
        this.provider = provider;
    }

    public ViewGroup getView() {
        return provider.getAdView();
    }

    public AdLoader getProvider() {
        return provider;
    }

    /** A new tracker replaces the previous one, so each show is reported once. */
    public void setVisibilityTracker(VisibilityTracker tracker) {
        if (visibilityTracker != null) {
            visibilityTracker.stop();
        }
        visibilityTracker = tracker;
        if (tracker != null) {
            tracker.track(getView());
        }
    }

    public void setClickOverlay(AdClickOverlay overlay) {
        this.clickOverlay = overlay;
    }
}
