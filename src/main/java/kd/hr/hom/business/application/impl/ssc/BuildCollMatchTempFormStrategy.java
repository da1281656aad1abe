/*
 * Decides what happens after a collect activity's template matching result is checked. The
 * activity record comes from params under bizData or, if params or that entry is empty, from a
 * query of hom_collect by billId. When templateresult is "0", a caller that set needShowForm to
 * Boolean.TRUE gets a modal hom_collectmatchtemplate form carrying the onboarding and activity
 * ids. Any other caller triggers the template match service and then an error. In every other case
 * null is returned.
 */
package kd.hr.hom.business.application.impl.ssc;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.collect.ICollectMatchTemplateService;
import kd.hr.hom.business.domain.service.ssc.IBuildShowFormStrategyService;

/***
 *  构造信息采集活动匹配模板失败form策略
 **/
public  class BuildCollMatchTempFormStrategy implements IBuildShowFormStrategyService {
	/**
	 * Key under which callers can pass an already loaded hom_collect record, which skips the
	 * database query.
	 */
	public static final String BIZ_DATA = "bizData";
	/**
	 * Only Boolean.TRUE under this key selects the popup; a missing key, false, or a string such
	 * as "true" leads to the exception path.
	 */
	public static final String NEED_SHOW_FORM = "needShowForm";
	@Override
	public FormShowParameter buildFormShowParameter(Long billId, Map<String, Object> params) {
		DynamicObject collectActivityDy=null;
		if(HRMapUtils.isEmpty(params) || HRObjectUtils.isEmpty(params.get(BIZ_DATA))){
			String selectFields
					= "approvestatus,collectstatus,onboard.id,onboard.enrollstatus,templateresult,collectconfig,collectconfighis,templateresult,submitpro";
			collectActivityDy = HomCommonRepository.queryDynamicObjectByPk("hom_collect",
					selectFields, billId);
		}else{
			collectActivityDy = (DynamicObject)params.get(BIZ_DATA);
		}

		if(!HRObjectUtils.isEmpty(collectActivityDy) && "0".equals(collectActivityDy.getString("templateresult"))){//模板匹配结果
			long onboardId = collectActivityDy.getLong("onboard.id");//入职档案ID
			long activityId = collectActivityDy.getLong("id");//入职活动id
			if(!HRMapUtils.isEmpty(params) && Boolean.TRUE.equals(params.get(NEED_SHOW_FORM))){
				FormShowParameter formShowParameter = new FormShowParameter();
				formShowParameter.setFormId("hom_collectmatchtemplate");
				formShowParameter.setCaption(ResManager.loadKDString("匹配失败提示",
						"BuildCollMatchTempFormStrategy_0", "hr-hom-business", new Object[0]));
				formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
				formShowParameter.setCustomParam("onboardId",onboardId);//入职档案ID
				formShowParameter.setCustomParam("id",activityId);//采集活动id
				return formShowParameter;
			}else{
				String errMsg = ResManager
						.loadKDString("模板匹配失败，请稍后重试或联系管理员调整业务规则。",
								"BuildCollMatchTempFormStrategy_1", "hr-hom-business", new Object[0]);
				// 走失败调用
				ServiceFactory.getService(ICollectMatchTemplateService.class).matchCollectTemplate(onboardId,activityId);
				throw new KDBizException(errMsg);
			}
		}

		// Reached when no record was found or templateresult is anything other than "0", so no
		// form is needed.
		return null ;
	}
}
