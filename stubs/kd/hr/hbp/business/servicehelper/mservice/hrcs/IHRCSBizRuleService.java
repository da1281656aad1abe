// Stand-in for the HR rule engine module (hrcs): answers a scene's result for a business unit from stored rule rows (entity hrcs_ruleresult: scenenumber, bunumber, result).
package kd.hr.hbp.business.servicehelper.mservice.hrcs;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class IHRCSBizRuleService {

    /**
     * {"result": the stored result row} of the rule of that scene and business unit; empty when no rule hits.
     */
    public Map<String, Object> callRuleEngine(String sceneNumber, String buNumber, Map<String, Object> params) {
        Map<String, Object> result = new HashMap<>(2);
        DynamicObject rule = new HRBaseServiceHelper("hrcs_ruleresult").loadDynamicObject(new QFilter[] {
                new QFilter("scenenumber", "=", sceneNumber), new QFilter("bunumber", "=", buNumber) });
        if (rule != null && rule.getDynamicObject("result") != null) {
            result.put("result", rule.getDynamicObject("result"));
        }
        return result;
    }
}
