package com.google.android.gms.ads.nativead;

/**
 * Stand-in for Google Mobile Ads (its public API is not served): a native ad's media.
 */
public interface MediaContent {
}
