package com.github.ajalt.reprint.core;

import android.content.Context;

/**
 * Stand-in for the Reprint fingerprint library (not served by any registry). It stands for a
 * device without a fingerprint sensor: no hardware, nothing enrolled, and an authentication
 * request fails at once as fatal with NO_HARDWARE, so the PIN keys carry the unlock.
 */
public class Reprint {
    /** Without a sensor there is no module to set up. */
    public static void initialize(Context context) {
    }

    public static boolean isHardwarePresent() {
        return false;
    }

    public static boolean hasFingerprintRegistered() {
        return false;
    }

    public static void authenticate(AuthenticationListener listener) {
        listener.onFailure(AuthenticationFailureReason.NO_HARDWARE, true,
                "No fingerprint sensor", 0, 0);
    }

    /** Nothing listens, so there is nothing to cancel. */
    public static void cancelAuthentication() {
    }
}
