/*
 * Builds the confirm-onboarding feedback map from a loaded bill by copying five of its values; it
 * reads no other data and keeps no state.
 */
package kd.hr.hom.business.application.impl.onbrd;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.application.onbrd.IOnbrdConfirmAppService;

/**
 * Confirm-onboarding application service.
 */
public class OnbrdConfirmAppServiceImpl implements IOnbrdConfirmAppService {

    /** The bill's person as shown in the confirm-onboarding feedback: id, billno, name, employeeno, candidate. */
    @Override
    public Map<String, Object> getPersonInfoFeedbackMap(DynamicObject onbrdBillDetailInfo) {
        // A new HashMap on each call, so callers may add to it or change it without touching other
        // results.
        Map<String, Object> resultMap = new HashMap<>(8);
        resultMap.put("id", onbrdBillDetailInfo.getLong("id"));
        resultMap.put("billno", onbrdBillDetailInfo.getString("billno"));
        resultMap.put("name", onbrdBillDetailInfo.getString("name"));
        resultMap.put("employeeno", onbrdBillDetailInfo.getString("employeeno"));
        // Holds the id of the candidate reference, not the referenced object.
        resultMap.put("candidate", onbrdBillDetailInfo.getLong("candidate.id"));
        return resultMap;
    }
}
