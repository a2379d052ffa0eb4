package app.overlay;

import android.os.SystemClock;
import android.view.View;

/**
 * Watches an ad view: the first time it is attached to a window it is displayed, a later attach
 * resumes it, and each detach reports how long it was shown.
 */
public final class VisibilityTracker implements View.OnAttachStateChangeListener {
    private final AdEventCallback callback;
    private View view;
    private boolean displayed = false;
    private long shownSince = 0L;

    public VisibilityTracker(AdEventCallback callback) {
        this.callback = callback;
    }

    public void track(View adView) {
        stop();
        view = adView;
        if (view != null) {
            view.addOnAttachStateChangeListener(this);
            if (view.isAttachedToWindow()) {
                onViewAttachedToWindow(view);
            }
        }
    }

    public void stop() {
        if (view != null) {
            view.removeOnAttachStateChangeListener(this);
            view = null;
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        shownSince = SystemClock.elapsedRealtime();
        if (displayed) {
            callback.onResumed();
        } else {
            displayed = true;
            callback.onDisplayed();
        }
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        if (shownSince > 0L) {
            callback.onViewed(SystemClock.elapsedRealtime() - shownSince);
            shownSince = 0L;
        }
    }
}
