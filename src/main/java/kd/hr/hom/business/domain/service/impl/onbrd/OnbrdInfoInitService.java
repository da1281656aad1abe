/*
 * Fills in and normalizes onboarding bill data before it is saved. This covers bills added one at
 * a time, imported, or pushed from integrated systems. The main entry runs a fixed sequence over a
 * list of wrappers, and each step changes the wrapped DynamicObject in place: trim text, set audit
 * and source fields, check for former employees and assign bill numbers, derive company, HR
 * business unit and job data, then let extension plugins supply the employee number. Later steps
 * read fields that earlier steps set, so the order matters. Lookups are batched across the whole
 * list through domain services and remote HR service calls, and results are mapped back to each
 * bill by its id. Other helpers generate code-rule numbers, resolve the change action configured
 * for an onboarding type, and write certificate-derived data back to the candidate.
 */
package kd.hr.hom.business.domain.service.impl.onbrd;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.hrpi.IHomToHrpiAppService;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.repository.common.HomConfigRepository;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.business.domain.service.hbpm.IHbpmDataDomainService;
import kd.hr.hom.business.domain.service.hcf.IHcfDataDomainService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdInfoInitService;
import kd.hr.hom.common.constant.BaseDataIdConstants;
import kd.hr.hom.common.constant.HcfCanCreConstants;
import kd.hr.hom.common.entity.HomCommonWrapper;
import kd.hr.hom.common.entity.IDCardInfo;
import kd.hr.hom.common.enums.BillStatusEnum;
import kd.hr.hom.common.enums.InitTypeEnum;
import kd.hr.hom.common.enums.OnbrdDataSourceEnum;
import kd.hr.hom.common.enums.OnbrdStatusEnum;
import kd.hr.hom.common.enums.PositionTypeEnum;
import kd.hr.hom.common.enums.ProcessStatusEnum;
import kd.hr.hom.common.enums.SynchStatusEnum;
import kd.hr.hom.common.enums.ViewTypeEnum;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.common.util.HbpmResultUtils;
import kd.hr.hom.common.util.IDCardUtils;
import kd.sdk.hr.hom.business.onbrd.IOnbrdService;

/**
 * Holds no instance state apart from the static logger; each method works only on its arguments
 * and on the services it calls.
 */
public class OnbrdInfoInitService implements IOnbrdInfoInitService {

    private static final Log LOGGER = LogFactory.getLog(OnbrdInfoInitService.class);

    /**
     * Array form of the entry point: wraps each bill in a HomCommonWrapper and delegates to the
     * list form. The wrappers are built locally and then discarded, so error messages collected on
     * them during initialization are not visible to callers of this overload.
     */
    @Override
    public void initFieldValue(DynamicObject[] onbrdBillInfos, String initType) {
        List<HomCommonWrapper> onbrdBillWrapperList = Stream.of(onbrdBillInfos).map(HomCommonWrapper::new).collect(Collectors.toList());
        this.initFieldValue(onbrdBillWrapperList, initType);
    }

    /**
     * The order of steps matters. initBillInfo groups bills by viewtype, and viewtype is only
     * guaranteed to be set after the former-employee check inside it. initRelationshipManagement
     * defaults ajobscmorg before initJobInfos may reset it for imports. extInitInfo runs last, so
     * a plugin sees trimmed, fully derived values and its employee number is the final one.
     */
    @Override
    public void initFieldValue(List<HomCommonWrapper> onbrdBillWrapperList, String initType) {
        LOGGER.info("Start initializing OnbrdBillInfos, initType:" + initType);
        //如果有人输入的员工姓名前后有空格，自动处理
        this.autoFormatFieldValue(onbrdBillWrapperList);
        //初始化基本属性
        this.initBaseInfo(onbrdBillWrapperList, initType);

        //初始化单据信息：单据编号，点击导入时，进行批量获取 ,注意initType为导入时先初始化单据信息，怕以下导入报错，不单独字段初始化了。
        this.initBillInfo(onbrdBillWrapperList, initType);

        // 初始化工作信息：任职经历 公司
        this.initWorkInfo(onbrdBillWrapperList, initType);

        // 初始化关系管理：hrbu bi要，acompanyid 报表求。
        this.initRelationshipManagement(onbrdBillWrapperList, initType);

        // 任职经历用到的其他属性字段
        this.initJobInfos(onbrdBillWrapperList, initType);
        //扩展点，
        this.extInitInfo(onbrdBillWrapperList, initType);

        LOGGER.info("End initializing OnbrdBillInfos, length:" + onbrdBillWrapperList.size());
    }

    /**
     * 插件扩展，
     *
     * @param onbrdBillWrapperList
     * @param initType
     */
    private void extInitInfo(List<HomCommonWrapper> onbrdBillWrapperList, String initType) {
        // Creates a proxy for IOnbrdService extension plugins; callReplace runs the lambda with
        // the plugin implementation. For every bill, a blank hom_onbrdbilltpl object receives a
        // copy of the bill's data, and the plugin reads the bill through that object. Only a
        // non-empty employee number returned by the plugin is written back to the bill; a null or
        // empty result keeps the current value.
        HRPluginProxy<IOnbrdService> hrPluginProxy = HRPlugInProxyFactory.create(null, IOnbrdService.class, "kd.sdk.hr.hom.business.onbrd.IOnbrdService", null);
        hrPluginProxy.callReplace(hrPlugin -> {
            // Created once per plugin call and reused to generate a blank object for every bill in
            // the list.
            HRBaseServiceHelper hrBaseServiceHelper = new HRBaseServiceHelper("hom_onbrdbilltpl");
            onbrdBillWrapperList.forEach(onbrdBillWrapper -> {
                DynamicObject bizData = onbrdBillWrapper.getBizData();
                DynamicObject temp = hrBaseServiceHelper.generateEmptyDynamicObject();
                HRDynamicObjectUtils.copy(bizData, temp);
                String employeeNo = hrPlugin.setEmployeeNo(temp, initType);
                if (HRStringUtils.isNotEmpty(employeeNo)) {
                    bizData.set("employeeno", employeeNo);
                }
            });
            // The lambda's return value is not used by this method.
            return null;
        });
    }


    /**
     * 如果有人输入的员工姓名前后有空格，自动处理
     *
     * @param onbrdBillWrapperList
     */
    private void autoFormatFieldValue(List<HomCommonWrapper> onbrdBillWrapperList) {
        // Example: an employee number entered as "  A01 " is stored as "A01"; the name is handled
        // the same way.
        for (HomCommonWrapper onbrdBillWrapper : onbrdBillWrapperList) {
            DynamicObject onbrdBill = onbrdBillWrapper.getBizData();
            ILocaleString name = onbrdBill.getLocaleString("name");

            //如果有人输入的员工姓名前后有空格，自动处理
            if (name != null && !name.isEmpty() && name.getLocaleValue() != null) {
                name.setLocaleValue(name.getLocaleValue().trim());
                onbrdBill.set("name", name);
            }

            //如果有人输入的员工编号前后有空格，自动处理
            String employeeno = onbrdBill.getString("employeeno");
            // A null number stays null, while a number made only of spaces becomes an empty
            // string.
            if (employeeno != null) {
                onbrdBill.set("employeeno", employeeno.trim());
            }
        }
    }

    /**
     * 初始化基本属性
     *
     * @param onbrdBillWrapperList
     */
    private void initBaseInfo(List<HomCommonWrapper> onbrdBillWrapperList, String initType) {
        //创建人
        final long userId = RequestContext.get().getCurrUserId();
        //创建时间
        final Date sysDate = new Date();

        // Creator, creation time and the saved bill status are set only for new imports. Every
        // init type refreshes modifier and modify time, using the user id and timestamp captured
        // once above for the whole batch.
        for (HomCommonWrapper onbrdBillWrapper : onbrdBillWrapperList) {
            DynamicObject onbrdBill = onbrdBillWrapper.getBizData();
            if (HRStringUtils.equals(InitTypeEnum.ONBRD_NEW_IMPORT.getValue(), initType)) {
                onbrdBill.set("billstatus", BillStatusEnum.SAVE.getCode());
                onbrdBill.set("creator", userId);
                onbrdBill.set("createtime", sysDate);
            }
            onbrdBill.set("modifier", userId);
            onbrdBill.set("modifytime", sysDate);

            //候选人编号和候选人外键候选人编号字段还得一样 - 不然显示不出来
            onbrdBill.set("candidatenumber", onbrdBill.getString("candidate.number"));

            // The data source follows the init type: single add and new import get the HOM value,
            // and each integration type gets its own source. Any other init type, such as an
            // update import, keeps the datasource the bill already has.
            if (HRStringUtils.equals(InitTypeEnum.ONBRD_NEW_ADDONE.getValue(), initType)
                    || HRStringUtils.equals(InitTypeEnum.ONBRD_NEW_IMPORT.getValue(), initType)) {
                //数据来源
                onbrdBill.set("datasource", OnbrdDataSourceEnum.HOM.getValue());
            } else if (HRStringUtils.equals(InitTypeEnum.ONBRD_NEW_INTEGERATE_TSC.getValue(), initType)) {
                //数据来源
                onbrdBill.set("datasource", OnbrdDataSourceEnum.TSC.getValue());
            } else if (HRStringUtils.equals(InitTypeEnum.ONBRD_NEW_INTEGERATE_THIRDSYS.getValue(), initType)) {
                //数据来源
                onbrdBill.set("datasource", OnbrdDataSourceEnum.THIRD_SYS.getValue());
            }

            // An empty leader type defaults to "0"; a value that is already present is kept.
            if (HRStringUtils.isEmpty(onbrdBill.getString("leadertype"))) {
                onbrdBill.set("leadertype", "0");
            }
            //添加若不是干部，红色提示字段值为空。
            if (Boolean.FALSE.equals(onbrdBill.getBoolean("iscadre"))) {
                // A bill marked as not a cadre has its cadre fields cleared, so values left from
                // an earlier cadre selection are not saved. appdispatchnum is cleared to an empty
                // string rather than null. Bills with iscadre true keep these fields.
                onbrdBill.set("appremoverel", null);
                onbrdBill.set("cadretype", null);
                onbrdBill.set("appdispatchnum", "");
            }
        }
    }

    /**
     * Runs only for bills created in the background: new import or either integration type. Manual
     * single adds and updates return at once, keeping any existing bill number and statuses.
     */
    @Override
    public void initBillInfo(List<HomCommonWrapper> onbrdBillWrapperList, String initType) {
        //后台新增的入职单，或集成
        boolean isNewBackground = HRStringUtils.equals(InitTypeEnum.ONBRD_NEW_IMPORT.getValue(), initType) ||
                HRStringUtils.equals(InitTypeEnum.ONBRD_NEW_INTEGERATE_TSC.getValue(), initType) ||
                HRStringUtils.equals(InitTypeEnum.ONBRD_NEW_INTEGERATE_THIRDSYS.getValue(), initType);
        if (!isNewBackground) {
            return;
        }
        // 根据身份证号和姓名进行前员工判断
        this.setValueByJudgeFormerEmployee(onbrdBillWrapperList);

        // Grouping must come after the former-employee check, which gives every bill a viewtype;
        // Collectors.groupingBy throws on a null key. Each viewtype group gets its own batch of
        // numbers. The code rule sees only the first bill passed to it, so each batch is generated
        // against a bill of that viewtype.
        Map<String, List<HomCommonWrapper>> wrapperGroupMap = onbrdBillWrapperList.stream().collect(Collectors.groupingBy(onbrdBillWrapper -> onbrdBillWrapper.getBizData().getString("viewtype")));

        for (Map.Entry<String, List<HomCommonWrapper>> entry : wrapperGroupMap.entrySet()) {
            List<HomCommonWrapper> wrapperGroupList = entry.getValue();
            DynamicObject[] onbrdBills = wrapperGroupList.stream().map(HomCommonWrapper::getBizData).toArray(DynamicObject[]::new);
            //批量获取单据编号
            String[] billNos = getBatchNumberByCodeRule("hom_onbrdbillbase", "", wrapperGroupList.size(), onbrdBills);
            // If the code rule returns fewer numbers than there are bills, the bills visited last
            // get no new billno. Example: 5 bills and 3 numbers give the first three bills
            // billNos[2], [1] and [0], and the last two keep whatever billno they had.
            int index = billNos.length;
            //返回结果小于总数，则进行错误日志记录
            if (index < wrapperGroupList.size()) {
                LOGGER.info("Fail to getBatchNumber for onbrdbill, onbrdBillInfos:{}, billNos:{}", onbrdBillWrapperList.size(), index);
            }
            for (HomCommonWrapper onbrdBillWrapper : wrapperGroupList) {
                DynamicObject onbrdBill = onbrdBillWrapper.getBizData();

                //假设入参为5个对象，则返回长度小于等于5的数组。开始时index是5，是长度，--index，取[4]
                if (--index >= 0) {
                    onbrdBill.set("billno", billNos[index]);
                }
            }
        }
        LOGGER.info("End getBatchNumberByCodeRule");

        // Applied to every background-created bill after numbering: enrollment waits to start,
        // sync waits, and the invalid flag is "0". A processstatus already present on the bill is
        // kept; only a blank one defaults to waiting.
        for (HomCommonWrapper onbrdBillWrapper : onbrdBillWrapperList) {
            DynamicObject onbrdBill = onbrdBillWrapper.getBizData();

            onbrdBill.set("enrollstatus", OnbrdStatusEnum.WAIT_START.getValue());
            onbrdBill.set("synchstatus", SynchStatusEnum.SYNCH_WAIT.getValue());
            if (HRStringUtils.isBlank(onbrdBill.getString("processstatus"))) {
                onbrdBill.set("processstatus", ProcessStatusEnum.WAIT_PROCESS.getValue());
            }
            //设置无效状态为否
            onbrdBill.set("isinvalid", "0");
        }
    }

    /**
     * Sets acompany to the company object resolved from each bill's admin org. A bill whose admin
     * org yields no company, or whose company record is not found, gets null. The initType
     * argument does not affect this step.
     */
    private void initWorkInfo(List<HomCommonWrapper> onbrdBillWrapperList, String initType) {
        DynamicObject[] onbrdBillInfos = onbrdBillWrapperList.stream().map(HomCommonWrapper::getBizData).toArray(DynamicObject[]::new);
        Map<Long, DynamicObject> orgCompanyDyMap = getOrgAcompanyDyMap(onbrdBillInfos);
        for (HomCommonWrapper onbrdBillWrapper : onbrdBillWrapperList) {
            DynamicObject onbrdBill = onbrdBillWrapper.getBizData();
            Long onbrdBillId = onbrdBill.getLong("id");
            // The lookup is by bill id, matching the keys built in getOrgAcompanyDyMap. Bills that
            // share an id share one entry, the one written last.
            onbrdBill.set("acompany", orgCompanyDyMap.get(onbrdBillId));
        }
    }

    /**
     * The context org id is read once and used as the default for org and ajobscmorg when they are
     * empty. hrbu is always overwritten from the HR business unit lookup; it becomes null for
     * bills without an admin org or without a matching unit. affiliateadminorg mirrors aadminorg.
     */
    private void initRelationshipManagement(List<HomCommonWrapper> onbrdBillWrapperList, String initType) {
        DynamicObject[] onbrdBillInfos = onbrdBillWrapperList.stream().map(HomCommonWrapper::getBizData).toArray(DynamicObject[]::new);
        long orgId = RequestContext.get().getOrgId();
        Map<Long, Long> hrBuOrgMap = this.getHRBuOrgMap(onbrdBillInfos);

        for (HomCommonWrapper onbrdBillWrapper : onbrdBillWrapperList) {
            DynamicObject onbrdBill = onbrdBillWrapper.getBizData();
            if (HRObjectUtils.isEmpty(onbrdBill.get("org"))) {
                //人员主任职组织赋上下文里的组织信息
                onbrdBill.set("org", orgId);
            }
            if (HRObjectUtils.isEmpty(onbrdBill.get("ajobscmorg"))) {
                //OM统一要做组织选不填默认为上下文组织
                onbrdBill.set("ajobscmorg", orgId);
            }
            //HRBU
            Long onbrdBillId = onbrdBill.getLong("id");
            onbrdBill.set("hrbu", hrBuOrgMap.get(onbrdBillId));
            //任职经历-任职行政组织
            onbrdBill.set("affiliateadminorg", onbrdBill.get("aadminorg"));
        }

    }

    /**
     * Works in three passes. First it collects job, position and standard position ids; position
     * and standard position ids are collected only when apositiontype selects them. Then it
     * batch-fetches their data with one call per kind. Finally it copies that data onto each bill
     * according to its position type. A job id is collected whatever the position type, because
     * the last pass also uses it to fill missing level and grade schemes.
     */
    @Override
    public void initJobInfos(List<HomCommonWrapper> onbrdBillWrapperList, String initType) {
        List<Long> jobIds = new ArrayList<>(onbrdBillWrapperList.size());
        List<Long> positionIds = new ArrayList<>(onbrdBillWrapperList.size());
        List<Long> stdPositionIds = new ArrayList<>(onbrdBillWrapperList.size());
        for (HomCommonWrapper commonWrapper : onbrdBillWrapperList) {
            DynamicObject onbrdBill = commonWrapper.getBizData();
            String apositiontype = onbrdBill.getString("apositiontype");
            if (PositionTypeEnum.POSITIONTYPE_STDPOSITION.getValue().equals(apositiontype)) {
                stdPositionIds.add(onbrdBill.getLong("stdposition.id"));
            }

            if (PositionTypeEnum.POSITIONTYPE_POSITION.getValue().equals(apositiontype)) {
                positionIds.add(onbrdBill.getLong("aposition.id"));
            }

            // getDynamicObjectFieldId reads the id of ajob, and isEmptyWithDynamicObjectField
            // decides whether that id counts as set, so a bill without a job adds nothing to
            // jobIds.
            long jobId = HOMObjectUtils.getDynamicObjectFieldId(commonWrapper.getBizData(), "ajob");
            if (!HOMObjectUtils.isEmptyWithDynamicObjectField(jobId)) {
                jobIds.add(jobId);
            }
            if (Arrays.asList(InitTypeEnum.ONBRD_NEW_IMPORT.getValue(), InitTypeEnum.ONBRD_UPDATE_IMPORT.getValue()).contains(initType)) {
                //导入时清空职务相关字段，后续按职务、岗位重新带出；职务体系管理组织恢复为上下文组织
                onbrdBill.set("ajobscm", null);
                onbrdBill.set("ajobscmorg", RequestContext.get().getOrgId());
                onbrdBill.set("jobfamily", null);
                onbrdBill.set("jobclass", null);
                HOMObjectUtils.setDesDyValueIfNotEmpty(onbrdBill, "ajoblevel", null);
                HOMObjectUtils.setDesDyValueIfNotEmpty(onbrdBill, "ajobgrade", null);
                HOMObjectUtils.setDesDyValueIfNotEmpty(onbrdBill, "joblevelscm", null);
                HOMObjectUtils.setDesDyValueIfNotEmpty(onbrdBill, "jobgradescm", null);
            }
        }


        // Each map starts empty and is replaced only when there are ids of that kind. The apply
        // pass can therefore call get without null checks, and no remote call is made for a kind
        // with no ids.
        Map<Long, Map<String, Object>> jobRelationInfoMap = new HashMap<>(jobIds.size());
        Map<Long, Map<String, Object>> positionHrBuScmJob = new HashMap<>(positionIds.size());
        Map<Long, Map<String, Object>> stdPositionHrBuScmJob = new HashMap<>(stdPositionIds.size());

        Map<Long, Object> positionLeveGradeMap = new HashMap<>(positionIds.size());
        Map<Long, Object> stdPositionLeveGradeMap = new HashMap<>(stdPositionIds.size());
        if (!HRCollUtil.isEmpty(jobIds)) {
            jobRelationInfoMap = IBaseDataDomainService.getInstance().getJobLevelGradeRangeInfoByJobIds(jobIds);
        }
        if (!HRCollUtil.isEmpty(positionIds)) {
            positionHrBuScmJob = IHbpmDataDomainService.getInstance().getBatchHrBuScmJob(positionIds);
            // 获取岗位信息多任职职务阶层
            positionLeveGradeMap = IHbpmDataDomainService.getInstance().queryJobLevelAndJobGradeByPositionIds(positionIds);
        }

        if (!HRCollUtil.isEmpty(stdPositionIds)) {
            stdPositionHrBuScmJob = IHbpmDataDomainService.getInstance().getBatchStandardBuScmJob(stdPositionIds);
            // 获取岗位信息多任职职务阶层
            stdPositionLeveGradeMap = IHbpmDataDomainService.getInstance().queryJobLevelAndJobGradeByStdPositionIds(stdPositionIds);
        }

        for (HomCommonWrapper onbrdBillWrapper : onbrdBillWrapperList) {
            DynamicObject onbrdBill = onbrdBillWrapper.getBizData();
            String apositiontype = onbrdBill.getString("apositiontype");
            long jobId = HOMObjectUtils.getDynamicObjectFieldId(onbrdBill, "ajob");
            // Position and standard position ids are read for every bill but used only by the
            // branch that matches its position type.
            long positionId = onbrdBill.getLong("aposition.id");
            long stdPositionId = onbrdBill.getLong("stdposition.id");

            // Each branch runs only when the bill's type matches and the lookup returned non-empty
            // data for its id. Otherwise the bill's job fields stay as the first pass left them.
            if (PositionTypeEnum.POSITIONTYPE_JOB.getValue().equals(apositiontype) && !HRMapUtils.isEmpty(jobRelationInfoMap.get(jobId))) {
                Map<String, Object> jobRelationInfo = jobRelationInfoMap.get(jobId);
                setJobInfoByJobInfoMap(onbrdBill, jobRelationInfo);
            }

            if (PositionTypeEnum.POSITIONTYPE_POSITION.getValue().equals(apositiontype) && !HRMapUtils.isEmpty(positionHrBuScmJob.get(positionId))) {
                setJobInfoByPositionInfoMap(onbrdBill, positionHrBuScmJob.get(positionId));
                //同时设置多任职的职务阶层
                setJobGradeAndJobLevel(onbrdBill, (Map<String, Object>) positionLeveGradeMap.get(positionId));
            }

            if (PositionTypeEnum.POSITIONTYPE_STDPOSITION.getValue().equals(apositiontype)
                    && !HRMapUtils.isEmpty(stdPositionHrBuScmJob.get(stdPositionId))) {
                setJobInfoByStdPositionInfoMap(onbrdBill, stdPositionHrBuScmJob.get(stdPositionId));
                // 初始化时即带出标准岗位上的职务阶层
                setJobGradeAndJobLevel(onbrdBill, (Map<String, Object>) stdPositionLeveGradeMap.get(stdPositionId));

            }

            //任职经历取值
            long joblevelscmId = HOMObjectUtils.getDynamicObjectFieldId(onbrdBill, "joblevelscm_id");
            long jobgradescmId = HOMObjectUtils.getDynamicObjectFieldId(onbrdBill, "jobgradescm_id");
            // Fallback for any position type. If neither the level scheme nor the grade scheme is
            // set after the steps above and the bill has a job, both are taken from the job's
            // data. A non-empty jobId here was collected in the first pass, so the job map was
            // queried for it. Example: a job with one level range fills ajoblevel, while two or
            // more ranges leave ajoblevel unchanged.
            if (joblevelscmId == 0L && jobgradescmId == 0L && !HOMObjectUtils.isEmptyWithDynamicObjectField(jobId)) {
                Map<String, Object> jobRelationInfo = jobRelationInfoMap.get(jobId);
                if (!HRMapUtils.isEmpty(jobRelationInfo)) {
                    //设置任职职务的外键字段
                    joblevelscmId = HOMObjectUtils.getLongValOfCustomParam(jobRelationInfo.get("joblevelScmid"));
                    jobgradescmId = HOMObjectUtils.getLongValOfCustomParam(jobRelationInfo.get("jobgradeScmid"));
                    onbrdBill.set("joblevelscm_id", joblevelscmId);
                    onbrdBill.set("jobgradescm_id", jobgradescmId);

                    List<DynamicObject> jobLevelInfos = (List<DynamicObject>) jobRelationInfo.get("joblevelRanges");
                    List<DynamicObject> jobGradeInfos = (List<DynamicObject>) jobRelationInfo.get("jobgradeRanges");
                    if (jobLevelInfos != null && jobLevelInfos.size() == 1) {
                        HOMObjectUtils.setDesDyValueIfNotEmpty(onbrdBill, "ajoblevel", jobLevelInfos.get(0));
                    }
                    if (jobGradeInfos != null && jobGradeInfos.size() == 1) {
                        HOMObjectUtils.setDesDyValueIfNotEmpty(onbrdBill, "ajobgrade", jobGradeInfos.get(0));
                    }
                }
            }
        }
    }


    /**
     * Returns a map from bill id to HR business unit id. Only bills with an admin org get an
     * entry, and the value is null when the strategy service returns no unit for that org. Every
     * admin org is queried with the same single business type, read from the hrcs_bussinesstype
     * record fetched by its constant id; 1010L is passed alongside it.
     */
    @Override
    public Map<Long, Long> getHRBuOrgMap(DynamicObject[] onbrdBillInfos) {
        Map<Long, Long> hrBuOrgMap = Maps.newHashMapWithExpectedSize(onbrdBillInfos.length);
        Map<Long, Long> onbrdAdminOrgMap = Maps.newHashMapWithExpectedSize(onbrdBillInfos.length);
        Set<Long> adminorgIdSet = Sets.newHashSetWithExpectedSize(onbrdBillInfos.length);

        for (DynamicObject onbrdBillInfo : onbrdBillInfos) {
            Long onbrdBillId = onbrdBillInfo.getLong("id");
            DynamicObject aadminOrg = onbrdBillInfo.getDynamicObject("aadminorg");
            if (HRObjectUtils.isEmpty(aadminOrg)) {
                continue;
            }
            Long orgID = aadminOrg.getLong("id");
            adminorgIdSet.add(orgID);
            onbrdAdminOrgMap.put(onbrdBillId, orgID);
        }
        DynamicObject bussinessType = IBaseDataDomainService.getInstance().getBaseDataInfoById("hrcs_bussinesstype", BaseDataIdConstants.HRCS_BUSSINESSTYPE_1010, "bussinesstype");
        // If that business-type record is not found, 0 is sent as the business type id.
        Set<Long> bussinessTypeIds = ImmutableSet.of(bussinessType == null ? 0L : bussinessType.getLong("bussinesstype.id"));
        // The keys come from a set, so the merge function is never reached; every org maps to the
        // same one-element set.
        Map<Long, Set<Long>> orgId2BusinessType = adminorgIdSet.stream().collect(Collectors.toMap(adminorgId -> adminorgId, adminorgId -> bussinessTypeIds, (oldValue, newValue) -> newValue));

        List<Map<String, Long>> queryHrBuResultList = (List<Map<String, Long>>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSStrategyService", "getHrBuByBusinessType", new Object[]{orgId2BusinessType, 1010L});
        LOGGER.info(JSONObject.toJSONString(queryHrBuResultList));
        // The reply is a list of maps carrying adminOrgId and hrBuId. If one admin org appears
        // twice, the later unit wins. Collectors.toMap rejects null values, so each reply entry
        // needs an hrBuId.
        Map<Long, Long> adminHRBuOrgMap = queryHrBuResultList.stream().collect(Collectors.toMap(hrBuInfoMap -> hrBuInfoMap.get("adminOrgId"), hrBuInfoMap -> hrBuInfoMap.get("hrBuId"), (oldValue, newValue) -> newValue));

        for (Map.Entry<Long, Long> entry : onbrdAdminOrgMap.entrySet()) {
            Long orgID = entry.getValue();
            Long hrBuOrg = adminHRBuOrgMap.getOrDefault(orgID, null);
            hrBuOrgMap.put(entry.getKey(), hrBuOrg);
        }
        return hrBuOrgMap;
    }

    /**
     * Same lookup as getHRBuOrgMap, but keyed by admin org number instead of bill id. Bills in the
     * same admin org collapse into one entry, so callers look a unit up by the org's number.
     */
    @Override
    public Map<String, Long> getHRBuOrgMapNew(List<DynamicObject> onbrdBillInfos) {
        Map<String, Long> hrBuOrgMap = Maps.newHashMapWithExpectedSize(onbrdBillInfos.size());
        Map<String, Long> onbrdAdminOrgMap = Maps.newHashMapWithExpectedSize(onbrdBillInfos.size());
        Set<Long> adminorgIdSet = Sets.newHashSetWithExpectedSize(onbrdBillInfos.size());

        for (DynamicObject onbrdBillInfo : onbrdBillInfos) {
            DynamicObject aadminOrg = onbrdBillInfo.getDynamicObject("aadminorg");
            if (HRObjectUtils.isEmpty(aadminOrg)) {
                continue;
            }
            Long orgID = aadminOrg.getLong("id");
            adminorgIdSet.add(orgID);
            onbrdAdminOrgMap.put(aadminOrg.getString("number"), orgID);
        }
        DynamicObject bussinessType = IBaseDataDomainService.getInstance().getBaseDataInfoById("hrcs_bussinesstype", BaseDataIdConstants.HRCS_BUSSINESSTYPE_1010, "bussinesstype");
        Set<Long> bussinessTypeIds = ImmutableSet.of(bussinessType == null ? 0L : bussinessType.getLong("bussinesstype.id"));
        Map<Long, Set<Long>> orgId2BusinessType = adminorgIdSet.stream().collect(Collectors.toMap(adminorgId -> adminorgId, adminorgId -> bussinessTypeIds, (oldValue, newValue) -> newValue));

        List<Map<String, Long>> queryHrBuResultList = (List<Map<String, Long>>) HRMServiceHelper.invokeHRMPService("hrcs", "IHRCSStrategyService", "getHrBuByBusinessType", new Object[]{orgId2BusinessType, 1010L});
        LOGGER.info(JSONObject.toJSONString(queryHrBuResultList));
        Map<Long, Long> adminHRBuOrgMap = queryHrBuResultList.stream().collect(Collectors.toMap(hrBuInfoMap -> hrBuInfoMap.get("adminOrgId"), hrBuInfoMap -> hrBuInfoMap.get("hrBuId"), (oldValue, newValue) -> newValue));

        for (Map.Entry<String, Long> entry : onbrdAdminOrgMap.entrySet()) {
            Long orgID = entry.getValue();
            Long hrBuOrg = adminHRBuOrgMap.getOrDefault(orgID, null);
            hrBuOrgMap.put(entry.getKey(), hrBuOrg);
        }
        return hrBuOrgMap;
    }


    /**
     * Maps bill id to the company id of the bill's admin org, using one batched RPC. Admin org ids
     * are sent as a list, so repeated orgs are sent as often as they occur. Bills whose org yields
     * no company map to null.
     */
    @Override
    public Map<Long, Long> getOrgAcompanyMap(DynamicObject[] onbrdBillInfos) {
        Map<Long, Long> billCompanyIdMap = Maps.newHashMapWithExpectedSize(onbrdBillInfos.length);

        //调用RPC批量获取所属公司
        List<Long> adminOrgIds = Stream.of(onbrdBillInfos).map(onbrdBill -> onbrdBill.getLong("aadminorg.id")).collect(Collectors.toList());
        Map<Long, Long> orgCompanyMap = IBaseDataDomainService.getInstance().getCompanyMapWithAdminorgByRPC(adminOrgIds);
        for (DynamicObject onbrdBill : onbrdBillInfos) {
            Long aadminOrgId = onbrdBill.getLong("aadminorg.id");
            billCompanyIdMap.put(onbrdBill.getLong("id"), orgCompanyMap.get(aadminOrgId));
        }
        return billCompanyIdMap;
    }

    /**
     * Resolves companies the same way, then loads each distinct company as a haos_adminorghr
     * object in a single query. That query is skipped when no company was found. Bills whose org
     * yields no company, or whose company record is not returned, map to null.
     */
    private Map<Long, DynamicObject> getOrgAcompanyDyMap(DynamicObject[] onbrdBillInfos) {
        Map<Long, DynamicObject> billCompanyMap = Maps.newHashMapWithExpectedSize(onbrdBillInfos.length);

        //调用RPC批量获取所属公司
        List<Long> adminOrgIds = Stream.of(onbrdBillInfos).map(onbrdBill -> onbrdBill.getLong("aadminorg.id")).collect(Collectors.toList());
        Map<Long, Long> orgCompanyMap = IBaseDataDomainService.getInstance().getCompanyMapWithAdminorgByRPC(adminOrgIds);
        // The set removes repeats when several admin orgs share one company, so each company is
        // loaded once.
        Set<Long> companyIds = orgCompanyMap.entrySet().stream().map(Map.Entry::getValue).collect(Collectors.toSet());
        // 通过公司获取公司dy对象
        Map<Long, DynamicObject> companyDyMaps = new HashMap<>(companyIds.size());
        if (HRCollUtil.isNotEmpty(companyIds)) {
            companyDyMaps = IBaseDataDomainService.getInstance().getBaseDataInfoByIds("haos_adminorghr", companyIds, "");
        }
        for (DynamicObject onbrdBill : onbrdBillInfos) {
            Long aadminOrgId = onbrdBill.getLong("aadminorg.id");
            Long companyId = orgCompanyMap.get(aadminOrgId);
            DynamicObject companyDy = companyDyMaps.get(companyId);
            billCompanyMap.put(onbrdBill.getLong("id"), companyDy);
        }
        return billCompanyMap;
    }


    /**
     * 调rpc接口，根据证件类型和证件号进行前员工判断
     *
     * @param onbrdBillWrapperList
     */
    private void setValueByJudgeFormerEmployee(List<HomCommonWrapper> onbrdBillWrapperList) {
        // Groups bills by certificate type so that each remote former-employee query covers
        // numbers of a single type; blank certificate numbers are not sent. A bill whose number
        // matches is marked as a returning hire. Duplicate-candidate or name problems only add
        // error messages to the wrapper and never stop the loop.
        IHomToHrpiAppService homToHrpiAppService = IHomToHrpiAppService.getInstance();
        LOGGER.info("start isFormerEmployeeByCreNumberAndCreType");
        Map<Long, List<HomCommonWrapper>> wrapperGroupMap = onbrdBillWrapperList.stream().collect(Collectors.groupingBy(onbrdBillWrapper -> onbrdBillWrapper.getBizData().getLong("certificatetype.id")));
        for (Map.Entry<Long, List<HomCommonWrapper>> entry : wrapperGroupMap.entrySet()) {
            List<HomCommonWrapper> billWrapperList = entry.getValue();
            List<String> certificateNumbers = billWrapperList.stream()
                    .filter(onbrdBillWrapper -> HRStringUtils.isNotEmpty(onbrdBillWrapper.getBizData().getString("certificatenumber")))
                    .map(onbrdBillWrapper -> onbrdBillWrapper.getBizData().getString("certificatenumber"))
                    .collect(Collectors.toList());
            // The reply is keyed by certificate number. A bill whose number is absent from it, or
            // maps to an empty map, is left for the ROUTINE default below.
            Map<String, Map<String, Object>> resultMap = homToHrpiAppService.isFormerEmployeeByCreNumberAndCreType(certificateNumbers, entry.getKey());
            for (HomCommonWrapper onbrdBillWrapper : billWrapperList) {
                DynamicObject onbrdBill = onbrdBillWrapper.getBizData();
                Map<String, Object> formerEmployeeMap = resultMap.get(onbrdBill.getString("certificatenumber"));
                if (!CollectionUtils.isEmpty(formerEmployeeMap)) {
                    String personfield = formerEmployeeMap.get("personfield")==null ? "" : formerEmployeeMap.get("personfield").toString();
                    // The matched person id is passed as the personfield value. A non-empty result
                    // holds the candidate number quoted in the duplicate error.
                    String candidateNumStr = IOnbrdCommonAppService.getInstance().validPhoneAndNum(onbrdBill, "personfield", personfield);
                    if (HRStringUtils.isNotEmpty(candidateNumStr)) {
                        String msg = String.format(ResManager.loadKDString("“姓名”与已有候选人（候选人编号为%s）数据重复，请检查。", "OnbrdInfoEdit_18", "hr-hom-business", new Object[0])
                                , candidateNumStr);
                        onbrdBillWrapper.addErrMsg(msg);
                    }

                    // enableSihc is a remote call made once per matched bill. The appoint/remove
                    // relation is looked up only when the feature is on, the bill has an
                    // appdispatchnum property with a value, and a person id was matched. The
                    // relation is linked only if exactly one comes back; zero or several leave
                    // appremoverel untouched.
                    Boolean enableSihc = enableSihc();
                    if (onbrdBill.containsProperty("appdispatchnum")) {
                        String appdispatchnum = onbrdBill.getString("appdispatchnum");
                        if (enableSihc && HRStringUtils.isNotEmpty(appdispatchnum) && HRStringUtils.isNotEmpty(personfield)) {
                            DynamicObject[] appointRemoveRels = IHomToHrpiAppService.getInstance().queryAppointRemovErels(Long.parseLong(personfield), appdispatchnum);
                            if (appointRemoveRels.length == 1) {
                                onbrdBill.set("appremoverel", appointRemoveRels[0].getLong("id"));
                            }
                        }

                    }

                    // The AGAIN viewtype set here is what initBillInfo later groups on, and
                    // personfield stores the matched person for later steps.
                    onbrdBill.set("viewtype", ViewTypeEnum.AGAIN.getCode());
                    onbrdBill.set("personfield", formerEmployeeMap.get("personfield"));
                    LOGGER.info("setValueByJudgeFormerEmployee number {},name {}, formerEmployeeMap name {}"
                            , onbrdBill.getString("certificatenumber"), onbrdBill.getLocaleString("name").getLocaleValue(), formerEmployeeMap.get("name"));
                    // The comparison is exact on the current-locale name, which
                    // autoFormatFieldValue has already trimmed. Any other difference, such as
                    // inner spacing, raises the mismatch message. The bill is still treated as a
                    // former employee.
                    if (!HRStringUtils.equals(onbrdBill.getLocaleString("name").getLocaleValue(), formerEmployeeMap.get("name").toString())) {
                        onbrdBillWrapper.addErrMsg(ResManager.loadKDString("通过该人员的证件号，系统识别为前员工，但姓名与系统适配结果不匹配，请核对其信息；",
                                "OnbrdInfoInitService_6"
                                , "hr-hom-business", new Object[0]));
                    }
                }
            }
        }
        LOGGER.info("start getPersonInfoFuzzyDedupByPhoneAndName");
        // Bills with no match, including those with a blank certificate number, default to
        // ROUTINE, so every bill leaves this method with a viewtype. A viewtype that the bill
        // already carried and that no match overwrote is kept.
        for (HomCommonWrapper onbrdBillWrapper : onbrdBillWrapperList) {
            DynamicObject onbrdBill = onbrdBillWrapper.getBizData();
            if (HRStringUtils.isEmpty(onbrdBill.getString("viewtype"))) {
                onbrdBill.set("viewtype", ViewTypeEnum.ROUTINE.getCode());
            }
        }
        LOGGER.info("end getPersonInfoFuzzyDedupByPhoneAndName");
    }

    /**
     * Asks the soecs system config service whether the feature is enabled; the remote result is
     * cast directly to Boolean.
     */
    public Boolean enableSihc() {
        return (Boolean) HRMServiceHelper.invokeHRMPService("soecs", "SystemConfigMService", "enableSihc", new Object[]{});
    }


    /**
     * Only the first element of dataInfos reaches the code rule service, so all count numbers are
     * generated against that one object's field values and the single orgID. When there is no
     * usable first element, a blank object of entityNumber's type is passed instead, so the
     * service still receives data of the right entity. initBillInfo calls this with an empty orgID
     * and the group size as count.
     */
    @Override
    public String[] getBatchNumberByCodeRule(String entityNumber, String orgID, int count, DynamicObject[] dataInfos) {
        // (dataInfos == null || dataInfos.length == 0) 为额外的兜底
        if (dataInfos == null || dataInfos.length == 0 || dataInfos[0] == null) {
            dataInfos = new DynamicObject[]{new DynamicObject(MetadataServiceHelper.getDataEntityType(entityNumber))};
        }

        // 调用ServiceHelper获取批量的编号,目前只能支持相同的orgId
        DynamicObject dataInfo = dataInfos[0];
        return CodeRuleServiceHelper.getBatchNumber(entityNumber, dataInfo, orgID, count);
    }

    /**
     * Single-number form of the batch call. An empty result is logged and returned as an empty
     * string, so callers must test for "" rather than null.
     */
    @Override
    public String getNumberByCodeRule(String entityNumber, String orgID, DynamicObject dataInfo) {
        String[] numbers = getBatchNumberByCodeRule(entityNumber, orgID, 1, new DynamicObject[]{dataInfo});
        if (HRArrayUtils.isEmpty(numbers)) {
            LOGGER.info("getNumberByCodeRule is empty!entityNumber:{},orgID:{}", entityNumber, orgID);
            return "";
        }
        return numbers[0];
    }

    /**
     * Takes the entity number from the object's own type instead of receiving it. There is no
     * fallback for a null object here.
     */
    @Override
    public String[] getNumberByCodeRules(DynamicObject dynamicObject, String orgID, int count) {
        return CodeRuleServiceHelper.getBatchNumber(dynamicObject.getDataEntityType().getName(), dynamicObject, orgID, count);
    }

    /**
     * 根据入职类型获取对应的异动单原因配置
     */
    @Override
    public Long getChgactionIdByOnbrdType(DynamicObject onbrdType) {
        //无入职类型或入职类型关联的异动单原因配置为空，返回0
        String relationInfo = HomConfigRepository.queryValueByBusinessKey("onbrdtype_relation_chgactionconfigid");
        if (HRObjectUtils.isEmpty(onbrdType) || HRStringUtils.isEmpty(relationInfo)) {
            return 0L;
        } else {
            // The config value is JSON that maps an onboarding type id, as a string, to a change
            // action id. Example: with {"101":"202"} and an onboarding type of id 101, change
            // action 202 is loaded and its id returned. A type absent from the map, or a change
            // action record that is not found, also yields 0.
            Map<String, String> relationInfoMap = JSONObject.parseObject(relationInfo, Map.class);
            String onBrdTypeId = onbrdType.getString("id");
            String chgActionId = relationInfoMap.get(onBrdTypeId);

            IBaseDataDomainService baseDataDomainService = IBaseDataDomainService.getInstance();
            DynamicObject chgaction = null;
            if (HRStringUtils.isNotEmpty(chgActionId)) {
                chgaction = baseDataDomainService.getHpfsChgActionById(Long.parseLong(chgActionId), "number");
            }
            return chgaction == null ? 0L : chgaction.getLong("id");
        }
    }

    /**
     * Reads a config JSON that maps an onboarding type number to a base data number. It loads all
     * referenced records of entityNum in one query and returns a map from onboarding type number
     * to record; a number with no record maps to null.
     */
    private Map<String, DynamicObject> getBaseDataInfoMapWithOnbrdType(String entityNum, String relationKey) {
        Map<String, DynamicObject> relationResultMap = Maps.newHashMapWithExpectedSize(4);
        String relationInfo = HomConfigRepository.queryValueByBusinessKey(relationKey);
        Map<String, String> relationInfoMap = JSONObject.parseObject(relationInfo, Map.class);
        List<String> numbers = new ArrayList<>(relationInfoMap.values());
        IBaseDataDomainService baseDataDomainService = IBaseDataDomainService.getInstance();
        Map<String, DynamicObject> queryResult = baseDataDomainService.getBaseDataInfoByNumber(entityNum, numbers, "number");
        for (Map.Entry<String, String> entry : relationInfoMap.entrySet()) {
            String onbrdTypeNumber = entry.getKey();
            String number = entry.getValue();
            relationResultMap.put(onbrdTypeNumber, queryResult.get(number));
        }

        return relationResultMap;
    }

    /**
     * Fills a reference field only when it is empty: an existing value is kept; otherwise value is
     * stored, or 0L when value is empty.
     */
    private void setDynFieldValueWithDefault(DynamicObject onbrdBill, String fieldName, DynamicObject value) {
        DynamicObject fieldValue = onbrdBill.getDynamicObject(fieldName);
        if (!HRObjectUtils.isEmpty(fieldValue)) {
            return;
        }
        onbrdBill.set(fieldName, HRObjectUtils.isEmpty(value) ? 0L : value);
    }

    /**
     * Pushes certificate-derived data from each bill back to its candidate. It loads current base
     * info and credentials for all candidates in one call, builds new objects from them, and saves
     * both kinds together at the end. An empty or null list returns before any remote call.
     */
    @Override
    public void syncInfoToHcf(List<HomCommonWrapper> rowDataWrapperList) {
        if (CollectionUtils.isEmpty(rowDataWrapperList)) {
            return;
        }
        IHcfDataDomainService hcfDataDomainService = IHcfDataDomainService.getInstance();
        List<Long> candidateIds = rowDataWrapperList.stream().map(rowDataWrapper -> rowDataWrapper.getBizData().getLong("candidate.id")).collect(Collectors.toList());

        Map<String, String> entityFieldsMap = Maps.newHashMapWithExpectedSize(2);
        entityFieldsMap.put("hcf_canbaseinfo", "");
        entityFieldsMap.put("hcf_cancre", "");
        Map<Long, Map<String, DynamicObjectCollection>> candidateInfoMaps = hcfDataDomainService.queryOrLoadHcfAttachedData(candidateIds, entityFieldsMap);
        Map<Long, DynamicObject> canBaseInfoMap = this.getCanBaseInfoMap(candidateInfoMaps);
        Map<Long, DynamicObject> canMainCreInfoMap = this.getCanMainCreInfoMap(candidateInfoMaps);

        // These three reference records are fetched once per call and reused for all bills: a
        // default nationality and the two gender records, chosen between using the parsed ID card.
        DynamicObject nationalityChina = IBaseDataDomainService.getInstance().getBaseDataInfoById("hbss_nationality", BaseDataIdConstants.HBSS_NATIONALITY_1010, "number");
        DynamicObject sexMan = IBaseDataDomainService.getInstance().getBaseDataInfoById("hbss_sex", BaseDataIdConstants.HBSS_SEX_1010, "number");
        DynamicObject sexWoman = IBaseDataDomainService.getInstance().getBaseDataInfoById("hbss_sex", BaseDataIdConstants.HBSS_SEX_1020, "number");

        DynamicObjectCollection baseInfoCollection = new DynamicObjectCollection();
        DynamicObjectCollection creInfoCollection = new DynamicObjectCollection();
        for (HomCommonWrapper rowDataWrapper : rowDataWrapperList) {
            DynamicObject onbrdBill = rowDataWrapper.getBizData();
            Long candidateId = onbrdBill.getLong("candidate.id");
            DynamicObject canBaseInfo = canBaseInfoMap.get(candidateId);
            DynamicObject mainCreInfo = canMainCreInfoMap.get(candidateId);

            DynamicObject certificateType = onbrdBill.getDynamicObject("certificatetype");
            IDCardInfo idCardInfo = null;
            if (!HRObjectUtils.isEmpty(certificateType)) {
                long cerTypeId = certificateType.getLong("id");
                // Only a certificate type equal to the ID card constant is parsed. Other types
                // leave idCardInfo null and skip the base info update for that bill.
                if (HcfCanCreConstants.CREDENTIALSTYPE_ID_IDCARD == cerTypeId) {
                    idCardInfo = IDCardUtils.parse(onbrdBill.getString("certificatenumber"));
                }
            }

            if (idCardInfo != null) {
                DynamicObject newCanBaseInfo;
                // A candidate without base info gets a new history object; a candidate with base
                // info gets one built by copyHcfHisDynamicObject from the loaded record.
                if (canBaseInfo == null) {
                    newCanBaseInfo = HOMObjectUtils.newHcfHisDynamicObject("hcf_canbaseinfo", candidateId);
                } else {
                    newCanBaseInfo = HOMObjectUtils.copyHcfHisDynamicObject("hcf_canbaseinfo", canBaseInfo);
                }

                // After filling, the bill's nationality and gender are read back from the
                // candidate object, so the bill and the candidate carry the same values. The
                // birthday goes only to the candidate.
                HOMObjectUtils.setFieldValueIfEmpty(newCanBaseInfo, "nationality", nationalityChina);
                onbrdBill.set("nationality", newCanBaseInfo.get("nationality"));
                HOMObjectUtils.setFieldValueIfEmpty(newCanBaseInfo, "gender", idCardInfo.getGender() ? sexMan : sexWoman);
                onbrdBill.set("gender", newCanBaseInfo.get("gender"));
                LOGGER.info("newCanBaseInfo-birthday:" + newCanBaseInfo.get("birthday"));
                HOMObjectUtils.setFieldValueIfEmpty(newCanBaseInfo, "birthday", idCardInfo.getBirthDay());
                baseInfoCollection.add(newCanBaseInfo);
            }

            // The main credential is rebuilt with its number replaced by the bill's certificate
            // number. This runs for any candidate with a credential, whatever the certificate
            // type.
            if (mainCreInfo != null) {
                DynamicObject newMainCreInfo = HOMObjectUtils.copyHcfHisDynamicObject("hcf_cancre", mainCreInfo);
                newMainCreInfo.set("number", onbrdBill.get("certificatenumber"));
                creInfoCollection.add(newMainCreInfo);
            }
        }
        Map<String, Collection<DynamicObject>> hcfEntityInfosMap = Maps.newHashMapWithExpectedSize(2);
        hcfEntityInfosMap.put("hcf_canbaseinfo", baseInfoCollection);
        hcfEntityInfosMap.put("hcf_cancre", creInfoCollection);

        LOGGER.info("baseInfoCollection.size():" + baseInfoCollection.size());
        // Both collections are saved in one call, even when one or both are empty.
        hcfDataDomainService.saveHcfAttachedData(hcfEntityInfosMap);
    }

    /**
     * Maps candidate id to its first base info record. Candidates with no entity map or no base
     * info rows are left out, so lookups for them return null.
     */
    private Map<Long, DynamicObject> getCanBaseInfoMap(Map<Long, Map<String, DynamicObjectCollection>> candidateInfoMaps) {
        Map<Long, DynamicObject> canBaseInfoMap = candidateInfoMaps.entrySet().stream()
                .filter(entry -> {
                    Map<String, DynamicObjectCollection> entityMap = entry.getValue();
                    boolean isNoData = CollectionUtils.isEmpty(entityMap) || CollectionUtils.isEmpty(entityMap.get("hcf_canbaseinfo"));
                    return !isNoData;
                })
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> entry.getValue().get("hcf_canbaseinfo").get(0), (oldValue, newValue) -> newValue));

        return canBaseInfoMap;
    }

    /**
     * Maps candidate id to the first credential flagged ismajor, or to the first credential when
     * none is flagged. Candidates without credentials are left out, so lookups for them return
     * null.
     */
    private Map<Long, DynamicObject> getCanMainCreInfoMap(Map<Long, Map<String, DynamicObjectCollection>> candidateInfoMaps) {
        Map<Long, DynamicObject> canMainCreInfoMap = candidateInfoMaps.entrySet().stream()
                .filter(entry -> {
                    Map<String, DynamicObjectCollection> entityMap = entry.getValue();
                    boolean isNoData = CollectionUtils.isEmpty(entityMap) || CollectionUtils.isEmpty(entityMap.get("hcf_cancre"));
                    return !isNoData;
                })
                .collect(Collectors.toMap(Map.Entry::getKey, entry -> {
                    DynamicObjectCollection creDyCollection = entry.getValue().get("hcf_cancre");
                    //如果有主证件，则取主证件
                    DynamicObject mainCreDy = creDyCollection.get(0);
                    for (DynamicObject dynamicObject : creDyCollection) {
                        if (dynamicObject.getBoolean("ismajor")) {
                            mainCreDy = dynamicObject;
                            break;
                        }
                    }
                    return mainCreDy;
                }, (oldValue, newValue) -> newValue));

        return canMainCreInfoMap;
    }

    /**
     * 将标准岗位上的职务、职务体系、职级职等方案等带到任职经历
     */
    private void setJobInfoByStdPositionInfoMap(DynamicObject onbrdBill, Map<String, Object> stdPositionInfoMap) {
        // 任职经历 - 职务
        onbrdBill.set("ajobscmorg_id", stdPositionInfoMap.get("orgdesignbu.id"));
        // Standard-position data uses keys with a ".id" suffix, unlike the position data below.
        // These values are written directly, so a key missing from the map writes null to the
        // field.
        onbrdBill.set("ajobscm_id", stdPositionInfoMap.get("jobscm.id"));
        onbrdBill.set("ajob_id", stdPositionInfoMap.get("job.id"));
        onbrdBill.set("joblevelscm_id", stdPositionInfoMap.get("joblevelscm.id"));
        onbrdBill.set("jobgradescm_id", stdPositionInfoMap.get("jobgradescm.id"));
    }

    /**
     * Position data is keyed without ".id". The level and grade schemes come from the highjoblevel
     * and highjobgrade entries. Every value is written as returned, including null.
     */
    private void setJobInfoByPositionInfoMap(DynamicObject onbrdBill, Map<String, Object> positionInfoMap) {
        // 任职经历 - 职务
        onbrdBill.set("ajobscmorg_id", positionInfoMap.get("orgdesignbu"));
        onbrdBill.set("ajobscm_id", positionInfoMap.get("jobscm"));
        onbrdBill.set("ajob_id", positionInfoMap.get("job"));
        onbrdBill.set("joblevelscm_id", positionInfoMap.get("highjoblevel.joblevelscm"));
        onbrdBill.set("jobgradescm_id", positionInfoMap.get("highjobgrade.jobgradescm"));
    }


    /**
     * Reads the grade and level lists from the position query result. A value is set only when
     * exactly one grade, or exactly one level, exists; otherwise the bill's current ajobgrade or
     * ajoblevel stays.
     */
    private void setJobGradeAndJobLevel(DynamicObject onbrdBill, Map<String, Object> levelGradeMap) {
        // 多任职职务阶层
        List<DynamicObject> jobGrades = HbpmResultUtils.getJobGrade(levelGradeMap);
        if (!HRCollUtil.isEmpty(jobGrades) && jobGrades.size() == 1) {
            onbrdBill.set("ajobgrade_id", jobGrades.get(0).get("id"));
        }
        List<DynamicObject> jobLevels = HbpmResultUtils.getJobLevel(levelGradeMap);
        if (!CollectionUtils.isEmpty(jobLevels) && jobLevels.size() == 1) {
            onbrdBill.set("ajoblevel_id", jobLevels.get(0).get("id"));
        }
    }

    /**
     * 将职务上的职务序列、职务族、职务类、职务体系、职级职等方案等带到任职经历
     */
    private void setJobInfoByJobInfoMap(DynamicObject onbrdBill, Map<String, Object> jobInfoMap) {
        // Copies classification and scheme data from the job lookup through
        // HOMObjectUtils.setDesDyValueIfNotEmpty. The job's createOrg goes into ajobscmorg.
        HOMObjectUtils.setDesDyValueIfNotEmpty(onbrdBill, "jobseq", jobInfoMap.get("jobseq"));
        // 任职经历 - 职务
        HOMObjectUtils.setDesDyValueIfNotEmpty(onbrdBill, "jobfamily", jobInfoMap.get("jobfamily"));
        HOMObjectUtils.setDesDyValueIfNotEmpty(onbrdBill, "jobclass", jobInfoMap.get("jobclass"));
        HOMObjectUtils.setDesDyValueIfNotEmpty(onbrdBill, "ajobscm", jobInfoMap.get("jobscm"));

        HOMObjectUtils.setDesDyValueIfNotEmpty(onbrdBill, "ajobscmorg", jobInfoMap.get("createOrg"));

        HOMObjectUtils.setDesDyValueIfNotEmpty(onbrdBill, "joblevelscm_id", jobInfoMap.get("joblevelScmid"));
        HOMObjectUtils.setDesDyValueIfNotEmpty(onbrdBill, "jobgradescm_id", jobInfoMap.get("jobgradeScmid"));

        List<DynamicObject> jobLevelInfos = (List<DynamicObject>) jobInfoMap.get("joblevelRanges");
        List<DynamicObject> jobGradeInfos = (List<DynamicObject>) jobInfoMap.get("jobgradeRanges");
        // As in the fallback in initJobInfos, a level or grade range list is applied only when it
        // has exactly one entry.
        if (jobLevelInfos != null && jobLevelInfos.size() == 1) {
            HOMObjectUtils.setDesDyValueIfNotEmpty(onbrdBill, "ajoblevel", jobLevelInfos.get(0));
        }
        if (jobGradeInfos != null && jobGradeInfos.size() == 1) {
            HOMObjectUtils.setDesDyValueIfNotEmpty(onbrdBill, "ajobgrade", jobGradeInfos.get(0));
        }
    }


}
