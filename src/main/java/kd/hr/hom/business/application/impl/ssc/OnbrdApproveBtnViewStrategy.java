/*
 * Builds the button set for the audit page of a collect activity. buildButtonViewInfo loads the
 * hom_collect record, rejects a missing one, and chooses buttons by the onboarding enroll status.
 * Records waiting to onboard get buttons chosen by approval status, onboarded or broken-up records
 * get only a close button, and other statuses get none. The inherited buildResultData packages the
 * list with a page id derived from the approval status.
 */
package kd.hr.hom.business.application.impl.ssc;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ssc.AbstractBuildButtonViewService;
import kd.hr.hom.common.enums.CollectApproveStatusEnum;
import kd.hr.hom.common.enums.OnbrdStatusEnum;

/***
 * 信息采集活动-审核页面按钮策略
 **/
public class OnbrdApproveBtnViewStrategy extends AbstractBuildButtonViewService {

	/**
	 * Each key/op pair names a button and the operation it fires; approvefail is also the
	 * close-callback action used by BuildApproveFailFormStrategy.
	 */
	private static final String APPROVE_PASS_KEY  = "approvepass"; //审核通过 标识
	private static final String APPROVE_PASS_OP  = "donothing_approvepass"; //审核通过 操作

	private static final String APPROVE_REJECT_KEY  = "approvereject"; //驳回修改 标识
	private static final String APPROVE_REJECT_OP  = "donothing_approvereject"; //驳回修改 操作

	private static final String APPROVE_FAIL_KEY  = "approvefail"; //审核不通过 标识
	private static final String APPROVE_FAIL_OP  = "donothing_approvefail" ;//审核不通过 操作


	@Override
	public Map<String, Object> buildButtonViewInfo(Long activityId) {
		DynamicObject collectDy =   HomCommonRepository.queryDynamicObjectByPk("hom_collect", "onboard,approvestatus", activityId );
		if(HRObjectUtils.isEmpty(collectDy)){
			throw  new KDBizException(ResManager.loadKDString("入职活动在系统中不存在，可能已经被删除。",
					"OnbrdApproveBtnViewStrategy_4", "hr-hom-business", new Object[0]));
		}
		String enrollStatus = collectDy.getString("onboard.enrollstatus");
		String  approveStatus = collectDy.getString("approvestatus");
		OnbrdStatusEnum onbrdStatusEnum = OnbrdStatusEnum.getOnbrdStatusEnumByValue( enrollStatus );

		// 待入职 才会有审核相关信息
		List<Map<String, String>> buttons = new ArrayList<>();
		switch (onbrdStatusEnum){
			case WAIT_ONBRD:
				// 根据审核状态不同 显示操作按钮
				buttons   = getButtonInfoWaitOnBrdByAuditStatus(approveStatus);
				break;
			case HAS_ONBRD:
			case BREAK_UP:
				buttons.add(buildCommonCloseButton());
				break;
			// Any other enroll status keeps the empty list, so the page shows no buttons.
			default:
		}
		// The page id always comes from the approval status, even when the enroll status ignored
		// that status when choosing buttons.
		return buildResultData(activityId,buttons, CollectApproveStatusEnum.valueByStatus(approveStatus).getPageId());
	}

	/*** 待入职 - 按照审核状态获取操作按钮
	 **/
	private List<Map<String, String>>  getButtonInfoWaitOnBrdByAuditStatus(String approveStatus){
		// Buttons are appended in order, and close is added last in every case that has one.
		List<Map<String, String>>  buttonList = new ArrayList<>();
		CollectApproveStatusEnum collectApproveStatusEnum = CollectApproveStatusEnum.valueByStatus(approveStatus);
		switch (collectApproveStatusEnum){
			case APPROVING: // 审批中
				// A record under approval gets the three audit decisions (pass, reject for
				// modification and fail), followed by close.
				buttonList.add(buildButtonInfo(APPROVE_PASS_KEY, APPROVE_PASS_OP,
						ResManager.loadKDString("审核通过",
								"OnbrdApproveBtnViewStrategy_0", "hr-hom-business", new Object[0])));
				buttonList.add(buildButtonInfo(APPROVE_REJECT_KEY, APPROVE_REJECT_OP,
						ResManager.loadKDString("驳回修改",
								"OnbrdApproveBtnViewStrategy_1", "hr-hom-business", new Object[0])));
				buttonList.add(buildButtonInfo(APPROVE_FAIL_KEY, APPROVE_FAIL_OP,
						ResManager.loadKDString("审核不通过",
								"OnbrdApproveBtnViewStrategy_2", "hr-hom-business", new Object[0])));
				buttonList.add(buildCommonCloseButton());
				break;
			case REJECT: // 驳回修改
				// A rejected record can be resubmitted or prompted with the one-click reminder.
				buttonList.add(buildCommonSubmitButton());//提交操作
				// 一键提醒操作
				buttonList.add(buildButtonInfo("notice", "donothing_notice",
						ResManager.loadKDString("一键提醒",
								"OnbrdApproveBtnViewStrategy_3", "hr-hom-business", new Object[0])));
				buttonList.add(buildCommonCloseButton());
				break;
			// PASS, FAIL and REMIT allow only closing.
			case PASS:
			case FAIL:
			case REMIT:
				// 关闭 按钮
				buttonList.add(buildCommonCloseButton());
				break;
			// An unlisted approval status returns an empty list.
			default:
		}
		return buttonList;
	}


}
