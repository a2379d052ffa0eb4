package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads (its public API is not served): a banner view (see BaseAdView).
 */
public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }
}
