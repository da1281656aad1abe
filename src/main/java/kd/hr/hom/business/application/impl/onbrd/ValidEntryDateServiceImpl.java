/*
 * Rejects re-hire entry dates that are not after the person's latest quit date. It gathers the
 * person ids of all rows, loads every employment with a quit date for them in one query, and keeps
 * the latest quit date per person. It then adds an error message to each row whose effect date
 * falls on or before that date. Rows change only through addErrMsg; nothing is returned.
 */
package kd.hr.hom.business.application.impl.onbrd;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.onbrd.IValidEntryDateService;
import kd.hr.hom.common.entity.HomCommonWrapper;

/**
 * Entry date of a re-hire against the quit dates of the person's earlier employments (hrpi_empentrel: person,
 * quitdate), across all legal entities.
 */
public class ValidEntryDateServiceImpl implements IValidEntryDateService {

    @Override
    public void validEntryDateOfQuitDateByMultiEntity(List<HomCommonWrapper> rowDataWrapperList) {
        // A person id of 0 is left out; such rows find no quit date later and pass.
        List<Long> personIds = new ArrayList<>(rowDataWrapperList.size());
        for (HomCommonWrapper wrapper : rowDataWrapperList) {
            long personId = wrapper.getBizData().getLong("personfield.person.id");
            if (personId != 0L) {
                personIds.add(personId);
            }
        }
        // Without any person id no row can fail, so the query is skipped.
        if (personIds.isEmpty()) {
            return;
        }
        DynamicObject[] empEntRels = new HRBaseServiceHelper("hrpi_empentrel").query("person,quitdate",
            new QFilter[] {new QFilter("person", "in", personIds), new QFilter("quitdate", "is not null", null)});
        // Latest quit date per person: merge keeps the later of two dates, so quit dates D1 and
        // D2, with D2 later, leave D2.
        Map<Long, Date> lastQuitDates = new HashMap<>(personIds.size());
        for (DynamicObject empEntRel : empEntRels) {
            Date quitDate = empEntRel.getDate("quitdate");
            lastQuitDates.merge(empEntRel.getLong("person.id"), quitDate, (a, b) -> a.after(b) ? a : b);
        }
        for (HomCommonWrapper wrapper : rowDataWrapperList) {
            DynamicObject onbrdBill = wrapper.getBizData();
            Date lastQuitDate = lastQuitDates.get(onbrdBill.getLong("personfield.person.id"));
            Date effectDate = onbrdBill.getDate("effectdate");
            // An effect date equal to the quit date fails, since it is not after it; rows without
            // an effect date or an earlier quit date pass.
            if (lastQuitDate != null && effectDate != null && !effectDate.after(lastQuitDate)) {
                // The message shows the latest quit date as year-month-day.
                wrapper.addErrMsg(String.format(ResManager.loadKDString("入职日期应晚于该人员最近一次离职日期%s。",
                    "ValidEntryDateServiceImpl_0", "hr-hom-business"),
                    new SimpleDateFormat("yyyy-MM-dd").format(lastQuitDate)));
            }
        }
    }
}
