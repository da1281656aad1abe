/*
 * Decides whether the onboarding effective-date check is skipped. A registered plugin's answer can
 * replace the default service's, with false as the fallback.
 */
package kd.hr.hom.business.domain.service.util;

import java.util.List;

import kd.bos.extplugin.PluginProxy;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hom.business.domain.service.impl.onbrd.OnbrdValidateServiceImpl;
import kd.sdk.hr.hom.service.IOnbrdValidateService;

/**
 * hr-hom-business
 * 入职校验工具类
 */
public class OnbrdValidateUtils {

    public static boolean isSkipEffectDateValidate() {
        PluginProxy<IOnbrdValidateService> pluginProxy = PluginProxy.create(new OnbrdValidateServiceImpl(), IOnbrdValidateService.class,
                "kd.sdk.hr.hom.service.IOnbrdValidateService", null);
        List<Boolean> lists = pluginProxy.callReplaceIfPresent(service -> service.isSkipEffectDateValidate());
        // Only the first returned value is used, and an empty result list yields false.
        if (HRCollUtil.isNotEmpty(lists)) {
            return lists.get(0).booleanValue();
        }
        return false;
    }
}
