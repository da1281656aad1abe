/*
 * Confirms or cancels a candidate's onboarding reservation on an onboarding bill, only while the
 * bill's enroll status is still waiting-for-onboarding. Both public methods run
 * checkBeforeReservation first and show a status-changed error on the view when it fails.
 * Confirming writes the reserved date and city into both the pre-enrollment and actual fields
 * inside a required transaction. If the org's "reservationconfirm" parameter is off and the
 * appointment activity is processing, it then notifies the candidate and consents the appointment
 * task outside that transaction, rolling back the bill on failure, and sends the appointment
 * notice once the transaction block has closed. Cancelling clears those fields with a plain save,
 * without a transaction or notice.
 */
package kd.hr.hom.business.application.impl.onbrd;

import com.google.common.collect.ImmutableList;

import java.util.Date;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;
import kd.hr.hom.business.application.onbrd.IOnbrdReservationService;
import kd.hr.hom.business.application.utils.HomAppConfigUtil;
import kd.hr.hom.business.domain.service.ServiceFactory;
import kd.hr.hom.business.domain.service.activity.IActivityDomainService;
import kd.hr.hom.business.domain.service.collect.ICollectService;
import kd.hr.hom.business.domain.service.common.ISendMessageService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.ActivityNumberEnum;
import kd.hr.hom.common.enums.ActivityStatusEnum;
import kd.hr.hom.common.enums.OnbrdStatusEnum;
import kd.hr.hom.common.enums.PreEnrollStatusEnum;
import kd.hr.hom.common.enums.RuleEngineSceneNumberEnum;

/**
 * 入职预定相关服务, 包括确认预定， 取消预定
 */
public class OnbrdReservationServiceImpl implements IOnbrdReservationService {

    private static final Log LOGGER = LogFactory.getLog(OnbrdReservationServiceImpl.class);

    /**
     * Field list loaded by both the confirm and cancel paths; "org" is needed for the parameter
     * lookup and "handler" is read before the activity task runs.
     */
    private static final String PROPERTIES =
            //id
            "id"
                    //预入职状态
                    + "," + "preenrollstatus"
                    //预计入职日期
                    + "," + "preeneffectdate"
                    //预计入职地点
                    + "," + "preenonbrdtcity"
                    //入职状态
                    + "," + "checkinstatus"
                    //入职日期
                    + "," + "effectdate"
                    //入职地点
                    + "," + "onbrdtcity"
                    // 有效期至
                    + "," + "validuntil"
                    //入职办理组织
                    + "," + "org"
                    //责任HR
                    + "," + "handler";

    /**
     * 确定预定
     */
    @Override
    public boolean doReservation(IFormView view, Long onbrdBillId, Date preEffectDate,
                                 DynamicObject preOnbrdCity) {

        // 确定预定
        if (this.checkBeforeReservation(onbrdBillId)) {
            // Also reached when the bill is missing, so that this method's own "not found" message
            // is shown.
            return this.doSomethingsWithReservation(view, onbrdBillId, preEffectDate,
                    preOnbrdCity);
        } else {
            LOGGER.info("OnbrdReservationServiceImpl_doReservation_check_error");
            // The same resource key and text are used by cancelReservation.
            view.showErrorNotification(ResManager.loadKDString("操作失败，入职状态已变更，请联系HR。",
                    "OnbrdReservationServiceImpl_0", "hr-hom-business",
                    new Object[0]));
            return false;
        }
    }

    /**
     * 取消预定
     */
    @Override
    public boolean cancelReservation(IFormView view, Long onbrdBillId) {

        // 取消预定
        if (this.checkBeforeReservation(onbrdBillId)) {
            return this.doCancelWithReservation(view, onbrdBillId);
        } else {
            view.showErrorNotification(
                    ResManager.loadKDString("操作失败，入职状态已变更，请联系HR。",
                            "OnbrdReservationServiceImpl_0",
                            "hr-hom-business", new Object[0]));
            return false;
        }
    }

    /**
     * 预定前置校验 1、入职状态为待入职
     */
    private boolean checkBeforeReservation(Long onbrdBillId) {
        // Loads only the status fields, because the check needs nothing else.
        String properties = "id"
                // 入职状态
                + ',' + "enrollstatus"
                // 办理状态
                + ',' + "checkinstatus";
        QFilter qFilter = new QFilter("id", "=", onbrdBillId);

        // 获取预入职单
        DynamicObject onbrdBill = IOnbrdBillDomainService.getInstance()
                .findOnbrdBill(properties, new QFilter[]{qFilter});
        // A missing bill passes the check on purpose, so the follow-up method reloads it and
        // reports "not found" instead of a misleading status-changed error.
        if (HRObjectUtils.isEmpty(onbrdBill)) {
            // 找不到单据时由后续操作提示
            return true;
        }

        // 入职状态
        String enrollStatus = onbrdBill.getString("enrollstatus");
        // Any other value, including null, fails the check and is logged below.
        if (HRStringUtils.equals(OnbrdStatusEnum.WAIT_ONBRD.getValue(), enrollStatus)) {
            // 入职状态为待入职
            return true;
        }
        LOGGER.info("enrollStatus:{}", enrollStatus);
        return false;
    }

    /**
     * 预定之后操作 1、预入职表更新预定信息 2、 如果是无需确认，则需自动提交同意“约入职活动”任务
     */
    private boolean doSomethingsWithReservation(IFormView view, Long onbrdBillId, Date preEffectDate,
                                                DynamicObject preOnbrdCity) {

        // All bill writes happen in this transaction, and every failure path calls markRollback so
        // the saved reservation is undone.
        try (TXHandle txReser = TX.required()) {

            try {

                // 获取预入职服务
                IOnbrdBillDomainService onbrdBillDomainService = IOnbrdBillDomainService
                        .getInstance();

                QFilter qFilter = new QFilter("id", "=", onbrdBillId);
                // 获取预入职单
                DynamicObject onbrdBill = onbrdBillDomainService.findOnbrdBill(PROPERTIES, new QFilter[]{qFilter});

                if (HRObjectUtils.isEmpty(onbrdBill)) {
                    LOGGER.info("cannot find onbrdBill");
                    view.showErrorNotification(ResManager.loadKDString("找不到数据，请联系管理员。",
                            "OnbrdReservationServiceImpl_2",
                            "hr-hom-business", new Object[0]));
                    // Nothing has been written yet, so no rollback is needed here.
                    return false;
                }

                // 需要确认
                Object objParamValue = HomAppConfigUtil.getHomAppParam(
                        "reservationconfirm",
                        onbrdBill.getLong("org.id"));
                // A missing parameter means no candidate confirmation; a present value must be a
                // Boolean or the cast throws into the catch below.
                Boolean needConfirm = objParamValue == null ? Boolean.FALSE
                        : (Boolean) objParamValue;
                LOGGER.info("OnbrdReservationServiceImpl_doSomethingsWithReservation:{}",
                        needConfirm);
                // 用户协商之前入职日期
                Date effectDateOld = onbrdBill.getDate("effectdate");
                // For example, with needConfirm true the status becomes WAIT_CONFIRM_RESERVATION,
                // and with false it becomes HAS_RESERVATION.
                onbrdBill.set("preenrollstatus", (needConfirm ? PreEnrollStatusEnum.WAIT_CONFIRM_RESERVATION
                        .getValue() : PreEnrollStatusEnum.HAS_RESERVATION.getValue()));// 预入职状态：已预定/待候选人确认预定
                onbrdBill.set("preeneffectdate", preEffectDate);
                // preOnbrdCity must not be null; only its id is stored, in both the pre-enrollment
                // and actual city fields.
                onbrdBill.set("preenonbrdtcity", preOnbrdCity.getLong("id"));
                // 入职日期、入职地点均跟随预定的入职日期和地点
                onbrdBill.set("effectdate", preEffectDate);
                onbrdBill.set("onbrdtcity", preOnbrdCity.getLong("id"));

                // Marked before the save so that the check-in status change is persisted in the
                // same save as the date and city.
                onbrdBillDomainService.setWaitCheckin(new DynamicObject[]{onbrdBill});
                // 保存入职信息
                onbrdBillDomainService.saveOnbrdBillInfo(onbrdBill);

                // 需要确认：直接返回true。不需提交“约入职”任务，约入职活动状态依然是“处理中”
                if (needConfirm) {
                    // Returning here also skips the appointment notice at the end of the method,
                    // which is sent only on the no-confirmation path.
                    return true;
                }

                // 查询约入职活动
                String taskStatus = IOnbrdCommonAppService.getInstance().getActTaskStatus(
                        onbrdBillId, ActivityNumberEnum.APPOINTMENT.getId());

                // The activity is consented only while it is processing; any other status skips
                // the consent, and the method still commits and sends the notice.
                LOGGER.info("onbrdBillId:{}, taskStatus:{}", onbrdBillId.toString(), taskStatus);

                // 约入职活动处理中
                if (HRStringUtils.equals(ActivityStatusEnum.PROCESSING.getValue(), taskStatus)) {

                    // 责任招聘HR
                    DynamicObject handler = onbrdBill.getDynamicObject("handler");
                    Tuple<Boolean, String> executeResult = executeActivityTask(onbrdBillId,
                            preEffectDate,
                            effectDateOld, handler);
                    // item1 is the consent result and item2 the message to show when it failed.
                    if (!executeResult.item1) {
                        view.showErrorNotification(executeResult.item2);
                        // The candidate notice and task consent ran outside this transaction, so
                        // the rollback covers only the bill changes.
                        txReser.markRollback();
                        return false;
                    }
                }
            } catch (Exception exception) {
                // Any exception, including one from the activity task, rolls back the bill and
                // shows the raw exception message.
                txReser.markRollback();
                LOGGER.error(exception);
                view.showErrorNotification(exception.getMessage());
                return false;
            }
        }
        // 发送通知
        ServiceFactory.getService(ISendMessageService.class)
                .sendMessage(ImmutableList.of(onbrdBillId),
                        RuleEngineSceneNumberEnum.NOTICE_APPOINTMENT);

        return true;
    }

    /**
     * 执行约入职活动
     */
    private Tuple<Boolean, String> executeActivityTask(Long onbrdBillId, Date preEffectDate,
                                                       Date effectDateOld,
                                                       DynamicObject handler) {
        // Assigned inside the try block from the consent result.
        Boolean isSuccess;
        String errorInfo = null;
        // 不在事务中执行
        try (TXHandle txReser = TX.notSupported("executeActivityTask")) {
            // TX.notSupported suspends the caller's transaction, so the notice and consent here
            // are not part of the reservation transaction.
            LOGGER.info("not Tx, executeActivityTask");

            // 通知候选人
            ICollectService collectService = ServiceFactory.getService(ICollectService.class);
            collectService.sendNoticeCandidate(onbrdBillId, preEffectDate, effectDateOld);

            // 同意任务，约入职
            OperationResult operationResult = IActivityDomainService.getInstance()
                    .batchConsentTask(ImmutableList.of(onbrdBillId), ActivityNumberEnum.APPOINTMENT);
            // 任务提交结果
            isSuccess = operationResult.isSuccess();

            if (!isSuccess) {
                // Only the first error entry is shown; a failed result is expected to carry at
                // least one entry.
                OperateErrorInfo operateErrorInfo = (OperateErrorInfo) operationResult.getAllErrorOrValidateInfo()
                        .get(0);
                // Falls back to the error code when the message text is empty.
                errorInfo = HRStringUtils.isEmpty(operateErrorInfo.getMessage()) ? operateErrorInfo.getErrorCode()
                        : operateErrorInfo.getMessage();
                LOGGER.info(errorInfo);
            }
        }

        // errorInfo stays null on success.
        return Tuple.create(isSuccess, errorInfo);
    }

    /**
     * 取消预定之后的操作 预入职表更新数据即可
     */
    private boolean doCancelWithReservation(IFormView view, Long onbrdBillId) {
        // 获取预入职服务
        IOnbrdBillDomainService onbrdBillDomainService = IOnbrdBillDomainService.getInstance();

        // The cancel path has no transaction and does not touch the appointment activity or send a
        // notice.
        QFilter qFilter = new QFilter("id", "=", onbrdBillId);

        // 获取预入职单
        DynamicObject onbrdBill = onbrdBillDomainService.findOnbrdBill(PROPERTIES,
                new QFilter[]{qFilter});

        if (HRObjectUtils.isEmpty(onbrdBill)) {
            LOGGER.info("cannot find onbrdBill");
            view.showErrorNotification(ResManager.loadKDString("找不到数据，请联系管理员。",
                    "OnbrdReservationServiceImpl_2", "hr-hom-business",
                    new Object[0]));
            return false;
        }

        //预入职状态：待预定
        onbrdBill.set("preenrollstatus", PreEnrollStatusEnum.WAIT_RESERVATION.getValue());
        onbrdBill.set("preeneffectdate", null);
        // 0L clears the city reference, and null clears the date.
        onbrdBill.set("preenonbrdtcity", 0L);

        // 清空入职日期、入职地点
        onbrdBill.set("effectdate", null);
        onbrdBill.set("onbrdtcity", 0L);

        // 保存预入职单
        onbrdBillDomainService.saveOnbrdBillInfo(onbrdBill);
        // Unboxed to the primitive return type.
        return Boolean.TRUE;
    }
}
