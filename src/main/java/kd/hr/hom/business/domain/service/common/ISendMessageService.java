package kd.hr.hom.business.domain.service.common;

import java.util.List;

import kd.hr.hom.common.enums.RuleEngineSceneNumberEnum;

/**
 * Sends notification messages.
 */
public interface ISendMessageService {

    /** Sends the messages of the scene for each bill. */
    void sendMessage(List<Long> onbrdBillIds, RuleEngineSceneNumberEnum sceneNumberEnum);
}
