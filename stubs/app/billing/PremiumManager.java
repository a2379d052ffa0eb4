package app.billing;

import android.content.Context;

/**
 * Stand-in for the billing service behind the premium subscription. It answers unpaid: there are
 * no purchases, so nothing ever turns premium on (AppPreferences.isPremiumSubscription stays false).
 */
public class PremiumManager {
    private static final PremiumManager instance = new PremiumManager();

    public static PremiumManager getInstance() {
        return instance;
    }

    public String getFormattedPrice() {
        return PremiumPricing.getCurrent().getPriceText();
    }

    /** Asks billing for the user's purchases: the stand-in has none, so the state stays unpaid. */
    public void refreshPremiumState(Context context) {
    }
}
