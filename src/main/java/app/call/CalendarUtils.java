/*
 * Calendar-day checks for timestamps in milliseconds, each comparing year and day-of-year in the
 * default time zone and locale. isToday and isYesterday measure against the current clock;
 * isSameDay compares two given times.
 */
package app.call;

import java.util.Calendar;
import java.util.Date;

public class CalendarUtils {

    /**
     * True when both times fall on the same calendar day, regardless of the hour.
     */
    public static boolean isSameDay(long currentTime, long callLogTime) {
        Calendar calCurrentTime = Calendar.getInstance();
        Calendar calCallLogTime = Calendar.getInstance();
        Date currentTimeDate = new Date(currentTime);
        Date callLogTimeDate = new Date(callLogTime);
        calCurrentTime.setTime(currentTimeDate);
        calCallLogTime.setTime(callLogTimeDate);

        return (calCurrentTime.get(Calendar.YEAR) == calCallLogTime.get(Calendar.YEAR) &&
                calCurrentTime.get(Calendar.DAY_OF_YEAR) == calCallLogTime.get(Calendar.DAY_OF_YEAR));
    }

    /**
     * The names are swapped: todayTimeDate holds the log time and callLogTimeDate holds now. The
     * test is symmetric, so the result is still whether callLogTime is on today's date.
     */
    public static boolean isToday(long callLogTime) {
        Calendar calTodayTime = Calendar.getInstance();
        Calendar calCallLogTime = Calendar.getInstance();
        Date todayTimeDate = new Date(callLogTime);
        Date callLogTimeDate = new Date(System.currentTimeMillis());
        calTodayTime.setTime(todayTimeDate);
        calCallLogTime.setTime(callLogTimeDate);

        return (calTodayTime.get(Calendar.YEAR) == calCallLogTime.get(Calendar.YEAR) &&
                calTodayTime.get(Calendar.DAY_OF_YEAR) == calCallLogTime.get(Calendar.DAY_OF_YEAR));
    }

    public static boolean isYesterday(long callLogTime) {
        Calendar calTodayTime = Calendar.getInstance();
        Calendar calCallLogTime = Calendar.getInstance();
        Date todayTimeDate = new Date(System.currentTimeMillis());
        Date callLogTimeDate = new Date(callLogTime);
        calTodayTime.setTime(todayTimeDate);
        calCallLogTime.setTime(callLogTimeDate);
        // compare against the day before today
        calTodayTime.add(Calendar.DAY_OF_YEAR, -1);

        return (calTodayTime.get(Calendar.YEAR) == calCallLogTime.get(Calendar.YEAR) &&
                (calTodayTime.get(Calendar.DAY_OF_YEAR) == calCallLogTime.get(Calendar.DAY_OF_YEAR)));
    }
}
