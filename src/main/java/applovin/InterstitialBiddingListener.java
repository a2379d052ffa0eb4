/*
 * Display and click callbacks for interstitials; clicks carry the wrapper loader.
 */
package applovin;

public interface InterstitialBiddingListener {
    void onAdClicked(AppLovinInterstitialBiddingLoader objAppLovinInterstitialBiddingLoader);

    void onAdDisplayed();
}
