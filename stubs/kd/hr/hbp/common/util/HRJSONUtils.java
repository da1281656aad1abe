// Stand-in for the HR business platform (hbp common): JSON serialisation (fastjson underneath).
package kd.hr.hbp.common.util;

import java.io.IOException;

import com.alibaba.fastjson.JSON;

public class HRJSONUtils {

    public static String toString(Object obj) throws IOException {
        try {
            return JSON.toJSONString(obj);
        } catch (RuntimeException e) {
            throw new IOException(e);
        }
    }
}
