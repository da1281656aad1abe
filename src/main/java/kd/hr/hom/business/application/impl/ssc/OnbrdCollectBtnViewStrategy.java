/*
 * Picks the buttons for an info collection record from the enrollment status of its onboarding
 * record and from its own collection status. Only records waiting for onboarding get buttons that
 * depend on the collection status: pending submission gives submit, one-click reminder and close,
 * and finished gives close only. Onboarded or broken-up records get close only. The result also
 * names the page mapped from the collection status.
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
import kd.hr.hom.common.enums.CollectManageStatusEnum;
import kd.hr.hom.common.enums.OnbrdStatusEnum;

/***
 *  信息采集活动--按钮策略
 **/
public class OnbrdCollectBtnViewStrategy  extends AbstractBuildButtonViewService {

	@Override
	public Map<String, Object> buildButtonViewInfo(Long activityId) {
		// Only the onboard reference and the collection status are loaded; enrollstatus is then
		// read through the onboard reference.
		DynamicObject collectDy =   HomCommonRepository.queryDynamicObjectByPk("hom_collect", "onboard,collectstatus", activityId );
		if(HRObjectUtils.isEmpty(collectDy)){
			throw  new KDBizException(ResManager.loadKDString("入职活动在系统中不存在，可能已经被删除。",
					"OnbrdApproveBtnViewStrategy_4", "hr-hom-business", new Object[0]));
		}
		String enrollStatus = collectDy.getString("onboard.enrollstatus");
		String  collectStatus = collectDy.getString("collectstatus");
		OnbrdStatusEnum onbrdStatusEnum = OnbrdStatusEnum.getOnbrdStatusEnumByValue( enrollStatus );

		// 待入职 才会有采集相关操作
		List<Map<String, String>> buttons = new ArrayList<>();
		switch (onbrdStatusEnum){
			case WAIT_ONBRD:
				// 根据采集状态不同 显示操作按钮
				buttons   = getButtonInfoWaitOnBrdByCollectStatus(collectStatus);
				break;
			case HAS_ONBRD:
			case BREAK_UP:
				buttons.add(buildCommonCloseButton());
				break;
			default:
		}
		// The page id is taken from the collection status for every enrollment status, not only
		// for records waiting to onboard.
		return buildResultData(activityId,buttons, CollectManageStatusEnum.valueByStatus(collectStatus).getPageId() );
	}

	/*** 待入职 - 按照采集状态获取操作按钮
	 **/
	private List<Map<String, String>>  getButtonInfoWaitOnBrdByCollectStatus(String collectstatus){
		List<Map<String, String>>  buttonList = new ArrayList<>();
		CollectManageStatusEnum collectstatusEnum = CollectManageStatusEnum.valueByStatus(collectstatus);
		// Collection statuses other than these two reach the default branch and return an empty
		// list.
		switch (collectstatusEnum){
			case SUBMIT: // 待提交
				buttonList.add(buildButtonInfo("submit","donothing_submit",
						ResManager.loadKDString("提交", "OnbrdCollectBtnViewStrategy_0",
								"hr-hom-business", new Object[0])));
				buttonList.add(buildButtonInfo("notice","donothing_notice",
						ResManager.loadKDString("一键提醒",
								"OnbrdCollectBtnViewStrategy_1", "hr-hom-business", new Object[0])));
				buttonList.add(buildCommonCloseButton());
				break;
			case FINISH:
				// 关闭 按钮
				buttonList.add(buildCommonCloseButton());
				break;
			default:
		}
		return buttonList;
	}


}
