package kd.sdk.hr.hom.business.onbrd;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;

/**
 * Extension point of the person-change parameters built for onboarding bills.
 */
public interface INewPerChgBizParam {

    /**
     * Lets an extension add its own values to the person-change parameters of each bill.
     *
     * @param perChgBizInfoNewMap bill id -> its person-change parameters
     */
    void setCustomPersonParams(DynamicObject[] bills, Map<Long, PerChgBizInfoNew> perChgBizInfoNewMap);
}
