// Stand-in for the HR business platform (hbp common): day comparisons, truncation and formatting of dates.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HRDateTimeUtils {

    /** True when date1's day is after date2's day (false when either is null). */
    public static boolean dayAfter(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        return truncateDate(date1).after(truncateDate(date2));
    }

    /** True when date1's day is before date2's day (false when either is null). */
    public static boolean dayBefore(Date date1, Date date2) {
        if (date1 == null || date2 == null) {
            return false;
        }
        return truncateDate(date1).before(truncateDate(date2));
    }

    /** The date at 00:00:00.000 of its day; null for null. */
    public static Date truncateDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    public static String format(Date date) {
        return format(date, DatePattern.YYYY_MM_DD);
    }

    public static String format(Date date, String pattern) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }
}
