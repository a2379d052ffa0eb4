package logging;

import android.content.Context;
import android.util.Log;

import timber.log.Timber;

/**
 * The app's log facade over Timber. Messages with arguments are String.format patterns.
 * Exceptions logged at warning level reach CallMasterApp.ErrorReportingTree, which hands them to
 * the error reporter; errors are only logged.
 * log(tag, message) is the ads module's debug log: it writes to the Android log only while the
 * ad debug flag (setLoggingEnabled) is on.
 */
public class Logger {
    private static Logger instance;
    private static volatile boolean adLoggingEnabled = false;

    public static synchronized Logger getInstance(Context context) {
        if (instance == null) {
            instance = new Logger();
        }
        return instance;
    }

    public void setLoggingEnabled(boolean enabled) {
        adLoggingEnabled = enabled;
    }

    public static void log(String tag, String message) {
        if (adLoggingEnabled) {
            Log.d(tag, message);
        }
    }

    public static void log(String message) {
        Timber.d(message);
    }

    public static void log(Throwable t) {
        Timber.w(t);
    }

    public static void verbose(String message, Object... args) {
        Timber.v(message, args);
    }

    public static void d(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void logDebug(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void info(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void logInfo(String message, Object... args) {
        Timber.i(message, args);
    }

    public static void warn(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void warning(String message, Object... args) {
        Timber.w(message, args);
    }

    public static void logWarning(String message) {
        Timber.w(message);
    }

    public static void warn(Throwable t) {
        Timber.w(t);
    }

    public static void warning(Throwable t) {
        Timber.w(t);
    }

    public static void warn(Throwable t, String message) {
        Timber.w(t, message);
    }

    public static void format(Throwable t, String message, Object... args) {
        Timber.w(t, message, args);
    }

    public static void logException(Throwable t) {
        Timber.w(t);
    }

    public static void logException(Throwable t, String message) {
        Timber.w(t, message);
    }

    public static void logExceptionWithContext(Throwable t, String message) {
        Timber.w(t, message);
    }

    public static void logExceptionWithTag(Throwable t, String message) {
        Timber.w(t, message);
    }

    public static void logUnexpected(Throwable t, String message) {
        Timber.w(t, message);
    }

    public static void e(Throwable t) {
        Timber.e(t);
    }

    public static void error(Throwable t) {
        Timber.e(t);
    }

    public static void logError(Throwable t) {
        Timber.e(t);
    }

    public static void error(String message) {
        Timber.e(message);
    }

    public static void logError(String message) {
        Timber.e(message);
    }

    public static void error(Throwable t, String message) {
        Timber.e(t, message);
    }

    public static void logError(Throwable t, String message) {
        Timber.e(t, message);
    }

    public static void i(Throwable t, String message) {
        Timber.e(t, message);
    }
}
