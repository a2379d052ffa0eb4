/*
 * Display and click callbacks for rewarded ads; clicks carry the wrapper loader.
 */
package applovin;

public interface RewardedBiddingListener {
    void onAdClicked(ApplovinRewardedAdLoader objApplovinRewardedAdLoader);

    void onAdDisplayed();
}
