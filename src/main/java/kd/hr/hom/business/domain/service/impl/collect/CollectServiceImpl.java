/*
 * Three collect helpers that share no state. The first turns a collect configuration row into
 * nested group and field entities. The second notifies a candidate through the hrcs message
 * service when the onboarding date changes. The third finds a field by id in a list. The
 * conversion walks two entry levels: groups from entryentity, and fields from each group's
 * subentryentity, keeping their stored order.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.entity.InfoGroupConfigEntity;
import kd.sdk.hr.hom.common.InfoGroupEntity;

/**
 * Information-collection (信息采集) domain service.
 */
public class CollectServiceImpl implements ICollectService {

    /**
     * The collect configuration (history) row as an entity: its groups (entryentity.infogroup) and, per group, its
     * fields (subentryentity.infogroupfield with fieldtype, and ismustinput).
     */
    @Override
    public InfoGroupConfigEntity transferDynToEntity(DynamicObject dataEntity) {
        // Null input gives null, not an empty entity.
        if (dataEntity == null) {
            return null;
        }
        InfoGroupConfigEntity configEntity = new InfoGroupConfigEntity();
        configEntity.setId(dataEntity.getLong("id"));
        configEntity.setNumber(dataEntity.getString("number"));
        configEntity.setName(dataEntity.getString("name"));
        List<InfoGroupEntity> infoGroups = new ArrayList<>();
        // A group with no field rows still gets an empty field list, never null.
        for (DynamicObject groupEntry : dataEntity.getDynamicObjectCollection("entryentity")) {
            InfoGroupEntity infoGroup = new InfoGroupEntity();
            infoGroup.setId(groupEntry.getLong("infogroup.id"));
            infoGroup.setName(groupEntry.getString("infogroup.name"));
            List<InfoGroupEntity.InfoGroupField> fields = new ArrayList<>();
            for (DynamicObject fieldEntry : groupEntry.getDynamicObjectCollection("subentryentity")) {
                InfoGroupEntity.InfoGroupField field = new InfoGroupEntity.InfoGroupField();
                field.setFieldId(fieldEntry.getLong("infogroupfield.id"));
                field.setFieldName(fieldEntry.getString("infogroupfield.name"));
                // fieldtype is read as an int code and copied without interpretation.
                field.setFieldType(fieldEntry.getInt("infogroupfield.fieldtype"));
                field.setFieldMustInput(fieldEntry.getBoolean("ismustinput"));
                fields.add(field);
            }
            infoGroup.setFields(fields);
            infoGroups.add(infoGroup);
        }
        configEntity.setInfoGroups(infoGroups);
        return configEntity;
    }

    /**
     * Sends the candidate a message with the new onboarding date when it differs from the old one.
     */
    @Override
    public void sendNoticeCandidate(Long onbrdBillId, Date preEffectDate, Date effectDateOld) {
        // Built per call because SimpleDateFormat is not thread-safe; comparing day-level strings
        // means two times on the same day count as unchanged.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Null dates become "", so two nulls return early, while a null new date with a set old
        // one still sends a message with an empty date in the text.
        String newDate = preEffectDate == null ? "" : dateFormat.format(preEffectDate);
        String oldDate = effectDateOld == null ? "" : dateFormat.format(effectDateOld);
        if (newDate.equals(oldDate)) {
            return;
        }
        // A bill that cannot be found sends nothing.
        DynamicObject onbrdBill = IOnbrdBillDomainService.getInstance().findOnbrdBillById("id,candidate", onbrdBillId);
        if (onbrdBill == null) {
            return;
        }
        // Message keys: onbrdid is the bill, receiver is the candidate's id, and content is the
        // localized text with the new date inserted.
        Map<String, Object> message = new HashMap<>(4);
        message.put("onbrdid", onbrdBillId);
        message.put("receiver", onbrdBill.getLong("candidate.id"));
        message.put("content", String.format(ResManager.loadKDString("您的入职日期已变更为%s。",
                "CollectServiceImpl_0", "hr-hom-business"), newDate));
        // The hrcs message service is invoked by service and method name, with the map as its only
        // argument.
        HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSMsgService", "sendMessage", new Object[] { message });
    }

    @Override
    public InfoGroupEntity.InfoGroupField findInfoGroupFieldById(List<InfoGroupEntity.InfoGroupField> fieldList,
            Long fieldId) {
        // A null list gives null; with a non-empty list fieldId must be non-null, since equals is
        // called on it.
        if (fieldList == null) {
            return null;
        }
        // When ids repeat, the first matching field in list order wins.
        return fieldList.stream().filter(field -> fieldId.equals(field.getFieldId())).findFirst().orElse(null);
    }
}
