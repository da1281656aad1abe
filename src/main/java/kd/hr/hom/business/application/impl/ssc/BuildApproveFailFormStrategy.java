/*
 * Builds the launch parameters for a modal hom_approvefailpop popup that reports the close event
 * back to CollectApprovingPlugin under the action approvefail; billId and params are not read.
 */
package kd.hr.hom.business.application.impl.ssc;

import java.util.Map;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hom.business.domain.service.ssc.IBuildShowFormStrategyService;

/**
 * hom-业务建模，信息采集，生成审批不通过弹出页面
 * 不通过
 **/
public class BuildApproveFailFormStrategy implements IBuildShowFormStrategyService {

	@Override
	public FormShowParameter buildFormShowParameter(Long billId, Map<String, Object> params) {
		FormShowParameter formShowParameter = new FormShowParameter();
		// 设置关闭回调
		formShowParameter.setCloseCallBack(new CloseCallBack(
				"kd.hr.hom.formplugin.web.activity.CollectApprovingPlugin", "approvefail"));
		// 设置打开方式
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		// No custom parameters are set, so the popup gets no bill context from this strategy.
		formShowParameter.setFormId("hom_approvefailpop");
		return formShowParameter;

	}

}
