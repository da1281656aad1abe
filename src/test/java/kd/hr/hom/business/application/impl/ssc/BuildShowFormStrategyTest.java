/*
 * Checks three form-building strategies looked up by registered name: approve-reject, approve-fail
 * and collect template-match. Each test stores linked records and opens views by page id. It then
 * asserts the built form's id, open style and custom params, or the KDBizException message of a
 * failed build. The template-match checks depend on call order, because the stored match result
 * changes between calls.
 */
package kd.hr.hom.business.application.impl.ssc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StandInFormView;
import kd.hr.hom.HomTestSupport;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.ssc.IBuildShowFormStrategyService;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.sdk.hr.hom.common.InfoGroupEntity;

class BuildShowFormStrategyTest extends HomTestSupport {

    private static IBuildShowFormStrategyService strategy(String name) {
        return (IBuildShowFormStrategyService) ServiceFactory.getService(name);
    }

    /**
     * Builds a one-row entry collection from alternating name and value arguments, so an odd count
     * overruns the array. A value can itself be a collection, as for the nested sub-entries below.
     */
    private static DynamicObjectCollection entries(Object... propertyValues) {
        DynamicObject row = new DynamicObject(null);
        for (int i = 0; i < propertyValues.length; i += 2) {
            row.set((String) propertyValues[i], propertyValues[i + 1]);
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        rows.add(row);
        return rows;
    }

    private static String message(IBuildShowFormStrategyService strategy, Map<String, Object> params) {
        // Fails the test unless building for record 1 throws KDBizException, then returns that
        // exception's message.
        return assertThrows(KDBizException.class, () -> strategy.buildFormShowParameter(1L, params)).getMessage();
    }

    @Test
    void rejectFormCarriesMarksAndTheActivityCollectConfig() {
        // The reject strategy follows this chain: collect 1 points to config history 2, whose
        // entry names info group 3 with must-input field 4. The asserts below expect the config
        // number, the group name, and the field's name and type.
        store("hom_infogroup", 3, "name", "Base");
        store("hom_infogroupfield", 4, "name", "Phone", "fieldtype", 2);
        store("hom_collectconfighis", 2, "number", "CFG", "entryentity", entries("infogroup", 3L,
                "subentryentity", entries("infogroupfield", 4L, "ismustinput", true)));
        store("hom_collect", 1, "collectconfighis", 2L);
        StandInFormView view = new StandInFormView("page1");
        // The cached approve list reaches the form unchanged as its approveList param.
        view.getPageCache().put("approveList", "[\"phone\"]");
        IBuildShowFormStrategyService reject = strategy("BuildApproveRejectFormStrategy");

        FormShowParameter form = reject.buildFormShowParameter(1L, Map.of("pageId", "page1"));

        assertEquals("hom_approverejectview", form.getFormId());
        assertEquals(ShowType.Modal, form.getOpenStyle().getShowType());
        assertEquals("[\"phone\"]", form.getCustomParam("approveList"));
        assertEquals(1L, (Long) form.getCustomParam("id"));
        assertEquals("page1", form.getCustomParam("bizParentViewId"));
        InfoGroupConfigEntity config = form.getCustomParam("infoGroupConfig");
        assertEquals("CFG", config.getNumber());
        InfoGroupEntity group = config.getInfoGroups().get(0);
        assertEquals("Base", group.getName());
        assertEquals("Phone", group.getFields().get(0).getFieldName());
        assertEquals(2, group.getFields().get(0).getFieldType());

        // Three failures, in order: no pageId key, a page id with no open view, and an open view
        // with nothing cached under approveList.
        assertEquals("缺少参数：pageId", message(reject, Map.of()));
        assertEquals("页面ID有误。", message(reject, Map.of("pageId", "nopage")));
        // Constructing the view is enough to make page2 findable, and its cache stays empty.
        new StandInFormView("page2");
        assertEquals("请先标记需要驳回的字段。", message(reject, Map.of("pageId", "page2")));
    }

    @Test
    void failFormAndMatchTemplateFormFollowTheStoredActivity() {
        FormShowParameter fail = strategy("BuildApproveFailFormStrategy").buildFormShowParameter(1L, null);
        assertEquals("hom_approvefailpop", fail.getFormId());
        assertEquals("approvefail", fail.getCloseCallBack().getActionId());

        IBuildShowFormStrategyService match = strategy("BuildCollMatchTempFormStrategy");
        store("hom_org", 20, "number", "ORG");
        store("hom_onbrdinfo", 21, "org", 20L);
        // Template result "0" together with needShowForm lets the form open, carrying onboarding
        // id 21 read from the collect.
        store("hom_collect", 1, "onboard", 21L, "templateresult", "0");
        FormShowParameter form = match.buildFormShowParameter(1L, Map.of("needShowForm", true));
        assertEquals("hom_collectmatchtemplate", form.getFormId());
        assertEquals(21L, (Long) form.getCustomParam("onboardId"));
        assertEquals(1L, (Long) form.getCustomParam("id"));

        store("hom_collectconfig", 22, "number", "C1");
        store("hrcs_ruleresult", 23, "scenenumber", "homsce_collecttemplate", "bunumber", "ORG", "result", 22L);
        // A rule result for scene homsce_collecttemplate and business unit ORG is now stored, so
        // the build rematches the collect before it throws. The reload below shows result "1" and
        // config 22 written.
        assertEquals("模板匹配失败，请稍后重试或联系管理员调整业务规则。", message(match, null));
        DynamicObject rematched = load("hom_collect", 1);
        assertEquals("1", rematched.getString("templateresult"));
        assertEquals(22L, rematched.getLong("collectconfig_id"));

        // Once the stored result is "1", no form is built even when needShowForm is true.
        assertNull(match.buildFormShowParameter(1L, Map.of("needShowForm", true)));
    }
}
