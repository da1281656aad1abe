// Stand-in for the HR business platform (hbp common): null-or-empty check for arrays.
package kd.hr.hbp.common.util;

public class HRArrayUtils {

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
