package kd.sdk.hr.hom.business.onbrd;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Extension point of the onboarding confirmation.
 */
public interface IConfirmOnbrdService {

    /**
     * Lets an extension add its own tips about empty must-input fields to errMsgList.
     *
     * @return false to leave out the default tip
     */
    boolean tpiInfo(List<String> errMsgList, List<String> emptyFieldNames, String operateKey, boolean isMobile,
            DynamicObject onbrdBillInfo);
}
