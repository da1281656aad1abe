/*
 * Forwards a rule-engine request to the hrcs service's callRuleEngine method, passing the scene
 * number, business-unit number and parameters, and casts the untyped reply to a map without
 * checking it.
 */
package kd.hr.hom.business.domain.service.impl.common;

import java.util.Map;

import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hom.business.domain.service.common.IHomRuleEngineService;

/**
 * Calls the HR rule engine (hrcs) for a scene and business unit.
 */
public class HomRuleEngineServiceImpl implements IHomRuleEngineService {

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> callRuleEngineResult(String sceneNumber, String buNumber, Map<String, Object> params) {
        // The arguments are passed by position in the Object array, so reordering them changes
        // what the remote method receives.
        return (Map<String, Object>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSBizRuleService",
                "callRuleEngine", new Object[] { sceneNumber, buNumber, params });
    }
}
