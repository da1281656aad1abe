/*
 * Checks that syncNumberToHomConfig appends the page ids of a multiple-entity info group's fields
 * to the comma-separated hcf_multipagelist config value.
 */
package kd.hr.hom.business.domain.service.impl.base;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.HomTestSupport;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.base.IBdInfoGroupService;

class BdInfoGroupServiceTest extends HomTestSupport {

    private final IBdInfoGroupService service = ServiceFactory.getService(IBdInfoGroupService.class);

    /**
     * Builds a group with the multiple-entity flag and one field row per page id.
     */
    private static DynamicObject infoGroup(boolean multiple, String... pageIds) {
        DynamicObject group = new DynamicObject(null);
        group.set("multipleentity", multiple);
        for (String pageId : pageIds) {
            DynamicObject field = new DynamicObject(null);
            field.set("pageid", pageId);
            group.getDynamicObjectCollection("infogroupfield").add(field);
        }
        return group;
    }

    /**
     * Reads config row 1, which holds the hcf_multipagelist value in both tests.
     */
    private static String pages() {
        return load("hom_config", 1).getString("businessvalue");
    }

    @Test
    void missingPageIdsAreAppendedToTheMultiPageList() {
        store("hom_config", 1, "businesskey", "hcf_multipagelist", "businessvalue", "hom_a,hom_b");
        store("hom_config", 2, "businesskey", "other", "businessvalue", "x");

        // hom_b is already listed, the blank id is dropped, and hom_c is added only once, giving
        // four entries. The row with another key is left alone.
        service.syncNumberToHomConfig(infoGroup(true, "hom_b", "hom_c", " ", "hom_d", "hom_c"));
        assertEquals("hom_a,hom_b,hom_c,hom_d", pages());
        assertEquals("x", load("hom_config", 2).getString("businessvalue"));

        // A group that is not multiple-entity, or that has no fields, leaves the list as it was.
        service.syncNumberToHomConfig(infoGroup(false, "hom_e"));
        service.syncNumberToHomConfig(infoGroup(true));
        assertEquals("hom_a,hom_b,hom_c,hom_d", pages());
    }

    @Test
    void anEmptyListTakesThePageIdsWithoutALeadingComma() {
        store("hom_config", 1, "businesskey", "hcf_multipagelist", "businessvalue", "");
        service.syncNumberToHomConfig(infoGroup(true, "hom_a", "hom_b"));
        assertEquals("hom_a,hom_b", pages());
    }
}
