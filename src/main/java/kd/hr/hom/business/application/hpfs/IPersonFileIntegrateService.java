package kd.hr.hom.business.application.hpfs;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.sdk.hr.hpfs.business.perchg.bizentity.PerChgBizResult;

/**
 * Integration with the HR person-file service.
 */
public interface IPersonFileIntegrateService {

    static IPersonFileIntegrateService getInstance() {
        return ServiceFactory.getService(IPersonFileIntegrateService.class);
    }

    /** One serialized person-change message per bill, in the bills' order. */
    List<String> getParamsByOnbrdBills(Long userId, List<DynamicObject> onbrdBills, String queueName,
        String resultQueueName, Object extParam);

    /** Saves the per-bill results of the person-save call back to the bills. */
    void updateMessageRecordToDB(List<PerChgBizResult> perChgBizResults);

    /** Per change action: allowed base-data ids per field (item1) and their display text per field (item2). */
    Tuple<Map<Long, Map<String, List<Long>>>, Map<Long, Map<String, String>>> getChgRuleInfo(List<Long> chgActionIds);
}
