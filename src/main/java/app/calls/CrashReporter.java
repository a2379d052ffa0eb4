/*
 * Routes analytics events and crash-report logging through static helpers; event logging creates
 * the Firebase Analytics instance on first use and logs failures instead of throwing.
 */
package app.calls;

import android.content.Context;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.crash.ErrorReporter;

public class CrashReporter {
    public static FirebaseAnalytics analytics = null;
    public static final ErrorReporter logger = ErrorReporter.getInstance();

    /**
     * Needs a Context only on the first call, while analytics is still null; events are sent
     * without parameters.
     */
    public static void logEvent(Context context, String event) {
        try {
            if (analytics == null) {
                analytics = FirebaseAnalytics.getInstance(context);
            }

            analytics.logEvent(event, null);
        } catch (Exception e) {
            Log.e("CrashlyticsWrapper", "", e);
        }
    }

    public static void log(String message) {
        logger.log(message);
    }

    public static void recordException(Throwable e) {
        logger.recordException(e);
    }
}
