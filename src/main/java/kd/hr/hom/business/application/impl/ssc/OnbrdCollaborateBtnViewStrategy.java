/*
 * Picks the buttons that the activity handling page shows for an onboarding activity, based on the
 * task status of its activity instance. A processing activity with no finish date gets submit and
 * close. A processing activity with a finish date, and a completed or terminated one, gets close
 * only. Other statuses get no buttons, and a missing activity throws a business exception.
 */
package kd.hr.hom.business.application.impl.ssc;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hom.business.domain.service.activity.IActivityCommonInfoService;
import kd.hr.hom.business.domain.service.ssc.AbstractBuildButtonViewService;
import kd.hr.hom.common.enums.ActivityStatusEnum;

/***
 * 入职-信息采集活动-获取多加信息活动页面微端form 页面跳转策略
 **/
public class OnbrdCollaborateBtnViewStrategy  extends AbstractBuildButtonViewService {

	public static final String BAR_COMMIT_KEY = "bar_commit"; // 提交操作
	public static final String COMMIT_OP = "donothing_commit";


	@Override
	public Map<String, Object> buildButtonViewInfo(Long activityId) {
		DynamicObject collaborateDy = IActivityCommonInfoService.getInstance()
				.getActivityDetail(activityId);
		if(HRObjectUtils.isEmpty(collaborateDy)){
			throw  new KDBizException(ResManager.loadKDString("入职活动在系统中不存在，可能已经被删除。",
					"OnbrdApproveBtnViewStrategy_4", "hr-hom-business", new Object[0]));
		}

		String taskStatus = collaborateDy.getString("activityins.taskstatus");
		ActivityStatusEnum taskStatusEnum = ActivityStatusEnum.getActivityStatusEnum(taskStatus);
		List<Map<String, String>> buttons = new ArrayList<>(2);
		switch (taskStatusEnum) {
		// 进行中
		case PROCESSING:
			// A set finish date on a processing activity means its work is already done, so submit
			// is not offered again.
			Date finishDate = collaborateDy.getDate("finishdate");
			if (!HRObjectUtils.isEmpty(finishDate)) {
				buttons.add(buildCommonCloseButton());
			} else {
				buttons = getSubmitAndCloseButtons();
			}
			break;
		// 已结束、已终止
		case COMPLETED:
		case TERMINATED:
			buttons.add(buildCommonCloseButton());
			break;
		// Any other status leaves the list empty, so the page is returned with no buttons.
		default:
			break;
		}
		// The page id is fixed here, whereas the collect strategy derives it from the collection
		// status.
		return buildResultData(activityId, buttons, "hom_activehandle");
	}


	/*** 进行中且未完成 - 提交及关闭按钮
	 **/
	private List<Map<String, String>>  getSubmitAndCloseButtons(){
		List<Map<String, String>>  buttonList = new ArrayList<>();
				buttonList.add(buildButtonInfo(BAR_COMMIT_KEY, COMMIT_OP,
						ResManager.loadKDString("提交",
								"OnbrdCollaborateBtnViewStrategy_0", "hr-hom-business", new Object[0])));
				buttonList.add(buildCommonCloseButton());
				return buttonList;
	}
}
