/*
 * Checks values typed into onboarding info-collection form fields and decides whether required
 * ones are still blank. Each field is identified by a numeric field id, and its model property is
 * named "field" plus that id. The constructor fills a static map from field id to a check
 * function. fieldVerify picks the check for one field, runs it against the view's model, and gets
 * back either an empty string (the value passed) or a message template. It then formats that
 * template with the field's name and, for paired date fields, with the partner field's name found
 * in the supplied field list. fieldIsEmpty and fieldVerifyMustInput handle the required-input rule
 * separately, reading attachments from the page cache and base-data fields from their "_id"
 * values.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;

import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.collect.ICollectFieldVerifyService;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.common.constant.InfoGroupFieldConstants;
import kd.hr.hom.common.constant.StrRunnable;
import kd.sdk.hr.hom.common.InfoGroupEntity.InfoGroupField;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 入职信息采集字段校验服务
 */
public class CollectFieldVerifyServiceImpl implements ICollectFieldVerifyService {

    private static final Log LOGGER = LogFactory.getLog(CollectFieldVerifyServiceImpl.class);

    /**
     * Maps a field id to its check. A check returns StringUtils.EMPTY when the value is
     * acceptable, otherwise a message that fieldVerify may still format. The map is static, so
     * every instance's constructor writes into the same map, and each put replaces the entry for
     * its id.
     */
    private static final Map<Long,BiFunction<InfoGroupField, IDataModel, String>> fieldStrategyMap = Maps.newHashMapWithExpectedSize(10);

    /**
     * 字段校验结果描述字典
     */
    private static final Map<Long, LocaleString> fieldVerifyDescMap =
            ImmutableMap.<Long, LocaleString>builder()
                    .put(InfoGroupFieldConstants.BASE_PINYIN,ResManager.getLocaleString("字段“{0}”只能由英文字母组成。", "CollectFieldVerifyServiceImpl_0", "hr-hom-business"))
                    .put(InfoGroupFieldConstants.BASE_ENGLISH,ResManager.getLocaleString("字段“{0}”只能由英文字母组成，且单词首字母需为大写。", "CollectFieldVerifyServiceImpl_1", "hr-hom-business"))
                    .put(InfoGroupFieldConstants.BASE_BIRTHDAY,ResManager.getLocaleString("{0}应早于当前日期。", "CollectFieldVerifyServiceImpl_2", "hr-hom-business"))
                    .put(InfoGroupFieldConstants.CERT_ISSUEDATE,ResManager.getLocaleString("{0}应早于{1}。", "CollectFieldVerifyServiceImpl_3", "hr-hom-business"))
                    .put(InfoGroupFieldConstants.CERT_EXPIRATIONDATE,ResManager.getLocaleString("{0}应晚于{1}。", "CollectFieldVerifyServiceImpl_4", "hr-hom-business"))
                    .put(InfoGroupFieldConstants.CERT_BIR,ResManager.getLocaleString("{0}应早于当前日期。", "CollectFieldVerifyServiceImpl_5", "hr-hom-business"))
                    .put(InfoGroupFieldConstants.EDU_STARTTIME,ResManager.getLocaleString("{0}应早于{1}。", "CollectFieldVerifyServiceImpl_6", "hr-hom-business"))
                    .put(InfoGroupFieldConstants.EDU_ENDTIME,ResManager.getLocaleString("{0}应晚于{1}。", "CollectFieldVerifyServiceImpl_7", "hr-hom-business"))
                    .put(InfoGroupFieldConstants.LANG_SIGNTIME,ResManager.getLocaleString("{0}应早于当前日期。", "CollectFieldVerifyServiceImpl_8", "hr-hom-business"))
                    .put(InfoGroupFieldConstants.WORK_EXITDATE, ResManager.getLocaleString("{0}应晚于{1}。", "CollectFieldVerifyServiceImpl_10", "hr-hom-business"))
                    .put(InfoGroupFieldConstants.WORK_ENDDATE, ResManager.getLocaleString("{0}应晚于{1}。", "CollectFieldVerifyServiceImpl_10", "hr-hom-business"))
                    .put(InfoGroupFieldConstants.EXAM_TIME,ResManager.getLocaleString("{0}应早于当前日期。", "CollectFieldVerifyServiceImpl_11", "hr-hom-business"))
                    .put(InfoGroupFieldConstants.RSMPATINV_APPLYTIME,ResManager.getLocaleString("{0}应早于当前日期。", "CollectFieldVerifyServiceImpl_12", "hr-hom-business"))
                    .put(InfoGroupFieldConstants.BANK_ACCOUNT,ResManager.getLocaleString("字段“{0}”应为13~19位数字。", "CollectFieldVerifyServiceImpl_3CollectFieldVerifyServiceImpl_13", "hr-hom-business"))
                    .put(InfoGroupFieldConstants.CERT_FIRSTNAME_EN,ResManager.getLocaleString("“姓（拼音/英文）”仅支持输入英文。", "CollectFieldVerifyServiceImpl_14", "hr-hom-business"))
                    .put(InfoGroupFieldConstants.CERT_SECONDNAME_EN,ResManager.getLocaleString("“名（拼音/英文）”仅支持输入英文。", "CollectFieldVerifyServiceImpl_17", "hr-hom-business"))
                    .put(InfoGroupFieldConstants.CERT_FIRSTNAME_ZH,ResManager.getLocaleString("“姓（中文）”仅支持输入中文。", "CollectFieldVerifyServiceImpl_18", "hr-hom-business"))
                    .put(InfoGroupFieldConstants.CERT_SECONDNAME_ZH,ResManager.getLocaleString("“名（中文）”仅支持输入中文。", "CollectFieldVerifyServiceImpl_19", "hr-hom-business"))
                    .put(InfoGroupFieldConstants.CONTACT_PHONE, ResManager.getLocaleString("请输入正确的11位数字手机号码。", "CollectFieldVerifyServiceImpl_15", "hr-hom-business"))
                    .put(InfoGroupFieldConstants.CONTACT_PEREMAIL, ResManager.getLocaleString("请输入正确的{0}，格式如：XXXXX@xx.xxx。", "CollectFieldVerifyServiceImpl_16","hr-hom-business"))
                    .put(InfoGroupFieldConstants.CANFAMILY_PHONE, ResManager.getLocaleString("请输入正确的11位数字手机号码。", "CollectFieldVerifyServiceImpl_15", "hr-hom-business"))
                    .put(InfoGroupFieldConstants.CANCONTACT_PHONE, ResManager.getLocaleString("请输入正确的11位数字手机号码。", "CollectFieldVerifyServiceImpl_15", "hr-hom-business"))
                    .build();

    /**
     * Ids not registered here fall back to defaultVerify in fieldVerify and so never produce a
     * message.
     */
    public CollectFieldVerifyServiceImpl() {
        // 出生日期
        fieldStrategyMap.put(InfoGroupFieldConstants.BASE_BIRTHDAY,this::timeBeforeCurrent);

        // 基本信息
        fieldStrategyMap.put(InfoGroupFieldConstants.BASE_PINYIN, this::validateEngName);
        // Both ids share validateEngName, which switches to the stricter capitalised-words pattern
        // only when the id is BASE_ENGLISH.
        fieldStrategyMap.put(InfoGroupFieldConstants.BASE_ENGLISH, this::validateEngName);

        // 联系方式
        fieldStrategyMap.put(InfoGroupFieldConstants.CONTACT_PEREMAIL, this::emailValidate);
        // All three phone ids delegate to the shared onboarding phone validation, so the phone
        // rules live in IOnbrdCommonAppService rather than here.
        fieldStrategyMap.put(InfoGroupFieldConstants.CONTACT_PHONE, this::phoneValidate);
        fieldStrategyMap.put(InfoGroupFieldConstants.CANCONTACT_PHONE, this::phoneValidate);
        fieldStrategyMap.put(InfoGroupFieldConstants.CANFAMILY_PHONE, this::phoneValidate);

        // 证件信息
        fieldStrategyMap.put(InfoGroupFieldConstants.CERT_BIR, this::timeBeforeCurrent);
        // The English and Chinese name parts run the same two checks. fieldVerify returns their
        // messages unformatted, because those templates carry no placeholders.
        fieldStrategyMap.put(InfoGroupFieldConstants.CERT_FIRSTNAME_EN, this::validateEngName);
        fieldStrategyMap.put(InfoGroupFieldConstants.CERT_SECONDNAME_EN, this::validateEngName);
        fieldStrategyMap.put(InfoGroupFieldConstants.CERT_FIRSTNAME_ZH, this::validateZhName);
        fieldStrategyMap.put(InfoGroupFieldConstants.CERT_SECONDNAME_ZH, this::validateZhName);

        // Issue and expiration dates run the same pairwise comparison, so editing either field
        // re-checks the pair. The message is chosen by the edited field's id.
        fieldStrategyMap.put(InfoGroupFieldConstants.CERT_ISSUEDATE, this::certTimeRange);
        fieldStrategyMap.put(InfoGroupFieldConstants.CERT_EXPIRATIONDATE, this::certTimeRange);

        // 教育经历
        fieldStrategyMap.put(InfoGroupFieldConstants.EDU_STARTTIME, this::eduTimeRange);
        fieldStrategyMap.put(InfoGroupFieldConstants.EDU_ENDTIME, this::eduTimeRange);

        // 工作经历
        fieldStrategyMap.put(InfoGroupFieldConstants.WORK_ENDDATE, this::workEndDate);
        fieldStrategyMap.put(InfoGroupFieldConstants.WORK_EXITDATE, this::workExitDate);

        // 语言能力
        fieldStrategyMap.put(InfoGroupFieldConstants.LANG_SIGNTIME, this::timeBeforeAndEqualCurrent);

        // 银行开户信息
        fieldStrategyMap.put(InfoGroupFieldConstants.BANK_ACCOUNT, this::bankValidate);

        fieldStrategyMap.put(InfoGroupFieldConstants.RSMPATINV_APPLYTIME,this::timeBeforeAndEqualCurrent);
    }

    /**
     * 采集字段校验
     * @param infoGroupField 采集字段
     * @param view 视图
     */
    @Override
    public String fieldVerify(InfoGroupField infoGroupField, IFormView view, List<InfoGroupField> fieldList) {
        // The check may also change the model: bankValidate writes the space-stripped account
        // number back before it judges the value.
        String descStr =
            fieldStrategyMap.getOrDefault(infoGroupField.getFieldId(), this::defaultVerify)
                .apply(infoGroupField, view.getModel());
        // Rebuilt on every call, this map holds the formatters for ids whose message needs a
        // second name, or no formatting at all. Every other id uses the single-name formatter at
        // the end.
        Map<Long, StrRunnable> map = new HashMap<>();

        ICollectService collectService = ServiceFactory.getService(ICollectService.class);

        // The partner field is looked up in fieldList, the fields currently being collected, and
        // its name fills the {1} placeholder.
        map.put(InfoGroupFieldConstants.CERT_ISSUEDATE, ()->{
            InfoGroupField refField = collectService.findInfoGroupFieldById(fieldList, InfoGroupFieldConstants.CERT_EXPIRATIONDATE);
            // When the partner field is absent from fieldList, the result is null rather than a
            // message or an empty string, even if descStr is non-empty.
            if (refField == null) {
                return null;
            }
            // If the check passed, descStr is empty, and MessageFormat returns an empty string for
            // an empty pattern, so a passing value still yields "".
            return MessageFormat.format(descStr, infoGroupField.getFieldName(), refField.getFieldName());
        });

        map.put(InfoGroupFieldConstants.CERT_EXPIRATIONDATE, ()->{
            InfoGroupField refField = collectService.findInfoGroupFieldById(fieldList, InfoGroupFieldConstants.CERT_ISSUEDATE);
            if (refField == null) {
                return null;
            }
            return MessageFormat.format(descStr, infoGroupField.getFieldName(), refField.getFieldName());
        });

        map.put(InfoGroupFieldConstants.EDU_STARTTIME, ()->{
            InfoGroupField refField = collectService.findInfoGroupFieldById(fieldList, InfoGroupFieldConstants.EDU_ENDTIME);
            if (refField == null) {
                return null;
            }
            return MessageFormat.format(descStr, infoGroupField.getFieldName(), refField.getFieldName());
        });

        // Returned as is: the fixed name-part messages take no field name, so the template string
        // is the final message.
        map.put(InfoGroupFieldConstants.CERT_FIRSTNAME_EN, ()->descStr);
        map.put(InfoGroupFieldConstants.CERT_SECONDNAME_EN,()->descStr);
        map.put(InfoGroupFieldConstants.CERT_FIRSTNAME_ZH, ()->descStr);
        map.put(InfoGroupFieldConstants.CERT_SECONDNAME_ZH,()->descStr);

        map.put(InfoGroupFieldConstants.EDU_ENDTIME, ()->{
            InfoGroupField refField = collectService.findInfoGroupFieldById(fieldList, InfoGroupFieldConstants.EDU_STARTTIME);
            if (refField == null) {
                return null;
            }
            return MessageFormat.format(descStr, infoGroupField.getFieldName(), refField.getFieldName());
        });

        map.put(InfoGroupFieldConstants.WORK_EXITDATE, ()->{
            // Both work exit date and work end date use WORK_STARTDATE as the partner. For
            // example, exit date named A and start date named B give "A应晚于B。".
            InfoGroupField refField = collectService.findInfoGroupFieldById(fieldList, InfoGroupFieldConstants.WORK_STARTDATE);
            if (refField == null) {
                return null;
            }
            return MessageFormat.format(descStr, infoGroupField.getFieldName(), refField.getFieldName());
        });

        map.put(InfoGroupFieldConstants.WORK_ENDDATE, ()->{
            InfoGroupField refField = collectService.findInfoGroupFieldById(fieldList, InfoGroupFieldConstants.WORK_STARTDATE);
            if (refField == null) {
                return null;
            }
            return MessageFormat.format(descStr, infoGroupField.getFieldName(), refField.getFieldName());
        });

        // Every id without an entry is formatted with the field name only. For example, a failing
        // bank account yields the 13~19-digit message with {0} replaced by the field's display
        // name.
        return map.getOrDefault(infoGroupField.getFieldId(), () -> MessageFormat.format(descStr, infoGroupField.getFieldName())).run();
    }



    private String bankValidate(InfoGroupField infoGroupField, IDataModel iDataModel) {
        // Reads the raw string. An empty value passes here, because emptiness is judged by
        // fieldIsEmpty for required fields.
        String bankAccount = iDataModel.getDataEntity().getString("field"+infoGroupField.getFieldId());
        if (HRStringUtils.isEmpty((bankAccount))){
            return StringUtils.EMPTY;
        }

        // Only ASCII spaces are stripped, and the stripped value is stored back into the model
        // before the length check. For example, "6222 0000 1111 2222" becomes 16 digits and
        // passes, while a tab inside the number stays and fails isDigits.
        String trim = bankAccount.replaceAll(" ", "");
        iDataModel.getDataEntity().set("field"+infoGroupField.getFieldId(),trim);
        int length = trim.length();

       // Length bounds are inclusive: 13 and 19 characters pass, 12 or 20 fail, and any non-digit
       // character fails.
       if ((length >= 13 && length <= 19)
            && NumberUtils.isDigits(trim)) {
            return StringUtils.EMPTY;
        }
       return fieldVerifyDescMap.getOrDefault(infoGroupField.getFieldId(),new LocaleString()).getLocaleValue();
    }

    private String workExitDate(InfoGroupField infoGroupField, IDataModel iDataModel) {
		// An unfilled exit date passes. The comparison runs only when both dates are present.
		Date workExitDate = iDataModel.getDataEntity().getDate("field" + infoGroupField.getFieldId());
		if (HRObjectUtils.isEmpty(workExitDate)){
			return StringUtils.EMPTY;
		}

		// The start date is compared only if the model actually has that property, since a form
		// may lack the start-date field. Otherwise the exit date passes.
		if (!HRObjectUtils.isEmpty(iDataModel.getProperty("field" + InfoGroupFieldConstants.WORK_STARTDATE))) {
			Date workStartDate = iDataModel.getDataEntity().getDate("field" + InfoGroupFieldConstants.WORK_STARTDATE);
			if (!HRObjectUtils.isEmpty(workStartDate)) {
				// Strictly later is required: an exit date equal to the start date returns the
				// message.
				return workExitDate.compareTo(workStartDate) > 0 ?
						StringUtils.EMPTY : fieldVerifyDescMap.getOrDefault(infoGroupField.getFieldId(), new LocaleString()).getLocaleValue();
			}
		}
		return StringUtils.EMPTY;
	}

    private String workEndDate(InfoGroupField infoGroupField, IDataModel iDataModel) {
        Date workEndDate = iDataModel.getDataEntity().getDate("field" + infoGroupField.getFieldId());
        if (HRObjectUtils.isEmpty(workEndDate)){
            return StringUtils.EMPTY;
        }

        if (!HRObjectUtils.isEmpty(iDataModel.getProperty("field" + InfoGroupFieldConstants.WORK_STARTDATE))) {
            Date workStartDate = iDataModel.getDataEntity().getDate("field" + InfoGroupFieldConstants.WORK_STARTDATE);
            if (!HRObjectUtils.isEmpty(workStartDate)) {
                // Same-day end is accepted here, because >= 0 treats an end date equal to the
                // start date as valid.
                return workEndDate.compareTo(workStartDate) >= 0 ?
                    StringUtils.EMPTY : fieldVerifyDescMap.getOrDefault(infoGroupField.getFieldId(), new LocaleString()).getLocaleValue();
            }
        }
        return StringUtils.EMPTY;
    }

	/**
	 * Reverse of workEndDate, judged from the start date's side. It fails when the end date is on
	 * or before the start date, so a same-day pair fails here although workEndDate accepts it.
	 */
	private String workStartDate(InfoGroupField infoGroupField, IDataModel iDataModel) {
		Date workStartDate = iDataModel.getDataEntity().getDate("field" + infoGroupField.getFieldId());
		if (HRObjectUtils.isEmpty(workStartDate)){
			return StringUtils.EMPTY;
		}

		if (!HRObjectUtils.isEmpty(iDataModel.getProperty("field" + InfoGroupFieldConstants.WORK_ENDDATE))) {
			Date workEndDate = iDataModel.getDataEntity().getDate("field" + InfoGroupFieldConstants.WORK_ENDDATE);
			if (!HRObjectUtils.isEmpty(workEndDate) && workEndDate.compareTo(workStartDate) <= 0) {
				return fieldVerifyDescMap.getOrDefault(infoGroupField.getFieldId(), new LocaleString()).getLocaleValue();
			}
		}
		return StringUtils.EMPTY;
	}



	private String emailValidate(InfoGroupField infoGroupField, IDataModel iDataModel) {
        String email = iDataModel.getDataEntity().getString("field" + infoGroupField.getFieldId());
        if (HRObjectUtils.isEmpty(email)) {
            return StringUtils.EMPTY;
        }
        // Values longer than 100 characters get a fixed length message naming the email field, and
        // the format check is skipped.
        if (email.length() > 100) {
            return ResManager.loadKDString("字段“邮箱”输入长度超出限定范围[0，100]，请修改。", "OnbrdCommonAppServiceImpl_3", "hr-hom-business");
        }
        // Format failures use the map's template, whose {0} fieldVerify later replaces with the
        // field name.
        return StringUtils.isEmail(email) ?
            StringUtils.EMPTY : fieldVerifyDescMap.getOrDefault(infoGroupField.getFieldId(), new LocaleString()).getLocaleValue();
    }

    private String phoneValidate(InfoGroupField infoGroupField, IDataModel iDataModel) {

        String phone = iDataModel.getDataEntity().getString("field" + infoGroupField.getFieldId());
        if (HRObjectUtils.isEmpty(phone)) {
            return StringUtils.EMPTY;
        }
        // The service signals a valid number with an empty Optional and a failure with the
        // message, so orElse turns success into "".
        Optional<String> validateResult = IOnbrdCommonAppService.getInstance().validatePhone(phone, infoGroupField.getFieldName());
        return validateResult.orElse(StringUtils.EMPTY);
    }

    private String certTimeRange(InfoGroupField infoGroupField, IDataModel iDataModel) {
        // Both date properties must exist on the model. A form showing only one of the two skips
        // the check entirely.
        if (HRObjectUtils.isEmpty(iDataModel.getProperty("field" + InfoGroupFieldConstants.CERT_ISSUEDATE)) ||
            HRObjectUtils.isEmpty(iDataModel.getProperty("field" + InfoGroupFieldConstants.CERT_EXPIRATIONDATE))) {
            return StringUtils.EMPTY;
        }
        Date issueDate = iDataModel.getDataEntity().getDate("field" + InfoGroupFieldConstants.CERT_ISSUEDATE);
        Date expirationDate = iDataModel.getDataEntity().getDate("field" + InfoGroupFieldConstants.CERT_EXPIRATIONDATE);
        if (HRObjectUtils.isEmpty(issueDate) || HRObjectUtils.isEmpty(expirationDate)) {
            return StringUtils.EMPTY;
        }
        // Issue date may equal expiration date. For example, issue 2020-01-01 with expiration
        // 2019-12-31 fails, with the "早于" or "晚于" wording chosen by whichever field is being
        // verified.
        return issueDate.compareTo(expirationDate) <= 0 ?
            StringUtils.EMPTY : fieldVerifyDescMap.getOrDefault(infoGroupField.getFieldId(), new LocaleString()).getLocaleValue();
    }

    private String eduTimeRange(InfoGroupField infoGroupField, IDataModel iDataModel) {
        if (HRObjectUtils.isEmpty(iDataModel.getProperty("field" + InfoGroupFieldConstants.EDU_STARTTIME)) ||
            HRObjectUtils.isEmpty(iDataModel.getProperty("field" + InfoGroupFieldConstants.EDU_ENDTIME))) {
            return StringUtils.EMPTY;
        }
        Date eduStartTime = iDataModel.getDataEntity().getDate("field" + InfoGroupFieldConstants.EDU_STARTTIME);
        Date eduEndTime = iDataModel.getDataEntity().getDate("field" + InfoGroupFieldConstants.EDU_ENDTIME);
        if (HRObjectUtils.isEmpty(eduStartTime) || HRObjectUtils.isEmpty(eduEndTime)) {
            return StringUtils.EMPTY;
        }
        // Unlike the certificate check, equal dates fail here: start must be strictly before end.
        return eduStartTime.compareTo(eduEndTime) < 0 ?
            StringUtils.EMPTY : fieldVerifyDescMap.getOrDefault(infoGroupField.getFieldId(), new LocaleString()).getLocaleValue();
    }

    private String validateEngName(InfoGroupField infoGroupField, IDataModel iDataModel) {

        String engName = iDataModel.getDataEntity().getString("field"+ infoGroupField.getFieldId());
        if (HRStringUtils.isEmpty((engName))){
            return StringUtils.EMPTY;
        }
        // 英文名：单词首字母需为大写
        String regStr = InfoGroupFieldConstants.BASE_ENGLISH.equals(infoGroupField.getFieldId())
            ? "^\\s*[A-Z][a-zA-Z.]*(\\s+[A-Z][a-zA-Z.]*)*\\s*$" : "^[a-zA-Z\\s.]*$";
        Pattern pattern = Pattern.compile(regStr);
        return pattern.matcher(engName).matches() ?
            StringUtils.EMPTY :
            fieldVerifyDescMap.getOrDefault(infoGroupField.getFieldId(), new LocaleString()).getLocaleValue();
    }

    private String validateZhName(InfoGroupField infoGroupField, IDataModel iDataModel) {
        String zhName = iDataModel.getDataEntity().getString("field"+ infoGroupField.getFieldId());
        if (HRStringUtils.isEmpty((zhName))){
            return StringUtils.EMPTY;
        }

        // matches() requires the whole value to lie in the U+4E00 to U+9FA5 range. "张三" passes,
        // while "张 三" fails on the space and a Latin letter fails too.
        String regStr = "^[\\u4e00-\\u9fa5]+";
        Pattern pattern = Pattern.compile(regStr);
        return pattern.matcher(zhName).matches()?
            StringUtils.EMPTY : fieldVerifyDescMap.getOrDefault(infoGroupField.getFieldId(), new LocaleString()).getLocaleValue();
    }


    /**
     * 填写的日期应该早于当前时间
     */
    private String timeBeforeCurrent(InfoGroupField infoGroupField, IDataModel iDataModel){
        Date fieldValue = iDataModel.getDataEntity().getDate("field" + infoGroupField.getFieldId());
        if (HRObjectUtils.isEmpty(fieldValue)) {
            return StringUtils.EMPTY;
        }

        // Compares against the current instant to the millisecond. A value equal to or after now
        // returns the message, and only a strictly earlier value passes.
        return new Date().compareTo(fieldValue) <= 0 ?
                fieldVerifyDescMap.getOrDefault(infoGroupField.getFieldId(), new LocaleString()).getLocaleValue() : StringUtils.EMPTY;
    }

    /**
     * 填写的日期应该早于或等于当前时间
     */
    private String timeBeforeAndEqualCurrent(InfoGroupField infoGroupField, IDataModel iDataModel){
        Date fieldValue = iDataModel.getDataEntity().getDate("field" + infoGroupField.getFieldId());
        if (HRObjectUtils.isEmpty(fieldValue)) {
            return StringUtils.EMPTY;
        }

        // Only a strictly future value fails. A value equal to the current instant passes.
        return new Date().compareTo(fieldValue) < 0 ?
                fieldVerifyDescMap.getOrDefault(infoGroupField.getFieldId(), new LocaleString()).getLocaleValue() : StringUtils.EMPTY;
    }

    /**
     * Fallback for ids with no registered check. fieldVerify then formats the empty result to "".
     */
    private String defaultVerify(InfoGroupField infoGroupField, IDataModel iDataModel){
        return StringUtils.EMPTY;
    }

    /**
     * 字段值是否为空
     * @param infoGroupField 采集字段
     * @param view 视图
     */
    @Override
    public boolean fieldIsEmpty(InfoGroupField infoGroupField, IFormView view) {
        IDataModel iDataModel = view.getModel();
        // Fetched before the attachment branch but used only for the base-data test below.
        IDataEntityProperty property = iDataModel.getProperty("field" + infoGroupField.getFieldId());

        //附件单独校验
        if (infoGroupField.getFieldType() == 2) {
            boolean result = false;
            // Attachment fields keep their value as a JSON list in the page cache under the same
            // "field"+id key. A missing or blank cache entry, or an empty list, counts as empty.
            String attach = view.getPageCache().get("field" + infoGroupField.getFieldId());
            LOGGER.info("attach verify cache:{}",attach);
            if (HRStringUtils.isEmpty(attach)){
                result = true;
            }else {
                List<Object> attachmentList = SerializationUtils.fromJsonString(attach, List.class);
                if (CollectionUtils.isEmpty(attachmentList)) {
                    result = true;
                }
            }
            return result;
        }

        // 判断字段是否填写值
        if (HRObjectUtils.isEmpty(iDataModel.getDataEntityType().getProperties().get("field" + infoGroupField.getFieldId()))) {
            return false;
        }
        Object fieldValue;
        if (property instanceof BasedataProp) {
            // Base-data fields are read through their "_id" long, where 0 means nothing selected
            // and is mapped to null so it counts as empty.
            long baseDataId = iDataModel.getDataEntity().getLong("field" + infoGroupField.getFieldId() + "_id");
            fieldValue = baseDataId == 0 ? null : baseDataId;
        } else {
            fieldValue = iDataModel.getValue("field" + infoGroupField.getFieldId());
        }
        //该字段需判断开始、结束日期是否均已填写
        if (infoGroupField.getFieldId().equals(InfoGroupFieldConstants.RSM_PTDATA)){
            return HRObjectUtils.isEmpty(iDataModel.getValue("field" + infoGroupField.getFieldId()+ "_ptstartdate")) ||
                    HRObjectUtils.isEmpty(iDataModel.getValue("field" + infoGroupField.getFieldId()+ "_ptendingdate"));
        }
        // Emptiness is judged on toString(), so only null or an empty string counts. A numeric 0
        // from getValue, for example, reads as "0" and counts as filled.
        if (fieldValue == null || HRStringUtils.isEmpty(fieldValue.toString())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Short-circuit: optional fields never reach fieldIsEmpty, so their model values and page
     * cache are not read.
     */
    @Override
    public boolean fieldVerifyMustInput(InfoGroupField infoGroupField, IFormView view) {
        return infoGroupField.isFieldMustInput() && fieldIsEmpty(infoGroupField, view);
    }
}
