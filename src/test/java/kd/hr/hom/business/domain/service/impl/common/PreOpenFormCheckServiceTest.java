/*
 * Checks that isHandlerCheck cancels opening a task from parent form wf_msg_center in three cases:
 * the current user is not among the handlers of the task's activity instance, the task row is
 * missing, or the task's instance is missing.
 */
package kd.hr.hom.business.domain.service.impl.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.MulBasedataDynamicObjectCollection;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.hr.hom.HomTestSupport;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.common.IPreOpenFormCheckService;

class PreOpenFormCheckServiceTest extends HomTestSupport {

    private final IPreOpenFormCheckService service = ServiceFactory.getService(IPreOpenFormCheckService.class);

    /**
     * cooperationId carries the id of the stored hom_activehandle row as text. The event is
     * returned so callers can read its cancel state.
     */
    private PreOpenFormEventArgs open(String parentFormId, String cooperationId) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setParentFormId(parentFormId);
        parameter.setCustomParam("cooperationId", cooperationId);
        PreOpenFormEventArgs event = new PreOpenFormEventArgs(parameter);
        service.isHandlerCheck(event);
        return event;
    }

    /**
     * Gives null when the event is not cancelled, so one assertEquals checks both outcomes.
     */
    private static String cancelMessage(PreOpenFormEventArgs event) {
        return event.isCancel() ? event.getCancelMessage() : null;
    }

    @Test
    void handlerOpensTheTaskAndAnotherUserIsCancelled() {
        MulBasedataDynamicObjectCollection handlers = new MulBasedataDynamicObjectCollection();
        for (long user : new long[] {5L, USER_ID}) {
            DynamicObject handler = new DynamicObject(null);
            handler.set("fbasedataid", user);
            handlers.add(handler);
        }
        // Task 30 points to activity instance 31, whose handlers are users 5 and USER_ID.
        store("hom_activityins", 31, "handlers", handlers);
        store("hom_activehandle", 30, "activityins", 31L);

        assertNull(cancelMessage(open("wf_msg_center", "30")));

        // User 8 is not a handler, so the same open is cancelled, while opening with parent
        // hom_activehandle is not cancelled.
        RequestContext.get().setCurrUserId(8L);
        assertEquals("您不是当前任务的处理人。", cancelMessage(open("wf_msg_center", "30")));
        assertFalse(open("hom_activehandle", "30").isCancel());
    }

    @Test
    void missingActivityOrTaskCancelsOpening() {
        assertEquals("活动的实例数据不存在。", cancelMessage(open("wf_msg_center", "40")));
        // Row 40 is never stored, and row 41 has no activityins, so each gives its own cancel
        // message.
        store("hom_activehandle", 41, "name", "no task");
        assertEquals("活动的任务实例数据不存在。", cancelMessage(open("wf_msg_center", "41")));
    }
}
