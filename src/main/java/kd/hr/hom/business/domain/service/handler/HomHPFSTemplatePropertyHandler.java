/*
 * Builds and patches the person-change records that an onboarding run passes to the person-change
 * framework, as a single shared handler whose hooks are declared by its parent class.
 * setPreProperty prepares each bill before the change runs, and saveEntryFields hands all bills to
 * the onboarding repository. buildCustomPersonParams is the main path. It indexes the
 * PerChgBizInfoNew results by bill id and stops on the first failed one. It then edits the ADD_NEW
 * records already in each result, adds records for managing scope, job, calendar, probation,
 * tutor, cadre and service length, and copies the listed entities into each result's person
 * params. Last, it calls any INewPerChgBizParam plugin with the same bills and map.
 */
package kd.hr.hom.business.domain.service.handler;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.diff.HRPlugInProxyFactory;
import kd.hr.hbp.business.service.diff.HRPluginProxy;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.DatePattern;
import kd.hr.hbp.common.util.DateUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.hbpm.IHrmpExternalService;
import kd.hr.hom.business.domain.repository.OnbrdBillRepository;
import kd.hr.hom.common.enums.PositionTypeEnum;
import kd.hr.hom.common.enums.ViewTypeEnum;
import kd.sdk.hr.common.bean.PerChgBizInfoNew;
import kd.sdk.hr.hom.business.onbrd.INewPerChgBizParam;
import kd.sdk.hr.hpfs.business.mservice.helper.ChgRecordHelper;
import kd.sdk.hr.hpfs.business.mservice.helper.HPFSNewChgHelper;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgFlowTypeEnum;
import kd.sdk.hr.hpfs.business.perchg.executor.enums.ChgModeEnum;
import kd.sdk.hr.hpfs.business.perchg.executor.model.ChgRecordEntryDto;
import kd.sdk.hr.hpfs.utils.ChgActionUtils;
import kd.sdk.hr.hpfs.utils.RepositoryUtils;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.ObjectUtils;

/**
 * 入职调用人员异动的模板属性处理
 */
public class HomHPFSTemplatePropertyHandler extends HPFSTemplatePropertyHandler {

	private static final Log LOGGER = LogFactory.getLog(HomHPFSTemplatePropertyHandler.class);

	/**
	 * Single shared instance. The class has no instance fields, so every caller of getInstance
	 * uses the same stateless object.
	 */
	private static final HomHPFSTemplatePropertyHandler handler = new HomHPFSTemplatePropertyHandler();

	/**
	 * The constructor is private, so the handler is only reached through getInstance.
	 */
	private HomHPFSTemplatePropertyHandler() {
	}

	public static HomHPFSTemplatePropertyHandler getInstance() {
		return handler;
	}

	/**
	 * 入调传个人人员id和身份信息id
	 * 
	 * @param dy
	 */
	@Override
	public void setPreProperty(DynamicObject dy) {
		// Only the AGAIN view type reads an existing person from personfield, so that field must
		// be filled on such bills. Its person id loads the person file, is stored as bb_p_tid, and
		// bb_p_chgtype becomes UNCHANGED. Every other view type sets bb_p_chgtype to null.
		if (HRStringUtils.equals(dy.getString("viewtype"), ViewTypeEnum.AGAIN.getCode())) {
			DynamicObject persondy = dy.getDynamicObject("personfield");
			long personfieldId = persondy.getLong("person.id");
			DynamicObject erManFile = getErManFile(personfieldId);
			dy.set("b_ermanfile", erManFile);
			dy.set("bb_p_tid", personfieldId);
			dy.set("bb_p_chgtype", ChgModeEnum.UNCHANGED.getChgMode());
		} else {
			dy.set("bb_p_chgtype", null);
		}
		// The effective date and candidate id are copied for every view type, after the branch
		// above.
		dy.set("b_effectivedate", dy.get("effectdate"));
		dy.set("ba_e_candidateid", dy.get("candidate.id"));
	}

	/**
	 * Loads the person file through the external HRMP service. A null result throws
	 * KDBizException, which ends setPreProperty before any bill field is set.
	 */
	private DynamicObject getErManFile(Long personId) {
		IHrmpExternalService service = IHrmpExternalService.getInstance();
		DynamicObject dy = service.getQuitErManFile(personId);
		if (dy == null) {
			throw new KDBizException("sync person error , getErManFile size is zero!  ");
		}
		return dy;
	}

	/**
	 * Nothing is set at bill level, so this hook does nothing.
	 */
	@Override
	public void setBillProperty(DynamicObject dy) {

	}

	/**
	 * All bills go to the onboarding repository in a single call.
	 */
	@Override
	public void saveEntryFields(DynamicObject[] dys) {
		OnbrdBillRepository.saveOnbrdBillInfos(dys);
	}

	/**
	 * 自定义的自定义参数组件
	 *
	 * @param perChgBizInfoNews
	 * @param bills
	 */
	@Override
	public void buildCustomPersonParams(List<PerChgBizInfoNew> perChgBizInfoNews, DynamicObject[] bills) {
		// hpdi_perchgbizinfo实体的billId与PerChgBizInfoNew的对应关系
		Map<Long, PerChgBizInfoNew> perChgBizInfoNewMap = Maps.newHashMapWithExpectedSize(perChgBizInfoNews.size());
		// Any result that is not successful throws its own error message before any bill is
		// touched. If two results share a bill id, the later one replaces the earlier one in the
		// map.
		for (PerChgBizInfoNew perChgBizInfoNew : perChgBizInfoNews) {
			if (!perChgBizInfoNew.isSuccess()) {
				throw new KDBizException(perChgBizInfoNew.getErrMsg());
			}
			perChgBizInfoNewMap.put(perChgBizInfoNew.getBillId(), perChgBizInfoNew);
		}
		// 设置hpdi_perchgbizinfo实体中的必填字段值
		setCustomPersonParams(bills, perChgBizInfoNewMap);
		// The plugin proxy is created after this class has filled the map. The INewPerChgBizParam
		// implementation then receives the same bills and the same PerChgBizInfoNew objects, with
		// this class's values already in them.
		HRPluginProxy<INewPerChgBizParam> hrPluginProxy = HRPlugInProxyFactory.create(null,
				INewPerChgBizParam.class, "kd.sdk.hr.hom.business.onbrd.INewPerChgBizParam", null);
		hrPluginProxy.callReplace(proxy -> {
			proxy.setCustomPersonParams(bills, perChgBizInfoNewMap);
			return null;
		});
	}

	/**
	 * For each bill, finds its result by bill id, so every bill needs a matching entry in the map.
	 * The first pass only edits records already in the result's entity-record map, and only those
	 * in ADD_NEW mode. Records in any other mode keep their values.
	 */
	private void setCustomPersonParams(DynamicObject[] bills, Map<Long, PerChgBizInfoNew> perChgBizInfoNewMap) {
		Arrays.stream(bills).forEach(bill -> {
			PerChgBizInfoNew perChgBizInfoNew = perChgBizInfoNewMap.get(bill.getLong("id"));
			// 给人员主记录设置主任职属性
			setPrimaryForEmpposrel(perChgBizInfoNew);
			// The entity-record map is keyed by entity number. A missing or empty list below is
			// skipped.
			Map<String, List<ChgRecordEntryDto>> entityRecord = perChgBizInfoNew.getEntityRecord();
			// 从内存获取需要添加的人员基本信息
			List<ChgRecordEntryDto> hrpiPersons = entityRecord.get("hrpi_person");
			if (CollectionUtils.isNotEmpty(hrpiPersons)) {
				hrpiPersons.forEach(p -> {
					if (ChgModeEnum.ADD_NEW.getChgMode().equals(p.getChgMode())) {
						DynamicObject personDataDy = p.getDataDy();
						personDataDy.set("name", bill.getString("name"));
						personDataDy.set("headsculpture", bill.getString("picturefield"));
						// personindexid is copied only for the AGAIN view type. Other new-person
						// records keep whatever the framework set.
						if (HRStringUtils.equals(bill.getString("viewtype"), ViewTypeEnum.AGAIN.getCode())) {
							// 设置人员身份信息
							personDataDy.set("personindexid", bill.getLong("personindexid"));
						}
					}
				});
			}
			// 从内存获取需要添加的人员补充字段信息数据
			List<ChgRecordEntryDto> pernontsprops = entityRecord.get("hrpi_pernontsprop");
			if (CollectionUtils.isNotEmpty(pernontsprops)) {
				pernontsprops.forEach(p -> {
					if (ChgModeEnum.ADD_NEW.getChgMode().equals(p.getChgMode())) {
						p.getDataDy().set("name", bill.getString("name"));
						p.getDataDy().set("headsculpture", bill.getString("picturefield"));
					}
				});
			}
			// 从内存获取需要任职经历信息数据
			List<ChgRecordEntryDto> hrpiEmpposorgrels = entityRecord.get("hrpi_empposorgrel");
			if (CollectionUtils.isNotEmpty(hrpiEmpposorgrels)) {
				hrpiEmpposorgrels.forEach(h -> {
					if (ChgModeEnum.ADD_NEW.getChgMode().equals(h.getChgMode())) {
						// Only the position type is copied here. setPrimaryForEmpposrel has
						// already marked the same ADD_NEW records as primary.
						h.getDataDy().set("apositiontype", bill.get("apositiontype"));
					}
				});
			}
			// 从内存获取需要雇佣信息数据
			List<ChgRecordEntryDto> hrpiEmpEntrels = entityRecord.get("hrpi_empentrel");
			if (CollectionUtils.isNotEmpty(hrpiEmpEntrels)) {
				hrpiEmpEntrels.forEach(h -> {
					if (ChgModeEnum.ADD_NEW.getChgMode().equals(h.getChgMode())) {
						// Copies the bill's probation flag, earlier employee, old number, first
						// contract start, labour status period, candidate, service-age scheme,
						// employee and number scheme onto the new employment record. The labour
						// status period is read through the laborrelstatus reference.
						DynamicObject empEntrels = h.getDataDy();
						empEntrels.set("isprobation", bill.getBoolean("isprobation"));
						empEntrels.set("preemployee", bill.get("personfield"));// 变更前员工信息
						empEntrels.set("oldempnumber", bill.get("oemployeeno"));// 原工号
						empEntrels.set("firststartdate", bill.get("firstemtstartdate"));// 首次合同起始日期
						empEntrels.set("labrelstatusprd", bill.get("laborrelstatus.labrelstatusprd"));// 劳动关系状态
						empEntrels.set("candidate", bill.get("candidate"));// 候选人
						empEntrels.set("serviceagescheme", bill.get("serviceagescheme"));// 司龄调整计划
						empEntrels.set("mid", bill.get("mid"));// 员工
						empEntrels.set("inheritnumber", bill.get("employeenoscheme"));// 工号方案
					}
				});
			}

			// 从内存获取需要雇员信息数据
			List<ChgRecordEntryDto> hrpiEmployees = entityRecord.get("hrpi_employee");
			if (CollectionUtils.isNotEmpty(hrpiEmployees)) {
				hrpiEmployees.forEach(e -> {
					if (ChgModeEnum.ADD_NEW.getChgMode().equals(e.getChgMode())) {
						DynamicObject employee = e.getDataDy();
						employee.set("mid", bill.get("mid"));// 员工
						employee.set("candidate", bill.get("candidate"));// 候选人
					}
				});
			}
			// 从内存获取中国人员信息数据
			List<ChgRecordEntryDto> hspmErmanfiles = entityRecord.get("hspm_ermanfile");
			if (CollectionUtils.isNotEmpty(hspmErmanfiles)) {
				hspmErmanfiles.forEach(h -> {
					if (ChgModeEnum.ADD_NEW.getChgMode().equals(h.getChgMode())) {
						// A new person-file record gets the bill's name, dependency fields and
						// management scope. updateCmpEmp later also sets its cmpemp.
						DynamicObject ermanfile = h.getDataDy();
						ermanfile.set("name", bill.getString("name"));
						ermanfile.set("dependency", bill.getDynamicObject("dependency"));
						ermanfile.set("dependencytype", bill.getDynamicObject("dependencytype"));
						ermanfile.set("hbsscmpemp", bill.getDynamicObject("managementscope"));
					}
				});
			}
		});
		// 设置干部信息
		setCadreInfo(bills, perChgBizInfoNewMap);
		// Action ids from all results are gathered so the action types are fetched in one call.
		// The returned map is keyed by action id, and setCmpEmp and setJobInfo read it for
		// variationtype.
		List<Long> chgActionIds = perChgBizInfoNewMap.values().stream().map(PerChgBizInfoNew::getChgActionId)
				.collect(Collectors.toList());
		Map<Long, DynamicObject> actionTypeMap = ChgActionUtils.getChgCategoryActionType(chgActionIds);
		// 设置管理范围和任职组织
		setCmpEmp(bills, perChgBizInfoNewMap, actionTypeMap);
		// 设置行政地点
		setBaseLocation(bills, perChgBizInfoNewMap);
		// 设置上下班日历
		setWorkCalendar(bills, perChgBizInfoNewMap);
		// 设置人员岗位信息
		setJobInfo(bills, perChgBizInfoNewMap, actionTypeMap);

		// 设置试用期信息
		setProbationtimeBaseInfo(bills, perChgBizInfoNewMap);
		// 设置试用期登记结果
		setProbationtimeRegResult(bills, perChgBizInfoNewMap);
		// 设置合同工作地
		setContractLocation(bills, perChgBizInfoNewMap);
		
		//设置导师信息
		setTeacherInfo(bills, perChgBizInfoNewMap);
		
		// 设置司龄信息
		setServiceTime(bills, perChgBizInfoNewMap);

		// 将配置的实体集合中的实体记录全部保存到自定义参数组件中
		perChgBizInfoNewMap.values().forEach(perChgBizInfoNew -> {
			// This loop runs after every set* step above, because setPersonParams copies the
			// record lists exactly as they stand at this point. The logged array is the same for
			// every result.
			LOGGER.info("setCustomPersonParams_CUSTOM_PARAM_ENTITY_NUMBERS:{}", CUSTOM_PARAM_ENTITY_NUMBERS);
			setPersonParams(perChgBizInfoNew, CUSTOM_PARAM_ENTITY_NUMBERS);
		});
	}

	/**
	 * 设置花名册试用期记录
	 *
	 * @param bills
	 * @param perChgBizInfoNewMap
	 */
	private void setProbationtimeBaseInfo(DynamicObject[] bills, Map<Long, PerChgBizInfoNew> perChgBizInfoNewMap) {
		// When isprobation is true, a new trial-period record is built and registered. When it is
		// false, any hrpi_trialperiod records already in the result are removed, so none reach the
		// person params.
		Arrays.stream(bills).forEach(bill -> {
			PerChgBizInfoNew perChgBizInfoNew = perChgBizInfoNewMap.get(bill.getLong("id"));
			if (bill.getBoolean("isprobation")) {
				DynamicObject newProbationtimeBaseInfo = createProbationtimeBaseInfo(perChgBizInfoNew, bill);
				// The id passed to addChgIdRecord is read only after setIdFromCache has run on the
				// record. Every record built in this class follows the same order.
				HPFSNewChgHelper.setIdFromCache(perChgBizInfoNew, newProbationtimeBaseInfo);

				// 花名册试用期记录
				ChgRecordHelper.addChgIdRecord("hrpi_trialperiod", perChgBizInfoNew,
						newProbationtimeBaseInfo.getLong("id"), ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType(),
						newProbationtimeBaseInfo);
			} else {
				ChgRecordHelper.deleteEntityRecord(perChgBizInfoNew, "hrpi_trialperiod");
			}

		});
	}

	/**
	 * transdate fills both preregulardate and enddate, and effectdate fills entrydate. The shared
	 * fields come from createDynamicObject.
	 */
	private DynamicObject createProbationtimeBaseInfo(PerChgBizInfoNew perChgBizInfoNew, DynamicObject bill) {
		DynamicObject probationtimeBaseInfo = createDynamicObject(perChgBizInfoNew, bill, "hrpi_trialperiod");
		// 试用期计量单位
		probationtimeBaseInfo.set("probationunit", bill.get("perprobationtime"));
		// 转正日期
		probationtimeBaseInfo.set("preregulardate", bill.getDate("transdate"));
		// 试用期
		probationtimeBaseInfo.set("probation", bill.get("probationtime"));
		// 结束日期
		probationtimeBaseInfo.set("enddate", bill.getDate("transdate"));
		// 入职日期
		probationtimeBaseInfo.set("entrydate", bill.getDate("effectdate"));
		// 登记状态
		if (Boolean.TRUE.equals(bill.getBoolean("isprobation"))) {
			// The only caller builds this record when isprobation is true, so this check always
			// passes there and regstatus is always set.
			probationtimeBaseInfo.set("regstatus", "1010");
		}
		return probationtimeBaseInfo;
	}

	/**
	 * 设置花名册试用期登记结果记录
	 *
	 * @param bills
	 * @param perChgBizInfoNewMap
	 */
	private void setProbationtimeRegResult(DynamicObject[] bills, Map<Long, PerChgBizInfoNew> perChgBizInfoNewMap) {
		// Unlike the trial-period record, a registration-result record is added for every bill,
		// whatever its probation flag.
		Arrays.stream(bills).forEach(bill -> {
			PerChgBizInfoNew perChgBizInfoNew = perChgBizInfoNewMap.get(bill.getLong("id"));
			DynamicObject newProbationtimeRegResult = createProbationtimeRegResult(perChgBizInfoNew, bill);
			HPFSNewChgHelper.setIdFromCache(perChgBizInfoNew, newProbationtimeRegResult);

			// 花名册试用期登记结果记录
			ChgRecordHelper.addChgIdRecord("hrpi_trialperiodrst", perChgBizInfoNew,
					newProbationtimeRegResult.getLong("id"), ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType(),
					newProbationtimeRegResult);
		});
	}

	/**
	 * Carries only the shared fields set by createDynamicObject.
	 */
	private DynamicObject createProbationtimeRegResult(PerChgBizInfoNew perChgBizInfoNew, DynamicObject bill) {
		return createDynamicObject(perChgBizInfoNew, bill, "hrpi_trialperiodrst");
	}

	/**
	 * 设置合同工作地
	 *
	 * @param bills
	 * @param perChgBizInfoNewMap
	 */
	private void setContractLocation(DynamicObject[] bills, Map<Long, PerChgBizInfoNew> perChgBizInfoNewMap) {
		// One contract work-location record is added for each bill, whether or not
		// contractlocation is filled.
		Arrays.stream(bills).forEach(bill -> {
			PerChgBizInfoNew perChgBizInfoNew = perChgBizInfoNewMap.get(bill.getLong("id"));
			DynamicObject newContractlocation = createContractLocation(perChgBizInfoNew, bill);
			HPFSNewChgHelper.setIdFromCache(perChgBizInfoNew, newContractlocation);

			// 合同工作地
			ChgRecordHelper.addChgIdRecord("hrpi_contrworkloc", perChgBizInfoNew, newContractlocation.getLong("id"),
					ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType(), newContractlocation);
		});
	}

	/**
	 * agreedlocation takes the bill's contractlocation value, which may be empty.
	 */
	private DynamicObject createContractLocation(PerChgBizInfoNew perChgBizInfoNew, DynamicObject bill) {
		DynamicObject contractLocation = createDynamicObject(perChgBizInfoNew, bill, "hrpi_contrworkloc");
		// 约定工作地点
		contractLocation.set("agreedlocation", bill.get("contractlocation"));
		return contractLocation;
	}
	
	/**
	 * 设置导师信息
	 *
	 * @param bills
	 * @param perChgBizInfoNewMap
	 */
	private void setTeacherInfo(DynamicObject[] bills, Map<Long, PerChgBizInfoNew> perChgBizInfoNewMap) {
		// If no teacher is set, any existing hrpi_emptutor records are removed and the bill is
		// skipped.
		Arrays.stream(bills).forEach(bill -> {
			PerChgBizInfoNew perChgBizInfoNew = perChgBizInfoNewMap.get(bill.getLong("id"));
			if(ObjectUtils.isEmpty(bill.getDynamicObject("teacher"))) {
				ChgRecordHelper.deleteEntityRecord(perChgBizInfoNew, "hrpi_emptutor");
				return ;
			}
			DynamicObject newTeacherInfo = createTeacherInfo(perChgBizInfoNew, bill);
			HPFSNewChgHelper.setIdFromCache(perChgBizInfoNew, newTeacherInfo);

			// 导师信息
			ChgRecordHelper.addChgIdRecord("hrpi_emptutor", perChgBizInfoNew, newTeacherInfo.getLong("id"),
					ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType(), newTeacherInfo);
		});
	}

	/**
	 * Built with ChgRecordHelper directly rather than with this class's createDynamicObject. So it
	 * has no start or end dates, no person or employee ids and no businessstatus; it has only
	 * createtime, initstatus, datastatus and tutor.
	 */
	private DynamicObject createTeacherInfo(PerChgBizInfoNew perChgBizInfoNew, DynamicObject bill) {
		DynamicObject teacherInfo = ChgRecordHelper.createDynamicObject(perChgBizInfoNew, "hrpi_emptutor");
		// 创建时间
		teacherInfo.set("createtime", bill.getDate("effectdate"));
		teacherInfo.set("initstatus", "2");
		teacherInfo.set("datastatus", "1");
		// 导师
		teacherInfo.set("tutor", bill.get("teacher"));
		return teacherInfo;
	}

	/**
	 * 设置司龄
	 *
	 * @param bills
	 * @param perChgBizInfoNewMap
	 */
	private void setServiceTime(DynamicObject[] bills, Map<Long, PerChgBizInfoNew> perChgBizInfoNewMap) {
		// When the result has no hrpi_perserlen records, a new one is built and registered.
		// Otherwise only the first existing entry is filled in place, and no new record is
		// registered.
		Arrays.stream(bills).forEach(bill -> {
			PerChgBizInfoNew perChgBizInfoNew = perChgBizInfoNewMap.get(bill.getLong("id"));
			List<ChgRecordEntryDto> serviceLengths = perChgBizInfoNew.getEntityRecord().get("hrpi_perserlen");
			if(null == serviceLengths || serviceLengths.size() == 0) {
				DynamicObject newServiceTime = createServiceTime(bill);
				HPFSNewChgHelper.setIdFromCache(perChgBizInfoNew, newServiceTime);
				ChgRecordHelper.addChgIdRecord("hrpi_perserlen", perChgBizInfoNew, newServiceTime.getLong("id"),
						ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType(), newServiceTime);
			} else {
				// Later entries in the list, if any, are left as they are.
				DynamicObject serviceLength = serviceLengths.get(0).getDataDy();
				fillFieldServiceTime(bill, serviceLength);
			}
		});
		
	}
	
	/**
	 * Fills an existing service-length record with the same values createServiceTime gives a new
	 * one, including a newly generated id that replaces the old one. It returns the same object it
	 * was given.
	 */
	private DynamicObject fillFieldServiceTime(DynamicObject bill, DynamicObject serviceLength) {
		// 司龄编号
		long id = ORM.create().genLongId("hrpi_perserlen");
		serviceLength.set("id", id);
		// 创建时间
		serviceLength.set("createtime", bill.getDate("effectdate"));
		serviceLength.set("initstatus", "2");
		serviceLength.set("businessstatus", "1");
		serviceLength.set("datastatus", "1");
		// The bill must have a candidate. Its base-info record is loaded by candidate id to supply
		// beginservicedate as the join-work date.
		DynamicObject candidate = bill.getDynamicObject("candidate");
		HRBaseServiceHelper appServiceHelper = new HRBaseServiceHelper("hcf_canbaseinfo");
		QFilter qFilter = new QFilter("candidate", "=", candidate.getLong("id"));
		DynamicObject candidateInfo = appServiceHelper.loadDynamicObject(qFilter);
		// 参与工作日期
		serviceLength.set("joinworktime", candidateInfo.getDate("beginservicedate"));
		// 入职本公司日期
		serviceLength.set("joincomdate", bill.getDate("effectdate"));
		// For AGAIN bills, the first join date comes from the employee's current-version service
		// record with datastatus "1". If none is found, the field keeps its earlier value. For
		// other view types, the first join date is the effective date.
		if (HRStringUtils.equals(bill.getString("viewtype"), ViewTypeEnum.AGAIN.getCode())) {
			// 首次入职本公司日期，取员工当前有效的司龄记录
			QFilter cfilter = new QFilter("employee", "=", bill.getLong("mid"));
			cfilter.and("iscurrentversion", "=", "1");
			cfilter.and("datastatus", "=", "1");
			DynamicObject[] serviceTimes = RepositoryUtils.queryDynamicObjects("hrpi_perserlen",
					"id,person,employee,firstjoincomdate", new QFilter[] { cfilter });
			if (serviceTimes.length > 0) {
				serviceLength.set("firstjoincomdate", serviceTimes[0].getDate("firstjoincomdate"));
			}
		} else {
			// 首次入职本公司日期
			serviceLength.set("firstjoincomdate", bill.getDate("effectdate"));
		}
		return serviceLength;
	}
	
	/**
	 * Built straight from entity metadata rather than through createDynamicObject, so startdate,
	 * bsed and the person and employee ids are not set. The id generated here is the one the
	 * caller passes to setIdFromCache.
	 */
	private DynamicObject createServiceTime(DynamicObject bill) {
		DynamicObjectType dataEntityType = EntityMetadataCache.getDataEntityType("hrpi_perserlen");
		DynamicObject dataEntity = new DynamicObject(dataEntityType, null);
		// 司龄编号
		long id = ORM.create().genLongId("hrpi_perserlen");
		dataEntity.set("id", id);
		// 创建时间
		dataEntity.set("createtime", bill.getDate("effectdate"));
		dataEntity.set("initstatus", "2");
		dataEntity.set("businessstatus", "1");
		dataEntity.set("datastatus", "1");
		// Same candidate lookup as in fillFieldServiceTime: a bill without a candidate cannot
		// reach this point.
		DynamicObject candidate = bill.getDynamicObject("candidate");
		HRBaseServiceHelper appServiceHelper = new HRBaseServiceHelper("hcf_canbaseinfo");
		QFilter qFilter = new QFilter("candidate", "=", candidate.getLong("id"));
		DynamicObject candidateInfo = appServiceHelper.loadDynamicObject(qFilter);
		// 参与工作日期
		dataEntity.set("joinworktime", candidateInfo.getDate("beginservicedate"));
		// 入职本公司日期
		dataEntity.set("joincomdate", bill.getDate("effectdate"));
		// The first join date follows the same rule as in fillFieldServiceTime: the current active
		// service record for AGAIN bills, otherwise the effective date.
		if (HRStringUtils.equals(bill.getString("viewtype"), ViewTypeEnum.AGAIN.getCode())) {
			// 首次入职本公司日期，取员工当前有效的司龄记录
			QFilter cfilter = new QFilter("employee", "=", bill.getLong("mid"));
			cfilter.and("iscurrentversion", "=", "1");
			cfilter.and("datastatus", "=", "1");
			DynamicObject[] serviceTimes = RepositoryUtils.queryDynamicObjects("hrpi_perserlen",
					"id,person,employee,firstjoincomdate", new QFilter[] { cfilter });
			if (serviceTimes.length > 0) {
				dataEntity.set("firstjoincomdate", serviceTimes[0].getDate("firstjoincomdate"));
			}
		} else {
			// 首次入职本公司日期
			dataEntity.set("firstjoincomdate", bill.getDate("effectdate"));
		}
		
		return dataEntity;
	}

	/**
	 * 设置工作任职经历
	 *
	 * @param bills
	 * @param perChgBizInfoNewMap
	 * @param actionTypeMap
	 */
	private void setJobInfo(DynamicObject[] bills, Map<Long, PerChgBizInfoNew> perChgBizInfoNewMap,
			Map<Long, DynamicObject> actionTypeMap) {
		// The job record is skipped, and any existing one removed, only when both ajoblevel and
		// ajobgrade are empty. Either one alone is enough to build it.
		Arrays.stream(bills).forEach(bill -> {
			PerChgBizInfoNew perChgBizInfoNew = perChgBizInfoNewMap.get(bill.getLong("id"));
			if(bill.getDynamicObject("ajoblevel")==null && bill.getDynamicObject("ajobgrade")==null){
				ChgRecordHelper.deleteEntityRecord(perChgBizInfoNew, "hrpi_empjobrel");
			} else {
				DynamicObject newJobInfo = createJobInfo(perChgBizInfoNew, bill);
				DynamicObject chgActionDy = perChgBizInfoNew.getChgActionDy();
				// variationtype is set only when the action-type map has entries. An action id
				// with no entry in the map sets it to null.
				if (actionTypeMap != null && !actionTypeMap.isEmpty()) {
					newJobInfo.set("variationtype", actionTypeMap.get(chgActionDy.getLong("id")));
				}
				HPFSNewChgHelper.setIdFromCache(perChgBizInfoNew, newJobInfo);

				// 保存工作任职经历
				ChgRecordHelper.addChgIdRecord("hrpi_empjobrel", perChgBizInfoNew, newJobInfo.getLong("id"),
						ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType(), newJobInfo);
			}
		});
	}

	/**
	 * Copies the organisation, job, level and grade references from the bill's a-prefixed and
	 * scheme fields onto a new job record, and works out hrbu when the bill lacks one.
	 */
	private DynamicObject createJobInfo(PerChgBizInfoNew perChgBizInfoNew, DynamicObject bill) {
		DynamicObject jobInfo = createDynamicObject(perChgBizInfoNew, bill, "hrpi_empjobrel");
		// 行政组织
		jobInfo.set("adminorg", bill.getDynamicObject("aadminorg"));
		// 职位序列
		jobInfo.set("jobclass", bill.getDynamicObject("jobclass"));
		// 职级
		jobInfo.set("joblevel", bill.getDynamicObject("ajoblevel"));
		// 职务
		jobInfo.set("jobscm", bill.getDynamicObject("ajobscm"));
		// 人力业务单元
		DynamicObject hrbu = bill.getDynamicObject("hrbu");
		// When hrbu is empty, it is taken from the position type. For POSITION, it is aposition's
		// org. For STDPOSITION, it is stdposition's createorg. Any other type leaves it empty.
		// Example: apositiontype equals the POSITION value and hrbu is null, so hrbu becomes
		// aposition.org. That position must then be set on the bill.
		if (HRObjectUtils.isEmpty(hrbu)) {
			String positionType = bill.getString("apositiontype");
			if (PositionTypeEnum.POSITIONTYPE_POSITION.getValue().equals(positionType)) {
				DynamicObject position = bill.getDynamicObject("aposition");
				hrbu = position.getDynamicObject("org");
			}
			if (PositionTypeEnum.POSITIONTYPE_STDPOSITION.getValue().equals(positionType)) {
				DynamicObject position = bill.getDynamicObject("stdposition");
				hrbu = position.getDynamicObject("createorg");
			}
		}
		jobInfo.set("hrbu", hrbu);
		// 职位体系
		jobInfo.set("jobseq", bill.getDynamicObject("jobseq"));
		// 职级体系
		jobInfo.set("jobgradescm", bill.getDynamicObject("jobgradescm"));
		// 职等
		jobInfo.set("jobgrade", bill.getDynamicObject("ajobgrade"));
		// 职务序列
		jobInfo.set("jobfamily", bill.getDynamicObject("jobfamily"));
		// 职位职级
		jobInfo.set("joblevelscm", bill.getDynamicObject("joblevelscm"));
		// 组织
		jobInfo.set("company", bill.getDynamicObject("acompany"));
		// 职位
		jobInfo.set("position", bill.getDynamicObject("aposition"));
		// 岗位
		jobInfo.set("job", bill.getDynamicObject("ajob"));
		return jobInfo;
	}

	/**
	 * 设置员工上下班日历
	 *
	 * @param bills
	 * @param perChgBizInfoNewMap
	 */
	private void setWorkCalendar(DynamicObject[] bills, Map<Long, PerChgBizInfoNew> perChgBizInfoNewMap) {
		// One work-calendar record is added for each bill and marked as the main calendar.
		Arrays.stream(bills).forEach(bill -> {
			PerChgBizInfoNew perChgBizInfoNew = perChgBizInfoNewMap.get(bill.getLong("id"));
			DynamicObject newWorkCalendar = createWorkCalendar(perChgBizInfoNew, bill);
			HPFSNewChgHelper.setIdFromCache(perChgBizInfoNew, newWorkCalendar);

			// 上下班日历
			ChgRecordHelper.addChgIdRecord("hrpi_workcalenrel", perChgBizInfoNew, newWorkCalendar.getLong("id"),
					ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType(), newWorkCalendar);
		});
	}

	private DynamicObject createWorkCalendar(PerChgBizInfoNew perChgBizInfoNew, DynamicObject bill) {
		DynamicObject workCalendar = createDynamicObject(perChgBizInfoNew, bill, "hrpi_workcalenrel");
		// 主工作日历
		workCalendar.set("ismainwork", "1");
		// 工作日历
		workCalendar.set("workcalendar", bill.getDynamicObject("workcalendar"));
		return workCalendar;
	}

	/**
	 * 设置干部信息
	 *
	 * @param bills
	 * @param perChgBizInfoNewMap
	 */
	private void setCadreInfo(DynamicObject[] bills, Map<Long, PerChgBizInfoNew> perChgBizInfoNewMap) {
		// If iscadre is false, any hrpi_empcadre records are removed and the bill is skipped.
		// Otherwise one cadre record is added.
		Arrays.stream(bills).forEach(bill -> {
			PerChgBizInfoNew perChgBizInfoNew = perChgBizInfoNewMap.get(bill.getLong("id"));
			if (!bill.getBoolean("iscadre")) {
				ChgRecordHelper.deleteEntityRecord(perChgBizInfoNew, "hrpi_empcadre");
				return;
			}
			DynamicObject newCadreInfo = createCadreInfo(perChgBizInfoNew, bill);
			HPFSNewChgHelper.setIdFromCache(perChgBizInfoNew, newCadreInfo);

			ChgRecordHelper.addChgIdRecord("hrpi_empcadre", perChgBizInfoNew, newCadreInfo.getLong("id"),
					ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType(), newCadreInfo);
		});
	}

	/**
	 * The flag stored here is always true, since the caller only reaches this for cadre bills.
	 */
	private DynamicObject createCadreInfo(PerChgBizInfoNew perChgBizInfoNew, DynamicObject bill) {
		DynamicObject cadreInfo = createDynamicObject(perChgBizInfoNew, bill, "hrpi_empcadre");
		// 是否干部
		cadreInfo.set("iscadre", bill.getBoolean("iscadre"));
		// 干部类型
		cadreInfo.set("cadretype", bill.get("cadretype"));
		return cadreInfo;
	}

	/**
	 * 需要设置的相关实体记录的实体集合
	 */
	private static final String[] CUSTOM_PARAM_ENTITY_NUMBERS = { "hrpi_cmpemp", "hrpi_managingscope", "hrpi_baselocation",
			"hrpi_empjobrel", "hrpi_contrworkloc", "hrpi_workcalenrel", "hrpi_emptutor", "hrpi_empcadre", "hrpi_trialperiod", "hrpi_trialperiodrst"};

	/**
	 * 将自定义的相关实体记录设置到自定义参数组件
	 *
	 * @param perChgBizInfoNew
	 * @param entityNumbers
	 */
	private void setPersonParams(PerChgBizInfoNew perChgBizInfoNew, String[] entityNumbers) {
		// The person params must already hold a mutable list under data. For each listed entity
		// that has records, one map is appended with hisDyns holding all of that entity's data
		// objects, in a collection typed by the entity's metadata. Example: two hrpi_emptutor
		// entries give one map whose collection has two objects. Entities with no records add
		// nothing. Maps are appended in array order.
		List<Map<String, Object>> data = (List<Map<String, Object>>) perChgBizInfoNew.getPersonParams().get("data");
		// 从内存一次性获取需要添加的相关实体数据
		Map<String, List<ChgRecordEntryDto>> entityRecordMap = perChgBizInfoNew.getEntityRecord();
		Arrays.stream(entityNumbers).forEach(entityNumber -> {
			List<ChgRecordEntryDto> chgRecordEntryList = entityRecordMap.get(entityNumber);
			if (HRCollUtil.isNotEmpty(chgRecordEntryList)) {
				Map<String, Object> map = Maps.newHashMapWithExpectedSize(chgRecordEntryList.size());
				DynamicObjectCollection dynamicObjects = new DynamicObjectCollection(
						EntityMetadataCache.getDataEntityType(entityNumber), null);
				chgRecordEntryList.forEach(chgRecordEntry -> {
					dynamicObjects.add(chgRecordEntry.getDataDy());
				});
				map.put("hisDyns", dynamicObjects);
				data.add(map);
			}

		});
	}

	/**
	 * 给人员主记录设置主任职属性
	 */
	private void setPrimaryForEmpposrel(PerChgBizInfoNew perChgBizInfoNew) {
		// Marks each ADD_NEW hrpi_empposorgrel record as primary. This runs first for each bill,
		// before the position type is copied onto the same records.
		Map<String, List<ChgRecordEntryDto>> entityRecordMap = perChgBizInfoNew.getEntityRecord();
		List<ChgRecordEntryDto> chgRecordEntryList = entityRecordMap.get("hrpi_empposorgrel");
		if (HRCollUtil.isNotEmpty(chgRecordEntryList)) {
			chgRecordEntryList.forEach(chgRecordEntry -> {
				if (ChgModeEnum.ADD_NEW.getChgMode().equals(chgRecordEntry.getChgMode())) {
					chgRecordEntry.getDataDy().set("isprimary", "1");
				}
			});
		}

	}

	/**
	 * 设置管理范围和任职组织
	 *
	 * @param bills
	 * @param perChgBizInfoNewMap
	 * @param actionTypeMap
	 */
	private void setCmpEmp(DynamicObject[] bills, Map<Long, PerChgBizInfoNew> perChgBizInfoNewMap,
			Map<Long, DynamicObject> actionTypeMap) {
		// For each bill, builds a managing-scope record and its company-assignment record, links
		// the two, registers both, and points the other new records at the assignment.
		Arrays.stream(bills).forEach(bill -> {
			// 业务实体标识
			PerChgBizInfoNew perChgBizInfoNew = perChgBizInfoNewMap.get(bill.getLong("id"));
			// 管理范围
			DynamicObject newManagingScope = createManagingScope(perChgBizInfoNew, bill);
			DynamicObject chgActionDy = perChgBizInfoNew.getChgActionDy();
			// Same rule as in setJobInfo: variationtype is set only when the action-type map has
			// entries.
			if (actionTypeMap != null && !actionTypeMap.isEmpty()) {
				newManagingScope.set("variationtype", actionTypeMap.get(chgActionDy.getLong("id")));
			}
			HPFSNewChgHelper.setIdFromCache(perChgBizInfoNew, newManagingScope);

			// 创建任职组织并关联到管理范围
			DynamicObject newCmpEmp = createCmpEmp(perChgBizInfoNew, newManagingScope, bill);
			// The scope refers to the assignment object directly as well as through cmpemp_id,
			// which createCmpEmp copied into the assignment's own id.
			newManagingScope.set("cmpemp", newCmpEmp);

			// 保存管理范围
			ChgRecordHelper.addChgIdRecord("hrpi_managingscope", perChgBizInfoNew, newManagingScope.getLong("id"),
					ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType(), newManagingScope);
			// 保存任职对象
			ChgRecordHelper.addChgIdRecord("hrpi_cmpemp", perChgBizInfoNew, newCmpEmp.getLong("id"),
					ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType(), newCmpEmp);

			// updateCmpEmp runs after both records are registered. It changes the records already
			// in the result so that they refer to the new assignment.
			Map<String, List<ChgRecordEntryDto>> entityRecordMap = perChgBizInfoNew.getEntityRecord();
			// 将需要添加的相关数据实体更新一遍任职组织
			updateCmpEmp(CMPEMP_PARAM_ENTITY_NUMBERS, newCmpEmp, entityRecordMap);

		});
	}

	/**
	 * 需要更新任职ID的实体集合
	 */
	private static final String[] CMPEMP_PARAM_ENTITY_NUMBERS = { "hspm_ermanfile", "hrpi_depemp", "hrpi_empposorgrel",
			"hrpi_emporgrelall" };

	/**
	 * 更新任职id，传数组方式
	 *
	 * @param entityNames
	 * @param newCmpEmp
	 * @param entityRecordMap
	 */
	private void updateCmpEmp(String[] entityNames, DynamicObject newCmpEmp,
			Map<String, List<ChgRecordEntryDto>> entityRecordMap) {
		// In each named entity, only the first ADD_NEW record gets the new assignment. Missing or
		// empty lists are skipped. Example: a list of [UNCHANGED, ADD_NEW, ADD_NEW] updates only
		// the second entry.
		Arrays.stream(entityNames).forEach(entityName -> {
			LOGGER.info("###HomHPFSTemplatePropertyHandler.updateCmpEmp, entityName:{}", entityName);
			List<ChgRecordEntryDto> chgRecordEntryDTOs = entityRecordMap.get(entityName);
			LOGGER.info("###HomHPFSTemplatePropertyHandler.updateCmpEmp, chgRecordEntryDTOs is null? :{}",
					HRCollUtil.isEmpty(chgRecordEntryDTOs));
			if (HRCollUtil.isEmpty(chgRecordEntryDTOs)) {
				return;
			}
			// 设置任职经历ID
			Optional<ChgRecordEntryDto> optional = chgRecordEntryDTOs.stream()
					.filter(chgRecordEntryDTO -> ChgModeEnum.ADD_NEW.getChgMode().equals(chgRecordEntryDTO.getChgMode()))
					.findFirst();
			optional.ifPresent(chgRecordEntryDto -> chgRecordEntryDto.getDataDy().set("cmpemp", newCmpEmp));
		});

	}

	/**
	 * 创建花名册动态对象
	 *
	 * @param perChgBizInfoNew
	 *            入调业务数据
	 * @param bill
	 *            当前单据
	 * @param entityNumber
	 *            实体标识
	 * @return
	 */
	private DynamicObject createDynamicObject(PerChgBizInfoNew perChgBizInfoNew, DynamicObject bill,
			String entityNumber) {
		// Common base for most records here. startdate and bsed come from effectdate. person_id
		// and employee_id come from ba_p_tid and ba_e_tid. The business end dates get a fixed
		// constant, and the three status fields get fixed codes.
		DynamicObject dataEntity = ChgRecordHelper.createDynamicObject(perChgBizInfoNew, entityNumber);
		dataEntity.set("startdate", bill.getDate("effectdate"));
		dataEntity.set("bsed", bill.getDate("effectdate"));
		// The person and employee ids are set only when the entity type declares those properties,
		// so entities without them are left as they are.
		if (dataEntity.getDataEntityType().getProperties().containsKey("person")) {
			dataEntity.set("person_id", bill.get("ba_p_tid"));
		}
		if (dataEntity.getDataEntityType().getProperties().containsKey("employee")) {
			dataEntity.set("employee_id", bill.get("ba_e_tid"));
		}
		String enddate = "2999-12-31";
		dataEntity.set("bsled", DateUtils.stringToDate(enddate, DatePattern.YYYY_MM_DD));
		dataEntity.set("enddate", DateUtils.stringToDate(enddate, DatePattern.YYYY_MM_DD));
		dataEntity.set("businessstatus", "1");
		dataEntity.set("initstatus", "2");
		dataEntity.set("datastatus", "1");
		return dataEntity;
	}

	// 创建管理范围对象
	private DynamicObject createManagingScope(PerChgBizInfoNew perChgBizInfoNew, DynamicObject bill) {
		DynamicObject managingScope = createDynamicObject(perChgBizInfoNew, bill, "hrpi_managingscope");
		// 管理范围
		managingScope.set("managingscope", bill.getDynamicObject("managementscope"));
		// 工作地
		managingScope.set("workplace", bill.getDynamicObject("baselocation"));
		// The assignment id is generated here, before the assignment record exists, so
		// createCmpEmp can reuse it as that record's own id.
		managingScope.set("cmpemp_id", ORM.create().genLongId("hrpi_cmpemp"));
		managingScope.set("isprimaryscope", '1');
		// lastworkdate uses the same end-date constant as createDynamicObject.
		managingScope.set("lastworkdate", DateUtils.stringToDate("2999-12-31", DatePattern.YYYY_MM_DD));
		return managingScope;
	}

	// 创建行政地点对象
	private DynamicObject createLocation(PerChgBizInfoNew perChgBizInfoNew, DynamicObject bill) {
		// A base-location record whose location is the bill's baselocation, the same value used as
		// the managing scope's workplace.
		DynamicObject location = createDynamicObject(perChgBizInfoNew, bill, "hrpi_baselocation");
		// 行政地点
		location.set("location", bill.getDynamicObject("baselocation"));
		return location;
	}

	// 创建任职组织对象
	private DynamicObject createCmpEmp(PerChgBizInfoNew perChgBizInfoNew, DynamicObject managingScope,
			DynamicObject bill) {
		// The assignment's id is the cmpemp_id already stored on the scope. Its person and
		// employee are read from the scope, so they exist only if createDynamicObject set them
		// there.
		DynamicObject cmpEmp = createDynamicObject(perChgBizInfoNew, bill, "hrpi_cmpemp");
		cmpEmp.set("id", managingScope.getLong("cmpemp_id"));
		// 管理范围
		cmpEmp.set("managingscope", managingScope.getDynamicObject("managingscope"));
		// 人员
		cmpEmp.set("person", managingScope.get("person"));
		// 员工对象
		cmpEmp.set("employee", managingScope.get("employee"));
		// 是否主任职
		cmpEmp.set("isprimaryscope", '1');
		// 任职组织
		cmpEmp.set("company", bill.getDynamicObject("acompany"));
		return cmpEmp;
	}

	// 设置行政地点
	private void setBaseLocation(DynamicObject[] bills, Map<Long, PerChgBizInfoNew> perChgBizInfoNewMap) {
		// One base-location record is added for each bill.
		Arrays.stream(bills).forEach(bill -> {
			// 业务实体标识
			PerChgBizInfoNew perChgBizInfoNew = perChgBizInfoNewMap.get(bill.getLong("id"));
			// 创建行政地点
			DynamicObject newLocation = createLocation(perChgBizInfoNew, bill);
			HPFSNewChgHelper.setIdFromCache(perChgBizInfoNew, newLocation);

			// 保存行政地点
			ChgRecordHelper.addChgIdRecord("hrpi_baselocation", perChgBizInfoNew, newLocation.getLong("id"),
					ChgFlowTypeEnum.FLOW_UNRELATED.getFlowType(), newLocation);
		});
	}
}
