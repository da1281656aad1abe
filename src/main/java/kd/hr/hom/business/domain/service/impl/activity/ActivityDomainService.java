package kd.hr.hom.business.domain.service.impl.activity;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.common.enums.ActivityNumberEnum;
import kd.hr.hom.common.enums.ActivityStatusEnum;

/**
 * Onboarding activity domain service: the activity overview of each bill (hom_activity, one row per bill with
 * the entries activity / activityins) and its activity tasks (hom_activityins, with taskstatus).
 */
public class ActivityDomainService implements IActivityDomainService {

    /**
     * Each helper is bound to one entity: overviews (hom_activity) and tasks (hom_activityins).
     */
    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hom_activity");

    private final HRBaseServiceHelper activityInsHelper = new HRBaseServiceHelper("hom_activityins");

    @Override
    public DynamicObject[] findActivityInfos(String selectFields, QFilter filter) {
        return helper.query(selectFields, new QFilter[] { filter });
    }

    @Override
    public OperationResult batchConsentTask(List<Long> onbrdBillIds, ActivityNumberEnum activityNumberEnum) {
        // The result starts successful. Any bill without a processing task turns it false, but the
        // loop still completes the tasks of the other bills.
        OperationResult result = new OperationResult();
        result.setSuccess(true);
        // taskstatus of the instance is selected too, so the task can be checked and updated
        // without a second query.
        DynamicObject[] activityOverviews = findActivityInfos("id,onbrd,entryentity.activity,entryentity.activityins,"
                + "entryentity.activityins.taskstatus", new QFilter("onbrd", "in", onbrdBillIds));
        // The merge function keeps the last overview when two rows name the same bill. Without it,
        // toMap would throw IllegalStateException.
        Map<Long, DynamicObject> overviewMap = Stream.of(activityOverviews).collect(Collectors.toMap(
                overview -> overview.getLong("onbrd.id"), overview -> overview, (oldValue, newValue) -> newValue));
        for (Long onbrdBillId : onbrdBillIds) {
            DynamicObject activityIns = findActivityIns(overviewMap.get(onbrdBillId), activityNumberEnum.getId());
            // Only a PROCESSING task moves to COMPLETED. A missing, completed or not-started task
            // gives an error, so submitting twice reports an error instead of completing again.
            if (activityIns == null || !HRStringUtils.equals(ActivityStatusEnum.PROCESSING.getValue(),
                    activityIns.getString("taskstatus"))) {
                OperateErrorInfo errorInfo = new OperateErrorInfo();
                errorInfo.setMessage(ResManager.loadKDString("没有处理中的活动任务，无法提交。",
                        "ActivityDomainService_0", "hr-hom-business"));
                // One error per failing bill, and the message does not name the bill.
                result.addErrorInfo(errorInfo);
                result.setSuccess(false);
                continue;
            }
            activityIns.set("taskstatus", ActivityStatusEnum.COMPLETED.getValue());
            // Each task is written on its own, so tasks completed before a failing bill stay
            // completed.
            activityInsHelper.updateOne(activityIns);
        }
        return result;
    }

    /**
     * The first entry of that activity that has an instance wins. A null overview (a bill with no
     * overview row) yields null.
     */
    private DynamicObject findActivityIns(DynamicObject activityOverview, Long activityId) {
        if (activityOverview == null) {
            return null;
        }
        for (DynamicObject entry : activityOverview.getDynamicObjectCollection("entryentity")) {
            if (activityId.equals(entry.getLong("activity.id"))) {
                DynamicObject activityIns = entry.getDynamicObject("activityins");
                // an entry without its activity instance is skipped, as the onboarding bill's own lookup does
                if (activityIns != null) {
                    return activityIns;
                }
            }
        }
        return null;
    }
}
