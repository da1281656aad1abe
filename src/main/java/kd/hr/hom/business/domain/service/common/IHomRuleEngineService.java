package kd.hr.hom.business.domain.service.common;

import java.util.Map;

/**
 * Calls the HR rule engine.
 */
public interface IHomRuleEngineService {

    /** The result map of the scene for the business unit, null/empty when no rule hit. */
    Map<String, Object> callRuleEngineResult(String sceneNumber, String buNumber, Map<String, Object> params);
}
