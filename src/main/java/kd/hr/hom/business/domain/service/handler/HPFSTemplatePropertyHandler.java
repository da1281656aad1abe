/*
 * Applies onboarding bills to person records through a template method: saveHPFSEffectMessage
 * fills each bill's fields, with subclass hooks around the shared field utilities, then builds one
 * PerChgBizInfoNew per bill. Each parameter object also carries the candidate's attachment ids.
 * Each parameter object is then processed in its own new transaction: the person save service is
 * called, a discard call is optionally made, and a PerChgBizResult is assembled and written back.
 * The bills are saved last, so values that the per-item loop sets on the bill objects, such as
 * discardevent, are persisted with them.
 */
package kd.hr.hom.business.domain.service.handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hom.business.application.hpfs.IPersonFileIntegrateService;
import kd.hr.hom.business.domain.repository.OnbrdBillRepository;
import kd.sdk.hr.common.bean.DepempBean;
import kd.sdk.hr.common.bean.EmpBean;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.common.bean.PersonBean;
import kd.sdk.hr.hpfs.business.config.repository.DevParamConfigRepository;
import kd.sdk.hr.hpfs.business.perchg.bizentity.PerChgBizResult;
import kd.sdk.hr.hpfs.business.service.impl.PerSaveSuccessService;
import kd.sdk.hr.hpfs.utils.HpfsSetSysAndEnddateUtils;
import kd.sdk.hr.hpfs.utils.PerChgNewBillUtils;
import kd.sdk.hr.hpfs.utils.PersonParamsBuilder;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;
import kd.sdk.hr.hspm.business.service.AttacheHandlerService;

/**
 * @Description 批量登记打包并调用生效服务
 */
public abstract class HPFSTemplatePropertyHandler {

    private static final Log LOGGER = LogFactory.getLog(HPFSTemplatePropertyHandler.class);

    /**
     * Attachment entities searched for each candidate; hcf_educertificate is resolved indirectly
     * through education experience records.
     */
    private static final List<String> PERSON_ATTACHMENT_ENTITY = Arrays.asList("hcf_cancre", "hcf_canlgability",
        "hcf_canprework", "hcf_rsmpatinv", "hcf_educertificate");

    /**
     * Versioned subset of the attachment entities, for which only rows flagged as the current
     * version are collected.
     */
    private static final List<String> PERSON_ATTACHMENT_HISENTITY = Arrays.asList("hcf_cancre", "hcf_canlgability",
        "hcf_canprework");

    private static final String HCF_EDUCERTIFICATE = "hcf_educertificate";

    /**
     * 核心逻辑，设置字段，构建入职打包体，调用入职服务
     *
     * @param bills 批量记录入职体单
     */
    public void saveHPFSEffectMessage(DynamicObject[] bills) {

        // Keyed by bill id so the per-item loop can reach the same bill object that is saved at
        // the end; with duplicate ids the later bill replaces the earlier one.
        Map<Long, DynamicObject> billMap = new HashMap<>(bills.length);

        // Per-bill order matters: the subclass sets the previous-value fields first, then the
        // shared bill fields, the subclass-specific fields, and finally the entry fields built
        // from them.
        Arrays.stream(bills).forEach(bill -> {
            billMap.put(bill.getLong("id"), bill);

            // 设置上次
            setPreProperty(bill);
            // 设置单据实体、入职信息分组字段
            PerChgNewBillUtils.setEntryAndBillFields(bill);
            // 调用子类实现
            setBillProperty(bill);
            // 设置分录字段
            PerChgNewBillUtils.setEntryFields(bill);
        });

        // 保存分录相关字段,便于后续打包
        saveEntryFields(bills);
        // 构建外部服参数封装对象
        List<PerChgBizInfoNew> perChgBizInfoNews = buildPersonParams(bills);
        // 设置员工、人员、入职子表的开始、结束日期(若结束开始日期为空)
        HpfsSetSysAndEnddateUtils.setSysDateAndEnddate(perChgBizInfoNews);
        // Runs only after the start and end dates have been filled into the parameter objects.
        saveBatchPersonAttach(perChgBizInfoNews, billMap);

        // 保存生效结果
        OnbrdBillRepository.saveOnbrdBillInfos(bills);
    }

    /**
     * 保存字段，个性化扩展
     *
     * @param bills 单据
     */
    public abstract void saveEntryFields(DynamicObject[] bills);

    /**
     * 设置单据特殊字段
     *
     * @param bill 入职单
     */
    public abstract void setBillProperty(DynamicObject bill);

    /**
     * 设置个性化字段
     *
     * @param perChgBizInfoNews
     * @param bills
     */
    public abstract void buildCustomPersonParams(List<PerChgBizInfoNew> perChgBizInfoNews, DynamicObject[] bills);

    /**
     * 设置单据的上次字段
     * 
     * @param bill
     */
    public abstract void setPreProperty(DynamicObject bill);

    /**
     * 1.调用入职服务
     * 2.保存人员附件
     * 3.保存离职异动事件
     *
     * @param perChgBizInfoNews 人员序列化后数据
     * @param billMap 单据信息缓存
     */
    private void saveBatchPersonAttach(List<PerChgBizInfoNew> perChgBizInfoNews, Map<Long, DynamicObject> billMap) {

        // Items are handled one at a time, so a failure rolls back only that item's transaction
        // and the loop continues with the next one.
        perChgBizInfoNews.forEach(perChgBizInfoNew -> {
            PerChgBizResult perChgBizResult = null;
            // requiresNew opens a transaction independent of any caller transaction; it is closed
            // in the finally block whatever the outcome.
            TXHandle txHandle = TX.requiresNew();
            try {

                // 获取部门异动信息
                List<DepempBean> depempBeanList = perChgBizInfoNew.getDepempList();
                // The last department entry is used; an empty list throws here, which the catch
                // block records as a failed result.
                DepempBean depempBean = depempBeanList.get(depempBeanList.size() - 1);
                Long aErfileId = depempBean.getaErfileId();

                Long billId = perChgBizInfoNew.getBillId();
                // 调用入职服务
                LOGGER.info("IHRPIPersonGenericService.saveBatch start");
                Map<String, Object> result = (Map<String, Object>)HRMServiceHelper.invokeHRMPService("hrpi",
                    "IHRPIPersonGenericService", "saveBatch", new Object[] {perChgBizInfoNew.getPersonParams()});
                LOGGER.info("IHRPIPersonGenericService.saveBatch result:{}", result);
                Map<String, Object> delPersonParams = perChgBizInfoNew.getDelPersonParams();
                // A discard call is made only when discard parameters are present and non-empty.
                if (delPersonParams != null && delPersonParams.size() > 0) {
                    // 提前获取事件id
                    long eventId = ORM.create().genLongId("hrpi_event");
                    delPersonParams.put("eventId", eventId);
                    LOGGER.info("invokeDiscardBO start eventId:{}", eventId);
                    // 报离职
                    Map<String, Object> discardBatchResult =
                        AttacheHandlerService.getInstance().invokeDiscardBO(delPersonParams);
                    LOGGER.info("invokeDiscardBO discardBatchResult:{}", discardBatchResult);
                    // A missing success flag would fail on unboxing and send this item to the
                    // catch block.
                    Boolean discardSuccess = (Boolean)discardBatchResult.get("success");
                    if (discardSuccess) {
                        DynamicObject bill = billMap.get(billId);
                        LOGGER.info("invokeDiscardBO success billId:{} eventId:{}", billId, eventId);
                        // This is set only on the in-memory bill; it becomes persistent when
                        // saveOnbrdBillInfos runs after the loop.
                        bill.set("discardevent", eventId);
                    } else {
                        LOGGER.error("invokeDiscardBO error result:{}",
                            SerializationUtils.toJsonString(discardBatchResult));
                    }
                }

                // 组装ChgBizResult
                perChgBizResult = new PerChgBizResult();
                perChgBizResult.setBillId(billId);
                perChgBizResult.setBillSource(perChgBizInfoNew.getBillNo());
                // A missing errinfos entry leaves the error message null rather than the text
                // "null".
                perChgBizResult.setErrMsg(result.get("errinfos") == null ? null : result.get("errinfos").toString());
                // As with the discard result, a missing success flag throws on unboxing and the
                // item ends as a failure.
                boolean success = (Boolean)result.get("success");
                perChgBizResult.setSuccess(success);
                perChgBizResult.setMsgSynActionId(perChgBizInfoNew.getChgActionId());
                perChgBizResult.setNewDepEmpId(depempBean.getaDeempId());
                List<PersonBean> personBeans = perChgBizInfoNew.getPersonList();
                // The last person and employee entries supply the new ids, matching how the
                // department entry was chosen.
                PersonBean personBean = personBeans.get(personBeans.size() - 1);
                perChgBizResult.setNewPersonId(personBean.getaPersonId());
                List<EmpBean> empList = perChgBizInfoNew.getEmpList();
                EmpBean empBean = empList.get(empList.size() - 1);
                perChgBizResult.setNewEmployeeId(empBean.getaEmpId());
                perChgBizResult.setNewErfileId(aErfileId);
                perChgBizResult.setRecordId(perChgBizInfoNew.getChgRecordId());

                // The charge person is set only when the save service reports success.
                if (success) {
                    // 设置代理人
                    setChargePerson(perChgBizInfoNew);
                }

                // 入职成功后，根据情况移送人员附件;
                PerSaveSuccessService perSaveSuccessService = new PerSaveSuccessService();
                perSaveSuccessService.doIfPerSaveSuccessOperate(perChgBizInfoNew, result);

            } catch (Exception e) {

                // Rolls back everything done in this item's transaction, including the discard
                // call's effects if they share it.
                txHandle.markRollback();
                LOGGER.error("saveBatchPersonAttach error, billid is:{}", perChgBizInfoNew.getBillId(), e);
                // 异常时按失败回写，结果未组装时按单据组装
                if (perChgBizResult == null) {
                    perChgBizResult = new PerChgBizResult();
                    perChgBizResult.setBillId(perChgBizInfoNew.getBillId());
                    perChgBizResult.setBillSource(perChgBizInfoNew.getBillNo());
                }
                perChgBizResult.setSuccess(false);
                perChgBizResult.setErrMsg(e.getMessage());
            } finally {
                // The result write below runs after the transaction is closed, so a failed item's
                // result is still recorded.
                txHandle.close();
            }

            // 保存报异动服务返回信息
            IPersonFileIntegrateService.getInstance()
                .updateMessageRecordToDB(Collections.singletonList(perChgBizResult));

        });
    }

    /**
     * 设置代理人
     *
     * @param perChgBizInfoNew 异动bean
     */
    private void setChargePerson(PerChgBizInfoNew perChgBizInfoNew) {
        new PersonParamsBuilder().setChargePersonByPerChgNew(perChgBizInfoNew);
    }

    /**
     * 组装 外部服务参数
     *
     * @param bills 单据
     * @return 组合后的单据
     */
    private List<PerChgBizInfoNew> buildPersonParams(DynamicObject[] bills) {

        // Base parameters are built first; the subclass hook then adjusts the same list in place.
        List<PerChgBizInfoNew> perChgBizInfoNews = personParamsBuilder(bills);
        // 子类扩展
        buildCustomPersonParams(perChgBizInfoNews, bills);
        return perChgBizInfoNews;
    }

    /**
     * 批量封装员工，人员基础参数
     *
     * @param bills 单据
     * @return 单据
     */
    private List<PerChgBizInfoNew> personParamsBuilder(DynamicObject[] bills) {

        PersonParamsBuilder builder = new PersonParamsBuilder();
        List<PerChgBizInfoNew> allPerList = new ArrayList<>();

        Arrays.stream(bills).forEach(bill -> {
            PerChgBizInfoNew perChgBizInfoNew = new PerChgBizInfoNew();
            perChgBizInfoNew.setEffectivedate(bill.getDate("effectdate"));
            perChgBizInfoNew.setBillId(bill.getLong("id"));
            perChgBizInfoNew.setBillNo(bill.getString("billno"));
            perChgBizInfoNew.setBillSource(bill.getDataEntityType().getName());
            // The change action comes from the bill's affaction reference and is returned later as
            // the message sync action id.
            perChgBizInfoNew.setChgActionId(bill.getLong("affaction.id"));

            List<Map<String, Set<String>>> entityAndAttachIds = new ArrayList<>();
            // Each entity that has matching records adds one single-key map, so the list can hold
            // fewer maps than there are entities.
            for (String entityName : PERSON_ATTACHMENT_ENTITY) {
                addEntityAndAttachIds(entityAndAttachIds, bill.getLong("candidate.id"), entityName);
            }
            perChgBizInfoNew.setEntityAndAttachIds(entityAndAttachIds);

            allPerList.add(perChgBizInfoNew);
        });

        // The builder validates and fills person, employee and department data into the listed
        // objects themselves; the same list is returned.
        builder.validParamsAndBuildParams(allPerList);
        return allPerList;
    }

    /**
     * 封装人员附件的相关id到map中
     *
     * @param entityAndAttachIds 附件实体id
     * @param candidateId 应聘信息id
     * @param entityName 实体标识
     */
    private void addEntityAndAttachIds(
        List<Map<String, Set<String>>> entityAndAttachIds, Long candidateId, String entityName) {
        // Without a candidate id, no attachment entry is added for this entity.
        if (candidateId == null) {
            return;
        }
        QFilter filter = new QFilter("candidate", "=", candidateId);
        // 创建查询，获取附件id
        if (PERSON_ATTACHMENT_HISENTITY.contains(entityName)) {
            // For versioned entities, only current-version rows of the candidate count.
            filter.and("iscurrentversion", "=", "1");
        }

        DynamicObject[] attachEntities = RepositoryUtils.queryDynamicObjects(entityName, "id", new QFilter[] {filter});
        // For education certificates, the first query result is discarded and replaced by the
        // candidate's current education experience records.
        if (HCF_EDUCERTIFICATE.equals(entityName)) {
            attachEntities = RepositoryUtils.queryDynamicObjects("hcf_caneduexp", "id",
                new QFilter[] {filter.and("iscurrentversion", "=", "1")});
        }
        // No matching records means no map is added for this entity.
        if (attachEntities == null || attachEntities.length == 0) {
            return;
        }

        Set<String> attachEntitiesIdSet =
            Arrays.stream(attachEntities).map(c -> c.getString("id")).collect(Collectors.toSet());
        Map<String, Set<String>> map = new HashMap<>(16);
        if (HCF_EDUCERTIFICATE.equals(entityName)) {
            // The education experience ids are used as the edu filter on the certificate entity,
            // so the map stores certificate ids, not experience ids.
            QFilter edufilter = new QFilter("edu", "in",
                Arrays.stream(attachEntities).map(c -> c.getLong("id")).collect(Collectors.toSet()));
            DynamicObject[] eduDys = RepositoryUtils.queryDynamicObjects(entityName, "id", new QFilter[] {edufilter});
            Set<String> eduAttachEntitiesIdSet =
                Arrays.stream(eduDys).map(c -> c.getString("id")).collect(Collectors.toSet());
            map.put(entityName, eduAttachEntitiesIdSet);
        } else {
            map.put(entityName, attachEntitiesIdSet);
        }
        entityAndAttachIds.add(map);
    }

    /**
     * 是否已经加入新的模板-版本管理
     *
     * @return 是否
     */
    public static boolean isNewChgAction(String devConfigKey) {
        // A missing configuration row yields false; otherwise the stored businessvalue flag
        // decides.
        DynamicObject dynamicObject = DevParamConfigRepository.queryConfigByBusinessKey(devConfigKey);
        boolean isNewChgAction = false;
        if (dynamicObject != null) {
            isNewChgAction = dynamicObject.getBoolean("businessvalue");
        }

        return isNewChgAction;
    }
}
