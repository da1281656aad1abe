// Stand-in for the HR business platform (licence): the licence-count check; no licence is available, so it always refuses.
package kd.hr.hbp.bussiness.cert;

import java.util.HashMap;
import java.util.Map;

public class HRCertCommonHelper {

    /** Always FORBIDDEN with a message shown: this stand-in holds no licence (no setting, key or date changes that). */
    public static Map<String, String> verifyCertCount(String certCode, String entityNumber, int count) {
        Map<String, String> result = new HashMap<>(4);
        result.put("infoType", HRCertPromptInfoTypeEnum.FORBIDDEN.getName());
        result.put("showMessage", "true");
        result.put("message", String.format("No licence available (licence %s, %s, %d requested).",
            certCode, entityNumber, count));
        return result;
    }
}
