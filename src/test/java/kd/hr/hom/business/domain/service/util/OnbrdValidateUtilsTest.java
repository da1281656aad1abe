/*
 * Checks that isSkipEffectDateValidate is false with no IOnbrdValidateService extension and
 * otherwise returns what the registered extension returns.
 */
package kd.hr.hom.business.domain.service.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.extplugin.PluginProxy;
import kd.hr.hom.HomTestSupport;
import kd.sdk.hr.hom.service.IOnbrdValidateService;

class OnbrdValidateUtilsTest extends HomTestSupport {

    @Test
    void effectDateCheckSkippedOnlyWhenTheExtensionSaysSo() {
        assertFalse(OnbrdValidateUtils.isSkipEffectDateValidate());
        PluginProxy.register(IOnbrdValidateService.class, () -> true);
        assertTrue(OnbrdValidateUtils.isSkipEffectDateValidate());
        // Clears the extension that returns true, so only the one returning false is registered
        // next.
        PluginProxy.clear();
        PluginProxy.register(IOnbrdValidateService.class, () -> false);
        assertFalse(OnbrdValidateUtils.isSkipEffectDateValidate());
    }
}
