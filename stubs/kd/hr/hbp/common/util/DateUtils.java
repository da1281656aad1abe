// Stand-in for the HR business platform (hbp common): date parsing helper.
package kd.hr.hbp.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

    /** Parses the date with the pattern; null when the text is blank or does not parse. */
    public static Date stringToDate(String date, String pattern) {
        if (date == null || date.trim().isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern).parse(date.trim());
        } catch (ParseException e) {
            return null;
        }
    }
}
