/*
 * Serves pre-onboarding bills: loading them by id or by certificate number, blocking an
 * undo-submit in the wrong status, and flagging incoming onboarding records that repeat an
 * existing pre-onboarding entry. The duplicate check runs validatePreOnbrd, which has
 * buildPreOnbrdQFilter collect the non-empty phone, employee number, email and certificate number
 * values through setValue. It then queries matching entries, groups them by certificate type and
 * number, and records each input record that hits a group.
 */
package kd.hr.hom.business.domain.service.impl.preonbrd;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.repository.PreOnBrdBillRepository;
import kd.hr.hom.business.domain.repository.common.HomCommonRepository;
import kd.hr.hom.business.domain.service.preonbrd.IPreOnBrdService;
import kd.hr.hom.common.enums.PreOnBrdBillStatusEnum;

/**
 * 预入职单
 */
public class PreOnBrdServiceImpl implements IPreOnBrdService {

  private static final Log LOGGER = LogFactory.getLog(PreOnBrdServiceImpl.class);

  @Override
  public DynamicObject queryOne(String fields, long id) {
    return PreOnBrdBillRepository.getInstance().queryOne(fields, Long.valueOf(id));
  }

  @Override
  public void beforeValidateUnSubmit(AbstractFormPlugin formPlugin, BeforeDoOperationEventArgs args,
                                     String billStatus) {
    //只能撤销状态为：已提交，审批中
    if (!PreOnBrdBillStatusEnum.ALREADYSUBMIT.getCode().equals(billStatus) && !PreOnBrdBillStatusEnum.APPROVING.getCode().equals(billStatus)) {
      // A status other than submitted or approving shows an error with that status's display name,
      // and the cancel flag stops the operation from going on.
      formPlugin.getView().showErrorNotification(
          ResManager.loadKDString("只能撤销单据状态为“已提交”“审批中”的单据，当前单据状态为“%s”。", "PreOnBrdServiceImpl_24", "hr-hom-business", new Object[]{PreOnBrdBillStatusEnum.getName(billStatus)}));
      args.setCancel(true);
    }
  }

  @Override
  public DynamicObject[] query(String fields, List<Long> preOnBrdBillIds) {
    // Matches bills whose id is in the given list.
    QFilter qFilter = new QFilter("id", "in", preOnBrdBillIds);
    return PreOnBrdBillRepository.getInstance().query(fields, new QFilter[]{qFilter});
  }

  @Override
  public DynamicObject[] queryByCerNos(String fields, List<String> perCerNos) {
    QFilter qFilter = new QFilter("entryentity.certificatenumber", "in", perCerNos);
    // Only bills in one of these four statuses are returned, so bills in any other status are left
    // out.
    QFilter eFilter = new QFilter("billstatus", "in",
        new String[]{
            PreOnBrdBillStatusEnum.TEMPSTORAGE.getCode(),
            PreOnBrdBillStatusEnum.ALREADYSUBMIT.getCode(),
            PreOnBrdBillStatusEnum.WAITRESUBMIT.getCode(),
            PreOnBrdBillStatusEnum.APPROVING.getCode()
        });
    return PreOnBrdBillRepository.getInstance().query(fields, new QFilter[]{ qFilter,eFilter});
  }

  @Override
  public Table<Integer, String, DynamicObject> validatePreOnbrd(DynamicObject[] onbrdInfoList) {
    List<QFilter> qFilterList = buildPreOnbrdQFilter(onbrdInfoList);
    // The filters from buildPreOnbrdQFilter are passed to the query together as one array.
    DynamicObject[] preOnbrdEntries = HomCommonRepository.queryDynamicObjects("hom_preonbrdentry", "", qFilterList.toArray(new QFilter[0]));
    // Rows are the positions of the input records, the only column is "certificatenumber", and
    // each value is the matching existing entry.
    HashBasedTable table = HashBasedTable.create();
     //通过证件类型-证件号码集合 是否存在预入职信息，
    Map<String, List<DynamicObject>> certificatenumberCollect = Arrays.stream(preOnbrdEntries)
            .filter(onbrd -> HRStringUtils.isNotEmpty(onbrd.getString("certificatenumber")))
            .collect(Collectors.groupingBy(onbrd -> onbrd.getString("certificatetype.id")+"-"+onbrd.getString("certificatenumber")));

    // The index goes up before any check, so the first record is row 1 and skipped records still
    // use up a number.
    Integer index=0;
    for (DynamicObject onbrdInfo : onbrdInfoList){
      index++;
      // The key needs both type and number to agree: a record with type id "10" and number "A123"
      // gives key "10-A123", and if it is the third record it goes to row 3.
      if (!HRMapUtils.isEmpty(certificatenumberCollect)
              && HRStringUtils.isNotEmpty(onbrdInfo.getString("certificatenumber") )
              && certificatenumberCollect.containsKey(onbrdInfo.getString("certificatetype.id")+"-"+onbrdInfo.getString("certificatenumber"))) {
        // Only the first entry of a matching group is kept.
        table.put(index,"certificatenumber",certificatenumberCollect.get(onbrdInfo.getString("certificatetype.id")+"-"+onbrdInfo.getString("certificatenumber")).get(0));
      }
    }
    return table;
  }

  private List<QFilter> buildPreOnbrdQFilter(DynamicObject[] onbrdInfoList) {
    List<QFilter> qFilterList = new ArrayList<>();
    List<String> phoneList = new ArrayList<>();
    List<String> peremailList = new ArrayList<>();
    List<String> certificatenumberList = new ArrayList<>();
    List<String> employeenoList = new ArrayList<>();

    for (DynamicObject onbrdInfo : onbrdInfoList) {
      setValue(phoneList,onbrdInfo.getString("phone"));
      setValue(employeenoList,onbrdInfo.getString("employeeno"));
      setValue(peremailList,onbrdInfo.getString("peremail"));
      setValue(certificatenumberList,onbrdInfo.getString("certificatenumber"));
    }
    // Each non-empty value list is ORed into one filter, so an entry matches on any shared phone,
    // employee number, email or certificate number. If all lists are empty, only the two fixed
    // conditions below stay.
    QFilter qFilter = null;
    if (!CollectionUtils.isEmpty(phoneList)) {
      QFilter tempQFilter = new QFilter("phone","in",phoneList);
      qFilter = qFilter==null ? tempQFilter:qFilter.or(tempQFilter);
    }
    if (!CollectionUtils.isEmpty(employeenoList)) {
      QFilter tempQFilter = new QFilter("employeeno","in",employeenoList);
      qFilter = qFilter==null ? tempQFilter:qFilter.or(tempQFilter);
    }
    if (!CollectionUtils.isEmpty(peremailList)) {
      QFilter tempQFilter = new QFilter("peremail","in",peremailList);
      qFilter = qFilter==null ? tempQFilter:qFilter.or(tempQFilter);
    }
    if (!CollectionUtils.isEmpty(certificatenumberList)) {
      QFilter tempQFilter = new QFilter("certificatenumber","in",certificatenumberList);
      qFilter = qFilter==null ? tempQFilter:qFilter.or(tempQFilter);
    }
    // 只筛选已关联入职单且批量单状态符合的预入职信息
    qFilterList.add(QFilter.isNotNull("onbrd"));
    // The batch bill's status must be one of these four codes.
    List<String> billStatus = new ArrayList<>(Arrays.asList("A,B,G,D".split(",")));
    qFilterList.add(new QFilter("prebatchonbrd.billstatus","in",billStatus));

    if (!HRObjectUtils.isEmpty(qFilter)) {
      qFilterList.add(qFilter);
    }
    return qFilterList;
  }

  /**
   * Null or empty values are skipped, so blank fields never become "in" values.
   */
  private void setValue(List<String> list,String value){
    if (!StringUtils.isEmpty(value)) {
      list.add(value);
    }
  }
}
