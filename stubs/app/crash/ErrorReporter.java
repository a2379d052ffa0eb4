package app.crash;

import logging.Logger;

/**
 * Stand-in for the outside crash-report service behind app.calls.CrashReporter: it logs the
 * messages and exceptions it is given.
 */
public class ErrorReporter {
    private static final ErrorReporter instance = new ErrorReporter();

    public static ErrorReporter getInstance() {
        return instance;
    }

    public void log(String message) {
        Logger.info(message);
    }

    public void recordException(Throwable t) {
        Logger.error(t, "Recorded exception");
    }
}
