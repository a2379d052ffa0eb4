/*
 * Holds four ad type strings as private constants and exposes them only through getters on one
 * shared Companion instance. Callers read values such as "banner" through
 * AdType.Companion.getBANNER().
 */
package com.calldorado.base.models;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class AdType {
    public static final Companion Companion = new Companion(null);
    private static final String INTERSTITIAL = "interstitial";
    private static final String BANNER = "banner";
    private static final String NATIVE = "native";
    private static final String REWARDED = "rewarded";

    public static final class Companion {
        private Companion() {

        }

        /**
         * The marker argument is never read, so the static field can construct Companion by
         * passing null; this constructor just delegates to the private one.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final String getBANNER() {
            return BANNER;
        }

        public final String getINTERSTITIAL() {
            return INTERSTITIAL;
        }

        public final String getNATIVE() {
            return NATIVE;
        }

        public final String getREWARDED() {
            return REWARDED;
        }
    }
}
