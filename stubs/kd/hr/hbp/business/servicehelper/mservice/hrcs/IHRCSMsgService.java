// Stand-in for the HR message module (hrcs): keeps each sent message as a stored row (entity hrcs_message, one property per message key).
package kd.hr.hbp.business.servicehelper.mservice.hrcs;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class IHRCSMsgService {

    public void sendMessage(Map<String, Object> message) {
        HRBaseServiceHelper helper = new HRBaseServiceHelper("hrcs_message");
        DynamicObject row = helper.generateEmptyDynamicObject();
        for (Map.Entry<String, Object> entry : message.entrySet()) {
            row.set(entry.getKey(), entry.getValue());
        }
        helper.saveOne(row);
    }
}
