package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (its public API is not served): an ad request. There is no ad
 * server here, so every request is answered with no fill.
 */
public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final String NO_FILL_MESSAGE = "No fill.";
    public static final String DOMAIN = "com.google.android.gms.ads";

    protected AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }

    /** The answer to every request: no fill. */
    static LoadAdError noFill() {
        return new LoadAdError(ERROR_CODE_NO_FILL, NO_FILL_MESSAGE, DOMAIN, null, null);
    }
}
