/*
 * Writes to the Android log only when the SDK's LogConfig exists and has logging enabled. The
 * config is looked up again on every call, so a change to it takes effect on the next message.
 * Each method builds its tag from the config's prefix, then "log", then the optional tag argument,
 * and its name sets the log level. Any exception, including one from reading the config, is
 * printed and swallowed, so logging never throws to the caller.
 */
package logging;

import android.util.Log;

import sdk.LogConfig;
import sdk.SdkContext;

public class AppLogger {
    public static void debug(String message) {
        try {
            String prefix = "";
            // A null config logs nothing.
            LogConfig objLogConfig = SdkContext.getInstance().getLogConfig();
            if (objLogConfig != null && objLogConfig.isLoggingEnabled()) {
                String configPrefix = objLogConfig.getTagPrefix();
                // A null prefix becomes an empty one, leaving the bare tag "log".
                if (configPrefix != null) {
                    prefix = configPrefix;
                }
                Log.d(prefix + "log", message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void debug(String tag, String message) {
        try {
            String prefix = "";
            LogConfig objLogConfig = SdkContext.getInstance().getLogConfig();
            if (objLogConfig != null && objLogConfig.isLoggingEnabled()) {
                String configPrefix = objLogConfig.getTagPrefix();
                if (configPrefix != null) {
                    prefix = configPrefix;
                }

                // With prefix "App" and tag "Net" the Android tag is "ApplogNet"; no separator is
                // added.
                Log.d(prefix + "log" + tag, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void info(String message) {
        try {
            String prefix = "";
            LogConfig objLogConfig = SdkContext.getInstance().getLogConfig();
            if (objLogConfig != null && objLogConfig.isLoggingEnabled()) {
                String configPrefix = objLogConfig.getTagPrefix();
                if (configPrefix != null) {
                    prefix = configPrefix;
                }

                Log.i(prefix + "log", message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void warn(String tag, String message) {
        try {
            String prefix = "";
            LogConfig objLogConfig = SdkContext.getInstance().getLogConfig();
            if (objLogConfig != null && objLogConfig.isLoggingEnabled()) {
                String configPrefix = objLogConfig.getTagPrefix();
                if (configPrefix != null) {
                    prefix = configPrefix;
                }
                // Same tag rule as debug(tag, message), logged at warning level.
                Log.w(prefix + "log" + tag, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void warn(String message) {
        try {
            String prefix = "";
            LogConfig objLogConfig = SdkContext.getInstance().getLogConfig();
            if (objLogConfig != null && objLogConfig.isLoggingEnabled()) {
                String configPrefix = objLogConfig.getTagPrefix();
                if (configPrefix != null) {
                    prefix = configPrefix;
                }

                // warn(message) and warnSimple produce identical output: warning level with the
                // tag prefix plus "log".
                Log.w(prefix + "log", message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void error(String tag, String message) {
        try {
            String prefix = "";
            LogConfig objLogConfig = SdkContext.getInstance().getLogConfig();
            if (objLogConfig != null && objLogConfig.isLoggingEnabled()) {
                String configPrefix = objLogConfig.getTagPrefix();
                if (configPrefix != null) {
                    prefix = configPrefix;
                }

                // Errors are also dropped when logging is disabled or the config is null.
                Log.e(prefix + "log" + tag, message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void warnSimple(String message) {
        try {
            String prefix = "";
            LogConfig objLogConfig = SdkContext.getInstance().getLogConfig();
            if (objLogConfig != null && objLogConfig.isLoggingEnabled()) {
                String configPrefix = objLogConfig.getTagPrefix();
                if (configPrefix != null) {
                    prefix = configPrefix;
                }

                Log.w(prefix + "log", message);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
