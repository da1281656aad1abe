/*
 * Supplies shared building blocks for services that describe a page's buttons: each button is a
 * small string map, and the result bundles an activity id, its button list and the form to show.
 * Subclasses implement buildButtonViewInfo and assemble their answer from these helpers and the
 * key and operation constants.
 */
package kd.hr.hom.business.domain.service.ssc;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;

/**
 * @description：构建视图前必有数据构建类
 */
public abstract class AbstractBuildButtonViewService {

    /**
     * 关闭
     */
    protected static final String CLOSE_KEY = "bar_close";
    protected static final String CLOSE_OP = "close";
    /**
     * 提交
     */
    protected static final String SUBMIT_KEY = "submit";
    protected static final String SUBMIT_OP = "donothing_submit";
    /**
     * 发送拒绝通知
     */
    protected static final String NOTICE_KEY = "notice";
    protected static final String NOTICE_OP = "donothing_notice";

    /**
     * 通用关闭
     */
    protected Map<String,String> buildCommonCloseButton(){
        return buildButtonInfo(CLOSE_KEY,CLOSE_OP
                , ResManager.loadKDString("退出","AbstractBuildButtonViewService_0", "hr-hom-business", new Object[0]));
    }

    /**
     * 通用提交
     */
    protected Map<String,String> buildCommonSubmitButton(){
        return buildButtonInfo(SUBMIT_KEY,SUBMIT_OP
                , ResManager.loadKDString("提交","AbstractBuildButtonViewService_1", "hr-hom-business", new Object[0]));
    }

    /**
     * Every button map holds exactly three entries, btnkey, btnname and opkey. The caption arrives
     * already localized, as in buildCommonCloseButton.
     */
    protected Map<String,String> buildButtonInfo(String btnKey,String opKey,String btnName){
        Map<String,String> buttonMap = new HashMap<>(16);
        buttonMap.put("btnkey",btnKey);
        buttonMap.put("btnname",btnName);
        buttonMap.put("opkey",opKey);
        return buttonMap;
    }

    /**
     * The showPage argument is stored under the key showform, not showPage.
     */
    protected Map<String, Object> buildResultData(Long activityId, List<Map<String,String>> buttons, String showPage) {
        Map<String, Object> dataMap = new HashMap<>(16);
        dataMap.put("activityId",activityId);
        dataMap.put("buttons",buttons);
        dataMap.put("showform",showPage);
        return dataMap;
    }


    /**
     * Each subclass supplies the buttons and form for the given activity id.
     */
    public abstract Map<String,Object> buildButtonViewInfo(Long activityId);



}
