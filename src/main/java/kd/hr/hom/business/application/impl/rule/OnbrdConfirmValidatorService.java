/*
 * Checks onboarding bills before they are confirmed or checked in, and turns each failure into a
 * localized message for the user. The batch checks loop over the bills and collect messages per
 * bill id. They then merge in results from shared services: org date boundaries, duplicate
 * employees, the validNumber and virtual-org validators, the multi-record entry-date validator and
 * staffing. Per-bill helpers supply the required-field labels, the empty-field wording and the
 * list of disabled position, standard position, job and department references. Single-bill
 * variants wrap the bill in a one-element array and read their entry back by id, so bills in a
 * batch need distinct ids. The count checks call HRCertCommonHelper.verifyCertCount and then
 * either notify a form view or just return a pass flag.
 */
package kd.hr.hom.business.application.impl.rule;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertPromptInfoTypeEnum;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.onbrd.IOnbrdConfirmAppService;
import kd.hr.hom.business.application.onbrd.IValidEntryDateService;
import kd.hr.hom.business.application.rule.IOnbrdCommonValidator;
import kd.hr.hom.business.application.rule.IOnbrdConfirmValidatorService;
import kd.hr.hom.business.application.staff.IStaffUseService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.business.domain.service.util.OnbrdValidateUtils;
import kd.hr.hom.common.entity.HomCommonWrapper;
import kd.hr.hom.common.enums.ProcessStatusEnum;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.sdk.hr.hom.business.onbrd.IConfirmOnbrdService;

import org.apache.commons.lang3.time.DateUtils;

/**
 * 入职页面信息的校验或获取
 */
@SuppressWarnings(value = {"all"})
public class OnbrdConfirmValidatorService implements IOnbrdConfirmValidatorService {

    private final Log logger = LogFactory.getLog(OnbrdConfirmValidatorService.class);

    /**
     * 获取前端必录字段名
     */
    @Override
    public Map<String, String> getRequiredFieldNameMap() {
        // Uses fixed keys with resource-bundle labels only; unlike the private overload that takes
        // a bill, these labels never come from entity metadata.
        Map<String, String> checkIfEmptyFieldMap = new HashMap<String, String>();
        checkIfEmptyFieldMap.put("effectdate",
                ResManager.loadKDString("入职日期", "OnbrdConfirmValidatorService_1", "hr-hom-business"));
        checkIfEmptyFieldMap.put("employeeno", ResManager.loadKDString("工号", "OnbrdConfirmValidatorService_2", "hr-hom-business"));
        checkIfEmptyFieldMap.put("name", ResManager.loadKDString("姓名", "OnbrdConfirmValidatorService_3", "hr-hom-business"));
        checkIfEmptyFieldMap.put("candidate", ResManager.loadKDString("关联的候选人", "OnbrdConfirmValidatorService_4", "hr-hom-business"));
        checkIfEmptyFieldMap.put("certificatenumber", ResManager.loadKDString("证件号码", "OnbrdConfirmValidatorService_5", "hr-hom-business"));
        return checkIfEmptyFieldMap;
    }

    // Returns a new builder on each call holding the select clause
    // id,candidate,effectdate,aadminorg,ajob,aposition,stdposition,enrollstatus.
    private static StringBuilder getSelectPropsForValidate() {
        StringBuilder selectProperties = new StringBuilder("id");
        selectProperties.append(',').append("candidate");
        selectProperties.append(',').append("effectdate");
        selectProperties.append(',').append("aadminorg");
        selectProperties.append(',').append("ajob");
        selectProperties.append(',').append("aposition");
        selectProperties.append(',').append("stdposition");
        selectProperties.append(',').append("enrollstatus");
        return selectProperties;
    }

    @Override
    public DynamicObject[] getOnbrdBillForCheckValid(Collection<Long> onbrdBillIds) {
        // Filters on id in the given collection and loads only the properties from
        // getSelectPropsForValidate, which include the reference fields that checkIfInvalid reads
        // and the effect date.
        QFilter qFilter = new QFilter("id", "in", onbrdBillIds);
        String propertiesSelected = getSelectPropsForValidate().toString();
        return IOnbrdBillDomainService.getInstance().findOnbrdBills(propertiesSelected, new QFilter[]{qFilter});
    }

    @Override
    public void takeConfirmPageInfoToTargetObject(DynamicObject confirmPageInfo, DynamicObject targetOnbrdBillInfo) {
        //仅同步入职日期
        targetOnbrdBillInfo.set("effectdate", confirmPageInfo.get("effectdate"));
    }

    // Returns a message or null. A null effect date gives the empty-date message. An effect date
    // whose day falls after today gives the not-yet-reached message, unless OnbrdValidateUtils
    // says the date check is skipped; both dates are truncated to the day first. Any other case
    // returns null, so today or an earlier day passes.
    private static String checkEffectDateIfLaterThanNow(Date effectDate) {
        Date currentDate = HRDateTimeUtils.truncateDate(new Date());
        if (Objects.isNull(effectDate)) {
            return ResManager.loadKDString("入职日期为空，不能执行确认入职操作。", "OnbrdConfirmValidatorService_16", "hr-hom-business");
        } else if (HRDateTimeUtils.dayAfter(HRDateTimeUtils.truncateDate(effectDate), currentDate)
                && !OnbrdValidateUtils.isSkipEffectDateValidate()) {
            //实际日期>当前日期
            return ResManager.loadKDString("还未到达约定的入职日期，不可确认入职。", "OnbrdConfirmValidatorService_17", "hr-hom-business");
        }
        return null;
    }

    /**
     * 单个字段的校验有效逻辑
     */
    @Override
    public boolean checkIfInvalidWithField(DynamicObject onbrdBillInfo, final String fieldName) {
        // 字段有值且未启用（enable不为"1"）时视为失效
        DynamicObject dynamicObject = onbrdBillInfo.getDynamicObject(fieldName);
        // A missing reference counts as valid, so only fields that point at a record can be
        // reported; any enable value other than the string "1" marks the field as invalid.
        if (HRObjectUtils.isEmpty(dynamicObject) || HRStringUtils.equals("1", dynamicObject.getString("enable"))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 拼接已失效字段的名称，以“/”分隔
     */
    public String checkIfInvalid(DynamicObject onbrdBillInfo) {
        // Uses invalidCount so the slash goes only between names, never before the first one.
        StringBuilder invalidMesage = new StringBuilder();
        int invalidCount = 0;
        // Guava's ImmutableMap keeps insertion order, so names always come out as position,
        // standard position, job, department. For example, disabled aposition and aadminorg give
        // "岗位/部门", and nothing disabled gives an empty string.
        Map<String, String> fieldDisplayNameMap = ImmutableMap.<String, String>builder().put("aposition", ResManager.loadKDString("岗位", "OnbrdConfirmValidatorService_24", "hr-hom-business"))
                .put("stdposition", ResManager.loadKDString("标准岗位", "OnbrdConfirmValidatorService_25", "hr-hom-business"))
                .put("ajob", ResManager.loadKDString("职位", "OnbrdConfirmValidatorService_12", "hr-hom-business"))
                .put("aadminorg", ResManager.loadKDString("部门", "OnbrdConfirmValidatorService_13", "hr-hom-business")).build();
        for (Map.Entry<String, String> entry : fieldDisplayNameMap.entrySet()) {
            if (this.checkIfInvalidWithField(onbrdBillInfo, entry.getKey())) {
                if (invalidCount > 0) {
                    invalidMesage.append('/');
                }
                invalidMesage.append(entry.getValue());
                invalidCount += 1;
            }
        }
        return invalidMesage.toString();
    }

    // Produces at most one prompt text for a single bill; an empty string means there is nothing
    // to warn about.
    @Override
    public String checkOnbrdBillInfo(DynamicObject onbrdBillSimpleInfo) {
        // A missing effect date returns the pick-a-date prompt before any other check runs.
        Date effectDate = onbrdBillSimpleInfo.getDate("effectdate");
        if (effectDate == null) {
            return ResManager.loadKDString("请选择入职日期。", "OnbrdConfirmValidatorService_6", "hr-hom-business");
        }
        // Not truncated: isSameDay compares calendar days, while dayAfter receives the raw current
        // time.
        Date currentDate = new Date();
        StringBuilder checkTips = new StringBuilder();
        //是否已失效
        String invalidMesage = checkIfInvalid(onbrdBillSimpleInfo);
        // Branches are tried in order. Same day with disabled references asks for correction, and
        // same day without any yields an empty string. A future date is blocked unless the date
        // check is skipped. A past date with disabled references asks to reconfirm, and a future
        // date with the skip on asks to reconfirm. The remaining case, a past date with nothing
        // disabled, warns that the date is earlier than today.
        if (DateUtils.isSameDay(effectDate, currentDate)) {
            if (HRStringUtils.isNotEmpty(invalidMesage)) {
                checkTips.append(invalidMesage)
                        .append(ResManager.loadKDString("已失效，请及时修改。", "OnbrdConfirmValidatorService_7", "hr-hom-business"));
            }
        } else if (HRDateTimeUtils.dayAfter(effectDate, currentDate) && !OnbrdValidateUtils.isSkipEffectDateValidate()) {
            checkTips.append(ResManager.loadKDString("还未到达约定的入职日期，不可确认入职。", "OnbrdConfirmValidatorService_17", "hr-hom-business"));
        } else if (HRStringUtils.isNotEmpty(invalidMesage) && !HRDateTimeUtils.dayAfter(effectDate, currentDate)) {
            checkTips.append(ResManager.loadKDString("入职日期小于当前日期，", "OnbrdConfirmValidatorService_9", "hr-hom-business"))
                    .append(invalidMesage)
                    .append(ResManager.loadKDString("已失效，请再次确认。", "OnbrdConfirmValidatorService_10", "hr-hom-business"));
        } else if (HRDateTimeUtils.dayAfter(effectDate, currentDate) && OnbrdValidateUtils.isSkipEffectDateValidate()) {
            checkTips.append(ResManager.loadKDString("入职日期大于当前日期，请再次确认。", "OnbrdConfirmValidatorService_33", "hr-hom-business"));
        } else {
            checkTips.append(ResManager.loadKDString("入职日期早于当前日期，请再次确认。", "OnbrdConfirmValidatorService_11", "hr-hom-business"));
        }
        return checkTips.toString();
    }

    // Runs the confirm/check-in checks on already loaded bills: required fields, approval status,
    // effect date and ended process, then the org-date boundaries.
    @Override
    public Map<Long, String> checkEnableForDoComfirm(DynamicObject[] onbrdBillDetailInfos, String operateKey) {
        // Holds one entry per bill id, whose value is the joined messages or an empty string when
        // the bill passes, so callers test the value with isNotEmpty.
        Map<Long, String> checkResultMap = Maps.newHashMapWithExpectedSize(onbrdBillDetailInfos.length);
        for (DynamicObject onbrdBillDetailInfo : onbrdBillDetailInfos) {
            Long onbrdId = onbrdBillDetailInfo.getLong("id");
            List<String> errorMsgs = new ArrayList<>();
            // 校验必录字段
            List<String> emptyFieldNames = new ArrayList<>();
            // Labels come from the bill's own metadata where the property exists, which lets
            // emptyFiledCheck match them back to certificatenumber and employeeno.
            Map<String, String> checkIfEmptyFieldMap = getRequiredFieldNameMap(onbrdBillDetailInfo);
            for (Map.Entry<String, String> entry : checkIfEmptyFieldMap.entrySet()) {
                Object object = onbrdBillDetailInfo.get(entry.getKey());
                // The field's display label is collected rather than its key, so messages show
                // what the user sees on the form.
                if (HRObjectUtils.isEmpty(object)) {
                    // 必录字段为空
                    emptyFieldNames.add(entry.getValue());
                }
            }
            // 必录字段为空
            if (!emptyFieldNames.isEmpty()) {
                errorMsgs.add(emptyFiledCheck(emptyFieldNames, operateKey, false, onbrdBillDetailInfo));
            }
            // 单据状态是否已审核
            if (!IOnbrdBillDomainService.getInstance().isAuditPass(onbrdBillDetailInfo)) {
                if (IOnbrdBillDomainService.getInstance().isSaveStatus(onbrdBillDetailInfo)) {
                    errorMsgs.add(ResManager.loadKDString("数据处理中，请稍后操作。", "OnbrdConfirmValidatorService_29", "hr-hom-business"));
                } else if ("btn_confirmcheckin".equals(operateKey)) {
                    errorMsgs.add(ResManager.loadKDString("确认报到失败，该候选人未完成审批。", "OnbrdConfirmValidatorService_26", "hr-hom-business"));
                } else {
                    errorMsgs.add(ResManager.loadKDString("确认入职失败，该候选人未完成审批。", "OnbrdConfirmValidatorService_27", "hr-hom-business"));
                }
            }
            // 入职日期不能大于当前日期
            String effectDateCheckResult = checkEffectDateIfLaterThanNow(onbrdBillDetailInfo.getDate("effectdate"));
            if (HRStringUtils.isNotEmpty(effectDateCheckResult)) {
                errorMsgs.add(effectDateCheckResult);
            }
            // 入职流程是否已结束
            String processStatus = onbrdBillDetailInfo.getString("processstatus");
            // An ended process blocks the operation, with the wording chosen by operateKey as in
            // the approval check.
            if (HRStringUtils.equals(ProcessStatusEnum.END_PROCESS.getValue(), processStatus)) {
                if ("btn_confirmcheckin".equals(operateKey)) {
                    errorMsgs.add(ResManager.loadKDString("入职流程已结束，不能执行确认报到操作。", "OnbrdConfirmValidatorService_23", "hr-hom-business"));
                } else {
                    errorMsgs.add(ResManager.loadKDString("入职流程已结束，不能执行确认入职操作。", "OnbrdConfirmValidatorService_22", "hr-hom-business"));
                }
            }
            // Messages are joined with the platform line separator; an empty list joins to an
            // empty string.
            checkResultMap.put(onbrdId, String.join(System.lineSeparator(), errorMsgs));
        }
        // Org-date boundary messages are merged after the loop. Each is appended on a new line to
        // the bill's existing messages, or stored alone when the bill had none.
        Map<Long, String> validateEffectDateMap = IOnbrdCommonAppService.getInstance().validateEffectDateWithOrgField(onbrdBillDetailInfos);
        validateEffectDateMap.forEach((onbrdId, errMsg) -> {
            if (HRStringUtils.isNotEmpty(errMsg)) {
                String otherMsg = checkResultMap.get(onbrdId);
                checkResultMap.put(onbrdId, HRStringUtils.isEmpty(otherMsg) ? errMsg : otherMsg + System.lineSeparator() + errMsg);
            }
        });
        return checkResultMap;
    }

    /**
     * 获取必录字段
     */
    private Map<String, String> getRequiredFieldNameMap(DynamicObject onbrdBillDetailInfo) {
        // Uses the same five keys as the public overload, but each label is resolved through
        // getFieldName, so a renamed property on the bill's entity type changes both the text
        // shown and the text matched.
        Map<String, String> checkIfEmptyFieldMap = new HashMap<String, String>();
        // 入职日期
        getFieldName(onbrdBillDetailInfo, checkIfEmptyFieldMap, "effectdate", ResManager.loadKDString("入职日期", "OnbrdConfirmValidatorService_1", "hr-hom-business"));
        // 工号
        getFieldName(onbrdBillDetailInfo, checkIfEmptyFieldMap, "employeeno", ResManager.loadKDString("工号", "OnbrdConfirmValidatorService_2", "hr-hom-business"));
        // 姓名
        getFieldName(onbrdBillDetailInfo, checkIfEmptyFieldMap, "name", ResManager.loadKDString("姓名", "OnbrdConfirmValidatorService_3", "hr-hom-business"));
        // 关联的候选人
        getFieldName(onbrdBillDetailInfo, checkIfEmptyFieldMap, "candidate", ResManager.loadKDString("关联的候选人", "OnbrdConfirmValidatorService_4", "hr-hom-business"));
        // 证件号码
        getFieldName(onbrdBillDetailInfo, checkIfEmptyFieldMap, "certificatenumber", ResManager.loadKDString("证件号码", "OnbrdConfirmValidatorService_5", "hr-hom-business"));
        return checkIfEmptyFieldMap;
    }

    private void getFieldName(DynamicObject onbrdBillDetailInfo, Map<String, String> checkIfEmptyFieldMap, String key, String defaultName) {
        String displayName;
        // Looks the key up in the entity type's properties and uses the current-locale value of
        // its display name; the resource string is used only when the type lacks the property.
        if (onbrdBillDetailInfo.getDataEntityType().getProperties().containsKey(key)) {
            displayName = onbrdBillDetailInfo.getDataEntityType().getProperties().get(key).getDisplayName().getLocaleValue();
        } else {
            displayName = defaultName;
        }
        checkIfEmptyFieldMap.put(key, displayName);
    }

    /**
     * 拼接必录字段为空的提示信息
     *
     * @param emptyFileds 为空的必录字段名称集合
     */
    private String emptyFiledCheck(List<String> emptyFileds, String operateKey, boolean isMobile, DynamicObject onbrdBillDetailInfo) {
        // %1$s takes the field name or names, and %2$s takes the hint on where to enter them.
        String emptyTipFormat = ResManager.loadKDString("待入职人员的“%1$s”不能为空，%2$s。", "OnbrdConfirmValidatorService_14", "hr-hom-business");
        String certNumberHint = ResManager.loadKDString("请前往入职人员信息录入", "OnbrdConfirmValidatorService_30", "hr-hom-business");
        String employeeNoHint = ResManager.loadKDString("请在入职办理单详情页录入", "OnbrdConfirmValidatorService_31", "hr-hom-business");
        String otherFieldsHint = ResManager.loadKDString("请在入职办理单详情页录入", "OnbrdConfirmValidatorService_31", "hr-hom-business");
        String checkinHint = ResManager.loadKDString("请在入职办理单详情页录入", "OnbrdConfirmValidatorService_31", "hr-hom-business");
        String emptyTip;
        // Rebuilt from the same bill, so the labels in emptyFileds, which were produced the same
        // way, compare equal to the certificatenumber and employeeno labels.
        Map<String, String> nameMap = this.getRequiredFieldNameMap(onbrdBillDetailInfo);
        // For any operation other than check-in, certificate number and employee number each get
        // their own sentence and hint. All other empty fields share one sentence joined by '、',
        // added last. For example, empty 工号 and 姓名 give two lines. Sentences are joined with '\n'.
        if (!"btn_confirmcheckin".equals(operateKey)) {
            ArrayList<String> list = new ArrayList<>();
            ArrayList<String> emptyList = new ArrayList<>();
            emptyFileds.forEach(emptyFiled -> {
                if (emptyFiled.equals(nameMap.get("certificatenumber"))) {
                    list.add(String.format(emptyTipFormat, emptyFiled, certNumberHint));
                } else if (emptyFiled.equals(nameMap.get("employeeno"))) {
                    list.add(String.format(emptyTipFormat, emptyFiled, employeeNoHint));
                } else {
                    emptyList.add(emptyFiled);
                }
            });
            if (emptyList.size() != 0) {
                list.add(String.format(emptyTipFormat, String.join("、", emptyList), otherFieldsHint));
            }
            emptyTip = String.join("\n", list);
        } else {
            // Check-in puts every empty field into a single sentence. On mobile the wording says
            // the items have not been generated yet instead of pointing to the detail page.
            if (isMobile) {
                emptyTip = String.format(ResManager.loadKDString("您的%s暂未生成，请联系入职服务人员处理。", "OnbrdConfirmValidatorService_19", "hr-hom-business"), String.join("、", emptyFileds));
            } else {
                emptyTip = String.format(emptyTipFormat, String.join("、", emptyFileds), checkinHint);
            }
        }
        return emptyTip;
    }

    @Override
    public Boolean checkInvalidForDoComfirm(DynamicObject onbrdBillDetailInfo, Map<String, Object> resultMap) {
        // Only the disabled-reference check is done here. When it finds something, the text is
        // appended directly after any existing warnMessage with no separator, and resultMap is
        // updated in place.
        String invalidMsg = checkIfInvalid(onbrdBillDetailInfo);
        if (HRStringUtils.isNotEmpty(invalidMsg)) {
            StringBuilder allFailReason = new StringBuilder();
            Object failReason = resultMap.get("warnMessage");
            if (Objects.nonNull(failReason)) {
                allFailReason.append(failReason);
            }
            allFailReason.append(ResManager.loadKDString("存在失效信息", "OnbrdConfirmValidatorService_18", "hr-hom-business"))
                    .append(':').append(invalidMsg);
            resultMap.put("warnMessage", allFailReason.toString());
            // TRUE only means a warning was added; it says nothing about the other checks.
            return Boolean.TRUE;
        }
        return Boolean.FALSE;
    }

    @Override
    public Optional<String> checkIfIsEligibleOnboard(DynamicObject onbrdBillInfo, String operateKey) {
        // Delegates to the batch overload with a one-element array and reads back this bill's id.
        Long onbrdBillId = onbrdBillInfo.getLong("id");
        return this.checkIfIsEligibleOnboard(new DynamicObject[]{onbrdBillInfo}, operateKey).get(onbrdBillId);
    }

    // Combines the duplicate-employee check, the base checks (non-mobile), the wrapper validators
    // and staffing into one Optional message per bill id.
    @Override
    public Map<Long, Optional<String>> checkIfIsEligibleOnboard(DynamicObject[] onbrdBillInfos, String operateKey) {
        Map<Long, Optional<String>> checkResult = Maps.newHashMapWithExpectedSize(onbrdBillInfos.length);
        // 在职员工信息判重校验
        Map<Long, String> checkPersonIfExist = IOnbrdCommonAppService.getInstance().checkPersonIfExisted(onbrdBillInfos);
        // 基础校验
        Map<Long, Optional<String>> checkResultMap = this.baseCheckIfIsEligible(onbrdBillInfos, operateKey, false);
        for (DynamicObject onbrdBillInfo : onbrdBillInfos) {
            Long onbrdBillId = onbrdBillInfo.getLong("id");
            // 在职员工信息判重校验
            if (checkPersonIfExist != null && StringUtils.isNotEmpty(checkPersonIfExist.getOrDefault(onbrdBillId, ""))) {
                checkResult.put(onbrdBillId, Optional.of(String.format(Locale.ROOT, ResManager.loadKDString("当前操作数据的“%s”与在职员工存在信息重复，请修改。",
                        "OnbrdConfirmAppServiceImpl_4", "hr-hom-business"), checkPersonIfExist.get(onbrdBillId))));
            } else {
                checkResult.put(onbrdBillId, checkResultMap.get(onbrdBillId));
            }
        }
        // The counter gives each wrapper its row index in array order.
        AtomicInteger num = new AtomicInteger();
        List<HomCommonWrapper> rowDataWrapperList = Arrays.stream(onbrdBillInfos)
                .map(entity -> new HomCommonWrapper(entity, entity, num.getAndIncrement(), this, null)).collect(Collectors.toList());
        IOnbrdCommonValidator onbrdCommonValidator = IOnbrdCommonValidator.getInstance();
        // These validators record errors on the wrappers instead of returning them, and they run
        // in this order into each wrapper's queue.
        onbrdCommonValidator.validNumber(rowDataWrapperList);
        // 虚拟组织校验
        onbrdCommonValidator.validateVirtuallyOrg(rowDataWrapperList);
        //  多条入离职记录校验入职日期
        IValidEntryDateService.getInstance().validEntryDateOfQuitDateByMultiEntity(rowDataWrapperList);
        // Collectors.toMap throws IllegalStateException if two bills share an id. Only the first
        // queued message (peek) per bill is kept, and it overwrites whatever was stored for that
        // bill above.
        Map<Long, Queue<String>> msg = rowDataWrapperList.stream().filter(rowData -> rowData.getErrorMsgNum() > 0)
                .collect(Collectors.toMap(rowData -> rowData.getBizData().getLong("id"),
                        HomCommonWrapper::getErrorMsgs));
        for (Map.Entry<Long, Queue<String>> longQueueEntry : msg.entrySet()) {
            checkResult.put(longQueueEntry.getKey(), Optional.ofNullable(longQueueEntry.getValue().peek()));
        }
        // 编制校验
        Set<Long> onbrdBillIds = Stream.of(onbrdBillInfos).map(onbrdBill -> onbrdBill.getLong("id"))
                .collect(Collectors.toSet());
        // putAll replaces the entry for every id the staffing check returns, so its result wins
        // over all earlier ones for those ids.
        checkResult.putAll(IStaffUseService.getInstance().validateStaffUse(onbrdBillIds, "UPDATE"));
        return checkResult;
    }

    // Returns an empty Optional for a bill with no messages; otherwise all its messages are joined
    // with '\n' in the order the checks run.
    @Override
    @SuppressWarnings(value = {"all"})
    public Map<Long, Optional<String>> baseCheckIfIsEligible(DynamicObject[] onbrdBillInfos, String operateKey, boolean isMobile) {
        Map<Long, Optional<String>> checkResult = Maps.newHashMapWithExpectedSize(onbrdBillInfos.length);
        // 必录字段配置校验
        Map<Long, Optional<String>> validateMustInput = IOnbrdCommonAppService.getInstance().confirmOnBrdValidateMustInputField(onbrdBillInfos);
        // 日期边界一致性校验
        Map<Long, String> validateEffectDateMap = IOnbrdCommonAppService.getInstance().validateEffectDateWithOrgField(onbrdBillInfos);
        for (DynamicObject onbrdBillInfo : onbrdBillInfos) {
            Long onbrdBillId = onbrdBillInfo.getLong("id");
            List<String> errMsglist = new ArrayList<>();
            // 校验必录字段
            List<String> emptyFieldNames = new ArrayList<>();
            Map<String, String> checkIfEmptyFieldMap = this.getRequiredFieldNameMap(onbrdBillInfo);
            for (Map.Entry<String, String> entry : checkIfEmptyFieldMap.entrySet()) {
                Object object = onbrdBillInfo.get(entry.getKey());
                if (HRObjectUtils.isEmpty(object)) {
                    // 必录字段为空
                    emptyFieldNames.add(entry.getValue());
                }

            }
            // 扩展插件可接管必录字段提示，返回false时不再追加默认提示
            AtomicBoolean flag = new AtomicBoolean(true);
            // AtomicBoolean is needed because the lambda cannot assign a local. The plugin gets
            // the live message list and the empty-field names, so anything it adds appears before
            // all later messages.
            HRPluginProxy<IConfirmOnbrdService> hrPluginProxy = HRPlugInProxyFactory.create(null,
                    IConfirmOnbrdService.class, "kd.sdk.hr.hom.business.onbrd.IConfirmOnbrdService", null);
            hrPluginProxy.callReplace(plugin -> {
                flag.set(plugin.tpiInfo(errMsglist, emptyFieldNames, operateKey, isMobile, onbrdBillInfo));
                return null;
            });
            // With no empty fields nothing is added, even if the plugin leaves the flag true.
            if (!emptyFieldNames.isEmpty() && flag.get()) {
                errMsglist.add(this.emptyFiledCheck(emptyFieldNames, operateKey, isMobile, onbrdBillInfo));
            }
            // Configured must-input results are added only when one is present for this bill.
            if (validateMustInput.containsKey(onbrdBillId)) {
                Optional<String> validateMustInputOptional = validateMustInput.get(onbrdBillId);
                validateMustInputOptional.ifPresent(s -> errMsglist.add(s));
            }
            // 单据状态是否已审核
            if (!IOnbrdBillDomainService.getInstance().isAuditPass(onbrdBillInfo)) {
                if (IOnbrdBillDomainService.getInstance().isSaveStatus(onbrdBillInfo)) {
                    errMsglist.add(ResManager.loadKDString("数据处理中，请稍后操作。", "OnbrdConfirmValidatorService_29", "hr-hom-business"));
                } else if ("btn_confirmcheckin".equals(operateKey)) {
                    errMsglist.add(ResManager.loadKDString("确认报到失败，该候选人未完成审批。", "OnbrdConfirmValidatorService_26", "hr-hom-business"));
                } else {
                    errMsglist.add(ResManager.loadKDString("确认入职失败，该候选人未完成审批。", "OnbrdConfirmValidatorService_27", "hr-hom-business"));
                }
            }

            Date effectDate = onbrdBillInfo.getDate("effectdate");
            Date currentDate = HRDateTimeUtils.truncateDate(new Date());
            // Both dates are truncated, so only the day counts. A null effect date is skipped here
            // because the empty-field check already reports it.
            if (effectDate != null && HRDateTimeUtils.dayAfter(HRDateTimeUtils.truncateDate(effectDate), currentDate)
                    && !OnbrdValidateUtils.isSkipEffectDateValidate()) {
                // 入职日期不能大于当前日期
                errMsglist.add(ResManager.loadKDString("还未到达约定的入职日期，不可确认入职。", "OnbrdConfirmValidatorService_20", "hr-hom-business"));
            }

            //入职日期超出入职有效期提示
            Date validunitl = onbrdBillInfo.getDate("validuntil");
            // dayAfter compares the untruncated effect date with validuntil. The limit is shown as
            // yyyy-MM-dd, and the text comes from the hr-hom-formplugin bundle.
            if (effectDate != null && validunitl != null
                    && HRDateTimeUtils.dayAfter(effectDate, validunitl)) {
                String format = HRDateTimeUtils.format(validunitl, "yyyy-MM-dd");
                errMsglist.add(String.format(ResManager.loadKDString("入职日期需在入职有效期（%s）内。",
                        "ReservationOnbrdPlugin_3",
                        "hr-hom-formplugin"), format));

            }
            // 日期边界一致性校验,校验入职日期与组织的日期生效边界一致性
            String validateResultEffectDate = validateEffectDateMap.get(onbrdBillId);
            if (HRStringUtils.isNotEmpty(validateResultEffectDate)) {
                errMsglist.add(validateResultEffectDate);
            }

            // 入职流程是否已结束
            String processStatus = onbrdBillInfo.getString("processstatus");
            if (HRStringUtils.equals(ProcessStatusEnum.END_PROCESS.getValue(), processStatus)) {
                if ("btn_confirmcheckin".equals(operateKey)) {
                    errMsglist.add(ResManager.loadKDString("入职流程已结束，不能执行确认报到操作。", "OnbrdConfirmValidatorService_23", "hr-hom-business"));
                } else {
                    errMsglist.add(ResManager.loadKDString("入职流程已结束，不能执行确认入职操作。", "OnbrdConfirmValidatorService_22", "hr-hom-business"));
                }
            }
            // Disabled references are reported last, for example "岗位/部门" followed by the adjust
            // suffix.
            String invalidResult = this.checkIfInvalid(onbrdBillInfo);
            if (HRStringUtils.isNotEmpty(invalidResult)) {
                String suffix = ResManager.loadKDString("已失效，请调整。", "OnbrdConfirmValidatorService_28", "hr-hom-business");
                errMsglist.add(invalidResult + suffix);
            }
            // Every input bill gets an entry, even when it has no messages.
            checkResult.put(onbrdBillId, errMsglist.isEmpty() ? Optional.empty() : Optional.of(String.join("\n", errMsglist)));
        }
        return checkResult;
    }

    @Override
    public Optional<String> baseCheckIfIsEligible(DynamicObject onbrdBillInfo, String operateKey, boolean isMobile) {
        // Uses the same one-element wrapping as the single checkIfIsEligibleOnboard; isMobile is
        // passed on to the empty-field wording.
        Map<Long, Optional<String>> checkResultMap = this.baseCheckIfIsEligible(new DynamicObject[]{onbrdBillInfo}, operateKey, isMobile);
        return checkResultMap.get(onbrdBillInfo.getLong("id"));
    }

    @Override
    public boolean checkCertCountForOnbrdConfirm(IFormView formView, int count, String operateKey) {
        // Checks count against the fixed identifiers; the result map is read for infoType,
        // showMessage and message.
        Map<String, String> verifyResult = HRCertCommonHelper.verifyCertCount("1WXB5G9/BL46", "hom_onbrdpersonlist", count);
        logger.info("HRCertCommonHelper.verifyCertCount: {}", JSONObject.toJSON(verifyResult));
        String verifyCertInfoType = verifyResult.get("infoType");
        // Boolean.parseBoolean gives false for null or any text other than "true", so no
        // notification is shown when showMessage is absent.
        boolean ifShowMessage = Boolean.parseBoolean(verifyResult.get("showMessage"));
        final boolean isForbidden = HRStringUtils.equals(HRCertPromptInfoTypeEnum.FORBIDDEN.getName(), verifyCertInfoType);
        if (ifShowMessage) {
            String verifyCertMessage = verifyResult.get("message");
            // A forbidden result is shown as an error and any other as a tip; only forbidden makes
            // the method return false.
            if (isForbidden) {
                formView.showErrorNotification(verifyCertMessage);
            } else {
                formView.showTipNotification(verifyCertMessage);
            }
        }
        return !isForbidden;
    }

    @Override
    public boolean checkCertCountForConfirmNoTips(int count, String operateKey) {
        // Runs the same count check as checkCertCountForOnbrdConfirm without touching a view; the
        // result depends only on infoType.
        Map<String, String> verifyResult = HRCertCommonHelper.verifyCertCount("1WXB5G9/BL46", "hom_onbrdpersonlist", count);
        logger.info("HRCertCommonHelper.verifyCertCount: {}", JSONObject.toJSON(verifyResult));
        String verifyCertInfoType = verifyResult.get("infoType");
        return !HRStringUtils.equals(HRCertPromptInfoTypeEnum.FORBIDDEN.getName(), verifyCertInfoType);
    }

    // Builds a per-bill feedback map whose isSuccess and failReason reflect every check; a bill
    // that fails does not stop the others from being checked.
    @Override
    public Map<Long, Map<String, Object>> reCheck(DynamicObject[] onbrdBillDetailInfoList, String operateKey) {
        // Each map starts as TRUE. Every later failing check sets failReason and FALSE, so the
        // reason left at the end comes from the last check that failed.
        Map<Long, Map<String, Object>> allCheckResultMap = Maps.newHashMapWithExpectedSize(onbrdBillDetailInfoList.length);
        // 许可数量校验
        Map<String, String> verifyResult = HRCertCommonHelper.verifyCertCount("1WXB5G9/BL46", "hom_onbrdpersonlist",
                onbrdBillDetailInfoList.length);
        logger.info("HRCertCommonHelper.verifyCertCount: {}", HOMObjectUtils.toJSONString(verifyResult));
        String verifyCertInfoType = verifyResult.get("infoType");
        String verifyCertMessage = verifyResult.get("message");
        for (DynamicObject onbrdBillDetailInfo : onbrdBillDetailInfoList) {
            Map<String, Object> resultMap = IOnbrdConfirmAppService.getInstance().getPersonInfoFeedbackMap(onbrdBillDetailInfo);
            resultMap.put("isSuccess", Boolean.TRUE);
            allCheckResultMap.put(onbrdBillDetailInfo.getLong("id"), resultMap);
            if (HRStringUtils.equals(HRCertPromptInfoTypeEnum.FORBIDDEN.getName(), verifyCertInfoType)) {
                resultMap.put("failReason", verifyCertMessage);
                resultMap.put("isSuccess", Boolean.FALSE);
            }
        }
        // 确认入职校验
        Map<Long, String> baseCheckResultMap = IOnbrdConfirmValidatorService.getInstance().checkEnableForDoComfirm(onbrdBillDetailInfoList, operateKey);
        baseCheckResultMap.forEach((onbrdId, errMsg) -> {
            if (HRStringUtils.isNotEmpty(errMsg)) {
                Map<String, Object> resultMap = allCheckResultMap.get(onbrdId);
                resultMap.put("failReason", errMsg);
                resultMap.put("isSuccess", Boolean.FALSE);
            }
        });
        // 在职员工信息判重校验
        Map<Long, String> checkPersonResult = IOnbrdCommonAppService.getInstance().checkPersonIfExisted(onbrdBillDetailInfoList);
        checkPersonResult.forEach((onbrdId, fieldNames) -> {
            if (StringUtils.isNotEmpty(fieldNames)) {
                Map<String, Object> resultMap = allCheckResultMap.get(onbrdId);
                // A result equal to the localized no-result text is reported as a service error
                // instead of a duplicate.
                if (HRStringUtils.equals(ResManager.loadKDString("人员接口未返回查询结果。", "OnbrdConfirmAppServiceImpl_7",
                        "hr-hom-business"), fieldNames)) {
                    resultMap.put("failReason", ResManager
                            .loadKDString("接口服务异常，无法校验人员唯一性。", "OnbrdConfirmAppServiceImpl_8", "hr-hom-business"));
                } else {
                    resultMap.put("failReason", String
                            .format(ResManager.loadKDString("当前操作数据的“%s”与在职员工存在信息重复，请修改。",
                                            "OnbrdConfirmAppServiceImpl_4",
                                            "hr-hom-business"),
                                    fieldNames));
                }
                resultMap.put("isSuccess", Boolean.FALSE);
            }
        });
        // Runs the same wrapper validation as checkIfIsEligibleOnboard, but without the
        // virtual-org check. Only the first queued error per bill is used, and duplicate ids make
        // toMap throw.
        AtomicInteger num = new AtomicInteger();
        List<HomCommonWrapper> rowDataWrapperList = Arrays.stream(onbrdBillDetailInfoList)
                .map(entity -> new HomCommonWrapper(entity, entity, num.getAndIncrement(), this, null)).collect(Collectors.toList());
        IOnbrdCommonValidator onbrdCommonValidator = IOnbrdCommonValidator.getInstance();
        onbrdCommonValidator.validNumber(rowDataWrapperList);
        //  多条入离职记录校验入职日期
        IValidEntryDateService.getInstance().validEntryDateOfQuitDateByMultiEntity(rowDataWrapperList);
        Map<Long, Queue<String>> msg = rowDataWrapperList.stream().filter(rowData -> rowData.getErrorMsgNum() > 0)
                .collect(Collectors.toMap(rowData -> rowData.getBizData().getLong("id"),
                        HomCommonWrapper::getErrorMsgs));
        for (Map.Entry<Long, Queue<String>> longQueueEntry : msg.entrySet()) {
            Map<String, Object> resultMap = allCheckResultMap.get(longQueueEntry.getKey());
            resultMap.put("failReason", longQueueEntry.getValue().peek());
            resultMap.put("isSuccess", Boolean.FALSE);
        }
        // 编制校验
        Set<Long> onbrdBillIds = allCheckResultMap.keySet();
        Map<Long, Optional<String>> validateStaffUseMap = IStaffUseService.getInstance().validateStaffUse(onbrdBillIds, "UPDATE");
        validateStaffUseMap.forEach((onbrdId, validateStaffUseResult) -> {
            // Staffing failures are applied only when the current user id is not -1; a null or
            // empty Optional leaves the bill unchanged.
            if (RequestContext.getOrCreate().getCurrUserId() != -1L) {
                if (Optional.ofNullable(validateStaffUseResult).isPresent()) {
                    if (validateStaffUseResult.isPresent()) {
                        Map<String, Object> resultMap = allCheckResultMap.get(onbrdId);
                        resultMap.put("failReason", validateStaffUseResult.get());
                        resultMap.put("isSuccess", Boolean.FALSE);
                    }
                }
            }
        });
        return allCheckResultMap;
    }

}
