/*
 * Checks and normalizes a batch of onboarding bill rows, each a HomCommonWrapper around a
 * DynamicObject bizData, and reports problems by adding error or warning messages to the wrapper
 * instead of throwing. Most checks work in two passes: they collect ids from every row, query the
 * base-data or domain service once, and then walk the rows matching results by id or by a
 * composite key. Many checks also write back into bizData: they clear position fields, fill job,
 * scheme, level, grade and role, and rewrite the phone, so later checks read corrected values.
 * validateImportMustInput and initAndCheckJobInfo fix the order in which these steps run. The
 * duplicate checks compare rows with each other and with stored bills that pass getEnrollFilter.
 */
package kd.hr.hom.business.application.impl.rule;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.collect.Table;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.basedata.BaseDataServiceHelper;
import kd.hr.hbp.business.domain.odc.service.CommonPermissionValidateService;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.org.staff.StaffQueryOutParam;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.common.ReentryRuleService;
import kd.hr.hom.business.application.common.enums.OnboardChgEnum;
import kd.hr.hom.business.application.hpfs.IPersonFileIntegrateService;
import kd.hr.hom.business.application.hrcs.IHomToHrcsAppService;
import kd.hr.hom.business.application.hrpi.IHomToHrpiAppService;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.rule.IOnbrdCommonValidator;
import kd.hr.hom.business.application.staff.IStaffUseService;
import kd.hr.hom.business.application.utils.BlackListValidUtil;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.business.domain.service.handler.HPFSTemplatePropertyHandler;
import kd.hr.hom.business.domain.service.hbpm.IHbpmDataDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdService;
import kd.hr.hom.business.domain.service.preonbrd.IPreOnBrdService;
import kd.hr.hom.common.constant.BaseDataConstants;
import kd.hr.hom.common.constant.BaseDataIdConstants;
import kd.hr.hom.common.entity.DimValueResultDTO;
import kd.hr.hom.common.entity.HomCommonWrapper;
import kd.hr.hom.common.enums.EmployeeNoSchemeEnum;
import kd.hr.hom.common.enums.OnbrdStatusEnum;
import kd.hr.hom.common.enums.PositionTypeEnum;
import kd.hr.hom.common.enums.SynchStatusEnum;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.common.util.HbpmResultUtils;

/**
 * @Description 入职校验服务
 */
public class OnbrdCommonValidator implements IOnbrdCommonValidator {
    private static final Log LOGGER = LogFactory.getLog(OnbrdCommonValidator.class);
    /**
     * Field keys that checkChgDataRule skips when the new change-action template is switched on.
     */
    private static final List<String> KEY_POSTYPE_POSSTATUS = Arrays.asList("postype", "posstatus");

    /**
     * Runs the required-field checks in a fixed order. validatePositionWithAdminorg must go first,
     * because it clears whichever of aposition, stdposition and ajob the chosen mode does not use.
     * initAndCheckJobInfo then rebuilds ajob from the one position that remains.
     * initRoleByAposition reads aposition only on position-mode rows, and validateEffectDate sees
     * the fields as corrected by the earlier steps.
     */
    @Override
    public void validateImportMustInput(List<HomCommonWrapper> rowDataWrapperList) {
        validatePositionWithAdminorg(rowDataWrapperList);
        validateProbationtime(rowDataWrapperList);
        // 初始化并校验职位、职级、职等信息
        initAndCheckJobInfo(rowDataWrapperList);
        initRoleByAposition(rowDataWrapperList);
        initConLoc(rowDataWrapperList);
        validateEffectDate(rowDataWrapperList);
        LOGGER.info("=====");
    }

    /**
     * Gives every row a leadertype of "0" and builds phone as locationcode + "-" + phonecode, so
     * "86" and "12345" become "86-12345". validateDataFormat later adds a leading "+" to this
     * value.
     */
    @Override
    public void setDefaultValueBeforeValidate(List<HomCommonWrapper> rowDataWrapperList) {
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            onbrdBillFromExcel.set("leadertype", "0");
            String locationCodeStr = onbrdBillFromExcel.getString("locationcode");
            String phoneCodeStr = onbrdBillFromExcel.getString("phonecode");
            // Phone is cleared only when both parts are empty. If only one part is filled, the
            // joined string still contains whatever the other getString returned.
            if (HRStringUtils.isEmpty(locationCodeStr) && HRStringUtils.isEmpty(phoneCodeStr)){
                onbrdBillFromExcel.set("phone", null);
            } else {
                String phone = locationCodeStr + "-" + phoneCodeStr;
                onbrdBillFromExcel.set("phone", phone);
            }
        }
    }

    /**
     * Enforces the rules for the three assignment modes in apositiontype. In standard-position
     * mode stdposition is required and must belong to aadminorg. In position mode aposition is
     * required, its adminorg must equal aadminorg, and stdposition and ajob are cleared. In any
     * other mode ajob is required, and aposition and stdposition are cleared.
     */
    private void validatePositionWithAdminorg(List<HomCommonWrapper> rowDataWrapperList) {
        // 校验岗位是否是入职到岗位后归属于入职部门
        Set<Long> apositionIdSet = rowDataWrapperList.stream()
            .map(rowData -> rowData.getBizData().getLong("aposition.id"))
            .collect(Collectors.toSet());
        // One batch lookup of the adminorg of every aposition id in the batch, read later in the
        // position-mode branch.
        Map<Long, DynamicObject> apositionMap = IBaseDataDomainService.getInstance()
            .getBaseDataInfoByIds("hbpm_positionhr", apositionIdSet, "adminorg");

        // Only standard-position rows that have a stdposition are sent for the org check. Each is
        // sent as an orgId/standardPositionId pair, and the result comes back keyed by the string
        // built below.
        List<Map<String, Long>> orgStdPositions = rowDataWrapperList.stream()
            .filter(rowDataWrapper -> {
                DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
                String apositiontype = onbrdBillFromExcel.getString("apositiontype");
                return HRStringUtils.equals(PositionTypeEnum.POSITIONTYPE_STDPOSITION.getValue(), apositiontype)
                    && !HRObjectUtils.isEmpty(onbrdBillFromExcel.getDynamicObject("stdposition"));
            }).map(rowDataWrapper -> {
                Map<String, Long> infoMap = new HashMap<>(4);
                infoMap.put("orgId", rowDataWrapper.getBizData().getLong("aadminorg.id"));
                infoMap.put("standardPositionId", rowDataWrapper.getBizData().getLong("stdposition.id"));
                return infoMap;
            }).collect(Collectors.toList());

        Map<String, Boolean> orgStdPositionMap = IBaseDataDomainService.getInstance()
            .valideStdPositionAndOrg(orgStdPositions);

        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            String apositiontype = onbrdBillFromExcel.getString("apositiontype");
            if (HRStringUtils.equals(PositionTypeEnum.POSITIONTYPE_STDPOSITION.getValue(), apositiontype)) {
                DynamicObject stdposition = onbrdBillFromExcel.getDynamicObject("stdposition");
                if (HRObjectUtils.isEmpty(stdposition)) {
                    // 标准岗位必填
                    rowDataWrapper.addErrMsg(ResManager.loadKDString("任岗模式为“入职到标准岗位”，标准岗位必填。",
                        "OnbrdCommonValidator_0", "hr-hom-business", new Object[0]));
                    // Skips the org check because there is no standard position to test.
                    continue;
                }

                // Must match the key format the service returns: org 100 with standard position
                // 200 gives "100-200".
                String key = onbrdBillFromExcel.getLong("aadminorg.id") + "-"
                    + onbrdBillFromExcel.getLong("stdposition.id");
                Boolean ifPassed = orgStdPositionMap.get(key);
                // A missing key counts as a failure in the same way as an explicit false.
                if (ifPassed != null && ifPassed) {
                    // 校验通过，清空岗位和职位
                    onbrdBillFromExcel.set("aposition", null);
                    onbrdBillFromExcel.set("ajob", null);
                } else {
                    LOGGER.info("key:{}", key);
                    rowDataWrapper.addErrMsg(ResManager.loadKDString("所填标准岗位非入职部门下岗位，请修改。",
                        "OnbrdCommonValidator_22", "hr-hom-business", new Object[0]));
                }
            } else if (HRStringUtils.equals(PositionTypeEnum.POSITIONTYPE_POSITION.getValue(), apositiontype)) {
                DynamicObject aposition = onbrdBillFromExcel.getDynamicObject("aposition");
                if (HRObjectUtils.isEmpty(aposition)) {
                    // 岗位必填
                    rowDataWrapper.addErrMsg(ResManager.loadKDString("任岗模式为“入职到岗位”，岗位必填。",
                        "OnbrdCommonValidator_1", "hr-hom-business", new Object[0]));
                } else {
                    // 清空标准岗位和职位
                    onbrdBillFromExcel.set("stdposition", null);
                    onbrdBillFromExcel.set("ajob", null);

                    long adminorgId = onbrdBillFromExcel.getLong("aadminorg.id");
                    DynamicObject apositionInfo = apositionMap.get(aposition.getLong("id"));
                    // Compares the row's department with the department stored on the position
                    // record fetched in the batch above.
                    if (adminorgId != apositionInfo.getLong("adminorg.id")) {
                        rowDataWrapper.addErrMsg(ResManager.loadKDString("所填岗位非入职部门下岗位，请修改。",
                            "OnbrdCommonValidator_3", "hr-hom-business", new Object[0]));
                    }
                }
            } else {
                // This branch takes every apositiontype value other than the two above, including
                // job mode and a blank type.
                DynamicObject job = onbrdBillFromExcel.getDynamicObject("ajob");
                if (HRObjectUtils.isEmpty(job)) {
                    // 职位必填
                    rowDataWrapper.addErrMsg(ResManager.loadKDString("任岗模式为“入职到职位”，职位必填。",
                        "OnbrdCommonValidator_2", "hr-hom-business", new Object[0]));
                    continue;
                }
                onbrdBillFromExcel.set("aposition", null);
                onbrdBillFromExcel.set("stdposition", null);
            }
        }
    }

    /**
     * Checks the probation fields in two ways. If isprobation is set, both probationtime and
     * perprobationtime must be filled; if it is not set, both are reset to fixed defaults. The
     * flag must also agree with the row's labor relation status: its class must equal
     * HBSS_LABRELSTATUSCLS_1010, which the error messages describe as probation, exactly when
     * isprobation is true.
     */
    private void validateProbationtime(List<HomCommonWrapper> rowDataWrapperList) {
        List<Long> laborrelstatusIds = rowDataWrapperList.stream()
                .map(rowDataWrapper -> rowDataWrapper.getBizData().getLong("laborrelstatus.id"))
                .collect(Collectors.toList());
        // Batch lookup of the status class for every laborrelstatus id in the batch.
        Map<Long, DynamicObject> laborrelstatusMap = IBaseDataDomainService.getInstance()
                .getBaseDataInfoByIds("hbss_laborrelstatus", laborrelstatusIds, "labrelstatuscls");
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            boolean hasProbation = onbrdBillFromExcel.getBoolean("isprobation");
            if (hasProbation) {
                Object probationTime = onbrdBillFromExcel.get("probationtime");
                Object perprobationTime = onbrdBillFromExcel.get("perprobationtime");
                if (HRObjectUtils.isEmpty(probationTime) || HRObjectUtils.isEmpty(perprobationTime)) {
                    rowDataWrapper.addErrMsg(ResManager.loadKDString("是否试用期为“是”时，必须填写试用期和试用期限单位。",
                            "OnbrdImportValidator_4", "hr-hom-business", new Object[0]));
                }
            } else {
                // These defaults overwrite any values imported on a row without probation.
                onbrdBillFromExcel.set("probationtime", 0);
                onbrdBillFromExcel.set("perprobationtime", "4");
            }

            long laborrelstatusId = onbrdBillFromExcel.getLong("laborrelstatus.id");
            DynamicObject laborrelstatus = laborrelstatusMap.get(laborrelstatusId);
            // A status that is not found counts as not probation, so isprobation=true on such a
            // row gets the mismatch error.
            boolean isProbation = laborrelstatus != null
                    && BaseDataIdConstants.HBSS_LABRELSTATUSCLS_1010
                    .equals(laborrelstatus.getLong("labrelstatuscls.id"));
            // Only one of the two mismatch messages can apply. Agreement in either direction adds
            // nothing.
            if (hasProbation && !isProbation) {
                rowDataWrapper.addErrMsg(ResManager.loadKDString("该员工的用工关系状态分类不等于“试用”，是否有试用期应为“否”，试用期应为空。",
                        "OnbrdCommonValidator_21", "hr-hom-business", new Object[0]));
            } else if (!hasProbation && isProbation) {
                rowDataWrapper.addErrMsg(ResManager.loadKDString(
                        "该员工的用工关系状态分类等于“试用”，是否有试用期应为“是”，试用期不应为空。",
                        "OnbrdCommonValidator_23", "hr-hom-business", new Object[0]));
            }
        }
    }

    /**
     * Resolves each row's job, job scheme, level/grade schemes and the level and grade named in
     * ajobleveltext/ajobgradetext. All lookups run in batches up front. preCheckJoblevelgradeScm
     * clears stale level and grade objects. setAjobByPosition fills ajob from the position and
     * flags rows whose position has no scheme. checkAjobLevelGrade matches the text against the
     * position, standard-position or job range and flags rows where that range is empty.
     * recheckAndSetValueWithJoblevelgrade falls back to the job's own range for flagged rows.
     * checkJoblevelgradeScm finally resolves any remaining text by scheme.
     */
    @Override
    public void initAndCheckJobInfo(List<HomCommonWrapper> rowDataWrapperList) {
        Set<Long> apositionIdSet = rowDataWrapperList.stream()
            .map(rowData -> rowData.getBizData().getLong("aposition.id"))
            .collect(Collectors.toSet());
        Set<Long> stdpositionIdset = rowDataWrapperList.stream()
            .map(rowData -> rowData.getBizData().getLong("stdposition.id"))
            .collect(Collectors.toSet());
        // Read before setAjobByPosition runs, so in practice it holds the job ids of job-mode
        // rows. When called from validateImportMustInput, the other rows have ajob cleared.
        List<Long> jobIdset = rowDataWrapperList.stream()
            .map(rowData -> rowData.getBizData().getLong("ajob.id"))
            .collect(Collectors.toList());

        List<Long> apositionIdList = new ArrayList<>(apositionIdSet);
        List<Long> stdpositionIdList = new ArrayList<>(stdpositionIdset);

        // Per-id maps holding the scheme org, job scheme, job and level/grade scheme ids that
        // setAjobByPosition copies onto each row.
        Map<Long, Map<String, Object>> stdpositionResultMap = IHbpmDataDomainService.getInstance()
            .getBatchStandardBuScmJob(stdpositionIdList);
        Map<Long, Map<String, Object>> apositionResultMap = IHbpmDataDomainService.getInstance()
            .getBatchHrBuScmJob(apositionIdList);

        Map<Long, Object> stdpositionLevelAndGradeMap = IHbpmDataDomainService.getInstance()
            .queryJobLevelAndJobGradeByStdPositionIds(stdpositionIdList);
        Map<Long, Object> apositionLevelAndGradeMap = IHbpmDataDomainService.getInstance()
            .queryJobLevelAndJobGradeByPositionIds(apositionIdList);
        Map<Long, Map<String, List<DynamicObject>>> jobLevelGradeInfosMap = IBaseDataDomainService.getInstance()
            .getJobLevelGradesByJobIds(jobIdset);

        // 前置校验职级、职等方案是否填写
        preCheckJoblevelgradeScm(rowDataWrapperList);
        // 根据岗位所填，设置职位和有关方案字段
        Map<Long, Long> jobIdRecheckMap = setAjobByPosition(rowDataWrapperList, stdpositionResultMap,
            apositionResultMap);

        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            // Each entry is an untyped map; the cast matches the shape HbpmResultUtils reads.
            Map<String, Object> positionLevelGradeMap = HRObjectUtils.isEmpty(apositionLevelAndGradeMap) ? null
                : (Map<String, Object>) apositionLevelAndGradeMap.get(onbrdBillFromExcel.getLong("aposition.id"));
            Map<String, Object> stdpositionLevelGradeMap = HRObjectUtils.isEmpty(stdpositionLevelAndGradeMap) ? null 
                : (Map<String, Object>) stdpositionLevelAndGradeMap.get(onbrdBillFromExcel.getLong("stdposition.id"));
            Map<String, List<DynamicObject>> jobLevelGradeInfoMap = HRObjectUtils.isEmpty(jobLevelGradeInfosMap) ? null
                    : jobLevelGradeInfosMap.get(onbrdBillFromExcel.getLong("ajob.id"));
            // True when a non-blank level or grade text could not be checked because its source
            // range was empty. In that case the job's own range is tried next.
            boolean ifRecheck = checkAjobLevelGrade(rowDataWrapper, positionLevelGradeMap, stdpositionLevelGradeMap, jobLevelGradeInfoMap);
            // Keyed by bill id. If setAjobByPosition already flagged the row, the entry is simply
            // overwritten with the same job id.
            if (ifRecheck && !HOMObjectUtils.isEmptyWithDynamicObjectField(onbrdBillFromExcel, "ajob")) {
                Long jobId = HOMObjectUtils.getDynamicObjectFieldId(onbrdBillFromExcel, "ajob");
                jobIdRecheckMap.put(onbrdBillFromExcel.getLong("id"), jobId);
            }
        }

        // Must run after ajob has been set and before checkJoblevelgradeScm. Any level or grade it
        // resolves makes the scheme-based lookup skip that row, since that lookup only runs while
        // the id is 0.
        recheckAndSetValueWithJoblevelgrade(rowDataWrapperList,jobIdRecheckMap);

        // 校验职级、职等与方案是否匹配
        checkJoblevelgradeScm(rowDataWrapperList);
    }

    /**
     * Reports level or grade text that has no matching scheme. It also clears the level and grade
     * objects whenever text is present, so that the text decides the value. The later steps only
     * fill a level or grade whose object is still empty.
     */
    private void preCheckJoblevelgradeScm(List<HomCommonWrapper> rowDataWrapperList) {
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            String aJobLevelText = onbrdBillFromExcel.getString("ajobleveltext");
            long joblevelscmId = onbrdBillFromExcel.getLong("joblevelscm.id");
            // A scheme id of 0 means no scheme was given. In that case checkJoblevelgradeScm
            // cannot look the text up either.
            if (HRStringUtils.isNotEmpty(aJobLevelText) && joblevelscmId == 0L) {
                rowDataWrapper.addErrMsg(ResManager.loadKDString("请填写职级对应的职级方案。",
                    "OnbrdCommonValidator_5", "hr-hom-business", new Object[0]));
            }

            String aJobgradeText = onbrdBillFromExcel.getString("ajobgradetext");
            long jobgradescmId = onbrdBillFromExcel.getLong("jobgradescm.id");
            if (HRStringUtils.isNotEmpty(aJobgradeText) && jobgradescmId == 0L) {
                rowDataWrapper.addErrMsg(ResManager.loadKDString("请填写职等对应的职等方案。",
                    "OnbrdCommonValidator_9", "hr-hom-business", new Object[0]));
            }

            if (HRStringUtils.isNotEmpty(aJobLevelText)) {
                onbrdBillFromExcel.set("ajoblevel", null);
            }
            if (HRStringUtils.isNotEmpty(aJobgradeText)) {
                onbrdBillFromExcel.set("ajobgrade", null);
            }
        }
    }

    /**
     * Handles rows flagged for the job-based fallback whose current ajob has range info. The job's
     * level and grade schemes are checked against the imported ones and fill them when blank.
     * Level and grade text still unresolved is then matched by exact name within the job's allowed
     * ranges.
     */
    private void recheckAndSetValueWithJoblevelgrade(List<HomCommonWrapper> rowDataWrapperList,
        Map<Long, Long> jobIdRecheckMap) {
        // Values may repeat when several rows share a job; the lookup result is keyed by job id.
        List<Long> jobIdList = new ArrayList<>(jobIdRecheckMap.values());
        Map<Long, Map<String, Object>> jobinfosMap = IBaseDataDomainService.getInstance().getJobLevelGradeRangeInfoByJobIds(jobIdList);
        LOGGER.info("jobinfosMap.size():{}, jobIdRecheckMap.keySet():{}",jobinfosMap.size(),jobIdRecheckMap.keySet());

        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            // The job id is read from the row as it stands now. The recheck map only decides which
            // rows are handled.
            long jobId = HOMObjectUtils.getDynamicObjectFieldId(onbrdBillFromExcel, "ajob");
            Map<String, Object> jobinfo = jobinfosMap.get(jobId);
            if (jobIdRecheckMap.containsKey(onbrdBillFromExcel.getLong("id")) && jobinfo != null) {
                // 校验职位的方案与excel所填是否一致
                long joblevelscmIdExcel = onbrdBillFromExcel.getLong("joblevelscm.id");
                long joblevelscmIdQuery = HOMObjectUtils.getLongValOfCustomParam(jobinfo.get("joblevelScmid"));
                // Both ids set and different gives an error. Only the job's id set fills the row:
                // job scheme 5 with imported 0 writes 5. If the job carries no scheme, the
                // imported value is kept.
                if (joblevelscmIdQuery != 0L && joblevelscmIdExcel != 0L && joblevelscmIdQuery != joblevelscmIdExcel) {
                    rowDataWrapper.addErrMsg(ResManager.loadKDString("所填职级方案与职位信息不匹配，请修改。",
                            "OnbrdCommonValidator_17", "hr-hom-business", new Object[0]));
                } else if (joblevelscmIdQuery != 0L && joblevelscmIdExcel == 0L) {
                    HOMObjectUtils.setDynamicObjectId(onbrdBillFromExcel,"joblevelscm",joblevelscmIdQuery);
                }

                long jobgradescmIdExcel = onbrdBillFromExcel.getLong("jobgradescm.id");
                long jobgradescmIdQuery = HOMObjectUtils.getLongValOfCustomParam(jobinfo.get("jobgradeScmid"));
                if (jobgradescmIdQuery != 0L && jobgradescmIdExcel != 0L && jobgradescmIdQuery != jobgradescmIdExcel) {
                    rowDataWrapper.addErrMsg(ResManager.loadKDString("所填职等方案与职位信息不匹配，请修改。",
                            "OnbrdCommonValidator_18", "hr-hom-business", new Object[0]));
                } else if (jobgradescmIdQuery != 0L && jobgradescmIdExcel == 0L) {
                    HOMObjectUtils.setDynamicObjectId(onbrdBillFromExcel,"jobgradescm",jobgradescmIdQuery);
                }

                List<DynamicObject> joblevelRanges = (List<DynamicObject>) jobinfo.get("joblevelRanges");
                String aJobLevelText = onbrdBillFromExcel.getString("ajobleveltext");
                DynamicObject aJobLevel = onbrdBillFromExcel.getDynamicObject("ajoblevel");
                // Runs only when text is present and no earlier step set ajoblevel, for example
                // because the position's range was empty.
                if (joblevelRanges != null && joblevelRanges.size() > 0 && HRStringUtils.isNotEmpty(aJobLevelText) && aJobLevel == null) {
                    // Names are matched exactly. If two range entries share a name, the later one
                    // is kept.
                    Map<String, DynamicObject> joblevelRangeMap = joblevelRanges.stream()
                            .collect(Collectors.toMap(joblevel -> joblevel.getString("name"), joblevel -> joblevel,
                                    (oldValue, newValue) -> newValue));
                    aJobLevel = joblevelRangeMap.get(aJobLevelText);
                    if (aJobLevel != null) {
                        onbrdBillFromExcel.set("ajoblevel", aJobLevel);
                    } else {
                        rowDataWrapper.addErrMsg(ResManager.loadKDString("未匹配到职位信息可选范围内的职级。",
                                "OnbrdCommonValidator_19", "hr-hom-business", new Object[0]));
                    }
                } else {
                    LOGGER.info("joblevelRanges is empty OR aJobLevel != null");
                }

                List<DynamicObject> jobgradeRanges = (List<DynamicObject>) jobinfo.get("jobgradeRanges");
                String aJobgradeText = onbrdBillFromExcel.getString("ajobgradetext");
                DynamicObject aJobgrade = onbrdBillFromExcel.getDynamicObject("ajobgrade");
                // Same rule as for levels, applied to grades with the job's grade range.
                if (jobgradeRanges != null && jobgradeRanges.size() > 0 && HRStringUtils.isNotEmpty(aJobgradeText) && aJobgrade == null) {
                    Map<String, DynamicObject> jobgradeRangeMap = jobgradeRanges.stream()
                            .collect(Collectors.toMap(jobgrade -> jobgrade.getString("name"), jobgrade -> jobgrade,
                                    (oldValue, newValue) -> newValue));
                    aJobgrade = jobgradeRangeMap.get(aJobgradeText);
                    if (aJobgrade != null) {
                        onbrdBillFromExcel.set("ajobgrade", aJobgrade);
                    } else {
                        rowDataWrapper.addErrMsg(ResManager.loadKDString("未匹配到职位信息可选范围内的职等。",
                                "OnbrdCommonValidator_20", "hr-hom-business", new Object[0]));
                    }
                } else {
                    LOGGER.info("jobgradeRanges is empty OR aJobgrade != null");
                }
            } else {
                LOGGER.info("jobId:{}",jobId);
            }
        }
    }

    /**
     * 校验所填职位是否在使用者权限范围内
     */
    private void checkPermissionWithJob(List<HomCommonWrapper> rowDataWrapperList) {
        // Checks job-mode rows against the user's data permission on the job-scheme org dimension
        // of hom_onbrdinfo. A null result or an "all" result means no restriction, so nothing is
        // checked. Otherwise the rows' jobs are queried through the base-data filter of the
        // permitted orgs, and a job-mode row whose ajob is not returned gets an error.
        DimValueResultDTO dimValueWithSub = IHomToHrcsAppService.getInstance().getDimValueWithSub("hom_onbrdinfo", "ajobscmorg");
        if (dimValueWithSub == null || dimValueWithSub.isAll()) {
            LOGGER.info("dimValueResult == null || dimValueResult.isAll()");
            return;
        }
        List<Long> jobIdset = rowDataWrapperList.stream()
            .map(rowData -> rowData.getBizData().getLong("ajob.id"))
            .collect(Collectors.toList());

        // Limits the permitted-org base-data filter to the batch's job ids, so one query covers
        // every row.
        QFilter qFilter = BaseDataServiceHelper.getBaseDataFilter("hjm_jobhr", dimValueWithSub.getOrgIds(), true);
        qFilter.and("id", "in", jobIdset);
        Map<Long, List<DynamicObject>> jobIdMaps = BaseDataServiceHelper.queryBaseData("hjm_jobhr", null, qFilter, "id").stream()
            .collect(Collectors.groupingBy(i -> i.getLong("id")));
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            boolean isJobType = PositionTypeEnum.POSITIONTYPE_JOB.getValue().equals(onbrdBillFromExcel.getString("apositiontype"));
            boolean notExistCanUseJobId = HRObjectUtils.isEmpty(jobIdMaps.get(onbrdBillFromExcel.getLong("ajob.id")));
            if (isJobType && notExistCanUseJobId) {
                rowDataWrapper.addErrMsg(ResManager.loadKDString("填写的职位不在权限范围内，请修改。",
                    "OnbrdCommonValidator_4", "hr-hom-business", new Object[0]));
            }
        }
    }

    /**
     * 校验职级、职等与所填方案是否匹配，并根据方案和名称匹配职级、职等
     */
    private void checkJoblevelgradeScm(List<HomCommonWrapper> rowDataWrapperList) {
        // Final level/grade pass. For each row, a level or grade that is already set must belong
        // to the row's scheme. Otherwise, text with a scheme is resolved by a batch lookup keyed
        // "schemeId-name", and the grade side follows the same rules.
        IBaseDataDomainService baseDataDomainService = IBaseDataDomainService.getInstance();
        // 一次性查询职级、职等对应的方案
        Set<Long> jobLevelIds = rowDataWrapperList.stream()
                .map(rowData -> rowData.getBizData().getLong("ajoblevel.id"))
                .collect(Collectors.toSet());
        Set<Long> jobGradeIds = rowDataWrapperList.stream()
                .map(rowData -> rowData.getBizData().getLong("ajobgrade.id"))
                .collect(Collectors.toSet());
        // Scheme of every referenced level and grade, used for the mismatch test in the loop.
        Map<Long, DynamicObject> jobLevelMap = baseDataDomainService.getBaseDataInfoByIds(
                "hbjm_joblevelhr", jobLevelIds, "joblevelscm");
        Map<Long, DynamicObject> jobGradeMap = baseDataDomainService.getBaseDataInfoByIds(
                "hbjm_jobgradehr", jobGradeIds, "jobgradescm");
        // 根据职级方案获取职级
        List<Map<String, Object>> levelScmInfos = rowDataWrapperList.stream()
                .filter(rowData -> HRStringUtils.isNotEmpty(rowData.getBizData().getString("ajobleveltext")))
                .map(rowData -> {
                    Map<String, Object> levelScmInfo = Maps.newHashMapWithExpectedSize(3);
                    DynamicObject onbrdBill = rowData.getBizData();
                    levelScmInfo.put("scmId", onbrdBill.getLong("joblevelscm.id"));
                    levelScmInfo.put("joblevelName", onbrdBill.getString("ajobleveltext"));
                    return levelScmInfo;
                }).collect(Collectors.toList());
        // Skips the service call when no row has level text.
        Map<String,Map<String,Object>> levelQueryInfosMap = CollectionUtils.isEmpty(levelScmInfos) ?
                new HashMap<>() : baseDataDomainService.getJobLevelInfoByScmId(levelScmInfos);
        // 根据职等方案获取职等
        List<Map<String, Object>> gradeScmInfos = rowDataWrapperList.stream()
                .filter(rowData -> HRStringUtils.isNotEmpty(rowData.getBizData().getString("ajobgradetext")))
                .map(rowData -> {
                    Map<String,Object> gradeScmInfo = Maps.newHashMapWithExpectedSize(3);
                    DynamicObject onbrdBill = rowData.getBizData();
                    gradeScmInfo.put("scmId", onbrdBill.getLong("jobgradescm.id"));
                    gradeScmInfo.put("jobgradeName", onbrdBill.getString("ajobgradetext"));
                    return gradeScmInfo;
                }).collect(Collectors.toList());
        Map<String,Map<String,Object>> gradeQueryInfosMap = CollectionUtils.isEmpty(gradeScmInfos) ?
                new HashMap<>() : baseDataDomainService.getJobGradeInfoByScmId(gradeScmInfos);
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            long joblevelId = onbrdBillFromExcel.getLong("ajoblevel.id");
            String aJobLevelText = onbrdBillFromExcel.getString("ajobleveltext");
            long joblevelscmId = onbrdBillFromExcel.getLong("joblevelscm.id");
            // First branch: the level is already resolved, so only its scheme is compared. Second
            // branch: the text is unresolved and a scheme is given, so the text is looked up. With
            // a scheme of 0, preCheckJoblevelgradeScm has already reported the row.
            if (joblevelId != 0L && joblevelscmId != 0L
                    && jobLevelMap.get(joblevelId).getLong("joblevelscm.id") != joblevelscmId) {
                rowDataWrapper.addErrMsg(ResManager.loadKDString("职级方案与职级不匹配，请修改。",
                        "OnbrdCommonValidator_7", "hr-hom-business", new Object[0]));
            } else if (HRStringUtils.isNotEmpty(aJobLevelText) && joblevelId == 0L && joblevelscmId != 0L ) {
                // Same "schemeId-name" format the lookup result is keyed by.
                String key = joblevelscmId + "-" + aJobLevelText;
                Map<String,Object> levelQueryInfo = levelQueryInfosMap.get(key);
                if (levelQueryInfo != null && !HOMObjectUtils.isEmpty(levelQueryInfo.get("joblevel"))) {
                    // The lookup result's "joblevel" entry becomes the row's level object.
                    onbrdBillFromExcel.set("ajoblevel", levelQueryInfo.get("joblevel"));
                } else {
                    LOGGER.info("cannot find joblevel:{}",key);
                    rowDataWrapper.addErrMsg(ResManager.loadKDString("职级与职级方案不匹配，请修改。",
                            "OnbrdCommonValidator_8", "hr-hom-business", new Object[0]));
                }
            }

            long jobgradeId = onbrdBillFromExcel.getLong("ajobgrade.id");
            String aJobgradeText = onbrdBillFromExcel.getString("ajobgradetext");
            long jobgradescmId = onbrdBillFromExcel.getLong("jobgradescm.id");
            // Grade counterpart of the level test above, using the "schemeId-name" key built from
            // jobgradescm and ajobgradetext.
            if (jobgradeId != 0L && jobgradescmId != 0L
                    && jobGradeMap.get(jobgradeId).getLong("jobgradescm.id") != jobgradescmId) {
                rowDataWrapper.addErrMsg(ResManager.loadKDString("职等方案与职等不匹配，请修改。",
                        "OnbrdCommonValidator_11", "hr-hom-business", new Object[0]));
            } else if (HRStringUtils.isNotEmpty(aJobgradeText) && jobgradeId  == 0L && jobgradescmId != 0L) {
                String key = jobgradescmId + "-" + aJobgradeText;
                Map<String,Object> gradeQueryInfo = gradeQueryInfosMap.get(key);
                if (gradeQueryInfo != null && !HOMObjectUtils.isEmpty(gradeQueryInfo.get("jobgrade"))) {
                    onbrdBillFromExcel.set("ajobgrade", gradeQueryInfo.get("jobgrade"));
                } else {
                    LOGGER.info("cannot find jobgrade:{}",key);
                    rowDataWrapper.addErrMsg(ResManager.loadKDString("职等与职等方案不匹配，请修改。",
                            "OnbrdCommonValidator_12", "hr-hom-business", new Object[0]));
                }
            }
        }
    }

    /**
     * 根据岗位设置角色
     *
     * @param rowDataWrapperList 入职单列表
     */
    public void initRoleByAposition(List<HomCommonWrapper> rowDataWrapperList) {
        // Copies the workrole of the selected position onto "role" for position-mode rows only.
        // Rows in other modes keep their imported role.
        Set<Long> positionIds = new HashSet<>(rowDataWrapperList.size());
        List<Long> rolesId = new ArrayList<>(rowDataWrapperList.size());
        List<DynamicObject> roleOnbrds = new ArrayList<>(rowDataWrapperList.size());
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            String apositiontype = onbrdBillFromExcel.getString("apositiontype");
            if (HRStringUtils.equals(PositionTypeEnum.POSITIONTYPE_POSITION.getValue(), apositiontype)) {
                positionIds.add(onbrdBillFromExcel.getLong("aposition.id"));
                roleOnbrds.add(onbrdBillFromExcel);
            }
        }
        // The role-id list is filled by setRoleByAposition as roles are copied.
        setRoleByAposition(positionIds, rolesId, roleOnbrds);
    }

    /**
     * 校验协议工作地
     */
    private void initConLoc(List<HomCommonWrapper> rowDataWrapperList) {
        // Collects the names of the imported contract locations. setConLoc queries workplaces by
        // these names and checks them by id.
        Set<String> locName = new HashSet<>(rowDataWrapperList.size());
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            DynamicObject contractLoc = onbrdBillFromExcel.getDynamicObject("contractlocation");
            if (contractLoc != null) {
                locName.add(contractLoc.getString("name"));
            }
        }
        setConLoc(rowDataWrapperList, locName);
    }

    /**
     * Per row: validates peremail, normalizes phone to start with "+", then validates the phone.
     * Certificate numbers are checked after all rows. The normalized phone is written back, so
     * duplicate checks that run later compare "+86-12345" rather than "86-12345".
     */
    @Override
    public void validateDataFormat(List<HomCommonWrapper> rowDataWrapperList) {
        IOnbrdCommonAppService onbrdCommonAppService = IOnbrdCommonAppService.getInstance();
        for (HomCommonWrapper commonWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = commonWrapper.getBizData();
            String email = onbrdBillFromExcel.getString("peremail");
            Optional<String> emailResult = onbrdCommonAppService.validateEmail(email);
            emailResult.ifPresent(commonWrapper::addErrMsg);
            String phone = onbrdBillFromExcel.getString("phone");
            // A number that already starts with "+" is left untouched, so running this twice adds
            // no second prefix.
            if (HRStringUtils.isNotEmpty(phone) && !phone.startsWith("+")) {
                phone = (new StringBuilder("+")).append(phone).toString();
                onbrdBillFromExcel.set("phone", phone);
            }
            Optional<String> phoneResult = onbrdCommonAppService.validatePhone(phone);
            phoneResult.ifPresent(commonWrapper::addErrMsg);
        }
        validateFormatWithCertificate(rowDataWrapperList);
    }

    /**
     * Checks each certificate number against its certificate type through the shared app service,
     * and adds any message it returns to the row.
     */
    @Override
    public void validateFormatWithCertificate(List<HomCommonWrapper> rowDataWrapperList) {
        IOnbrdCommonAppService onbrdCommonAppService = IOnbrdCommonAppService.getInstance();
        for (HomCommonWrapper commonWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = commonWrapper.getBizData();
            DynamicObject credentialsType = onbrdBillFromExcel.getDynamicObject("certificatetype");
            String credentialsNumber = onbrdBillFromExcel.getString("certificatenumber");
            Optional<String> creNumberResult = onbrdCommonAppService.validateCertificateNum(credentialsType, credentialsNumber);
            if (creNumberResult.isPresent()) {
                commonWrapper.addErrMsg(creNumberResult.get());
            }
        }
    }

    /**
     * Runs the in-batch and in-process duplicate checks for certificate, employee number, phone
     * and email. It then checks against person data through hrpi, where null selects the default
     * field list.
     */
    @Override
    public void judgeIfDuplicate(List<HomCommonWrapper> rowDataWrapperList) {
        judgeCertificateIfDuplicate(rowDataWrapperList);
        judgeEmployeenoIfDuplicate(rowDataWrapperList);
        judgePhoneIfDuplicate(rowDataWrapperList);
        judgeEmailIfDuplicate(rowDataWrapperList);
        judgeDuplicateByHrpiRpc(rowDataWrapperList, null);
    }

    /**
     * Reports a row whose "certificate type name:number" key is already used by another bill in
     * the onboarding flow, or by an earlier row of the batch.
     */
    @Override
    public void judgeCertificateIfDuplicate(List<HomCommonWrapper> rowDataWrapperList) {
        Set<Long> idSet = rowDataWrapperList.stream()
                .map(rowData -> rowData.getBizData().getLong("id")).collect(Collectors.toSet());
        QFilter enrollStatusFilter = getEnrollFilter();
        // Excludes the batch's own ids, so a bill that is already stored is not compared with
        // itself.
        QFilter idFilter = new QFilter("id", "not in", idSet);
        String properties = "id,candidate,enrollstatus,certificatetype,certificatenumber";
        DynamicObject[] onbrdBillsFromDB = IOnbrdBillDomainService.getInstance().
                findOnbrdBills(properties, new QFilter[]{enrollStatusFilter, idFilter});

        // 获取已在入职流程中，重复的证件类型+证件号码
        Map<String, DynamicObject> certificateDBMap = Stream.of(onbrdBillsFromDB)
                .filter(onbrdBill -> !HRObjectUtils.isEmpty(onbrdBill.getDynamicObject("certificatetype")))
                .collect(Collectors.toMap(onbrdBill -> getCertificateKey(onbrdBill), onbrdBill -> onbrdBill,
                        (oldValue, newValue) -> newValue));

        Map<String, HomCommonWrapper> certificateExcelMap = new HashMap<>(rowDataWrapperList.size());
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            String key = getCertificateKey(onbrdBillFromExcel);
            // Rows missing type or number produce an empty key and are not checked for duplicates
            // at all.
            if (HRStringUtils.isBlank(key)) {
                continue;
            }
            if (certificateDBMap.get(key) != null) {
                rowDataWrapper.addErrMsg(MessageFormat.format(ResManager.loadKDString(
                        "已有相同证件号码（{0}）的人员在入职流程中。", "OnbrdImportValidator_1", "hr-hom-business",
                        new Object[0]), onbrdBillFromExcel.getString("certificatenumber")));
            }
            // The first row with a key is stored. Later rows report that row's position as
            // getRowIndex()+1, so index 2 is shown as row 3.
            HomCommonWrapper preRowDataWrapper = certificateExcelMap.get(key);
            if (preRowDataWrapper != null) {
                rowDataWrapper.addErrMsg(String.format(ResManager.loadKDString(
                        "“证件类型+证件号码”与已有数据（第%s行）重复。", "OnbrdImportValidator_2", "hr-hom-business",
                        new Object[0]), preRowDataWrapper.getRowIndex() + 1));
                continue;
            } else {
                certificateExcelMap.put(key, rowDataWrapper);
            }
        }
    }

    /**
     * The first row with a phone number is stored. Later rows with the same number get an in-batch
     * error naming that first row, shown as getRowIndex()+1. Matching is on the exact string, so
     * it depends on the normalization done in validateDataFormat.
     */
    @Override
    public void judgePhoneIfDuplicate(List<HomCommonWrapper> rowDataWrapperList) {
        Map<String, HomCommonWrapper> phoneExcelMap = new HashMap<>();
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            String phone = onbrdBillFromExcel.getString("phone");
            if (HRStringUtils.isEmpty(phone)){
                continue;
            }
            if (phoneExcelMap.get(phone) != null) {
                rowDataWrapper.addErrMsg(String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到’手机号‘与第%s行的数据重复;",
                                "OnbrdImportInitServiceImpl_4", "hr-hom-business", new Object[0]),
                        phoneExcelMap.get(phone).getRowIndex() + 1));
            } else {
                phoneExcelMap.put(phone, rowDataWrapper);
            }
        }
        // Only the first row of each number is checked against stored bills, since the map holds
        // one wrapper per value.
        validSameField(phoneExcelMap, "phone");
    }

    /**
     * Same first-occurrence rule as judgePhoneIfDuplicate, applied to employeeno.
     */
    @Override
    public void judgeEmployeenoIfDuplicate(List<HomCommonWrapper> rowDataWrapperList) {
        Map<String, HomCommonWrapper> numExcelMap = new HashMap<>();
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            String employNo = onbrdBillFromExcel.getString("employeeno");
            if (HRStringUtils.isEmpty(employNo)){
                continue;
            }

            if (numExcelMap.get(employNo) != null) {
                rowDataWrapper.addErrMsg(String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到’工号‘与第%s行的数据重复;",
                                "OnbrdImportInitServiceImpl_5", "hr-hom-business", new Object[0]), numExcelMap.get(employNo).getRowIndex() + 1));
            } else {
                numExcelMap.put(employNo, rowDataWrapper);
            }
        }
        validSameField(numExcelMap, "employeeno");
    }

    /**
     * Same first-occurrence rule as judgePhoneIfDuplicate, applied to peremail.
     */
    @Override
    public void judgeEmailIfDuplicate(List<HomCommonWrapper> rowDataWrapperList) {
        Map<String, HomCommonWrapper> emailMap = new HashMap<>(rowDataWrapperList.size());
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            String email = onbrdBillFromExcel.getString("peremail");
            if (HRStringUtils.isEmpty(email)){
                continue;
            }

            if (emailMap.get(email) != null) {
                rowDataWrapper.addErrMsg(String.format(Locale.ROOT,
                        ResManager.loadKDString("检测到’邮箱‘与第%s行的数据重复;",
                                "OnbrdImportInitServiceImpl_24", "hr-hom-business", new Object[0]), emailMap.get(email).getRowIndex() + 1));
            } else {
                emailMap.put(email, rowDataWrapper);
            }
        }
        validSameField(emailMap, "peremail");
    }

    /**
     * Asks hrpi whether the bills' field values collide with existing person data. A null or empty
     * fieldList falls back to certificate type, certificate number, employee number, email and
     * phone. Each reported bill gets its field display names followed by a shared message and ";".
     */
    @Override
    public void judgeDuplicateByHrpiRpc(List<HomCommonWrapper> rowDataWrapperList, List<String> fieldList) {
        if (CollectionUtils.isEmpty(fieldList)) {
            fieldList = new ArrayList<>(8);
            fieldList.add("certificatetype.id");
            fieldList.add("certificatenumber");
            fieldList.add("employeeno");
            fieldList.add("peremail");
            fieldList.add("phone");
        }

        // 构建校验的入职单数据，组织校验数据
        Map<Long, HomCommonWrapper> checkPersonMap = new HashMap<>(rowDataWrapperList.size());
        List<DynamicObject> onbrdbills = new ArrayList<>(rowDataWrapperList.size());
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            onbrdbills.add(onbrdBillFromExcel);
            // Keyed by bill id to map results back to rows; if two rows share an id, the later row
            // receives the message.
            checkPersonMap.put(onbrdBillFromExcel.getLong("id"), rowDataWrapper);
        }
        // 校验人员数据是否重复，存在重复的，key为校验的入职单id；value值为重复的所有理由
        Map<Long, String> resultMap = IHomToHrpiAppService.getInstance().checkAndTipByPersonFields(onbrdbills, fieldList);
        if (CollectionUtils.isEmpty(resultMap)) {
            return;
        }
        String msg = ResManager.loadKDString("与在职人员数据重复，请检查。", "HomToHrpi_0", "hr-hom-business", new Object[]{});
        // 校验不通过的，返回错误信息
        for (Map.Entry<Long, String> entry : resultMap.entrySet()) {
            String fieldDisplayName = entry.getValue();
            // A bill reported with no field names gets no message.
            if (HRStringUtils.isEmpty(fieldDisplayName)) {
                continue;
            }
            HomCommonWrapper rowDataWrapper = checkPersonMap.get(entry.getKey());
            String buildMsg = fieldDisplayName + msg + ";";
            rowDataWrapper.addErrMsg(buildMsg);
        }
    }


    /**
     * Finds stored bills that pass getEnrollFilter and hold one of the batch's values of field
     * key, ignoring the batch's own ids. The matching row then gets an "already in onboarding"
     * message. Wording is chosen by key: "employeeno" and "phone" have their own texts, and any
     * other key gets the email text.
     */
    private void validSameField(Map<String, HomCommonWrapper> fieldExcelMap, String key) {
        if (CollectionUtils.isEmpty(fieldExcelMap)) {
            return;
        }
        Set<Long> idSet = fieldExcelMap.values().stream().map(rowData -> rowData.getBizData().getLong("id")).collect(
                Collectors.toSet());
        // Queries only the field itself, since the result is used just to collect the colliding
        // values.
        QFilter filter = new QFilter(key, "in", fieldExcelMap.keySet());
        DynamicObject[] onbrdBills = IOnbrdBillDomainService.getInstance()
                .findOnbrdBills(key, new QFilter[]{filter, getEnrollFilter()});
        // Reduced to the set of colliding values; a map from each value to itself, keeping one
        // entry per value.
        Map<String, String> billMap = Stream.of(onbrdBills)
                .filter(onbrdBill -> !idSet.contains(onbrdBill.getLong("id")))
                .filter(onbrdBill -> !HRStringUtils.isEmpty(onbrdBill.getString(key)))
                .collect(Collectors.toMap(onbrdBill -> onbrdBill.getString(key),
                        onbrdBill -> onbrdBill.getString(key), (oldValue, newValue) -> newValue));
        if (CollectionUtils.isEmpty(billMap)) {
            return;
        }

        for (Map.Entry<String, String> entry : billMap.entrySet()) {
            String value = entry.getKey();
            if (HRStringUtils.isEmpty(value)) {
                continue;
            }
            HomCommonWrapper rowDataWrapper = fieldExcelMap.get(value);
            if (rowDataWrapper == null) {
                continue;
            }
            String msg = "";
            if (key.equals("employeeno")) {
                msg = String.format(ResManager.loadKDString("检测到工号为%s的人员已在入职流程中;",
                        "OnbrdImportInitServiceImpl_7", "hr-hom-business", new Object[0]), value);
            } else if (key.equals("phone")) {
                msg = String.format(ResManager.loadKDString("检测到手机号为%s的人员已在入职流程中;",
                        "OnbrdImportInitServiceImpl_6", "hr-hom-business", new Object[0]), value);
            } else {
                msg = String.format(ResManager.loadKDString("检测到邮箱为%s的人员已在入职流程中;",
                        "OnbrdImportInitServiceImpl_25", "hr-hom-business", new Object[0]), value);
            }
            rowDataWrapper.addErrMsg(msg);
        }
    }

    /**
     * 证件类型+证件号码
     */
    private String getCertificateKey(DynamicObject onbrdBillInfo) {
        // Builds the duplicate key from the certificate type's name and the number, so "TypeA" and
        // "123" give "TypeA:123". An empty string means "no key".
        String certificatetypeName = onbrdBillInfo.getString("certificatetype.name");
        String certificatenumber = onbrdBillInfo.getString("certificatenumber");
        if (HRStringUtils.isBlank(certificatenumber) || HRStringUtils.isBlank(certificatetypeName)) {
            return "";
        }

        return certificatetypeName + ":" + certificatenumber;
    }

    /**
     * Checks each row's change action and its rule-governed fields. tuple holds the allowed action
     * ids and a display list of their names. chgRuleInfo holds, for each action id, the allowed
     * ids per field key and the tip text per field key. Both are loaded once for the whole batch.
     */
    @Override
    public void checkChgevent(List<HomCommonWrapper> rowDataWrapperList) {
        // 校验变动事件、执行操作的值是否在可选下拉值范围内
        Tuple<List<Long>, String> tuple = IBaseDataDomainService.getInstance().getHpfsChgactionInfo();
        List<Long> chgeventKeys = tuple.item1;
        Tuple<Map<Long, Map<String, List<Long>>>, Map<Long, Map<String, String>>> chgRuleInfo
                = IPersonFileIntegrateService.getInstance().getChgRuleInfo(chgeventKeys);
        rowDataWrapperList.stream().forEach(rowData -> checkChgeventData(rowData, tuple, chgRuleInfo));
    }

    /**
     * Requires that each row's employee group has a business field equal to
     * HBSS_BUSSINESSFIELD_103010, which the message calls the personnel business type. Rows whose
     * group is not found are skipped.
     */
    @Override
    public void checkEmpgroup(List<HomCommonWrapper> rowDataWrapperList) {
        // 校验员工组所属业务范围是否为“人事业务”
        Set<Long> empgroupIds = rowDataWrapperList.stream()
                .map(rowDataWrapper -> rowDataWrapper.getBizData().getLong("empgroup.id"))
                .collect(Collectors.toSet());
        IBaseDataDomainService baseDataDomainService = IBaseDataDomainService.getInstance();
        Map<Long, DynamicObject> empgroupMap = baseDataDomainService
                .getBaseDataInfoByIds("hbss_empgroup", empgroupIds, "bussinessfield");
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            Long empgroupId = rowDataWrapper.getBizData().getLong("empgroup.id");
            DynamicObject empgroup = empgroupMap.get(empgroupId);
            if (empgroup == null) {
                continue;
            }
            Long bussinessfieldId = empgroup.getLong("bussinessfield.id");
            // Compared with equals on the boxed ids.
            if (!BaseDataIdConstants.HBSS_BUSSINESSFIELD_103010.equals(bussinessfieldId)) {
                rowDataWrapper.addErrMsg(ResManager.loadKDString("只能选择所属业务类型为“人事业务”的人事人员组。",
                        "OnbrdImportValidator_11", "hr-hom-business", new Object[0]));
            }
        }
    }

    /**
     * Checks staffing usage only for rows in WAIT_ONBRD status whose stored bill differs from the
     * imported one. Stored originals are loaded by id, IStaffUseService picks the changed pairs,
     * and the second item of each pair is queried in "UPDATE" mode. Results are keyed by candidate
     * id.
     */
    @Override
    public void validateStaffUse(List<HomCommonWrapper> rowDataWrapperList) {
        DynamicObject[] onbrdBills = rowDataWrapperList.stream().map(HomCommonWrapper::getBizData)
                .filter(onbrdBill -> HRStringUtils.equals(OnbrdStatusEnum.WAIT_ONBRD.getValue(),
                        onbrdBill.getString("enrollstatus")))
                .toArray(DynamicObject[]::new);
        // No row is waiting to onboard, so no query is made.
        if (HRArrayUtils.isEmpty(onbrdBills)) {
            return;
        }

        IStaffUseService staffUseService = IStaffUseService.getInstance();
        // 查询原始值
        List<Long> onbrdBillIds = Stream.of(onbrdBills)
                .map(onbrdBill -> onbrdBill.getLong("id")).collect(Collectors.toList());
        QFilter filter = new QFilter("id", "in", onbrdBillIds);
        DynamicObject[] onbrdBillFromDBs = IOnbrdBillDomainService.getInstance()
                .findOnbrdBills(staffUseService.getSelectProperties(), new QFilter[]{filter});

        // 筛选出有过修改的数据
        List<Tuple<DynamicObject, DynamicObject>> changedList = staffUseService.getBillListChanged(onbrdBillFromDBs, onbrdBills);
        if (CollectionUtils.isEmpty(changedList)) {
            LOGGER.info("These datas no change, size:{}", onbrdBills.length);
            return;
        }

        // 校验变动的数据
        DynamicObject[] billChanged = changedList.stream().map(tuple -> tuple.item2).toArray(DynamicObject[]::new);
        LOGGER.info("change size:{}", billChanged.length);
        Map<Long, StaffQueryOutParam> queryOutParamMap = staffUseService.queryStaffUseInfos(billChanged, "UPDATE");
        // Results are matched to rows by candidate id, not bill id. A result adds each of its
        // reasons only when the usage is not allowed and reasons are present.
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            Long candidateId = rowDataWrapper.getBizData().getLong("candidate.id");
            StaffQueryOutParam staffQueryOutParam = queryOutParamMap.get(candidateId);
            if (staffQueryOutParam != null && !staffQueryOutParam.isAllow() && !CollectionUtils.isEmpty(staffQueryOutParam.getReasonList())) {
                LOGGER.info("staffQueryOutParam:{}", HOMObjectUtils.toJSONString(staffQueryOutParam));
                for (String msg : staffQueryOutParam.getReasonList()) {
                    rowDataWrapper.addErrMsg(msg);
                }
            }
        }
    }

    /**
     * Adds the org-based effect-date message the app service returns for each bill id. It then
     * requires effectdate not to fall after validuntil; an effect date one day past validuntil
     * fails. That check runs only when both dates are present.
     */
    @Override
    public void validateEffectDate(List<HomCommonWrapper> rowDataWrapperList) {
        DynamicObject[] onbrdBills = rowDataWrapperList.stream()
                .map(HomCommonWrapper::getBizData).toArray(DynamicObject[]::new);
        Map<Long, String> validateResultMap = IOnbrdCommonAppService.getInstance().
                validateEffectDateWithOrgField(onbrdBills);
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            long onbrdBillId = rowDataWrapper.getBizData().getLong("id");
            String validateResult = validateResultMap.get(onbrdBillId);
            if (HRStringUtils.isNotEmpty(validateResult)) {
                rowDataWrapper.addErrMsg(validateResult);
            }
            //增加入职日期不能大于入职有效日期进行校验
            Date effectDate=rowDataWrapper.getBizData().getDate("effectdate");
            Date validUntil=rowDataWrapper.getBizData().getDate("validuntil");
            if (effectDate!=null && validUntil!=null){
                if (HRDateTimeUtils.dayAfter(effectDate,validUntil)){
                    // The limit in the message is shown in yyyy-MM-dd form.
                    String format = HRDateTimeUtils.format(validUntil, "yyyy-MM-dd");
                    rowDataWrapper.addErrMsg(String.format(ResManager.loadKDString("入职日期需在入职有效期（%s）内。",
                            "ReservationOnbrdPlugin_3", "hr-hom-formplugin", new Object[0]), format));
                }
            }
        }
    }

    /**
     * 工号校验
     */
    @Override
    public void validNumber(List<HomCommonWrapper> rowDataWrapperList) {
        //是否可以替换工号
        boolean replaceNumberSwitch = ReentryRuleService.getInstance().queryReplaceNumberSwitch();
        //增加是否替换工号字段
        rowDataWrapperList.stream().forEach(row->row.getBizData().set("isreplacenumber","0"));
        //查询工号重复的人员信息
        Set<String> numbers = rowDataWrapperList.stream().filter(row -> StringUtils.isNotBlank(row.getBizData().getString("employeeno")))
                .map(row -> row.getBizData().getString("employeeno")).collect(Collectors.toSet());
        // Each row's isreplacenumber has already been set to "0". Stored employment records are
        // looked up by the batch's non-blank numbers. A row whose number belongs to a record with
        // a non-blank name, and which isReplaceNumber accepts, is then handled by the switch. With
        // the switch on it gets a warning and isreplacenumber "1"; with it off it gets an error.
        // Rows that isReplaceNumber rejects get no message.
        DynamicObject[] dynamicObjects = ReentryRuleService.getInstance().queryEmpentrelInfoByNumber(numbers.toArray(new String[]{}));
        // No matching record: every row keeps isreplacenumber "0".
        if(dynamicObjects == null || dynamicObjects.length == 0){
            return;
        }
        // When several records share a number, the first name is kept.
        Map<String, String> numberToName = Arrays.stream(dynamicObjects).collect(Collectors.toMap(dy -> dy.getString("number"), dy ->
                dy.getString("name"), (k1, k2) -> k1));
        //导入批量处理
        for (HomCommonWrapper homCommonWrapper : rowDataWrapperList) {
            DynamicObject dataEntity = homCommonWrapper.getBizData();
            String number = dataEntity.getString("employeeno");
            if(StringUtils.isBlank(number)){
                continue;
            }
            String oldName = numberToName.getOrDefault(number,"");
            if(StringUtils.isBlank(oldName)){
                continue;
            }
            boolean replaceNumber = ReentryRuleService.getInstance().isReplaceNumber(dataEntity);
            if(replaceNumber){
                //允许修改工号，提示“新人姓名”将取代“离职人姓名”的工号“既有工号”，
                if(replaceNumberSwitch){
                    String newName = dataEntity.getString("name");
                    String msg = ResManager.loadKDString("%1$s将取代%2$s的工号%3$s", "OnbrdInfoEdit_20", "hr-hom-formplugin", new Object[]{});
                    // Placeholders are filled in order: new person's name, the previous holder's
                    // name, the number.
                    String format = String.format(Locale.ROOT, msg, newName, oldName, number).trim();
                    dataEntity.set("isreplacenumber","1");
                    homCommonWrapper.addWarningMsg(format);
                    // The warning lets the row through; without continue the error below would be
                    // added as well.
                    continue;
                }
                //不允许修改,阻止保存并提示：“工号”与系统已有数据重复，请重新输入。
                String msg = ResManager.loadKDString("“工号”与系统已有数据重复，请重新输入。", "OnbrdInfoEdit_21", "hr-hom-formplugin", new Object[]{});
                homCommonWrapper.addErrMsg(msg);
            }
        }
    }

    /**
     * 工号方案为继承原工号时，导入工号的值和原工号需一致
     */
    @Override
    public void validExtendEmployeeno(List<HomCommonWrapper> validatePassList) {
        // Loads the stored template bill for each row with a non-zero id. Only those whose
        // employeenoscheme is OLD_EMPLOYEE_NO are kept, as id → stored employeeno. A kept row
        // whose imported employeeno differs from the stored one gets an error. Rows without an id,
        // or without a stored number, pass.
        DynamicObject[] dynamicObjects = HomCommonRepository.queryDynamicObjectByPks("hom_onbrdbilltpl", "employeenoscheme,employeeno", validatePassList.stream().map(row -> row.getBizData().getLong("id"))
                .filter(id -> id != 0).toArray(Object[]::new));
        Map<Long, String> employeeNoMap = Arrays.stream(dynamicObjects).filter(row -> EmployeeNoSchemeEnum.OLD_EMPLOYEE_NO.getValue().equals(row.getString("employeenoscheme")))
                .collect(Collectors.toMap(row -> row.getLong("id"), row -> row.getString("employeeno"), (k1, k2) -> k1));
        validatePassList.forEach(rowData -> {
            //当前入职人工号
            String newEmployeeNo = rowData.getBizData().getString("employeeno");
            String oldEmployeeNo = employeeNoMap.getOrDefault(rowData.getBizData().getLong("id"), "");
            if(StringUtils.isNotBlank(oldEmployeeNo) && !oldEmployeeNo.equals(newEmployeeNo))
            {
                String msg = ResManager.loadKDString("是否继承工号为“是”，导入工号的值和原工号需一致，请修改。", "OnbrdInfoEdit_22", "hr-hom-formplugin", new Object[]{});
                rowData.addErrMsg(msg);
            }
        });
    }

    /**
     * 员工不是干部时，不允许填写干部类别
     */
    @Override
    public void validateCadre(List<HomCommonWrapper> rowDataWrapperList) {
        // A row that is not marked as cadre must leave cadretype empty; cadre rows are not checked
        // here.
        for (HomCommonWrapper homCommonWrapper : rowDataWrapperList) {
            DynamicObject dataEntity = homCommonWrapper.getBizData();
            boolean isCadre = dataEntity.getBoolean("iscadre");
            DynamicObject dynamicObject = dataEntity.getDynamicObject("cadretype");
            if(!isCadre && !HRObjectUtils.isEmpty(dynamicObject)){
                //员工为“干部”时，才允许填写“干部类别”。
                String msg = ResManager.loadKDString("员工为“干部”时，才允许填写“干部类别”。", "OnbrdInfoEdit_26", "hr-hom-formplugin", new Object[]{});
                homCommonWrapper.addErrMsg(msg);
            }
        }
    }

    /**
     * 黑名单校验
     */
    @Override
    public void validIsInBlackList(List<HomCommonWrapper> rowDataWrapperList) {
        // 构建需要校验的入职申请数据
        DynamicObject[] onbrdBills = rowDataWrapperList.stream().map(HomCommonWrapper::getBizData)
                .toArray(DynamicObject[]::new);
        // map key:入职申请id,value:命中原因
        Map<Long, String> validResultMap = BlackListValidUtil.getInstance().blackListValid(onbrdBills);
        //导入批量处理
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            // BlackListValidUtil returns bill id → hit reason for the whole batch. Each row with a
            // non-empty reason gets it as an error.
            long onbrdBillId = rowDataWrapper.getBizData().getLong("id");
            String validateResult = validResultMap.get(onbrdBillId);
            if (HRStringUtils.isNotEmpty(validateResult)) {
                rowDataWrapper.addErrMsg(validateResult);
            }
        }
    }

    /**
     * 在途预入职校验
     */
    @Override
    public void validPreOnbrd(List<HomCommonWrapper> rowDataWrapperList) {
        // Row keys of the returned table are 1-based positions in the list passed in. Each cell
        // names an in-process pre-onboarding bill, whose batch bill number goes into the row's
        // error.
        List<DynamicObject> onbrdBills = rowDataWrapperList.stream().map(HomCommonWrapper::getBizData).collect(Collectors.toList());
        IPreOnBrdService service = ServiceFactory.getService(IPreOnBrdService.class);
        //row key:行号（从1开始）, value:命中的在途预入职申请
        Table<Integer, String, DynamicObject> validatePreOnbrdMap = service.validatePreOnbrd(onbrdBills.toArray(new DynamicObject[0]));
        if(!validatePreOnbrdMap.isEmpty()){
            Set<Table.Cell<Integer, String, DynamicObject>> cells = validatePreOnbrdMap.cellSet();
            for (Table.Cell<Integer, String, DynamicObject> cell : cells) {
                DynamicObject value = cell.getValue();
                // Converts the 1-based row key to the list index; this relies on onbrdBills
                // keeping the order of rowDataWrapperList.
                HomCommonWrapper homCommonWrapper = rowDataWrapperList.get(cell.getRowKey() -1);
                //检测到有在途的预入职申请(单据编号：%s)，不可为同一人员重复发起
                String msg = ResManager.loadKDString("检测到有在途的预入职申请（单据编号：%s），不可为同一人员重复发起。", "OnbrdInfoEdit_23", "hr-hom-formplugin", new Object[]{});
                String format = String.format(Locale.ROOT,msg, value.getString("prebatchonbrd.billno"));
                homCommonWrapper.addErrMsg(format);
            }
        }
    }

    /**
     * Asks IOnbrdService, as of the current date, which admin orgs are virtual. The result is
     * keyed by the org id as a string, so each row reads aadminorg.id with getString to match. A
     * true value adds an error, and a missing or false value passes.
     */
    @Override
    public void validateVirtuallyOrg(List<HomCommonWrapper> rowDataWrapperList) {
        List<Long> adminOrgIds = rowDataWrapperList.stream().map(rowDataWrapper -> rowDataWrapper.getBizData().getLong("aadminorg.id"))
                .collect(Collectors.toList());
        IOnbrdService service = ServiceFactory.getService(IOnbrdService.class);
        Map<String, Boolean> virtualOrgMap = service.validateVirtuallyOrg(adminOrgIds, new Date());
        if (!virtualOrgMap.isEmpty()) {
            for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
                String adminOrgId = rowDataWrapper.getBizData().getString("aadminorg.id");
                Boolean result = virtualOrgMap.get(adminOrgId);
                //校验结果为true时表示虚拟组织
                if (!HRObjectUtils.isEmpty(result) && result) {
                    //该组织为虚拟组织，请选择其他组织。
                    rowDataWrapper.addErrMsg(ResManager.loadKDString("该组织为虚拟组织，请选择其他组织。", "OnbrdInfoEdit_27", "hr-hom-formplugin", new Object[]{}));
                }
            }
        }
    }

    /**
     * Checks the onboarding handler and the enterprise teacher of each row. Teacher ids go in one
     * remote hrpi call to checkEmployeeStatus, which returns an id → status map. Handler user ids
     * go in one bos_user query for isforbidden.
     */
    @Override
    public void validateDepartPerson(List<HomCommonWrapper> rowDataWrapperList) {
        //企业导师校验导入
        List<Long> ermanFileIds = rowDataWrapperList.stream().filter(dataValidate -> !HRObjectUtils.isEmpty(dataValidate.getBizData().getDynamicObject("teacher"))).map(dataValidate -> {
            DynamicObject ermanFile = dataValidate.getBizData().getDynamicObject("teacher");
            return ermanFile.getLong("id");
        }).collect(Collectors.toList());

        Map<Long, Boolean> employeeStatusMap = new HashMap<>();
        if (!CollectionUtils.isEmpty(ermanFileIds)) {
            // Made only when some row has a teacher; otherwise the map stays empty and no teacher
            // is checked.
            employeeStatusMap = (Map<Long, Boolean>) HRMServiceHelper.invokeHRMPService("hrpi", "IHRPIEmployeeService", "checkEmployeeStatus", new Object[]{ermanFileIds, "person"});
        }

        DynamicObject[] dynamicObjects = HomCommonRepository.queryDynamicObjectByPks("bos_user", "id,isforbidden", rowDataWrapperList.stream().filter(data -> !HRObjectUtils.isEmpty(data.getBizData().get("handler"))).map(data -> data.getBizData().getLong("handler.id")).toArray());
        Map<Long, Boolean> forbiddenMap = Arrays.stream(dynamicObjects).collect(Collectors.toMap(dy -> dy.getLong("id"), dynamicObject -> dynamicObject.getBoolean("isforbidden")));

        // Copied into an effectively final local so the lambda below can read it.
        Map<Long, Boolean> finalEmployeeStatusMap = employeeStatusMap;
        rowDataWrapperList.forEach(dataValidate -> {
            DynamicObject onbrdBill = dataValidate.getBizData();
            //是否禁用和离职-入职跟踪人
            if (!HRObjectUtils.isEmpty(onbrdBill.getDynamicObject("handler"))) {
                boolean isforbidden = forbiddenMap.getOrDefault(onbrdBill.getLong("handler.id"), false);
                String enable = onbrdBill.getString("handler.enable");
                // A handler fails when the user is forbidden, or when handler.enable holds
                // anything other than "1".
                if (isforbidden || !"1".equals(enable)) {
                    String errorMsg = ResManager.loadKDString("入职跟踪人已离职，请修改入职跟踪人信息。", "OnbrdCommonValidator_24", "hr-hom-business", new Object[]{});
                    dataValidate.addErrMsg(errorMsg);
                }
            }
            //离职-企业导师
            if (!HRObjectUtils.isEmpty(onbrdBill.getDynamicObject("teacher"))) {
                Long employeeId = onbrdBill.getLong("teacher.id");
                Boolean status = finalEmployeeStatusMap.get(employeeId);
                // Only an explicit false fails; a teacher missing from the status map passes.
                if (!HRObjectUtils.isEmpty(status) && !status) {
                    String errorMsg = ResManager.loadKDString("该导师已离职", "OnbrdCommonValidator_25", "hr-hom-business", new Object[]{});
                    dataValidate.addErrMsg(errorMsg);
                }
            }
        });


    }

    /**
     * Rows without a change action are not checked. If the allowed action list is empty or lacks
     * the row's action, the row gets an error listing the allowed names, or a "no options" text
     * when the name list is empty. Only a permitted action goes on to the per-field rule check.
     */
    private void checkChgeventData(HomCommonWrapper rowDataWrapper, Tuple<List<Long>, String> tuple,
                                   Tuple<Map<Long, Map<String, List<Long>>>, Map<Long, Map<String, String>>> chgRuleInfo) {
        DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
        List<Long> chgeventKeys = tuple.item1;
        String chgNames = tuple.item2;
        //暂无可选数据
        String chgNamesMsg = ResManager.loadKDString("暂无可选数据。", "OnbrdImportInitServiceImpl_17", "hr-hom-business", new Object[]{});
        //变动操作
        String name = ResManager.loadKDString("变动操作", "OnbrdImportInitServiceImpl_23", "hr-hom-business", new Object[]{});
        DynamicObject affaction = onbrdBillFromExcel.getDynamicObject("affaction");
        if (ObjectUtils.isEmpty(affaction)) {
            return;
        }
        if (CollectionUtils.isEmpty(chgeventKeys) || !chgeventKeys.contains(affaction.getLong("id"))) {
            //录入的“变动操作”值不在可选范围内：可选值范围。
            String tips = ResManager.loadKDString("录入的“{0}”值不在可选范围内：{1}。", "OnbrdImportInitServiceImpl_16", "hr-hom-business", new Object[]{name, HRStringUtils.isEmpty(chgNames) ? chgNamesMsg : chgNames});
            rowDataWrapper.addErrMsg(tips);
            return;
        }
        checkChgDataRule(chgRuleInfo, rowDataWrapper);
    }

    /**
     * Runs setChgDataMsg for each rule field in BaseDataConstants.RULEDATA_NAME. Position type and
     * position status are left out when the "hom_onbrd_hpfs_new" change-action template is
     * switched on. The switch is read again for every field.
     */
    private void checkChgDataRule(Tuple<Map<Long, Map<String, List<Long>>>, Map<Long, Map<String, String>>> chgRuleInfo,
                                  HomCommonWrapper rowDataWrapper) {
        Arrays.stream(BaseDataConstants.RULEDATA_NAME).forEach(fieldKey -> {
            boolean businessValue = HPFSTemplatePropertyHandler.isNewChgAction("hom_onbrd_hpfs_new");
            if (businessValue && KEY_POSTYPE_POSSTATUS.contains(fieldKey)) {
                return;
            }
            setChgDataMsg(fieldKey, rowDataWrapper, chgRuleInfo);
        });
    }

    /**
     * Checks one rule field against the ids the row's change action allows for it. An empty field
     * passes. When the action has no list for this field, any value fails with the "no options"
     * text. A value outside a non-empty list fails, showing the field's tip text or "no options"
     * when there is none.
     */
    private void setChgDataMsg(String fieldKey, HomCommonWrapper rowDataWrapper,
                               Tuple<Map<Long, Map<String, List<Long>>>, Map<Long, Map<String, String>>> chgRuleInfo) {
        DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
        DynamicObject affaction = onbrdBillFromExcel.getDynamicObject("affaction");
        Long affactionId = affaction.getLong("id");
        Map<Long, Map<String, List<Long>>> ruleDataMap = chgRuleInfo.item1;
        Map<Long, Map<String, String>> ruleDataName = chgRuleInfo.item2;
        if (ObjectUtils.isEmpty(affaction)) {
            return;
        }
        DynamicObject dynamicObject = onbrdBillFromExcel.getDynamicObject(fieldKey);
        //录入的“%s”值不在可选范围内：%s。
        Map<String, String> tipsMap = ruleDataName.get(affactionId);
        Map<String, List<Long>> dataMap = ruleDataMap.get(affactionId);
        //暂无可选数据
        String namesMsg = ResManager.loadKDString("暂无可选数据。", "OnbrdImportInitServiceImpl_17", "hr-hom-business", new Object[]{});
        String tip = tipsMap == null ? null : tipsMap.get(fieldKey);
        if (ObjectUtils.isEmpty(dynamicObject)) {
            return;
        }
        // An empty rule map or an empty list for this field means no value is allowed.
        if (CollectionUtils.isEmpty(dataMap) || CollectionUtils.isEmpty(dataMap.get(fieldKey))) {
            String tips = ResManager.loadKDString("录入的“{0}”值不在可选范围内：{1}。", "OnbrdImportInitServiceImpl_16", "hr-hom-business", new Object[]{OnboardChgEnum.getNameByNum(fieldKey), namesMsg});
            rowDataWrapper.addErrMsg(tips);
            return;
        }
        List<Long> allowedIds = dataMap.get(fieldKey);
        if (allowedIds.contains(dynamicObject.getLong("id"))) {
            return;
        }
        String tips = ResManager.loadKDString("录入的“{0}”值不在可选范围内：{1}。", "OnbrdImportInitServiceImpl_16", "hr-hom-business", new Object[]{OnboardChgEnum.getNameByNum(fieldKey), HRStringUtils.isEmpty(tip) ? namesMsg : tip});
        rowDataWrapper.addErrMsg(tips);
    }

    /**
     * Copies the job scheme org, job scheme and job of the selected standard position or position
     * onto the row. It also compares the imported level/grade schemes with the ones that source
     * carries. It returns bill id → job id for the rows whose levels and grades must later be
     * checked against the job's own data.
     */
    private Map<Long, Long> setAjobByPosition(List<HomCommonWrapper> rowDataWrapperList,
        Map<Long, Map<String, Object>> stdpositionResultMap,
        Map<Long, Map<String, Object>> apositionResultMap) {
        Map<Long, Long> jobIdRecheckMap = Maps.newHashMapWithExpectedSize(rowDataWrapperList.size());

        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            String apositionType = onbrdBillFromExcel.getString("apositiontype");
            DynamicObject aposition = onbrdBillFromExcel.getDynamicObject("aposition");
            DynamicObject stdposition = onbrdBillFromExcel.getDynamicObject("stdposition");
            long joblevelscmIdExcel = onbrdBillFromExcel.getLong("joblevelscm.id");
            long jobgradescmIdExcel = onbrdBillFromExcel.getLong("jobgradescm.id");

            if (HRStringUtils.equals(PositionTypeEnum.POSITIONTYPE_STDPOSITION.getValue(), apositionType) &&
                !HRObjectUtils.isEmpty(stdposition) &&
                !HRObjectUtils.isEmpty(stdpositionResultMap) &&
                !HRObjectUtils.isEmpty(stdpositionResultMap.get(stdposition.getLong("id")))) {
                // Standard-position results use keys with an ".id" suffix; position results below
                // use bare keys and highjoblevel/highjobgrade paths.
                Map<String, Object> resultMap = stdpositionResultMap.get(stdposition.getLong("id"));
                HOMObjectUtils.setDynamicObjectId(onbrdBillFromExcel,"ajobscmorg",resultMap.get("orgdesignbu.id"));
                HOMObjectUtils.setDynamicObjectId(onbrdBillFromExcel,"ajobscm",resultMap.get("jobscm.id"));
                Long jobId = HOMObjectUtils.getLongValOfCustomParam(resultMap.get("job.id"));
                HOMObjectUtils.setDynamicObjectId(onbrdBillFromExcel,"ajob",jobId);

                long joblevelscmIdQuery = HOMObjectUtils.getLongValOfCustomParam(
                        resultMap.get("joblevelscm.id"));
                // Reports a mismatch only when both sides have a scheme; here a blank imported
                // scheme is not filled in.
                if (joblevelscmIdQuery != 0L && joblevelscmIdExcel != 0L
                        && joblevelscmIdQuery != joblevelscmIdExcel) {
                    rowDataWrapper.addErrMsg(ResManager.loadKDString("所填职级方案与标准岗位不匹配，请修改。",
                            "OnbrdCommonValidator_13", "hr-hom-business", new Object[0]));
                }
                long jobgradescmIdQuery = HOMObjectUtils.getLongValOfCustomParam(
                        resultMap.get("jobgradescm.id"));
                if (jobgradescmIdQuery != 0L && jobgradescmIdExcel != 0L
                        && jobgradescmIdQuery != jobgradescmIdExcel) {
                    rowDataWrapper.addErrMsg(ResManager.loadKDString("所填职等方案与标准岗位不匹配，请修改。",
                            "OnbrdCommonValidator_14", "hr-hom-business", new Object[0]));
                }

                // When the standard position carries neither scheme, the job's own schemes and
                // ranges are used later by recheckAndSetValueWithJoblevelgrade.
                if (joblevelscmIdQuery == 0L && jobgradescmIdQuery == 0L && jobId != 0L) {
                    jobIdRecheckMap.put(onbrdBillFromExcel.getLong("id"),jobId);
                }

                LOGGER.info(HOMObjectUtils.toJSONString(resultMap));
            } else if (HRStringUtils.equals(PositionTypeEnum.POSITIONTYPE_POSITION.getValue(), apositionType) && !HRObjectUtils.isEmpty(aposition)
            && !HRObjectUtils.isEmpty(apositionResultMap) && !HRObjectUtils.isEmpty(apositionResultMap.get(aposition.getLong("id")))) {
                Map<String, Object> resultMap = apositionResultMap.get(aposition.getLong("id"));
                HOMObjectUtils.setDynamicObjectId(onbrdBillFromExcel,"ajobscmorg",resultMap.get("orgdesignbu"));
                HOMObjectUtils.setDynamicObjectId(onbrdBillFromExcel,"ajobscm",resultMap.get("jobscm"));
                Long jobId = HOMObjectUtils.getLongValOfCustomParam(resultMap.get("job"));
                HOMObjectUtils.setDynamicObjectId(onbrdBillFromExcel,"ajob",jobId);

                // The position's level and grade schemes come from its highest level and grade.
                long joblevelscmIdQuery = HOMObjectUtils.getLongValOfCustomParam(resultMap.get("highjoblevel.joblevelscm"));
                if (joblevelscmIdQuery != 0L && joblevelscmIdExcel != 0L && joblevelscmIdQuery != joblevelscmIdExcel) {
                    rowDataWrapper.addErrMsg(ResManager.loadKDString("所填职级方案与岗位不匹配，请修改。",
                            "OnbrdCommonValidator_15", "hr-hom-business", new Object[0]));
                }
                long jobgradescmIdQuery = HOMObjectUtils.getLongValOfCustomParam(resultMap.get("highjobgrade.jobgradescm"));
                if (jobgradescmIdQuery != 0L && jobgradescmIdExcel != 0L && jobgradescmIdQuery != jobgradescmIdExcel) {
                    rowDataWrapper.addErrMsg(ResManager.loadKDString("所填职等方案与岗位不匹配，请修改。",
                            "OnbrdCommonValidator_16", "hr-hom-business", new Object[0]));
                }

                // Same fallback rule as for standard positions: no scheme on the position but a
                // job present.
                if (joblevelscmIdQuery == 0L && jobgradescmIdQuery == 0L && jobId != 0L) {
                    jobIdRecheckMap.put(onbrdBillFromExcel.getLong("id"),jobId);
                }
                LOGGER.info(HOMObjectUtils.toJSONString(resultMap));
            } else if (HRStringUtils.equals(PositionTypeEnum.POSITIONTYPE_JOB.getValue(), apositionType)) {
                long jobId = onbrdBillFromExcel.getLong("ajob.id");
                if (jobId != 0L) {
                    jobIdRecheckMap.put(onbrdBillFromExcel.getLong("id"),jobId);
                }
            }
        }
        return jobIdRecheckMap;
    }

    /**
     * Matches level and grade text against the range of the row's source: position, standard
     * position or job, chosen by apositiontype. Returns true when at least one non-blank text
     * found an empty range, which sends the row to the job-based fallback. Both flags start true,
     * so blank texts or a mode without its source field never trigger it. Example: level text "P2"
     * in position mode with an empty range makes hasLevelInfos false and the method return true.
     */
    private boolean checkAjobLevelGrade(HomCommonWrapper rowDataWrapper,
        Map<String, Object> positionLevelGradeMap, Map<String, Object> stdpositionLevelGradeMap, Map<String, List<DynamicObject>> jobLevelGradeInfoMap) {
        DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
        String aJobLevel = onbrdBillFromExcel.getString("ajobleveltext");
        String aJobgrade = onbrdBillFromExcel.getString("ajobgradetext");
        String apositionType = onbrdBillFromExcel.getString("apositiontype");
        DynamicObject aposition = onbrdBillFromExcel.getDynamicObject("aposition");
        DynamicObject stdposition = onbrdBillFromExcel.getDynamicObject("stdposition");
        boolean hasLevelInfos = true;
        boolean hasGradeInfos = true;

        if (StringUtils.isNotBlank(aJobLevel)) {
            if (HRStringUtils.equals(PositionTypeEnum.POSITIONTYPE_POSITION.getValue(), apositionType) && !HRObjectUtils.isEmpty(aposition)) {
                hasLevelInfos = this.levelAposition(rowDataWrapper, positionLevelGradeMap, aJobLevel);
            } else if (HRStringUtils.equals(PositionTypeEnum.POSITIONTYPE_STDPOSITION.getValue(), apositionType) && !HRObjectUtils.isEmpty(stdposition)) {
                hasLevelInfos = this.levelStdAposition(rowDataWrapper, stdpositionLevelGradeMap, aJobLevel);
            } else if (HRStringUtils.equals(PositionTypeEnum.POSITIONTYPE_JOB.getValue(), apositionType)
                    && !HOMObjectUtils.isEmptyWithDynamicObjectField(onbrdBillFromExcel, "ajob")) {
                // 职位类型为选择职位
                hasLevelInfos = this.levelWithAjob(rowDataWrapper,jobLevelGradeInfoMap,aJobLevel);
            }
        }

        if (StringUtils.isNotBlank(aJobgrade)) {
            if (HRStringUtils.equals(PositionTypeEnum.POSITIONTYPE_POSITION.getValue(), apositionType) && !HRObjectUtils.isEmpty(aposition)) {
                hasGradeInfos = this.gradeAposition(rowDataWrapper, positionLevelGradeMap, aJobgrade);
            } else if (HRStringUtils.equals(PositionTypeEnum.POSITIONTYPE_STDPOSITION.getValue(), apositionType) && !HRObjectUtils.isEmpty(stdposition)) {
                hasGradeInfos = this.gradeStdAposition(rowDataWrapper, stdpositionLevelGradeMap, aJobgrade);
            } else if (HRStringUtils.equals(PositionTypeEnum.POSITIONTYPE_JOB.getValue(), apositionType)
                    && !HOMObjectUtils.isEmptyWithDynamicObjectField(onbrdBillFromExcel, "ajob")) {
                hasGradeInfos = this.gradeWithAjob(rowDataWrapper,jobLevelGradeInfoMap,aJobgrade);
            }
        }
        return !hasGradeInfos || !hasLevelInfos;
    }

    /**
     * Queries workplaces whose name matches any imported contract location. Each row passes only
     * when its own location id is among the results and flagged iscontractworkplace. A location
     * not returned counts the same as a false flag.
     */
    private void setConLoc(List<HomCommonWrapper> rowDataWrapperList, Set<String> locName) {
        if (CollectionUtils.isEmpty(rowDataWrapperList) || CollectionUtils.isEmpty(locName)) {
            return;
        }
        QFilter filter = new QFilter("name", "in", locName);
        DynamicObject[] contractLocs = new HRBaseServiceHelper("hbss_workplace").query("iscontractworkplace",
                new QFilter[]{filter});
        Map<Long, Boolean> contractLocMap = new HashMap<>(contractLocs.length);
        for (DynamicObject dy : contractLocs) {
            contractLocMap.put(dy.getLong("id"), dy.getBoolean("iscontractworkplace"));
        }
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            DynamicObject conLoc = onbrdBillFromExcel.getDynamicObject("contractlocation");
            if (conLoc == null) {
                continue;
            }
            Long conLocId = conLoc.getLong("id");
            if (contractLocMap.get(conLocId) != null && contractLocMap.get(conLocId)) {
                continue;
            } else {
                rowDataWrapper.addErrMsg(ResManager.loadKDString("协议工作地错误;",
                        "OnbrdImportInitServiceImpl_3", "hr-hom-business", new Object[0]));
                continue;
            }
        }
    }

    /**
     * Loads workrole for the given positions and sets it as "role" on each bill whose position has
     * one, appending the role id to rolesId. Bills whose position has no workrole keep their
     * current role.
     */
    private void setRoleByAposition(Set<Long> positionId, List<Long> rolesId, List<DynamicObject> roleOnbrds) {
        if (CollectionUtils.isEmpty(roleOnbrds) || CollectionUtils.isEmpty(positionId)) {
            return;
        }
        QFilter filter = new QFilter("id", "in", positionId);
        DynamicObject[] hbpmPositions = new HRBaseServiceHelper("hbpm_positionhr").query("workrole",
                new QFilter[]{filter});
        Map<Long, DynamicObject> positionMap = new HashMap<>(hbpmPositions.length);
        for (DynamicObject hbpmPosition : hbpmPositions) {
            positionMap.put(hbpmPosition.getLong("id"), hbpmPosition);
        }
        for (DynamicObject onbrd : roleOnbrds) {
            DynamicObject aposition = onbrd.getDynamicObject("aposition");
            if (aposition != null) {
                DynamicObject hbpmPosition = positionMap.get(aposition.getLong("id"));
                DynamicObject workRole = hbpmPosition.getDynamicObject("workrole");
                if (workRole != null) {
                    onbrd.set("role", workRole);
                    rolesId.add(hbpmPosition.getLong("workrole.id"));
                }
            }
        }
    }

    /**
     * Matches the level text by exact name against the position's level range and sets ajoblevel,
     * or adds an error when no name matches. Returns false only when the range is empty, so a
     * failed match does not trigger the job fallback. Duplicate names keep the later entry.
     */
    private boolean levelAposition(HomCommonWrapper rowDataWrapper, Map<String, Object> levelGradeMap, String aJobLevelText) {
        List<DynamicObject> joblevels = HbpmResultUtils.getJobLevel(levelGradeMap);
        if (CollectionUtils.isEmpty(joblevels)) {
            LOGGER.info("levelAposition is empty");
            return false;
        }
        Map<String, DynamicObject> joblevelMap = joblevels.stream().collect(
                Collectors.toMap(joblevel -> joblevel.getString("name"), joblevel -> joblevel, (oldValue, newValue) -> newValue));
        DynamicObject aJobLevel = joblevelMap.get(aJobLevelText);
        if (aJobLevel != null) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            onbrdBillFromExcel.set("ajoblevel", aJobLevel);
        } else {
            //未匹配到岗位可选范围内的职级。
            rowDataWrapper.addErrMsg(ResManager.loadKDString("未匹配到岗位可选范围内的职级。", "OnbrdImportInitServiceImpl_9", "hr-hom-business", new Object[0]));
        }
        return true;
    }

    /**
     * Same as levelAposition but against the standard position's level range, with its own
     * message.
     */
    private boolean levelStdAposition(HomCommonWrapper rowDataWrapper, Map<String, Object> levelGradeMap, String aJobLevelText) {
        List<DynamicObject> joblevels = HbpmResultUtils.getJobLevel(levelGradeMap);
        if (CollectionUtils.isEmpty(joblevels)) {
            LOGGER.info("levelStdAposition is empty");
            return false;
        }
        Map<String, DynamicObject> joblevelMap = joblevels.stream().collect(
                Collectors.toMap(joblevel -> joblevel.getString("name"), joblevel -> joblevel, (oldValue, newValue) -> newValue));
        DynamicObject aJobLevel = joblevelMap.get(aJobLevelText);
        if (aJobLevel != null) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            onbrdBillFromExcel.set("ajoblevel", aJobLevel);
        } else {
            //未匹配到标准岗位可选范围内的职级。
            rowDataWrapper.addErrMsg(ResManager.loadKDString("未匹配到标准岗位可选范围内的职级。",
                    "OnbrdImportInitServiceImpl_11", "hr-hom-business", new Object[0]));
        }
        return true;
    }

    /**
     * Same as levelAposition but against the "joblevel" list fetched for the row's job. It returns
     * false when that map or list is missing or empty, so the row goes to the job-based fallback.
     */
    private boolean levelWithAjob(HomCommonWrapper rowDataWrapper, Map<String, List<DynamicObject>> jobLevelGradeInfoMap,
            String aJobLevel) {
        DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
        if (HRObjectUtils.isEmpty(jobLevelGradeInfoMap) || CollectionUtils.isEmpty(jobLevelGradeInfoMap.get("joblevel"))) {
            LOGGER.info("levelWithAjob is empty");
            return false;
        }
        List<DynamicObject> jobLevelInfos = jobLevelGradeInfoMap.get("joblevel");
        Map<String, DynamicObject> joblevelMap = jobLevelInfos.stream().collect(
                Collectors.toMap(jobLevelInfo -> jobLevelInfo.getString("name"), jobLevelInfo -> jobLevelInfo,
                        (oldValue, newValue) -> newValue));
        if (CollectionUtils.isEmpty(joblevelMap)) {
            LOGGER.info("levelWithAjob joblevelMap is empty");
            return false;
        }
        if (!joblevelMap.containsKey(aJobLevel)) {
            // 	未匹配到职位可选范围内的职级。
            rowDataWrapper.addErrMsg(ResManager.loadKDString("未匹配到职位可选范围内的职级。",
                    "OnbrdImportInitServiceImpl_10", "hr-hom-business", new Object[0]));
        } else {
            DynamicObject aJobLevelDy = joblevelMap.get(aJobLevel);
            onbrdBillFromExcel.set("ajoblevel", aJobLevelDy);
        }
        return true;
    }

    /**
     * Grade counterpart of levelStdAposition: matches the text against the standard position's
     * grade range, and returns false only when the range is empty.
     */
    private boolean gradeStdAposition(HomCommonWrapper rowDataWrapper, Map<String, Object> levelGradeMap, String aJobgradeText) {
        List<DynamicObject> jobGrades = HbpmResultUtils.getJobGrade(levelGradeMap);
        if (CollectionUtils.isEmpty(jobGrades)) {
            LOGGER.info("gradeStdAposition is empty");
            return false;
        }
        Map<String, DynamicObject> jobGradeMap = jobGrades.stream().collect(
                Collectors.toMap(jobGrade -> jobGrade.getString("name"), jobGrade -> jobGrade, (oldValue, newValue) -> newValue));
        DynamicObject aJobgrade = jobGradeMap.get(aJobgradeText);
        if (aJobgrade != null) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            onbrdBillFromExcel.set("ajobgrade", aJobgrade);
        } else {
            //未匹配到标准岗位可选范围内的职等。
            rowDataWrapper.addErrMsg(ResManager.loadKDString("未匹配到标准岗位可选范围内的职等。",
                    "OnbrdImportInitServiceImpl_15", "hr-hom-business", new Object[0]));
        }
        return true;
    }

    /**
     * Grade counterpart of levelAposition: matches the text against the position's grade range,
     * and returns false only when the range is empty.
     */
    private boolean gradeAposition(HomCommonWrapper rowDataWrapper, Map<String, Object> levelGradeMap, String aJobgradeText) {
        List<DynamicObject> jobGrades = HbpmResultUtils.getJobGrade(levelGradeMap);
        if (CollectionUtils.isEmpty(jobGrades)) {
            LOGGER.info("gradeAposition is empty");
            return false;
        }
        Map<String, DynamicObject> jobGradeMap = jobGrades.stream().collect(
                Collectors.toMap(jobGrade -> jobGrade.getString("name"), jobGrade -> jobGrade, (oldValue, newValue) -> newValue));
        DynamicObject ajobgrade = jobGradeMap.get(aJobgradeText);
        if (ajobgrade != null) {
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            onbrdBillFromExcel.set("ajobgrade", ajobgrade);
        } else {
            //未匹配到岗位可选范围内的职等。
            rowDataWrapper.addErrMsg(ResManager.loadKDString("未匹配到岗位可选范围内的职等。",
                    "OnbrdImportInitServiceImpl_13", "hr-hom-business", new Object[0]));
        }
        return true;
    }

    /**
     * Grade counterpart of levelWithAjob, reading the "jobgrade" list for the row's job.
     */
    private boolean gradeWithAjob(HomCommonWrapper rowDataWrapper, Map<String, List<DynamicObject>> jobLevelGradeInfoMap,
            String aJobgrade) {
        if (HRObjectUtils.isEmpty(jobLevelGradeInfoMap) || CollectionUtils.isEmpty(jobLevelGradeInfoMap.get("jobgrade"))) {
            LOGGER.info("gradeWithAjob is empty");
            return false;
        }
        List<DynamicObject> jobGradeInfos = jobLevelGradeInfoMap.get("jobgrade");
        Map<String, DynamicObject> jobGradeMap = jobGradeInfos.stream().collect(
                Collectors.toMap(jobGradeInfo -> jobGradeInfo.getString("name"), jobGradeInfo -> jobGradeInfo, (oldValue, newValue) -> newValue));
        if (CollectionUtils.isEmpty(jobGradeMap)) {
            LOGGER.info("gradeWithAjob jobGradeMap is empty");
            return false;
        }
        if (!jobGradeMap.containsKey(aJobgrade)) {
            // 	未匹配到职位可选范围内的职等。
            rowDataWrapper.addErrMsg(ResManager.loadKDString("未匹配到职位可选范围内的职等。",
                    "OnbrdImportInitServiceImpl_14", "hr-hom-business", new Object[0]));
        } else {
            DynamicObject aJobgradeDy = jobGradeMap.get(aJobgrade);
            DynamicObject onbrdBillFromExcel = rowDataWrapper.getBizData();
            onbrdBillFromExcel.set("ajobgrade", aJobgradeDy);
        }
        return true;
    }

    /**
     * Selects bills still in the onboarding flow for the duplicate checks: status WAIT_START,
     * WAIT_ONBRD or HAS_ONBRD, and synchstatus other than SYNCH_SUCCESS. The statuses are built
     * from each enum constant's toString(), while the sync status uses getValue().
     */
    private QFilter getEnrollFilter() {
        Set<String> enrollStatusSet = Sets.newHashSetWithExpectedSize(3);
        enrollStatusSet.add(OnbrdStatusEnum.WAIT_START.toString());
        enrollStatusSet.add(OnbrdStatusEnum.WAIT_ONBRD.toString());
        enrollStatusSet.add(OnbrdStatusEnum.HAS_ONBRD.toString());
        QFilter enrollStatusFilter = new QFilter("enrollstatus", "in", enrollStatusSet)
                .and("synchstatus", "!=", SynchStatusEnum.SYNCH_SUCCESS.getValue());
        return enrollStatusFilter;
    }

    /**
     * Builds one CommonPermissionValidateService over all bills for hom_onbrdinfo, then asks it
     * about each bill in turn. Any non-blank message becomes that row's error.
     */
    @Override
    public void validAjobScmOrgPermission(List<HomCommonWrapper> rowDataWrapperList) {
        List<DynamicObject> onbrdBills = rowDataWrapperList.stream()
                .map(HomCommonWrapper::getBizData)
                .collect(Collectors.toList());
        CommonPermissionValidateService validateService = new CommonPermissionValidateService(onbrdBills,"hom_onbrdinfo");
        for (HomCommonWrapper commonWrapper : rowDataWrapperList) {
            DynamicObject onbrdBill = commonWrapper.getBizData();
            String errMsg = validateService.validate(onbrdBill);
            if ( !HRStringUtils.isBlank(errMsg) ) {
                commonWrapper.addErrMsg(errMsg);
            }
        }
    }
}
