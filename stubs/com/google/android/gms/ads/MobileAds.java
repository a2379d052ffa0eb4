package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (its public API is not served): the SDK-wide request settings.
 */
public class MobileAds {
    private static RequestConfiguration requestConfiguration;

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
