package app.resources;

import android.content.Context;

import logging.Logger;

/**
 * Stand-in for the outside crash and analytics reporting service: it logs what it is given.
 * Reports go out at error level, which CallMasterApp.ErrorReportingTree does not forward back
 * here.
 */
public class ErrorReporter {
    public static void report(Throwable t) {
        Logger.error(t, "Non-fatal report");
    }

    public static void reportEvent(Context context, String event) {
        Logger.info("Event: %s", event);
    }
}
