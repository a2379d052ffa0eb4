package com.google.android.gms.ads.nativead;

/**
 * Stand-in for Google Mobile Ads (its public API is not served): how native ads are laid out.
 */
public final class NativeAdOptions {
    private final int adChoicesPlacement;
    private final int mediaAspectRatio;

    private NativeAdOptions(int adChoicesPlacement, int mediaAspectRatio) {
        this.adChoicesPlacement = adChoicesPlacement;
        this.mediaAspectRatio = mediaAspectRatio;
    }

    public static final class Builder {
        private int adChoicesPlacement;
        private int mediaAspectRatio;

        public Builder setAdChoicesPlacement(int placement) {
            this.adChoicesPlacement = placement;
            return this;
        }

        public Builder setMediaAspectRatio(int ratio) {
            this.mediaAspectRatio = ratio;
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions(adChoicesPlacement, mediaAspectRatio);
        }
    }
}
