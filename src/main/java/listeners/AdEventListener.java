package listeners;

import base.AdLoader;

/**
 * Events of an ad once it is shown. The ad request overrides the ones it reports; onClicked and
 * onImpression are other names of onAdClicked and onAdImpression.
 */
public abstract class AdEventListener {
    public void onAdImpression() {
    }

    public void onAdClosed() {
    }

    public void onAdClicked(AdLoader adLoader) {
    }

    public void onAdDisplayed() {
    }

    public final void onImpression() {
        onAdImpression();
    }

    public final void onClicked(AdLoader adLoader) {
        onAdClicked(adLoader);
    }
}
