package app.billing;

/**
 * Stand-in for the billing service's product details of the premium subscription. The real
 * service is not rebuilt: the stand-in lists the subscription at a fixed price and sells nothing
 * (see PremiumManager).
 */
public class PremiumPricing {
    private static final PremiumPricing current = new PremiumPricing("$2.99 / month");

    private final String priceText;

    public PremiumPricing(String priceText) {
        this.priceText = priceText;
    }

    /** The subscription's details, or null while billing has none. */
    public static PremiumPricing getCurrent() {
        return current;
    }

    public String getPriceText() {
        return priceText;
    }
}
