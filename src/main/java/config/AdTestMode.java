package config;

/**
 * The test-ads switch: when on, the DFP loaders ask for the networks' test ad units. Nothing in
 * the app turns it on.
 */
public final class AdTestMode {
    public static boolean isEnabled() {
        return false;
    }
}
