/*
 * Merges the page ids of an info group's field entries into the comma-separated value of the
 * "hcf_multipagelist" row in hom_config. Groups not flagged as multiple-entity, or with no field
 * entries, are skipped. Otherwise the config row is loaded, and each new non-blank page id is
 * appended in entry order. The row is written back only if its value changed.
 */
package kd.hr.hom.business.domain.service.impl.base;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.base.IBdInfoGroupService;

public class BdInfoGroupServiceImpl implements IBdInfoGroupService {
    private static final Log LOGGER = LogFactory.getLog(BdInfoGroupServiceImpl.class);

    @Override
    public void syncNumberToHomConfig(DynamicObject infoGroup) {
        boolean isMulEntity = infoGroup.getBoolean("multipleentity");
        DynamicObjectCollection infogroupfieldList = infoGroup.getDynamicObjectCollection("infogroupfield");
        // Both exit cases are logged with the flag and the entry count, so a skipped sync can be
        // traced.
        if(Boolean.FALSE.equals(isMulEntity) || HRCollUtil.isEmpty(infogroupfieldList)){
            LOGGER.info("###BdInfoGroupServiceImpl.syncNumberToHomConfig, isMulEntity:{}, infogroupfieldList size:{}",
                    isMulEntity, infogroupfieldList.size());
            return;
        }
        LOGGER.info("###BdInfoGroupServiceImpl.syncNumberToHomConfig start");
        QFilter qFilter = new QFilter("businesskey", "=", "hcf_multipagelist");
        String selectFields = "businesskey,businessvalue";
        DynamicObject config =
            HomCommonRepository.queryDynamicObject("hom_config", selectFields, qFilter);
        // With no matching config row there is nothing to merge into, so nothing is created.
        if (HRObjectUtils.isEmpty(config)) {
            return;
        }
        String businessValue = config.getString("businessvalue");
        StringBuilder businessvalueCopy = new StringBuilder(businessValue);
        // append each page id not yet in the comma-separated config value
        for (DynamicObject infogroupfield : infogroupfieldList) {
            String pageId = infogroupfield.getString("pageid");
            String businessvalueCopyStr = businessvalueCopy.toString();
            // The list is re-split from the builder on each pass, so ids appended earlier also
            // count as present: value "a,b" with entries b, c, c gives "a,b,c".
            List<String> pageIds = Arrays.asList(businessvalueCopyStr.split(","));
            if (HRStringUtils.isBlank(pageId) || pageIds.contains(pageId)) {
                continue;
            }
            // A blank current value takes the id without a leading comma, so "" becomes "x" rather
            // than ",x".
            if (HRStringUtils.isBlank(businessvalueCopyStr)) {
                businessvalueCopy.append(pageId);
                continue;
            }
            businessvalueCopy.append(",").append(pageId);
        }
        // Comparing against the original value skips the update when every id was already present.
        if (!businessValue.equals(businessvalueCopy.toString())) {
            config.set("businessvalue", businessvalueCopy.toString());
            HomCommonRepository.updateDynamicObject("hom_config", config);
        }
    }
}
