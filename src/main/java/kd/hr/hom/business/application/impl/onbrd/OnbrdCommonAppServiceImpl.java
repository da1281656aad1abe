/*
 * Shared services for onboarding bills. They check candidate data for duplicates and format
 * (phone, email, bank account, certificate number, employee number), check permissions, and read
 * activity instances and their task statuses. They also recompute and save whether each bill meets
 * the entry conditions, resolve mobile login configurations and URLs through the rule engine, and
 * check entry dates and required fields. Most methods query bills through IOnbrdBillDomainService
 * and report problems as Optional messages or as maps keyed by bill id. Locking pairs a mutex from
 * IHomDataMutexService with app caches that record which child pages hold a bill, so each
 * tryRequire call is matched by a release call with the same child page number, and the mutex is
 * released only when the last page leaves.
 */
package kd.hr.hom.business.application.impl.onbrd;

import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.security.SecureRandom;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.ext.hr.web.dto.SafeUrlDTO;
import kd.bos.ext.hr.web.util.HrGuestUrlUtil;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.i18n.api.model.TelephoneParseResult;
import kd.bos.i18n.mservice.I18nServiceHelper;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.common.ReentryRuleService;
import kd.hr.hom.business.application.hrcs.IHomToHrcsAppService;
import kd.hr.hom.business.application.hrpi.IHomToHrpiAppService;
import kd.hr.hom.business.application.impl.page.CertificatePageServiceImpl;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;
import kd.hr.hom.business.domain.service.common.IHomConfigService;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;
import kd.hr.hom.business.domain.service.common.IHomRuleEngineService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.AcceptManageEnum;
import kd.hr.hom.common.enums.ActivityNumberEnum;
import kd.hr.hom.common.enums.ActivityStatusEnum;
import kd.hr.hom.common.enums.CollectApproveStatusEnum;
import kd.hr.hom.common.enums.CollectManageStatusEnum;
import kd.hr.hom.common.enums.OnbrdStatusEnum;
import kd.hr.hom.common.enums.PositionTypeEnum;
import kd.hr.hom.common.enums.PreEnrollStatusEnum;
import kd.hr.hom.common.enums.RuleEngineSceneNumberEnum;
import kd.hr.hom.common.enums.SynchStatusEnum;
import kd.hr.hom.common.enums.ViewTypeEnum;
import kd.hr.hom.common.util.HOMObjectUtils;
import kd.hr.hom.common.util.PreOnBrdCommonUtil;

import org.apache.commons.collections.CollectionUtils;

/**
 * 通用方法
 *
 */
public class OnbrdCommonAppServiceImpl implements IOnbrdCommonAppService {

	private static final Log logger = LogFactory.getLog(OnbrdCommonAppServiceImpl.class);
	/**
	 * Name of the app cache that maps a bill id to a JSON object. Its keys are the child page
	 * numbers holding the bill lock, each valued with its lock time in milliseconds, plus "user",
	 * the id of the locking user.
	 */
	private final static String KEY_DATAMUTEX_ONBRDBILL = "hom:DataMutex:onbrdbill";
	/**
	 * Name of the app cache that maps a bill id to the user who created its child-page entry. The
	 * deprecated single-argument release compares the current user against this value.
	 */
	private final static String KEY_DATAMUTEX_USERID = "hom:DataMutex:userId";

	/**
	 * Check-in counterpart of the bill cache: child page number to lock time, with no "user" key.
	 */
	private final static String KEY_DATAMUTEX_CHECK = "hom:DataMutex:check";

	/**
	 * Maps a bill id to the user whose page first locked its check-in bill; it is cleared together
	 * with the check-in cache.
	 */
	private final static String KEY_DATAMUTEX_CHECK_USERID = "hom:DataMutex-check:userId";

	/**
	 * Activity overview fields loaded by both getActivityInsInfoMap variants, enough to match
	 * entries by activity and reach their instance.
	 */
	private final static String PROPERTIES_ACTIVITYINFO = "id,onbrd,activityscheme,entryentity.activity,entryentity.activityins,entryentity.createtime,entryentity.latestdeadline";

	/**
	 * Fields loaded for the clashing bills that batchValidField returns.
	 */
	public static final String SELECT_PROPERTIES = "billno,candidatenumber,certificatenumber,phone,peremail,certificatetype,certificatetype.id";

	/**
	 * Returns true when any bill, in any enrollment status, references a candidate with this
	 * number.
	 */
	@Override
	public boolean validateDuplicateWithCandidateNum(String candidateNumber) {
		QFilter qFilter = new QFilter("candidate.number", "=", candidateNumber);
		DynamicObject[] onbrdBills = IOnbrdBillDomainService.getInstance().findOnbrdBills("candidate", qFilter);
		if (!HRArrayUtils.isEmpty(onbrdBills)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true only when a bill waiting to start or waiting to report has the same certificate
	 * type id and number; bills in other statuses, including enrolled ones, don't count.
	 */
	@Override
	public boolean validateDuplicateWithCertificate(long certificateTypeId, String certificateNumber) {
		// 单据状态="待入职"或"待报到"的入职办理单，不存在该证件类型+证件号码
		QFilter qFilter = new QFilter("certificatetype", "=", certificateTypeId);
		qFilter.and("certificatenumber", "=", certificateNumber);
		Set<String> enrollStatusSet = Sets.newHashSetWithExpectedSize(2);
		enrollStatusSet.add(OnbrdStatusEnum.WAIT_START.toString());
		enrollStatusSet.add(OnbrdStatusEnum.WAIT_ONBRD.toString());
		qFilter.and("enrollstatus", "in", enrollStatusSet);
		DynamicObject[] onbrdBills = IOnbrdBillDomainService.getInstance().findOnbrdBills("candidate", qFilter);
		if (!HRArrayUtils.isEmpty(onbrdBills)) {
			return true;
		}
		return false;
	}

	/**
	 * Shows one error naming every bill found for onbrdBillIds. For bills named A and B the first
	 * placeholder becomes "A,B" and the second is opName. Nothing is shown when no bill is found.
	 */
	@Override
	public void showMutexMsgWithOnbrdBill(IFormView formView, Collection<Long> onbrdBillIds, String opName) {
		QFilter qFilter = new QFilter("id", "in", onbrdBillIds);
		DynamicObject[] onbrdBills = IOnbrdBillDomainService.getInstance().findOnbrdBills("name", qFilter);
		if (HRArrayUtils.isEmpty(onbrdBills)) {
			return;
		}
		// 报错校验
		// {0}的信息正在被编辑，无法执行“{1}”操作。
		StringBuilder nameStr = new StringBuilder();
		Stream.of(onbrdBills)
				.forEach(onbrdBill -> nameStr.append(onbrdBill.getLocaleString("name").getLocaleValue()).append(','));
		// The array is non-empty here, so the builder always ends with one comma, and this cut
		// removes it.
		String name = nameStr.substring(0, nameStr.length() - 1);
		formView.showErrorNotification(String.format(
				ResManager.loadKDString("%1$s的信息正在被编辑，无法执行“%2$s”操作。", "OnbrdCommonAppServiceImpl_0", "hr-hom-business"),
				new Object[] { name, opName }));

	}

	@Override
	public DynamicObject getOnBrdDyo(long onbrdId, String properties) {
		return IOnbrdBillDomainService.getInstance().findOnbrdBillById(properties, onbrdId);
	}

	/**
	 * 刷新办理单入职条件
	 *
	 * @param onbrdIds 办理单ID
	 * @return 办理单ID与是否满足入职条件
	 */
	@Override
	public Map<Long, Boolean> refreshOnbrdCondition(Long[] onbrdIds) {
		logger.info("Start refreshOnbrdCondition");
		if (HRArrayUtils.isEmpty(onbrdIds)) {
			return new HashMap<>();
		}
		// Only iseligibleonboard and preenrollstatus are loaded, because these bills are saved
		// back at the end with just the recomputed flag.
		Map<Long, Boolean> result = Maps.newHashMapWithExpectedSize(onbrdIds.length);
		QFilter qFilter = new QFilter("id", "in", onbrdIds);

		String properties = new StringBuilder("iseligibleonboard").append(',')
				.append("preenrollstatus").toString();
		DynamicObject[] onbrdInfos = IOnbrdBillDomainService.getInstance().findOnbrdBills(properties, qFilter);
		QFilter onbrdFilter = new QFilter("onbrd", "in", onbrdIds);

		DynamicObject[] activityOverviewDys = IActivityDomainService.getInstance()
				.findActivityInfos("id,onbrd.id,activityscheme,entryentity.activity,entryentity.activityins,entryentity.taskstatus,entryentity.createtime,entryentity.latestdeadline,entryentity.bindbizbillid", onbrdFilter);

		// The merge function keeps the last overview returned when several share a bill, so only
		// one overview per bill is evaluated.
		Map<Long, DynamicObject> activityInfoMap = Stream.of(activityOverviewDys)
				.collect(Collectors.toMap(
						activityInfo -> activityInfo.getDynamicObject("onbrd").getLong("id"),
						activityInfo -> activityInfo, (oldValue, newValue) -> newValue));

		// 预入职状态
		Map<Long, String> appointStatusMap = Stream.of(onbrdInfos)
				.collect(Collectors.toMap(onbrdBill -> onbrdBill.getLong("id"),
						onbrdBill -> onbrdBill.getString("preenrollstatus"),
						(oldValue, newValue) -> newValue));

		// One collect record supplies three statuses per bill. The three maps below are keyed by
		// its onboard id and, like the maps above, keep the last record on a duplicate key.
		DynamicObject[] collectActivitys = HomCommonRepository.queryDynamicObjects("hom_collect",
				"onboard,collectstatus,approvestatus,acceptstatus", new QFilter("onboard", "in", onbrdIds));
		// 数据收集状态
		Map<Long, String> collectStatusMap = Stream.of(collectActivitys).collect(Collectors.toMap(
				collectInfo -> collectInfo.getLong("onboard.id"),
				collectInfo -> collectInfo.getString("collectstatus"),
				(oldValue, newValue) -> newValue));
		// 信息审核状态
		Map<Long, String> auditStatusMap = Stream.of(collectActivitys).collect(Collectors.toMap(
				collectInfo -> collectInfo.getLong("onboard.id"),
				collectInfo -> collectInfo.getString("approvestatus"),
				(oldValue, newValue) -> newValue));
		// 资料接受状态
		Map<Long, String> acceptanceStatusMap = Stream.of(collectActivitys).collect(Collectors.toMap(
				collectInfo -> collectInfo.getLong("onboard.id"),
				collectInfo -> collectInfo.getString("acceptstatus"),
				(oldValue, newValue) -> newValue));

		for (DynamicObject onbrdBill : onbrdInfos) {
			Long onbrdId = onbrdBill.getLong("id");
			DynamicObject activityOverviewDy = activityInfoMap.get(onbrdId);
			// A bill with no activity overview has no activities to wait for, so it is marked
			// eligible straight away.
			if (HRObjectUtils.isEmpty(activityOverviewDy)) {
				onbrdBill.set("iseligibleonboard", Boolean.TRUE);
				result.put(onbrdId, Boolean.TRUE);
				continue;
			}
			DynamicObjectCollection entryEntityDys = activityOverviewDy
					.getDynamicObjectCollection("entryentity");
			// A status with no collect record or bill arrives as null, which fails the matching
			// check only if that activity has a started instance in the entries.
			Boolean isEligibleOnboard = isEligibleOnboard(entryEntityDys, appointStatusMap.get(onbrdId),
					collectStatusMap.get(onbrdId), auditStatusMap.get(onbrdId), acceptanceStatusMap.get(onbrdId));
			onbrdBill.set("iseligibleonboard", isEligibleOnboard);
			result.put(onbrdId, isEligibleOnboard);
		}
		// 保存办理单
		IOnbrdBillDomainService.getInstance().saveOnbrdBillInfos(onbrdInfos);
		logger.info("End refreshOnbrdCondition");
		return result;
	}

	@Override
	public Optional<String> validatePhone(String phone) {
		// A null or empty phone counts as valid.
		if (HRStringUtils.isEmpty(phone)) {
			return Optional.empty();
		}
		// “联系电话”格式不正确，请修改。
		String validateErrorMsg = ResManager.loadKDString("“联系电话”格式不正确，请修改。", "OnbrdCommonAppServiceImpl_7", "hr-hom-business");
		// Parsing first yields the telephone and its candidate countries, and the format check
		// then runs against those countries. A null parse result, a failed parse, a null check
		// result or any exception all return the same format message.
		try {
			TelephoneParseResult telephoneParseResult = I18nServiceHelper.parseTelephone(phone);
			if (telephoneParseResult == null || !telephoneParseResult.isSuccess()) {
				logger.info("Fail I18nServiceHelper.parseTelephone");
				return Optional.of(validateErrorMsg);
			}

			Map<String, String> validateResult = I18nServiceHelper.verifyTelephoneNumberFormat(
					telephoneParseResult.getTelephone(), telephoneParseResult.getCountryList().toArray(new String[0]));
			if (validateResult != null) {
				logger.info(new StringBuilder("validateResult:").append(JSONObject.toJSONString(validateResult))
						.toString());
			}

			// A result map without a "code" entry passes because the default is "true"; only a
			// null map or a code that doesn't parse as true fails.
			if (validateResult == null
					|| !Boolean.parseBoolean(validateResult.getOrDefault("code", Boolean.TRUE.toString()))) {
				logger.info("Fail I18nServiceHelper.verifyTelephoneNumberFormat");
				return Optional.of(validateErrorMsg);
			}
		} catch (Exception exception) {
			logger.error(exception);
			return Optional.of(validateErrorMsg);
		}

		// 限制手机号长度不能超过30位
		if (phone.length() > 30) {
			// 字段“联系电话”输入长度超出限定范围[0，30]，请修改。
			String msg = ResManager.loadKDString("字段“联系电话”输入长度超出限定范围[0，30]，请修改。", "OnbrdCommonAppServiceImpl_2", "hr-hom-business");
			// The length limit is checked only after the format passes. So a 31-character number
			// that parses gets the length message, while one that doesn't parse gets the format
			// message.
			return Optional.of(msg);
		}
		return Optional.empty();
	}

	@Override
	public Optional<String> validatePhone(String phone, String fieldName) {
		if (HRStringUtils.isEmpty(phone)) {
			return Optional.empty();
		}
		// {0}格式错误，请重新填写;
		String validateErrorMsg = MessageFormat.format(
				ResManager.loadKDString("{0}格式错误，请重新填写;", "OnbrdCommonAppServiceImpl_11", "hr-hom-business", new Object[0]),
				fieldName);
		try {
			TelephoneParseResult telephoneParseResult = I18nServiceHelper.parseTelephone(phone);
			if (telephoneParseResult == null || !telephoneParseResult.isSuccess()) {
				logger.info("Fail I18nServiceHelper.parseTelephone");
				return Optional.of(validateErrorMsg);
			}

			Map<String, String> validateResult = I18nServiceHelper.verifyTelephoneNumberFormat(
					telephoneParseResult.getTelephone(), telephoneParseResult.getCountryList().toArray(new String[0]));
			if (validateResult != null) {
				logger.info(new StringBuilder("validateResult:").append(JSONObject.toJSONString(validateResult))
						.toString());
			}

			if (validateResult == null
					|| !Boolean.parseBoolean(validateResult.getOrDefault("code", Boolean.TRUE.toString()))) {
				logger.info("Fail I18nServiceHelper.verifyTelephoneNumberFormat");
				return Optional.of(validateErrorMsg);
			}
		} catch (Exception exception) {
			logger.error(exception);
			return Optional.of(validateErrorMsg);
		}
		// 限制手机号长度不能超过30位
		if (phone.length() > 30) {
			// 字段“联系电话”输入长度超出限定范围[0，30]，请修改。
			String msg = ResManager.loadKDString("字段“联系电话”输入长度超出限定范围[0，30]，请修改。", "OnbrdCommonAppServiceImpl_2", "hr-hom-business");
			return Optional.of(msg);
		}
		return Optional.empty();
	}

	@Override
	public Optional<String> checkAccount(String account) {
		// 对银行账号的格式校验 格式为13-19位数字
		Pattern pattern = Pattern.compile("\\d{13,19}");
		// matches requires the whole string to be 13 to 19 digits. "6222021234567890" (16 digits)
		// passes, while an empty string, spaces, dashes or a 12-digit number fail. Unlike the
		// other validators, an empty value is not waved through.
		Matcher isNum = pattern.matcher(account);
		if (!isNum.matches()) {
			// 银行卡号应为13-19位数字，请修改。
			String msg = ResManager.loadKDString("银行卡号应为13-19位数字，请修改。", "Bankcard_4", "hr-hom-formplugin");
			return Optional.of(msg);
		}
		return Optional.empty();
	}

	@Override
	public Optional<String> validateEmail(String email) {
		// A null or empty email counts as valid. Length (over 100) is checked before format, so an
		// overlong, malformed address reports only the length error.
		if (HRStringUtils.isEmpty(email)) {
			return Optional.empty();
		}
		// 限制邮箱长度不能超过100字符
		if (email.length() > 100) {
			// 字段“邮箱”输入长度超出限定范围[0，100]，请修改。
			String msg = ResManager.loadKDString("字段“邮箱”输入长度超出限定范围[0，100]，请修改。", "OnbrdCommonAppServiceImpl_3",
					"hr-hom-business");
			return Optional.of(msg);
		}

		// “电子邮箱”格式不正确，请修改。
		if (!(StringUtils.isEmail(email))) {
			String msg = ResManager.loadKDString("“电子邮箱”格式不正确，请修改。", "OnbrdCommonAppServiceImpl_6", "hr-hom-business");
			return Optional.of(msg);
		}
		return Optional.empty();
	}

	@Override
	public Optional<String> validateEmail(String email, String emailName) {
		if (HRStringUtils.isEmpty(email)) {
			return Optional.empty();
		}
		// 限制邮箱长度不能超过100字符
		if (email.length() > 100) {
			// 字段“{0}”输入长度超出限定范围[0，100]。
			String msg = MessageFormat.format(
					ResManager.loadKDString("字段“{0}”输入长度超出限定范围[0，100]。", "CollectFieldVerifyServiceImpl_20", "hr-hom-business", new Object[0]),
					emailName);
			return Optional.of(msg);
		}

		// 字段“{0}”格式错误，请重新填写。
		if (!(StringUtils.isEmail(email))) {
			String msg = MessageFormat.format(
					ResManager.loadKDString("字段“{0}”格式错误，请重新填写。", "CollectFieldVerifyServiceImpl_21", "hr-hom-business", new Object[0]),
					emailName);
			return Optional.of(msg);
		}
		return Optional.empty();
	}

	@Override
	public Optional<String> validateCertificateNum(DynamicObject credentialsType, String credentialsNumber) {
		// The rule for each certificate type lives in CertificatePageServiceImpl; a failure here
		// becomes the generic certificate-number message.
		boolean isPass = new CertificatePageServiceImpl().validateCreNumber(credentialsType, credentialsNumber);
		if (!isPass) {
			// 证件号码格式有误，请重新填写。
			String msg = ResManager.loadKDString("证件号码格式有误，请重新填写。", "OnbrdCommonAppServiceImpl_5", "hr-hom-business");
			return Optional.of(msg);
		}
		return Optional.empty();
	}

	@Override
	public boolean checkPermission(String entityNum, String permItemId) {
		// Checks against the hom app.
		return checkPermission(entityNum, permItemId, "hom");
	}

	@Override
	public boolean checkPermission(String entityNum, String permItemId, String appId) {
		// The permission is checked for the user of the current request.
		Long userId = RequestContext.get().getCurrUserId();
		return PermissionServiceHelper.checkPermission(userId, appId, entityNum, permItemId);
	}

	@Override
	public boolean checkPermissionByNum(String entityId, String permNumber) {
		// Resolves the permission item id from its number, then checks it through the service
		// instance, which uses the hom app.
		return IOnbrdCommonAppService.getInstance().checkPermission(entityId,
				IHomToHrcsAppService.getInstance().getPermPermitemId(permNumber));
	}

	@Override
	public boolean checkPermissionAndShowTips(String entityNum, String permItemId, IFormView formView) {
		// Checks against the app id of the form's show parameter rather than hom. On failure it
		// logs and shows a message built from the form caption and the permission item name, then
		// returns false.
		String appId = formView.getFormShowParameter().getAppId();
		if (checkPermission(entityNum, permItemId, appId)) {
			logger.info(new StringBuilder("checkPermission pass ").append(entityNum).append(',').append(permItemId)
					.append(',').append(RequestContext.get().getCurrUserId()).toString());

			return true;
		}
		// 没有“{0}”功能的“{1}”操作权限，请联系管理员。
		String entityName = FormMetadataCache.getFormConfig(entityNum).getCaption().getLocaleValue();
		String permItemName = IBaseDataDomainService.getInstance().getPermItemNameById(permItemId);
		String msg = String.format(
				ResManager.loadKDString("没有“%1$s”功能的“%2$s”操作权限，请联系管理员。", "OnbrdCommonAppServiceImpl_8", "hr-hom-business"),
				entityName, permItemName);
		logger.error(msg);
		formView.showErrorNotification(msg);
		return false;
	}

	@Override
	public boolean tryRequireLockWithOnbrdBill(Long onbrdId, IFormView formView, String childPageNum) {
		// A null or zero id never gets a lock.
		if (onbrdId == null || onbrdId == 0L) {
			return false;
		}

		// 尝试锁定入职办理单
		boolean flag = IHomDataMutexService.getInstance().requireLock(onbrdId.toString(), "hom_onbrdinfo", formView,
				"modify", false, "1");
		// 锁定成功后记录子页面和当前用户
		if (flag) {
			// Runs only after the mutex succeeds and records this child page's lock time under the
			// bill id. When no entry exists yet, this page is the first holder, so the user is
			// also written to the separate user cache.
			IHRAppCache cache = HRAppCache.get(KEY_DATAMUTEX_ONBRDBILL);
			JSONObject jsonObject = cache.get(onbrdId.toString(), JSONObject.class);
			if (jsonObject == null || jsonObject.isEmpty()) {
				jsonObject = new JSONObject();
				IHRAppCache userIdCache = HRAppCache.get(KEY_DATAMUTEX_USERID);
				userIdCache.put(onbrdId.toString(), RequestContext.get().getCurrUserId());
			}
			jsonObject.put(childPageNum, System.currentTimeMillis());
			// 放入当前用户
			jsonObject.put("user", RequestContext.get().getCurrUserId());
			cache.put(onbrdId.toString(), jsonObject);
			logger.info(jsonObject.toJSONString());
			logger.info(
					new StringBuilder(childPageNum).append(" Require_lock_cache_childview:").append(onbrdId).toString());
		}
		return flag;
	}

	/**
	 * 释放子页面锁
	 */
	@Override
	public boolean releaseLockWithOnbrdBill(Long onbrdId, String childPageNum) {
		// 尝试获取该办理单缓存
		IHRAppCache cache = HRAppCache.get(KEY_DATAMUTEX_ONBRDBILL);
		JSONObject jsonObject = cache.get(onbrdId.toString(), JSONObject.class);
		Long userId = null;
		// Only the user stored in the entry may remove a page. A missing user or a different
		// current user returns false and leaves the cache and the mutex untouched.
		if (jsonObject != null && !jsonObject.isEmpty()) {
			// 判断是否为同一个用户
			if (jsonObject.get("user") != null) {
				userId = Long.valueOf(jsonObject.get("user").toString());
			}
			Long currUserId = RequestContext.get().getCurrUserId();
			if (userId == null || currUserId == null || currUserId.compareTo(userId) != 0) {
				return false;
			}
			// 移除子页面，并判断是否需要释放逻辑锁
			jsonObject.remove(childPageNum);
			// 最后一个子页面时移除用户
			if (jsonObject.size() == 1) {
				jsonObject.remove("user");
			}
			logger.info(jsonObject.toJSONString());
			logger.info(
					new StringBuilder(childPageNum).append(" remove_lock_cache_childview:").append(onbrdId).toString());
			cache.put(onbrdId.toString(), jsonObject);
		}
		// Any remaining page keeps the mutex. An empty or missing entry, including a bill never
		// locked through this cache, clears both caches and releases the modify mutex.
		if (jsonObject != null && !jsonObject.isEmpty()) {
			// 其他子页面还存在，不释放逻辑锁
			logger.info(new StringBuilder("cannot release_lock_by_allchildview:").append(onbrdId).toString());
			return false;
		} else {
			// 当前子页面为最后一个子页面，释放逻辑锁
			cache.remove(onbrdId.toString());
			IHRAppCache userIdCache = HRAppCache.get(KEY_DATAMUTEX_USERID);
			userIdCache.remove(onbrdId.toString());
			logger.info(new StringBuilder("release_lock_by_allchildview:").append(onbrdId).toString());
			return IHomDataMutexService.getInstance().release(onbrdId.toString(), "hom_onbrdinfo", "modify");
		}
	}

	@Override
	@Deprecated
	public boolean releaseLockWithOnbrdBill(Long onbrdId) {
		// Deprecated path: it releases regardless of remaining child pages. It acts only when the
		// current user equals the user stored when the first page locked; otherwise it returns
		// false and changes nothing.
		if (onbrdId == null || onbrdId == 0L) {
			return false;
		}
		// 校验是否为同一个用户
		IHRAppCache userIdCache = HRAppCache.get(KEY_DATAMUTEX_USERID);
		Long userId = userIdCache.get(onbrdId.toString(), Long.class);
		long currentUserId = RequestContext.get().getCurrUserId();
		if (userId != null && userId == currentUserId) {
			logger.info(new StringBuilder(userId.toString()).append(" releaseLockWithOnbrdBill:").append(onbrdId)
					.toString());
			userIdCache.remove(onbrdId.toString());
			// 移除办理单缓存
			IHRAppCache cache = HRAppCache.get(KEY_DATAMUTEX_ONBRDBILL);
			cache.remove(onbrdId.toString());
			return IHomDataMutexService.getInstance().release(onbrdId.toString(), "hom_onbrdinfo", "modify");
		}
		return false;
	}

	@Override
	public Map<Long, DynamicObject> getActivityInsInfoMap(Collection<Long> onbrdIds, String activityNumber) {
		// Bills whose overview has no entry for the activity, or only entries without an instance,
		// are left out, so callers must handle missing keys. If several overviews share a bill,
		// the later one overwrites the earlier.
		Map<Long, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(onbrdIds.size());
		QFilter onbrdFilter = new QFilter("onbrd", "in", onbrdIds);

		DynamicObject[] activityOverviewDys = IActivityDomainService.getInstance()
				.findActivityInfos(PROPERTIES_ACTIVITYINFO, onbrdFilter);
		// 获取每个办理单对应的活动实例
		for (DynamicObject activityOverviewDy : activityOverviewDys) {
			Long onbrdId = activityOverviewDy.getDynamicObject("onbrd").getLong("id");
			DynamicObject activityInsDy = getActivityInsDy(activityOverviewDy, activityNumber);
			if (HRObjectUtils.isEmpty(activityInsDy)) {
				logger.info(new StringBuilder(onbrdId.toString()).append(" activityInsDy is empty ")
						.append(activityOverviewDy.getString("id")).toString());
				continue;
			}
			resultMap.put(onbrdId, activityInsDy);
		}
		return resultMap;
	}

	@Override
	public Map<Long, DynamicObject> getActivityInsInfoMap(Collection<Long> onbrdIds, Long activityId) {
		// Same as the number-based variant, matching entries by activity id.
		Map<Long, DynamicObject> resultMap = Maps.newHashMapWithExpectedSize(onbrdIds.size());
		QFilter onbrdFilter = new QFilter("onbrd", "in", onbrdIds);

		DynamicObject[] activityOverviewDys = IActivityDomainService.getInstance()
				.findActivityInfos(PROPERTIES_ACTIVITYINFO, onbrdFilter);
		// 获取每个办理单对应的活动实例
		for (DynamicObject activityOverviewDy : activityOverviewDys) {
			Long onbrdId = activityOverviewDy.getDynamicObject("onbrd").getLong("id");
			DynamicObject activityInsDy = getActivityInsDy(activityOverviewDy, activityId);
			if (HRObjectUtils.isEmpty(activityInsDy)) {
				logger.info(new StringBuilder(onbrdId.toString()).append(" activityInsDy is empty ")
						.append(activityOverviewDy.getString("id")).toString());
				continue;
			}
			resultMap.put(onbrdId, activityInsDy);
		}
		return resultMap;
	}

	/**
	 * Returns the instance of the first entry whose activity number matches and whose instance is
	 * set. A matching entry with an empty instance is skipped and the search goes on; returns null
	 * when nothing qualifies.
	 */
	private DynamicObject getActivityInsDy(DynamicObject activityOverviewDy, String activityNumber) {
		DynamicObjectCollection entryEntityDys = activityOverviewDy.getDynamicObjectCollection("entryentity");
		for (DynamicObject entryEntityDy : entryEntityDys) {
			String entryActivityNumber = entryEntityDy
					.getString("activity.number");
			// 按活动编码匹配分录
			if (HRStringUtils.equals(activityNumber, entryActivityNumber)) {
				DynamicObject activityInsDy = entryEntityDy.getDynamicObject("activityins");
				// 出现关联活动实例为空的场景，跳过。
				logger.info(new StringBuilder("activityNumber:").append(activityNumber).append(",entryActivityNumber:")
						.append(entryActivityNumber).toString());
				if (HRObjectUtils.isEmpty(activityInsDy)) {
					logger.info(new StringBuilder("entryEntityId:").append(entryEntityDy.getString("id"))
							.append(" activityInsDy is empty:")
							.append(entryEntityDy.getString("activityins_id")).toString());
					continue;
				}
				return activityInsDy;
			}
		}
		return null;
	}

	/**
	 * Same search as the number-based lookup, comparing with activityId.equals, so activityId must
	 * not be null.
	 */
	private DynamicObject getActivityInsDy(DynamicObject activityOverviewDy, Long activityId) {
		DynamicObjectCollection entryEntityDys = activityOverviewDy.getDynamicObjectCollection("entryentity");
		for (DynamicObject entryEntityDy : entryEntityDys) {
			Long entryActivityId = entryEntityDy.getLong("activity.id");
			// 按活动ID匹配分录
			if (activityId.equals(entryActivityId)) {
				DynamicObject activityInsDy = entryEntityDy.getDynamicObject("activityins");
				// 出现关联活动实例为空的场景，跳过。
				logger.info(new StringBuilder("activityId:").append(activityId).append(",entryActivityId:")
						.append(entryActivityId).toString());
				if (HRObjectUtils.isEmpty(activityInsDy)) {
					logger.info(new StringBuilder("entryEntityId:").append(entryEntityDy.getString("id"))
							.append(" activityInsDy is empty:")
							.append(entryEntityDy.getString("activityins_id")).toString());
					continue;
				}
				return activityInsDy;
			}
		}
		return null;
	}


	@Override
	public Map<Long, String> getActTaskStatusMap(Collection<Long> onbrdIds, String activityNumber) {
		// Maps each bill that has an instance for the activity to that instance's taskstatus;
		// bills without one are absent rather than mapped to null.
		Map<Long, DynamicObject> activityInsInfoMap = getActivityInsInfoMap(onbrdIds, activityNumber);
		Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(onbrdIds.size());
		for (Map.Entry<Long, DynamicObject> entry : activityInsInfoMap.entrySet()) {
			DynamicObject activityInsDy = entry.getValue();
			if (HRObjectUtils.isEmpty(activityInsDy)) {
				logger.info("activityInsDy is empty");
				continue;
			}
			resultMap.put(entry.getKey(), activityInsDy.getString("taskstatus"));
		}
		return resultMap;
	}

	@Override
	public Map<Long, String> getActTaskStatusMap(Collection<Long> onbrdIds, Long activityId) {
		// Same as above, with the activity given by id.
		Map<Long, DynamicObject> activityInsInfoMap = getActivityInsInfoMap(onbrdIds, activityId);
		Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(onbrdIds.size());
		for (Map.Entry<Long, DynamicObject> entry : activityInsInfoMap.entrySet()) {
			DynamicObject activityInsDy = entry.getValue();
			if (HRObjectUtils.isEmpty(activityInsDy)) {
				logger.info("activityInsDy is empty");
				continue;
			}
			resultMap.put(entry.getKey(), activityInsDy.getString("taskstatus"));
		}
		return resultMap;
	}

	@Override
	public String getActTaskStatus(Long onbrdId, String activityNumber) {
		// Returns null when the bill has no matching activity instance.
		Map<Long, String> actTaskStatusMap = getActTaskStatusMap(ImmutableSet.of(onbrdId), activityNumber);
		return actTaskStatusMap.get(onbrdId);
	}

	/**
	 * 获取活动任务状态
	 *
	 */
	@Override
	public String getActTaskStatus(Long onbrdId, Long activityId) {
		// Returns null when the bill has no matching activity instance.
		Map<Long, String> actTaskStatusMap = getActTaskStatusMap(ImmutableSet.of(onbrdId), activityId);
		return actTaskStatusMap.get(onbrdId);
	}

	/**
	 * 获取验证码
	 *
	 * @return 6位数字验证码
	 */
	@Override
	public String getPhoneVerifyCode() {
		// Six independent digits from SecureRandom, kept as a string so leading zeros survive,
		// e.g. "047193".
		SecureRandom random = new SecureRandom();
		StringBuilder verifyCode = new StringBuilder();
		for (int i = 0; i < 6; i++) {
			verifyCode.append(random.nextInt(10));
		}
		return verifyCode.toString();
	}

	@Override
	public Map<Long, String> getMobLoginConfigMap(Collection<Long> onbrdIds) {
		Map<Long, String> mobLoginConfigMap = Maps.newHashMapWithExpectedSize(onbrdIds.size());
		// Two steps: the rule engine picks a login configuration id for each bill, then those
		// configurations are loaded to read their numbers. Bills the engine gave no result for are
		// absent from the returned map.
		Map<Long, Long> onbrdLoginConfigIdMap = getOnbrdLoginConfigIdMap(onbrdIds);
		Map<Long, DynamicObject> loginConfigInfoMap = IBaseDataDomainService.getInstance()
				.getLoginConfigById(onbrdLoginConfigIdMap.values(), "number");
		for (Map.Entry<Long, Long> entry : onbrdLoginConfigIdMap.entrySet()) {
			DynamicObject loginConfig = loginConfigInfoMap.get(entry.getValue());
			mobLoginConfigMap.put(entry.getKey(), loginConfig.getString("number"));
		}
		return mobLoginConfigMap;
	}

	@Override
	public Map<Long, Long> getOnbrdLoginConfigIdMap(Collection<Long> onbrdIds) {
		QFilter qFilter = new QFilter("id", "in", onbrdIds);
		DynamicObject[] onbrdBills = IOnbrdBillDomainService.getInstance().findOnbrdBills(null, qFilter);
		Map<Long, Long> onbrdLoginConfigIdMap = Maps.newHashMapWithExpectedSize(onbrdIds.size());
		IHomRuleEngineService service = ServiceFactory.getService(IHomRuleEngineService.class);
		// Each bill goes to the login-configuration rule engine scene with its org number. An
		// empty response or an exception is logged and the bill is left out, so the map can be
		// smaller than onbrdIds.
		for (DynamicObject onbrdBill : onbrdBills) {
			// org.number
			String buNumber = onbrdBill.getString("org.number");
			Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
			map.put("onbrdbill", onbrdBill);
			try {
				Map<String, Object> resultResp = service
						.callRuleEngineResult(RuleEngineSceneNumberEnum.HOMSCE_LOGIN_CONGIF.getSceneNumber(), buNumber, map);
				if (!HRObjectUtils.isEmpty(resultResp)) {
					// The engine returns the chosen configuration object under "result".
					DynamicObject loginConfig = (DynamicObject) resultResp.get("result");
					onbrdLoginConfigIdMap.put(onbrdBill.getLong("id"), loginConfig.getLong("id"));
				} else {
					logger.error("规则引擎获取登录配置方案失败");
				}
			} catch (Exception exception) {
				logger.error("规则引擎获取登录配置方案失败", exception);
			}
		}
		return onbrdLoginConfigIdMap;
	}

	@Override
	public Map<Long, Map<String, Object>> onbrdToRuleEngineResult(DynamicObject[] onbrdBills,
			RuleEngineSceneNumberEnum ruleEngineSceneNumberEnum) {
		// Makes the same per-bill rule engine call for any scene and keeps the whole response.
		// Bills that got no response or threw are absent.
		Map<Long, Map<String, Object>> ruleEngineResultMap = Maps.newHashMapWithExpectedSize(onbrdBills.length);
		IHomRuleEngineService service = ServiceFactory.getService(IHomRuleEngineService.class);
		for (DynamicObject onbrdBill : onbrdBills) {
			// org.number
			String buNumber = onbrdBill.getString("org.number");
			Map<String, Object> map = Maps.newHashMapWithExpectedSize(2);
			map.put("onbrdbill", onbrdBill);
			try {
				Map<String, Object> resultResp = service.callRuleEngineResult(ruleEngineSceneNumberEnum.getSceneNumber(), buNumber, map);
				if (!HRObjectUtils.isEmpty(resultResp)) {
					ruleEngineResultMap.put(onbrdBill.getLong("id"), resultResp);
				} else {
					logger.error("规则引擎获取登录配置方案失败");
				}
			} catch (Exception exception) {
				logger.error("规则引擎获取登录配置方案失败", exception);
			}
		}
		return ruleEngineResultMap;
	}

	@Override
	public String getMobLoginUrl(Long onbrdId) {
		// Resolves the configuration number and then the URL for one bill; returns null if either
		// step produced nothing for it.
		Map<Long, String> mobLoginConfigMap = getMobLoginConfigMap(ImmutableSet.of(onbrdId));
		return getMobLoginUrls(mobLoginConfigMap).get(onbrdId);
	}

	@Override
	public Map<Long, String> getMobLoginUrls(Map<Long, String> mobLoginConfigMap) {
		Map<Long, String> mobLoginUrlMap = Maps.newHashMapWithExpectedSize(mobLoginConfigMap.size());
		// Keys of mobLoginConfigMap are bill ids. Each bill's candidate id is passed as the
		// business user id together with the current account id and the configuration number. Ids
		// with no stored bill get no URL.
		QFilter qFilter = new QFilter("id", "in", mobLoginConfigMap.keySet());
		String properties = new StringBuilder("id").append(',')
				.append("candidate").toString();
		DynamicObject[] onbrdBills = IOnbrdBillDomainService.getInstance().findOnbrdBills(properties, qFilter);
		for (DynamicObject onbrdBill : onbrdBills) {
			Long onbrdBillId = onbrdBill.getLong("id");
			String loginConfigNumber = mobLoginConfigMap.get(onbrdBillId);
			String accountId = RequestContext.get().getAccountId();
			String bizUserId = onbrdBill.getString("candidate.id");
			logger.info(new StringBuilder("loginConfigNumber:").append(loginConfigNumber).toString());
			mobLoginUrlMap.put(onbrdBill.getLong("id"),
					HrGuestUrlUtil.getMobileHtmlUrl(accountId, loginConfigNumber, bizUserId, ""));
		}
		return mobLoginUrlMap;
	}

	@Override
	public String transToSafeLoginUrl(String mobileHtmlUrl, String safeTimeConfigNumber, String candidateId) {
		// Sends the long URL, configuration number and candidate id to the remote
		// longToShortByConfig service and returns the safeUrl from the DTO it sends back.
		SafeUrlDTO safeUrlDTO = (SafeUrlDTO) DispatchServiceHelper.invokeBizService("hrmp", "hbss", "IHBSSSafeUrlService",
				"longToShortByConfig", new Object[] { mobileHtmlUrl, safeTimeConfigNumber, candidateId });
		logger.info(safeUrlDTO.toString());
		return safeUrlDTO.getSafeUrl();
	}

	@Override
	public String transToSafeLoginUrl(String mobileHtmlUrl, String safeTimeConfigNumber, String candidateId,
			Map<String, Object> args) {
		// Same as above through longToShortByConfigByArg, which also receives args.
		SafeUrlDTO safeUrlDTO = (SafeUrlDTO) DispatchServiceHelper.invokeBizService("hrmp", "hbss", "IHBSSSafeUrlService",
				"longToShortByConfigByArg", new Object[] { mobileHtmlUrl, safeTimeConfigNumber, candidateId, args });
		logger.info(safeUrlDTO.toString());
		return safeUrlDTO.getSafeUrl();
	}

	@Override
	public Optional<String> validateCheckinInfo(DynamicObject dynamicObject) {
		// Entry date (truncated to the day) and entry city must be filled together. A date without
		// a city, or a city without a date, each give their own message, while both empty or both
		// set pass.
		Date effectDate = HRDateTimeUtils.truncateDate(dynamicObject.getDate("effectdate"));
		DynamicObject onbrdtCity = dynamicObject.getDynamicObject("onbrdtcity");
		if (effectDate != null && onbrdtCity == null) {
			// 请完整录入报到信息“入职地点”。
			String msg = ResManager.loadKDString("请完整录入报到信息“入职地点”。", "OnbrdCommonAppServiceImpl_9", "hr-hom-business");
			return Optional.of(msg);
		}
		if (effectDate == null && onbrdtCity != null) {
			// 请完整录入报到信息“入职日期”。
			String msg = ResManager.loadKDString("请完整录入报到信息“入职日期”。", "OnbrdCommonAppServiceImpl_10", "hr-hom-business");
			return Optional.of(msg);
		}
		return Optional.empty();
	}

	@Override
	public Map<Long, String> checkPersonIfExisted(DynamicObject[] onbrdBills) {
		// Checks the bills against existing person data on these five fields through the hrpi
		// service, which builds the per-bill tip map.
		List<String> fieldList = new ArrayList<>(8);
		fieldList.add("certificatetype.id");
		fieldList.add("certificatenumber");
		fieldList.add("employeeno");
		fieldList.add("peremail");
		fieldList.add("phone");
		return IHomToHrpiAppService.getInstance().validAllPersonWithTip(Arrays.asList(onbrdBills), fieldList);
	}

	/**
	 * 判断办理单是否满足入职条件
	 *
	 * @param entryEntityDys 活动任务实体
	 * @param appointStatus  预入职状态
	 * @param collectStatus  数据收集状态
	 * @param auditStatus    审核状态
	 * @param acceptanceStatus 资料接受状态
	 * @return 是否满足入职条件
	 */
	private Boolean isEligibleOnboard(DynamicObjectCollection entryEntityDys, String appointStatus, String collectStatus,
			String auditStatus, String acceptanceStatus) {
		// 报到信息活动是否已开始
		boolean checkinIfStarted = false;
		// 预约单是否完成
		boolean appointmentIfPass = true;
		// 信息收集是否完成
		boolean collectionIfPass = true;
		// 信息审核是否通过
		boolean auditIfPass = true;
		// 资料接收是否完成
		boolean acceptanceIfPass = true;
		// Every flag except check-in starts true, so an activity that never appears doesn't block.
		// Check-in starts false, so a bill is eligible only once a check-in entry with a started
		// instance is reached.
		for (DynamicObject entryEntityDy : entryEntityDys) {
			DynamicObject activityDy = entryEntityDy.getDynamicObject("activity");
			Long activityId = activityDy.getLong("id");
			logger.info(new StringBuilder("activityId:").append(activityId).toString());
			DynamicObject activityInsDy = entryEntityDy.getDynamicObject("activityins");
			// Entries without an instance, or whose task is still waiting to be assigned, are
			// ignored for every activity, including check-in.
			if (HRObjectUtils.isEmpty(activityInsDy)) {
				continue;
			}
			String taskStatus = activityInsDy.getString("taskstatus");
			logger.info(new StringBuilder("taskStatus:").append(taskStatus).toString());
			boolean waitAssign = HRStringUtils.equals(ActivityStatusEnum.TOASSIGN.getValue(), taskStatus);
			if (waitAssign) {
				continue;
			}

			// Each known activity compares the bill's matching status; a later entry for the same
			// activity overwrites an earlier result.
			if (ActivityNumberEnum.APPOINTMENT.getId().equals(activityId)) {
				appointmentIfPass = HRStringUtils.equals(PreEnrollStatusEnum.HAS_RESERVATION.getValue(), appointStatus);
			} else if (ActivityNumberEnum.INFOCOLLECTION.getId().equals(activityId)) {
				collectionIfPass = HRStringUtils.equals(CollectManageStatusEnum.FINISH.getStatus(), collectStatus);
			} else if (ActivityNumberEnum.INFOAUDIT.getId().equals(activityId)) {
				auditIfPass = HRStringUtils.equals(CollectApproveStatusEnum.PASS.getStatus(), auditStatus);
			} else if (ActivityNumberEnum.DATAACCEPTANCE.getId().equals(activityId)) {
				acceptanceIfPass = HRStringUtils.equals(AcceptManageEnum.ACCEPTMANAGEPASS.getStatus(), acceptanceStatus);
			} else if (ActivityNumberEnum.CHECKININFO.getId().equals(activityId)) {
				// 报到信息活动已开始
				checkinIfStarted = true;
				// Entries after the check-in entry are never examined, so later activities can't
				// block. Example: [appointment, check-in, collection] with the appointment
				// reserved and collection unfinished returns true.
				break;
			}
		}
		if (checkinIfStarted && appointmentIfPass && collectionIfPass && auditIfPass && acceptanceIfPass) {
			return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	@Override
	public String validCandidate(Set<Long> candidateId) {
		// Returns null for no candidates or no matching bill. Otherwise returns the candidate
		// numbers of bills waiting to start, waiting to report or enrolled whose sync status is
		// not success, joined with spaces, e.g. "C001 C002".
		if (CollectionUtils.isEmpty(candidateId)) {
			return null;
		}
		QFilter qFilter = new QFilter("candidate", "in", candidateId);
		Set<String> enrollStatusSet = Sets.newHashSetWithExpectedSize(3);
		enrollStatusSet.add(OnbrdStatusEnum.WAIT_START.toString());
		enrollStatusSet.add(OnbrdStatusEnum.WAIT_ONBRD.toString());
		enrollStatusSet.add(OnbrdStatusEnum.HAS_ONBRD.toString());
		qFilter.and("enrollstatus", "in", enrollStatusSet).and("synchstatus", "!=", SynchStatusEnum.SYNCH_SUCCESS.getValue());
		DynamicObject[] onbrdBillDBs = IOnbrdBillDomainService.getInstance().findOnbrdBills("candidatenumber", qFilter);
		String candidateNumStr = null;
		if (!HRArrayUtils.isEmpty(onbrdBillDBs)) {
			StringBuilder candidateNums = new StringBuilder();
			for (DynamicObject onbrdBill : onbrdBillDBs) {
				candidateNums.append(onbrdBill.getString("candidatenumber")).append(' ');
			}
			// trim drops the space appended after the last number.
			candidateNumStr = candidateNums.toString().trim();
		}
		return candidateNumStr;
	}

	@Override
	public String validPhoneAndNum(DynamicObject dynamicObjectPage, String key, String value) {
		if (HRStringUtils.isEmpty(value)) {
			return null;
		}
		QFilter qFilter;
		// personfield is a reference, so its value is parsed and compared as a Long id; other keys
		// compare the string.
		if ("personfield".equals(key)) {
			qFilter = new QFilter(key, "=", Long.valueOf(value));
		} else {
			qFilter = new QFilter(key, "=", value);
		}
		Set<String> enrollStatusSet = Sets.newHashSetWithExpectedSize(3);
		enrollStatusSet.add(OnbrdStatusEnum.WAIT_START.toString());
		enrollStatusSet.add(OnbrdStatusEnum.WAIT_ONBRD.toString());
		enrollStatusSet.add(OnbrdStatusEnum.HAS_ONBRD.toString());
		qFilter.and("enrollstatus", "in", enrollStatusSet).and("synchstatus", "!=", SynchStatusEnum.SYNCH_SUCCESS.getValue());
		// When the page has a certificate type, certificate numbers only clash within that same
		// type.
		if (key.equals("certificatenumber")) {
			DynamicObject credentialsType = dynamicObjectPage.getDynamicObject("certificatetype");
			if (!HRObjectUtils.isEmpty(credentialsType)) {
				qFilter.and("certificatetype", "=",
						credentialsType.getLong("id"));
			}
		}
		DynamicObject[] onbrdBillDBs = IOnbrdBillDomainService.getInstance().findOnbrdBills("candidatenumber", qFilter);
		String candidateNumStr = null;
		int count = 0;
		if (!HRArrayUtils.isEmpty(onbrdBillDBs)) {
			StringBuilder candidateNums = new StringBuilder();
			for (DynamicObject onbrdBill : onbrdBillDBs) {
				// The page's own bill is skipped, so a match on only itself gives an empty string
				// rather than null, and callers test for emptiness. count only decides whether a
				// space goes before the next number.
				if (onbrdBill.getLong("id") != dynamicObjectPage.getLong("id")) {
					if (count == 0) {
						candidateNums.append(onbrdBill.getString("candidatenumber"));
					} else {
						candidateNums.append(' ').append(onbrdBill.getString("candidatenumber"));
					}
					count++;
				}
			}
			candidateNumStr = candidateNums.toString();
		}
		return candidateNumStr;
	}

	@Override
	public Optional<String> vaildSameFieldByHom(String key, IFormView view) {
		// Reads one field of the form's bill and looks for clashing bills. For the five known keys
		// it shows and returns a tip naming the clashing candidate numbers; any other key returns
		// empty even when clashes exist.
		DynamicObject onbrd = view.getModel().getDataEntity();
		String value = "";
		if ("personfield".equals(key)) {
			// For personfield the id of the referenced object is the value compared.
			value = onbrd.getDynamicObject("personfield").getString("id");
		} else {
			value = onbrd.getString(key);
		}
		if (HRStringUtils.isEmpty(value)) {
			return Optional.empty();
		}
		// Called through the service instance, so whatever implementation getInstance supplies
		// does the lookup.
		String candidateNumStr = IOnbrdCommonAppService.getInstance().validPhoneAndNum(onbrd, key, value);
		if (HRStringUtils.isNotEmpty(candidateNumStr)) {
			String msg = "";
			if (key.equals("peremail")) {
				// “邮箱”与已有候选人（候选人编号为{0}）数据重复，请检查。
				msg = String.format(
						ResManager.loadKDString("“邮箱”与已有候选人（候选人编号为%s）数据重复，请检查。", "OnbrdInfoEdit_17", "hr-hom-business"),
						candidateNumStr);
			} else if (key.equals("employeeno")) {
				// “工号”与已有候选人（候选人编号为{0}）数据重复，请检查。
				msg = String.format(
						ResManager.loadKDString("“工号”与已有候选人（候选人编号为%s）数据重复，请检查。", "OnbrdInfoEdit_14", "hr-hom-business"),
						candidateNumStr);
			} else if (key.equals("phone")) {
				// “联系电话”与已有候选人（候选人编号为{0}）数据重复，请检查。
				msg = String.format(
						ResManager.loadKDString("“联系电话”与已有候选人（候选人编号为%s）数据重复，请检查。", "OnbrdInfoEdit_16", "hr-hom-business"),
						candidateNumStr);
			} else if (key.equals("certificatenumber")) {
				// “证件号码”与已有候选人（候选人编号为{0}）数据重复，请检查。
				msg = String.format(
						ResManager.loadKDString("“证件号码”与已有候选人（候选人编号为%s）数据重复，请检查。", "OnbrdInfoEdit_15",
								"hr-hom-business"),
						candidateNumStr);
			} else if ("personfield".equals(key)) {
				// “姓名”与已有候选人（候选人编号为{0}）数据重复，请检查。
				msg = String.format(
						ResManager.loadKDString("“姓名”与已有候选人（候选人编号为%s）数据重复，请检查。", "OnbrdInfoEdit_18", "hr-hom-business"),
						candidateNumStr);
			}
			if (!HRStringUtils.isEmpty(msg)) {
				view.showTipNotification(msg);
				return Optional.of(msg);
			}

		}
		return Optional.empty();
	}

	@Override
	public Set<DynamicObject> validSameFieldByHomForPre(List<String> validateFields, List<DynamicObject> onBrdList) {
		// The arguments are passed to batchValidField in the opposite order.
		return IOnbrdCommonAppService.getInstance().batchValidField(onBrdList, validateFields);
	}

	@Override
	public boolean tryRequireLockWithOnbrdCheck(Long onbrdId, IFormView formView, String childPageNum) {
		// Same scheme as tryRequireLockWithOnbrdBill, using the check-in entity, the save
		// operation and the check-in caches. The entry records no user, so any caller can later
		// remove a page.
		if (onbrdId == null || onbrdId == 0L) {
			return false;
		}

		// 尝试锁定报到单
		boolean flag = IHomDataMutexService.getInstance().requireLock(onbrdId.toString(), "hom_checkinbilltpl", formView,
				"save", false, "1");
		// 锁定成功后记录子页面
		if (flag) {
			IHRAppCache cache = HRAppCache.get(KEY_DATAMUTEX_CHECK);
			JSONObject jsonObject = cache.get(onbrdId.toString(), JSONObject.class);
			if (jsonObject == null || jsonObject.isEmpty()) {
				jsonObject = new JSONObject();
				IHRAppCache userIdCache = HRAppCache.get(KEY_DATAMUTEX_CHECK_USERID);
				userIdCache.put(onbrdId.toString(), RequestContext.get().getCurrUserId());
			}
			jsonObject.put(childPageNum, System.currentTimeMillis());
			cache.put(onbrdId.toString(), jsonObject);
			logger.info(jsonObject.toJSONString());
			logger.info(
					new StringBuilder(childPageNum).append(" Require_lock_cache_childview:").append(onbrdId).toString());
		}
		return flag;
	}

	@Override
	public boolean releaseLockWithOnbrdCheck(Long onbrdId, String childPageNum) {
		IHRAppCache cache = HRAppCache.get(KEY_DATAMUTEX_CHECK);
		JSONObject jsonObject = cache.get(onbrdId.toString(), JSONObject.class);
		// There is no user check here. Removing a page from a missing or emptied entry clears both
		// check-in caches and releases the save mutex; otherwise the lock stays.
		if (jsonObject != null && !jsonObject.isEmpty()) {
			jsonObject.remove(childPageNum);
			logger.info(jsonObject.toJSONString());
			logger.info(
					new StringBuilder(childPageNum).append(" remove_lock_cache_childview:").append(onbrdId).toString());
			cache.put(onbrdId.toString(), jsonObject);
		}
		if (jsonObject != null && !jsonObject.isEmpty()) {
			logger.info(new StringBuilder("cannot release_lock_by_allchildview:").append(onbrdId).toString());
			return false;
		} else {
			cache.remove(onbrdId.toString());
			IHRAppCache userIdCache = HRAppCache.get(KEY_DATAMUTEX_CHECK_USERID);
			userIdCache.remove(onbrdId.toString());
			logger.info(new StringBuilder("release_lock_by_allchildview:").append(onbrdId).toString());
			return IHomDataMutexService.getInstance().release(onbrdId.toString(), "hom_checkinbilltpl", "save");
		}
	}


	@Override
	public String saveOnbrdLoginConfig(Long onbrdbillId, Map<Long, Long> onbrdLoginConfigIdMap) {

		IOnbrdBillDomainService onbrdBillDomainService = IOnbrdBillDomainService.getInstance();
		String properties = new StringBuilder("loginconfig").append(',').append("url")
				.toString();
		// Only loginconfig and url are loaded because they are the only fields set before saving.
		DynamicObject onbrdBillInfo = onbrdBillDomainService.findOnbrdBillById(properties, onbrdbillId);

		// The expected size is 1, since only onbrdbillId's values are written back.
		Map<Long, String> mobLoginConfigMap = Maps.newHashMapWithExpectedSize(ImmutableSet.of(onbrdbillId).size());
		// Turns each configuration id into its number, then derives URLs for every bill in the
		// map, but only onbrdbillId's bill is updated and saved. Its URL is returned, or null if
		// none was built.
		Map<Long, DynamicObject> loginConfigInfoMap = IBaseDataDomainService.getInstance()
				.getLoginConfigById(onbrdLoginConfigIdMap.values(), "number");
		for (Map.Entry<Long, Long> entry : onbrdLoginConfigIdMap.entrySet()) {
			DynamicObject loginConfig = loginConfigInfoMap.get(entry.getValue());
			mobLoginConfigMap.put(entry.getKey(), loginConfig.getString("number"));
		}
		Map<Long, String> mobLoginUrlMap = IOnbrdCommonAppService.getInstance().getMobLoginUrls(mobLoginConfigMap);
		onbrdBillInfo.set("loginconfig", mobLoginConfigMap.get(onbrdbillId));
		onbrdBillInfo.set("url", mobLoginUrlMap.get(onbrdbillId));
		onbrdBillDomainService.saveOnbrdBillInfo(onbrdBillInfo);
		return mobLoginUrlMap.get(onbrdbillId);

	}


	/**
	 * 判断办理单是否已入职，是则提示
	 *
	 * @param view    视图
	 * @param onbrdId 办理单Id
	 * @return 是否已入职
	 */
	@Override
	public boolean isEnrolledWithTip(IFormView view, Long onbrdId) {
		// The error is shown only when isEnrolled is true; the caller decides whether to stop.
		boolean isEnroll = IOnbrdBillDomainService.getInstance().isEnrolled(onbrdId);
		if (isEnroll) {
			// 不能对入职状态为“已入职”“入职终止”的数据进行操作，请检查。
			view.showErrorNotification(ResManager.loadKDString("不能对入职状态为“已入职”“入职终止”的数据进行操作，请检查。",
					"ACCEPTMANAGE_12", "hr-hom-formplugin"));
		}
		return isEnroll;

	}

	@Override
	public String validateEffectDateWithOrgField(DynamicObject onbrdBillInfo) {
		// Runs the batch check on one bill; returns null when the bill passes.
		Map<Long, String> resultMap = validateEffectDateWithOrgField(new DynamicObject[] { onbrdBillInfo });
		return resultMap.get(onbrdBillInfo.getLong("id"));
	}

	@Override
	public Map<Long, String> validateEffectDateWithOrgField(DynamicObject[] onbrdBillInfos) {
		Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(onbrdBillInfos.length);
		// Each of the four calls below adds the display name of a reference whose start date falls
		// after the entry date. The names are then joined with "、" into one message per bill, e.g.
		// a late department and position give one message listing both. Bills that pass are
		// absent.
		Map<Long, List<String>> errMsgListMap = Maps.newHashMapWithExpectedSize(onbrdBillInfos.length);

		// 部门
		validateEffectDateWithOrgField(onbrdBillInfos, errMsgListMap, "haos_adminorghr", Tuple.create("aadminorg",
				ResManager.loadKDString("入职部门", "OnbrdCommonAppServiceImpl_12", "hr-hom-business")), "establishmentdate");
		// 岗位
		validateEffectDateWithOrgField(onbrdBillInfos, errMsgListMap, "hbpm_positionhr",
				Tuple.create("aposition", ResManager.loadKDString("岗位", "OnbrdCommonAppServiceImpl_13", "hr-hom-business")), "firstbsed");
		// 标准岗位
		validateEffectDateWithOrgField(onbrdBillInfos, errMsgListMap, "hbpm_stposition", Tuple.create("stdposition",
				ResManager.loadKDString("标准岗位", "OnbrdCommonAppServiceImpl_14", "hr-hom-business")), "firstbsed");
		// 职位
		validateEffectDateWithOrgField(onbrdBillInfos, errMsgListMap, "hbjm_jobhr",
				Tuple.create("ajob", ResManager.loadKDString("职位", "OnbrdCommonAppServiceImpl_15", "hr-hom-business"))
				, "firstbsed");

		for (DynamicObject onbrdBillInfo : onbrdBillInfos) {
			long onbrdId = onbrdBillInfo.getLong("id");
			List<String> errMsgList = errMsgListMap.get(onbrdId);
			// Bills with no failed field, including those skipped for position type or missing
			// entry date, get no message.
			if (errMsgList == null || errMsgList.isEmpty()) {
				continue;
			}
			String fieldStr = String.join("、", errMsgList);
			if (HRStringUtils.isNotEmpty(fieldStr)) {
				// 入职日期应晚于%s的生效日期。
				resultMap.put(onbrdId, String.format(
						ResManager.loadKDString("入职日期应晚于%s的生效日期。", "OnbrdCommonAppServiceImpl_16", "hr-hom-business"), fieldStr));
			}
		}
		return resultMap;
	}

	private void validateEffectDateWithOrgField(DynamicObject[] onbrdBillInfos, Map<Long, List<String>> errMsgListMap,
			String fieldEntityNumber, Tuple<String, String> orgField, String firstbsedPropertyKey) {
		String orgFieldKey = orgField.item1;
		String displayName = orgField.item2;
		// Loads every referenced record of this type in one query, reading only the date property.
		Set<Long> baseDataIds = Stream.of(onbrdBillInfos)
				.map(onbrdBillInfo -> HOMObjectUtils.getDynamicObjectFieldId(onbrdBillInfo, orgFieldKey))
				.collect(Collectors.toSet());

		Map<Long, DynamicObject> baseDataInfoMap = IBaseDataDomainService.getInstance()
				.getBaseDataInfoByIds(fieldEntityNumber, baseDataIds, firstbsedPropertyKey);
		for (DynamicObject onbrdBillInfo : onbrdBillInfos) {
			// 非此类型跳过
			String apositiontype = onbrdBillInfo.getString("apositiontype");
			// Skips fields that don't apply to the bill's position type. Standard position checks
			// department and standard position, position checks department and position, and job
			// checks department and job. Any other or empty type checks all four. Example: type
			// job with orgFieldKey aposition is skipped.
			if (!(PositionTypeEnum.POSITIONTYPE_STDPOSITION.getValue().equals(apositiontype) ? !"aposition".equals(orgFieldKey)
					&& !"ajob".equals(orgFieldKey)
					: (PositionTypeEnum.POSITIONTYPE_POSITION.getValue().equals(apositiontype)
							? !"stdposition".equals(orgFieldKey) && !"ajob".equals(orgFieldKey)
							: !PositionTypeEnum.POSITIONTYPE_JOB.getValue().equals(apositiontype)
									|| !"stdposition".equals(orgFieldKey) && !"aposition".equals(orgFieldKey)))) {
				continue;
			}
			long onbrdId = onbrdBillInfo.getLong("id");
			// 入职日期
			Date effectdate = onbrdBillInfo.getDate("effectdate");
			// Bills without an entry date are not compared.
			if (effectdate == null) {
				continue;
			}
			List<String> errMsgList = errMsgListMap.get(onbrdId);
			if (errMsgList == null) {
				errMsgList = new ArrayList<>();
			}
			long baseDataId = HOMObjectUtils.getDynamicObjectFieldId(onbrdBillInfo, orgFieldKey);
			// 部门或岗位或职位或标准岗位信息
			DynamicObject baseDataInfo = baseDataInfoMap.get(baseDataId);
			Date firstbsed = null;
			if (baseDataInfo != null) {
				firstbsed = baseDataInfo.getDate(firstbsedPropertyKey);
			}
			// A missing record or missing date adds nothing; only an entry date that dayBefore
			// places before the record's date adds the field name.
			if (firstbsed != null && HRDateTimeUtils.dayBefore(effectdate, firstbsed)) {
				errMsgList.add(displayName);
			}
			// The list is stored even when empty, so later calls for other fields append to the
			// same list.
			errMsgListMap.put(onbrdId, errMsgList);
		}
	}

	@Override
	public Optional<String> validateF7Name(IFormView view) {
		DynamicObject dynamicObjectPage = view.getModel().getDataEntity();
		// An empty person field skips the check; otherwise it runs the same duplicate check as the
		// personfield key.
		String name = dynamicObjectPage.getString("personfield");
		if (HRStringUtils.isEmpty(name)) {
			return Optional.empty();
		}
		return IOnbrdCommonAppService.getInstance().vaildSameFieldByHom("personfield", view);
	}

	/**
	 * 校验工号是否被已有人员占用，允许替代时提示替代信息并标记isreplacenumber=1
	 *
	 * @param dataEntity 办理单数据
	 * @param view       视图，可为空
	 * @return 校验不通过时的提示信息
	 */
	@Override
	public Optional<String> validNumber(DynamicObject dataEntity, IFormView view) {
		String number = dataEntity.getString("employeeno");
		// The flag is reset first, so a bill that no longer qualifies loses an earlier "1".
		dataEntity.set("isreplacenumber", "0");
		if (StringUtils.isBlank(number)) {
			return Optional.empty();
		}
		// Nothing is checked unless the reentry rule says this bill may replace a number.
		boolean replaceNumber = ReentryRuleService.getInstance().isReplaceNumber(dataEntity);
		boolean replaceNumberSwitch = ReentryRuleService.getInstance().queryReplaceNumberSwitch();
		if (replaceNumber) {
			DynamicObject[] dynamicObjects = ReentryRuleService.getInstance().queryEmpentrelInfoByNumber(number);
			// No existing record with this number means there is no clash.
			if (dynamicObjects == null || dynamicObjects.length == 0) {
				return Optional.empty();
			}
			// With the switch on, the clash is allowed: the bill is flagged and a tip names the
			// new holder and the first existing record's holder, and the result stays empty. With
			// it off, the duplicate message is returned, and it is also shown when a view is
			// given.
			if (replaceNumberSwitch) {
				String oldName =
						dynamicObjects[0].getString("name") == null ? "" : dynamicObjects[0].getString("name");
				String newName = dataEntity.getString("name") == null ? "" : dataEntity.getString("name");
				// %1$s将取代%2$s的工号%3$s
				String msg = ResManager.loadKDString("%1$s将取代%2$s的工号%3$s", "OnbrdInfoEdit_20", "hr-hom-business");
				// Placeholders in order: new name, old name, number; null names become empty
				// strings before formatting.
				String replaceTip = String.format(Locale.ROOT, msg, newName, oldName, number).trim();
				dataEntity.set("isreplacenumber", "1");
				if (view != null) {
					view.showTipNotification(replaceTip);
				}
				return Optional.empty();
			} else {
				// “工号”与系统已有数据重复，请重新输入。
				String msg = ResManager.loadKDString("“工号”与系统已有数据重复，请重新输入。", "OnbrdInfoEdit_21", "hr-hom-business");
				if (view != null) {
					view.showTipNotification(msg);
				}
				return Optional.of(msg);
			}
		}
		return Optional.empty();
	}

	/**
	 * 打开入职办理单关联候选人信息卡片
	 */
	@Override
	public void openOnbrdCandidateInfoPage(IFormView currView, DynamicObject onbrdBill) {
		// A missing bill gets a tip instead of a page.
		if (HRObjectUtils.isEmpty(onbrdBill)) {
			String warnMsg = ResManager.loadKDString("您要读取的入职办理单数据在系统中不存在，可能已经被删除。", "OnbrdCommonAppServiceImpl_19", "hr-hom-business");
			currView.showTipNotification(warnMsg);
			return;
		}
		Long onbrdId = onbrdBill.getLong("id");
		String name = onbrdBill.getString("name");
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setCaption(String.format(ResManager.loadKDString("入职人员信息-%s", "OnbrdCommonAppServiceImpl_17", "hr-hom-business"), name));
		showParameter.setFormId("hom_persononbrdinfobody");
		// Passes the caller's app id to the opened page as checkRightAppId.
		showParameter.setCustomParam("checkRightAppId", currView.getFormShowParameter().getAppId());
		IFormView parentView = HOMObjectUtils.getCurrAppHomeView(currView);
		// The page id is built from the form id, the bill id and the root page of the app home
		// view when one is found, else the current root page.
		String appRootPageId = parentView == null ? currView.getFormShowParameter().getRootPageId() : parentView.getPageId();
		showParameter.setPageId(HOMObjectUtils.getUniquePageId("hom_persononbrdinfobody", onbrdId, appRootPageId));
		showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		showParameter.setStatus(OperationStatus.VIEW);
		showParameter.setCustomParam("onbrdid", onbrdId.toString());
		showParameter.setCustomParam("candidateid", onbrdBill.getString("candidate.id"));
		currView.showForm(showParameter);
	}

	@Override
	public Map<Long, Optional<String>> startOnBrdValidateMustInputField(DynamicObject[] onBrdBills) {
		// The default list is both the fallback when startup_must_input_fields has no configured
		// value and the set of fields loaded for checking.
		return validateMustInputField(onBrdBills, "startup_must_input_fields",
				"id,org,name,candidatenumber,gender,phone,certificatetype,certificatenumber,enterprise,managementscope,"
						+ "aadminorg,baselocation,contractlocation,workcalendar,employeenoscheme,serviceagescheme,viewtype,"
						+ "isprobation,probationtime,perprobationtime,apositiontype,aposition,stdposition,ajob,onbrdtype,"
						+ "affaction,laborreltype,laborrelstatus,postype,postype,empgroup,validuntil,handler");
	}

	@Override
	public Map<Long, Optional<String>> confirmOnBrdValidateMustInputField(DynamicObject[] onBrdBills) {
		// 确认入职时不校验证件号码
		return validateMustInputField(onBrdBills, "confirm_must_input_fields",
				"org,candidatenumber,gender,phone,certificatetype,enterprise,managementscope,"
						+ "aadminorg,baselocation,contractlocation,workcalendar,employeenoscheme,serviceagescheme,viewtype,"
						+ "isprobation,probationtime,perprobationtime,apositiontype,aposition,stdposition,ajob,onbrdtype,"
						+ "affaction,laborreltype,laborrelstatus,postype,postype,empgroup,validuntil,handler");
	}

	@Override
	public Set<DynamicObject> batchValidField(List<DynamicObject> onBrdList, List<String> validateFields) {
		// 按校验字段查询与已有办理单重复的数据
		if (CollectionUtils.isEmpty(validateFields)) {
			return null;
		}
		Set<DynamicObject> repeatBillDys = new HashSet<>();
		for (String validateField : validateFields) {
			// Empty values are left out, so bills with an empty field are not matched on that
			// field.
			List<String> values = onBrdList.stream().filter(o -> !o.getString(validateField).isEmpty()).map(o -> o.getString(validateField)).collect(Collectors.toList());
			if (CollectionUtils.isEmpty(values)) {
				continue;
			}
			// Matches stored bills waiting to start, waiting to report or enrolled whose sync
			// status is not success. The input bills themselves are not excluded if they are
			// stored.
			QFilter qFilter = new QFilter(validateField, "in", values);
			Set<String> enrollStatusSet = Sets.newHashSetWithExpectedSize(3);
			enrollStatusSet.add(OnbrdStatusEnum.WAIT_START.toString());
			enrollStatusSet.add(OnbrdStatusEnum.WAIT_ONBRD.toString());
			enrollStatusSet.add(OnbrdStatusEnum.HAS_ONBRD.toString());
			qFilter.and("enrollstatus", "in", enrollStatusSet).and("synchstatus", "!=", SynchStatusEnum.SYNCH_SUCCESS.getValue());
			DynamicObject[] onbrdBillDBs = IOnbrdBillDomainService.getInstance().findOnbrdBills(SELECT_PROPERTIES, qFilter);
			if (CollectionUtils.isNotEmpty(Arrays.asList(onbrdBillDBs))) {
				repeatBillDys.addAll(Arrays.asList(onbrdBillDBs));
			}
			// Deduplicates after every field, since one stored bill can match on several fields.
			repeatBillDys = PreOnBrdCommonUtil.getDistinctDynamicObject(repeatBillDys);

		}
		return repeatBillDys;

	}

	@Override
	public Optional<String> validateCertificateNum(JSONObject credentialsType, String certificatenumber) {
		// JSONObject variant of the certificate check, giving the same message.
		boolean isPass = new CertificatePageServiceImpl().validateCreNumber(credentialsType, certificatenumber);
		if (!isPass) {
			// 证件号码格式有误，请重新填写。
			String msg = ResManager.loadKDString("证件号码格式有误，请重新填写。", "OnbrdCommonAppServiceImpl_5", "hr-hom-business");
			return Optional.of(msg);
		}
		return Optional.empty();
	}

	/**
	 * 校验办理单必填字段
	 */
	private Map<Long, Optional<String>> validateMustInputField(DynamicObject[] onBrdBills,
			String mustInputFieldConfigKey, String mustInputFieldConfigDefaultVal) {
		Map<Long, Optional<String>> resultMap = Maps.newHashMapWithExpectedSize(onBrdBills.length);
		Set<Long> idSet = Stream.of(onBrdBills)
				.map(onBrdBill -> onBrdBill.getLong("id"))
				.collect(Collectors.toSet());

		// Only bills still waiting to start or waiting to report are reloaded and checked. Other
		// bills, and bills that pass, get no entry in the result.
		Set<String> enrollStatusSet = new HashSet<>();
		enrollStatusSet.add(OnbrdStatusEnum.WAIT_START.toString());
		enrollStatusSet.add(OnbrdStatusEnum.WAIT_ONBRD.toString());
		QFilter enrollStatusFilter = new QFilter("enrollstatus", "in", enrollStatusSet);
		QFilter idFilter = new QFilter("id", "in", idSet);

		// 校验字段配置
		String mustInputFields = ServiceFactory.getService(IHomConfigService.class)
				.getConfVal(mustInputFieldConfigKey, mustInputFieldConfigDefaultVal);

		// Loads the fields of the default list; a configured key the loaded type lacks is logged
		// and skipped below.
		DynamicObject[] onBrdBillsFromDB = IOnbrdBillDomainService.getInstance()
				.findOnbrdBills(mustInputFieldConfigDefaultVal, enrollStatusFilter, idFilter);
		String[] mustInputFieldKeys = mustInputFields.split(",");
		Arrays.stream(onBrdBillsFromDB).forEach(dynamicObject -> {
			List<String> errorMsgField = new ArrayList<>();
			Arrays.stream(mustInputFieldKeys).forEach(property -> {
				property = property.trim();
				// The three position references are skipped here and checked after the loop,
				// according to position type.
				if (property.equals("ajob") || property.equals("stdposition") || property.equals("aposition")) {
					return;
				}
				IDataEntityProperty dataEntityProperty = dynamicObject.getDataEntityType().getProperties().get(property);
				if (dataEntityProperty == null) {
					logger.error("not exists property {}", property);
					return;
				}
				// A filled value passes.
				if (!HRObjectUtils.isEmpty(dataEntityProperty.getValue(dynamicObject))) {
					return;
				}
				// The probation periods are required only when isprobation is set.
				if (property.equals("probationtime") || property.equals("perprobationtime")) {
					// 不需要试用期直接跳过
					if (dynamicObject.getBoolean("isprobation")) {
						errorMsgField.add(dataEntityProperty.getDisplayName().getLocaleValue());
					}
				} else if (property.equals("employeenoscheme") || property.equals("serviceagescheme")) {
					// 仅重入职时校验工号、工龄方案
					if (HRStringUtils.equals(dynamicObject.getString("viewtype"), ViewTypeEnum.AGAIN.getCode())) {
						errorMsgField.add(dataEntityProperty.getDisplayName().getLocaleValue());
					}
				} else {
					errorMsgField.add(dataEntityProperty.getDisplayName().getLocaleValue());
				}
			});
			String aPositionType = dynamicObject.getString("apositiontype");
			if (HRStringUtils.isNotEmpty(aPositionType)) {
				// Standard position is required by default; a position type of position or job
				// switches the required field. An empty type requires none of the three.
				String key = "stdposition";
				if (PositionTypeEnum.POSITIONTYPE_POSITION.getValue().equals(aPositionType)) {
					key = "aposition";
				} else if (PositionTypeEnum.POSITIONTYPE_JOB.getValue().equals(aPositionType)) {
					key = "ajob";
				}
				if (HRObjectUtils.isEmpty(dynamicObject.get(key))) {
					errorMsgField.add(dynamicObject.getDataEntityType()
							.getProperties()
							.get(key).getDisplayName().getLocaleValue());
				}
			}
			// The display names of all missing fields are joined with "、" into one message per
			// bill.
			if (!CollectionUtils.isEmpty(errorMsgField)) {
				// 请按要求填写“{0}” 。
				String errorMsg = MessageFormat.format(
						ResManager.loadKDString("请按要求填写“{0}” 。", "OnbrdCommonAppServiceImpl_18", "hr-hom-business"),
						String.join("、", errorMsgField));
				resultMap.put(dynamicObject.getLong("id"), Optional.of(errorMsg));
			}
		});
		return resultMap;
	}

	@Override
	public boolean tryRequireLockByHCF(IFormView formView, Long id, String entityNum, String opKey) {
		// A missing id, entity or operation counts as success, so callers go on without a lock.
		if (id == null || id == 0L || HRStringUtils.isEmpty(entityNum) || HRStringUtils.isEmpty(opKey)) {
			return true;
		}

		boolean result = false;
		try {
			String pkId = String.valueOf(id);
			// 表单锁
			IHomDataMutexService.getInstance().cleanMutexLockCacheBeforeRequireLock(formView, pkId, entityNum, opKey);
			// Clears the form's cached lock state for this record, then requests the mutex. Any
			// exception leaves the result false and is logged.
			result = IHomDataMutexService.getInstance().requireLock(pkId, entityNum, formView, opKey, false, "1");
		} catch (Exception e) {
			logger.error("tryRequireLockByHCF exception", e);
		}
		if (!result) {
			logger.error("tryRequireLockByHCF fail,{},{},{}", new Object[] { id, entityNum, opKey });
		}
		return result;
	}

	@Override
	public boolean releaseLockByHCF(Long id, String entityNum, String opKey) {
		// Uses the same argument shortcut as tryRequireLockByHCF; an exception or a failed release
		// returns false and is logged.
		if (id == null || id == 0L || HRStringUtils.isEmpty(entityNum) || HRStringUtils.isEmpty(opKey)) {
			return true;
		}

		boolean result = false;
		try {
			String pkId = String.valueOf(id);
			// 表单锁
			result = IHomDataMutexService.getInstance().release(pkId, entityNum, opKey);
		} catch (Exception e) {
			logger.error("releaseLockByHCF exception", e);
		}
		if (!result) {
			logger.error("releaseLockByHCF fail,{},{},{}", new Object[] { id, entityNum, opKey });
		}
		return result;
	}
}
