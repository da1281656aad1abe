/*
 * Checks the service registry. Each listed name must resolve to one cached instance from a
 * kd.hr.hom.business package, which is also reachable through the interface of that name and its
 * static getInstance. An unknown name throws with that name in its message. Annotated extensions
 * are found by service name, both singly and as a map.
 */
package kd.hr.hom.business.domain.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.lang3.ClassUtils;
import org.junit.jupiter.api.Test;

import kd.hr.hom.HomTestSupport;
import kd.sdk.hr.hom.common.annotation.Service;
import kd.sdk.hr.hom.service.IOnbrdValidateService;

public class ServiceFactoryTest extends HomTestSupport {

    /** The registered names that the code and the platform's plug-ins call. */
    private static final String[] NAMES = {"IHomToHrcsAppService", "IOnbrdCommonAppService",
        "IPersonFileIntegrateService", "IOnbrdReservationService", "IOnbrdCommonValidator", "IStaffUseService",
        "IOnbrdConfirmValidatorService", "IOnbrdBillDomainService", "IHcfDataDomainService", "IActivityDomainService",
        "ICollectService", "ICollectMatchTemplateService", "IHomRuleEngineService", "ISendMessageService",
        "IHomDataMutexService", "IBaseDataDomainService", "IActivityCommonInfoService", "ICollectFieldVerifyService",
        "IHbpmDataDomainService", "IIntegrateService", "IHomToHrpiAppService", "IPreOpenFormCheckService",
        "IHomConfigService", "IOnbrdInfoInitService", "IOnbrdService", "IOnbrdConfirmAppService",
        "IHrmpExternalService", "IPerChgBizService", "IPreOnBrdService", "IValidEntryDateService",
        "IOnbrdShareService", "IBdInfoGroupService", "BuildApproveFailFormStrategy", "BuildApproveRejectFormStrategy",
        "BuildCollMatchTempFormStrategy", "OnbrdApproveBtnViewStrategy", "OnbrdCollaborateBtnViewStrategy",
        "OnbrdCollectBtnViewStrategy"};

    @Test
    void eachCalledNameGivesOneInstanceOfItsClass() throws Exception {
        for (String name : NAMES) {
            Object service = ServiceFactory.getService(name);
            assertTrue(service.getClass().getName().startsWith("kd.hr.hom.business."), name);
            // A second lookup must return the same instance, so each name maps to one held object.
            assertSame(service, ServiceFactory.getService(name), name);
            // A name equal to the class's own simple name has no interface of that name to check,
            // so it is skipped.
            if (name.equals(service.getClass().getSimpleName())) {
                continue;
            }
            // Searches all interfaces, inherited ones included, for the one named like the
            // registry key. If none is found, the test fails with that key.
            Class<?> type = ClassUtils.getAllInterfaces(service.getClass()).stream()
                .filter(i -> i.getSimpleName().equals(name)).findFirst().orElseThrow(() -> new AssertionError(name));
            assertSame(service, ServiceFactory.getService(type), name);
            for (Method method : type.getMethods()) {
                if ("getInstance".equals(method.getName())) {
                    // invoke with a null target works only because getInstance is expected to be
                    // static.
                    assertSame(service, method.invoke(null), name);
                }
            }
        }
    }

    @Test
    void unknownNameFailsWithItsMessage() {
        RuntimeException e = assertThrows(RuntimeException.class, () -> ServiceFactory.getService("INoSuchService"));
        // The message quotes the requested name.
        assertEquals("未找到“INoSuchService”对应的服务实现。", e.getMessage());
    }

    @Test
    void extensionsFoundByServiceName() {
        // Single lookup ignores case, so "SKIP" finds the class annotated "skip". An unmatched
        // name gives null, not an exception.
        assertTrue(ServiceFactory.getImplService(IOnbrdValidateService.class, "SKIP") instanceof Skip);
        assertTrue(ServiceFactory.getImplService(IOnbrdValidateService.class, "keep") instanceof Keep);
        assertNull(ServiceFactory.getImplService(IOnbrdValidateService.class, "other"));
        // Both annotation types register an implementation, and the map keys keep the annotation
        // values as written.
        Map<String, IOnbrdValidateService> all = ServiceFactory.getImplService(IOnbrdValidateService.class);
        assertEquals(2, all.size());
        assertTrue(all.get("skip") instanceof Skip);
        assertTrue(all.get("keep") instanceof Keep);
    }

    @Service("skip")
    public static class Skip implements IOnbrdValidateService {
        public boolean isSkipEffectDateValidate() {
            return true;
        }
    }

    @kd.hr.hom.business.application.common.Service("keep")
    public static class Keep implements IOnbrdValidateService {
        public boolean isSkipEffectDateValidate() {
            return false;
        }
    }
}
