/*
 * Loads the given onboarding bills with only their id and candidate, then sends one hrcs message
 * per bill carrying the scene number, the bill id and the candidate as receiver. Messages go out
 * one remote call at a time, and ids that match no bill produce no message.
 */
package kd.hr.hom.business.domain.service.impl.common;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hom.business.domain.service.common.ISendMessageService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.RuleEngineSceneNumberEnum;

/**
 * Sends the scene's message for each onboarding bill through the HR message service (hrcs).
 */
public class SendMessageServiceImpl implements ISendMessageService {

    @Override
    public void sendMessage(List<Long> onbrdBillIds, RuleEngineSceneNumberEnum sceneNumberEnum) {
        DynamicObject[] onbrdBills = IOnbrdBillDomainService.getInstance().findOnbrdBills("id,candidate",
                new QFilter("id", "in", onbrdBillIds));
        for (DynamicObject onbrdBill : onbrdBills) {
            // Each bill gets a fresh map because each remote call carries its own payload.
            Map<String, Object> message = new HashMap<>(4);
            message.put("scenenumber", sceneNumberEnum.getSceneNumber());
            message.put("onbrdid", onbrdBill.getLong("id"));
            message.put("receiver", onbrdBill.getLong("candidate.id"));
            HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSMsgService", "sendMessage", new Object[] { message });
        }
    }
}
