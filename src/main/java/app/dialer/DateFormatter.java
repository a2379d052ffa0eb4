package app.dialer;

import java.util.Locale;

/**
 * Call durations as text: whole seconds only, minutes and seconds two digits once a larger unit
 * leads. 0 gives "0s", 65000 ms "1m 05s", 3725000 ms "1h 02m 05s".
 */
public final class DateFormatter {

    public static String formatDuration(long millis) {
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds % 3600) / 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%dh %02dm %02ds", hours, minutes, seconds);
        }
        if (minutes > 0) {
            return String.format(Locale.US, "%dm %02ds", minutes, seconds);
        }
        return String.format(Locale.US, "%ds", seconds);
    }

    public static String format(long millis) {
        return formatDuration(millis);
    }
}
