/*
 * Answers a request for a share page's button layout: it checks that activityId and activityNumber
 * are present, maps the number to an OnbrdSharePageEnum, finds the strategy service registered for
 * that page by name, and returns the button view data that service builds. Every handled outcome
 * is a map with "success" and "data", plus "message" on failure, so validation problems and
 * KDBizException from the builder are reported in the map rather than thrown.
 */
package kd.hr.hom.business.application.impl.onbrd;

import com.alibaba.fastjson.JSON;
import com.google.common.collect.Maps;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hom.business.application.onbrd.IOnbrdShareService;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.ssc.AbstractBuildButtonViewService;
import kd.hr.hom.common.enums.OnbrdSharePageEnum;

public class OnbrdShareServiceImpl implements IOnbrdShareService {

    /**
     * Page-to-service-name table filled once in the static block; a page enum without an entry
     * yields a null name for the lookup.
     */
    static EnumMap<OnbrdSharePageEnum, String> onbrdSharePageEnumMap = Maps.newEnumMap(OnbrdSharePageEnum.class);

    static {
        onbrdSharePageEnumMap.put(OnbrdSharePageEnum.HOM_ONBRDAPPROVE, "OnbrdApproveBtnViewStrategy");
        onbrdSharePageEnumMap.put(OnbrdSharePageEnum.HOM_ONBRDCOLLECT, "OnbrdCollectBtnViewStrategy");
        onbrdSharePageEnumMap.put(OnbrdSharePageEnum.HOM_ONBRDCOLLABORATE, "OnbrdCollaborateBtnViewStrategy");
    }

    private static final Log LOGGER = LogFactory.getLog(OnbrdShareServiceImpl.class);

    @Override
    public Map<String, Object> getButtonViewByActivityId(Map<String, Object> params) {
        LOGGER.info("###OOnbrdServiceImpl.getButtonViewByActivityId params:{}", params);
        Object activityId = params.get("activityId");
        Object activityNumber = params.get("activityNumber");
        // Both keys must be present; either one missing gives a failure map.
        if (HRObjectUtils.isEmpty(activityId) || HRObjectUtils.isEmpty(activityNumber)) {
            return buildResultFail("activityId || activityNumber is null");
        }
        OnbrdSharePageEnum onbrdSharePageEnum = OnbrdSharePageEnum.getOnbrdSharePageEnum(activityNumber.toString());
        if(HRObjectUtils.isEmpty(onbrdSharePageEnum)){
            return buildResultFail("activityNumber is not match");
        }
        // An unregistered page and a service the factory cannot find both give the same "not
        // match" message.
        AbstractBuildButtonViewService service = (AbstractBuildButtonViewService) ServiceFactory.getService(onbrdSharePageEnumMap.get(onbrdSharePageEnum));
        if(HRObjectUtils.isEmpty(service)){
            return buildResultFail("activityNumber is not match");
        }
        try {
            // activityId must be a Long; the cast sits outside the KDBizException handling.
            Map<String, Object> buttonViewInfoData = service.buildButtonViewInfo((Long) activityId);

            LOGGER.info("###OOnbrdServiceImpl.getButtonViewByActivityId buildButtonViewInfo:{}",
                    JSON.toJSONString(buttonViewInfoData));
            return buildResultOk(buttonViewInfoData);
        } catch (KDBizException e){
            LOGGER.error("###OnbrdShareServiceImpl.getButtonViewByActivityId.buildButtonViewInfo error:", e);
            return buildResultFail(e.getMessage());
        }
    }

    private Map<String, Object> buildResultOk(Map<String, Object> dataMap) {
        // Sized for the two keys of a success result.
        Map<String, Object> responseMap = new HashMap<>(2);
        responseMap.put("success", true);
        responseMap.put("data", dataMap);
        return responseMap;
    }

    private Map<String, Object> buildResultFail(String failMsg) {
        Map<String, Object> responseMap = new HashMap<>(2);
        responseMap.put("success", false);
        // The "data" key is present but null on failure, so callers can check it the same way as
        // on success.
        responseMap.put("data", null);
        responseMap.put("message", failMsg);
        return responseMap;
    }
}
