// Stand-in for the HR business platform (hbp common): date pattern constants.
package kd.hr.hbp.common.util;

public class DatePattern {

    public static final String YYYY_MM_DD = "yyyy-MM-dd";
}
