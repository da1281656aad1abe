/*
 * Reads activity collaboration rows through one helper per service instance. A batch read by id
 * list returns each row's activity instance and its handlers. A single read by id returns the
 * instance's task status and the finish date.
 */
package kd.hr.hom.business.domain.service.impl.activity;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;

/**
 * Reads the onboarding activity collaboration rows (hom_activehandle).
 */
public class ActivityCommonInfoServiceImpl implements IActivityCommonInfoService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hom_activehandle");

    @Override
    public DynamicObject[] getActivityInfo(List<Long> ids) {
        // Ids without a stored row are absent from the result.
        return helper.query("id,activityins,activityins.handlers", new QFilter[] { new QFilter("id", "in", ids) });
    }

    @Override
    public DynamicObject getActivityDetail(Long activityId) {
        return helper.queryOne("id,activityins,activityins.taskstatus,finishdate", activityId);
    }
}
