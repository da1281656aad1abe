package kd.hr.hom.common.constant;

/**
 * Ids of preset information-collection fields; a field's property on the collect form is "field" + id.
 */
public final class InfoGroupFieldConstants {

    /** Base info: birthday (出生日期). */
    public static final Long BASE_BIRTHDAY = 1101L;
    /** Base info: name in pinyin (姓名拼音). */
    public static final Long BASE_PINYIN = 1102L;
    /** Base info: English name (英文名). */
    public static final Long BASE_ENGLISH = 1103L;

    /** Certificate: birth date (证件出生日期). */
    public static final Long CERT_BIR = 1201L;
    /** Certificate: first issue date (首次签发日期). */
    public static final Long CERT_ISSUEDATE = 1202L;
    /** Certificate: expiration date (有效期限). */
    public static final Long CERT_EXPIRATIONDATE = 1203L;
    /** Certificate: family name in pinyin/English. */
    public static final Long CERT_FIRSTNAME_EN = 1204L;
    /** Certificate: given name in pinyin/English. */
    public static final Long CERT_SECONDNAME_EN = 1205L;
    /** Certificate: family name in Chinese. */
    public static final Long CERT_FIRSTNAME_ZH = 1206L;
    /** Certificate: given name in Chinese. */
    public static final Long CERT_SECONDNAME_ZH = 1207L;

    /** Education: start time. */
    public static final Long EDU_STARTTIME = 1301L;
    /** Education: end time. */
    public static final Long EDU_ENDTIME = 1302L;

    /** Work experience: start date. */
    public static final Long WORK_STARTDATE = 1401L;
    /** Work experience: end date. */
    public static final Long WORK_ENDDATE = 1402L;
    /** Work experience: leaving date (离职日期). */
    public static final Long WORK_EXITDATE = 1403L;

    /** Language skill: date obtained (签订时间). */
    public static final Long LANG_SIGNTIME = 1501L;

    /** Patent: application time (申请时间). */
    public static final Long RSMPATINV_APPLYTIME = 1601L;

    /** Exam: date (考试日期). */
    public static final Long EXAM_TIME = 1701L;

    /** Bank: account number (银行账号). */
    public static final Long BANK_ACCOUNT = 1801L;

    /** Contact: mobile phone. */
    public static final Long CONTACT_PHONE = 1901L;
    /** Contact: personal e-mail. */
    public static final Long CONTACT_PEREMAIL = 1902L;

    /** Family member: phone. */
    public static final Long CANFAMILY_PHONE = 2001L;

    /** Emergency contact: phone. */
    public static final Long CANCONTACT_PHONE = 2101L;

    /** Period field (sub-properties _ptstartdate and _ptendingdate). */
    public static final Long RSM_PTDATA = 2201L;

    private InfoGroupFieldConstants() {
    }
}
