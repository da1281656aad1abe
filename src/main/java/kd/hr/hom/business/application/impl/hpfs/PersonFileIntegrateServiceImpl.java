/*
 * Builds the person-file change messages for onboarding bills, writes the person-save results back
 * to the bills' synch status, and reads change rules into per-action lookups.
 * getParamsByOnbrdBills only serializes values already on the bills. updateMessageRecordToDB
 * reloads the bills by id before it sets and saves the status. getChgRuleInfo runs one query over
 * hpfs_chgrule and groups the rows by change action and field key. The methods share no state.
 */
package kd.hr.hom.business.application.impl.hpfs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.hpfs.IPersonFileIntegrateService;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.enums.SynchStatusEnum;
import kd.sdk.hr.hpfs.business.perchg.bizentity.PerChgBizResult;

/**
 * Integration with the HR person-file service (hpfs).
 */
public class PersonFileIntegrateServiceImpl implements IPersonFileIntegrateService {

    /**
     * One JSON message per bill (same order): userId, billId, billNo, billSource, chgActionId, effectDate,
     * queueName, resultQueueName, extParam.
     */
    @Override
    public List<String> getParamsByOnbrdBills(Long userId, List<DynamicObject> onbrdBills, String queueName,
        String resultQueueName, Object extParam) {
        // Sized to the bill count; the output keeps the input order, so message i belongs to bill
        // i.
        List<String> params = new ArrayList<>(onbrdBills.size());
        for (DynamicObject onbrdBill : onbrdBills) {
            // LinkedHashMap keeps insertion order, so the JSON text lists userId first and
            // extParam last.
            Map<String, Object> param = new LinkedHashMap<>(16);
            param.put("userId", userId);
            // A null entry still yields a message, holding only userId, the queue names and
            // extParam, so the output size always equals the input size.
            if (onbrdBill != null) {
                param.put("billId", onbrdBill.getLong("id"));
                param.put("billNo", onbrdBill.getString("billno"));
                param.put("billSource", onbrdBill.getDataEntityType().getName());
                param.put("chgActionId", onbrdBill.getLong("affaction.id"));
                param.put("effectDate", onbrdBill.getDate("effectdate"));
            }
            param.put("queueName", queueName);
            param.put("resultQueueName", resultQueueName);
            param.put("extParam", extParam);
            // extParam is serialized together with the rest, so it must be a value fastjson can
            // write.
            params.add(JSON.toJSONString(param));
        }
        return params;
    }

    /** Sets each result's bill synchstatus to success or fail and saves the bills. Null results are skipped. */
    @Override
    public void updateMessageRecordToDB(List<PerChgBizResult> perChgBizResults) {
        // Bill id to success; a null or false success flag counts as failure, and a later result
        // for the same bill id overwrites an earlier one.
        Map<Long, Boolean> successMap = new HashMap<>(perChgBizResults.size());
        perChgBizResults.stream().filter(Objects::nonNull).filter(result -> result.getBillId() != null)
            .forEach(result -> successMap.put(result.getBillId(), Boolean.TRUE.equals(result.getSuccess())));
        // Nothing to do when every result was null or had no bill id; this also skips an "in"
        // query over an empty set.
        if (successMap.isEmpty()) {
            return;
        }
        IOnbrdBillDomainService onbrdBillService = IOnbrdBillDomainService.getInstance();
        // Loads only id and synchstatus, which is all the loop changes; ids that match no bill are
        // dropped without notice.
        DynamicObject[] onbrdBills = onbrdBillService.findOnbrdBills("id,synchstatus",
            new QFilter("id", "in", successMap.keySet()));
        for (DynamicObject onbrdBill : onbrdBills) {
            // The lookup cannot miss, since each loaded bill was selected by a key of successMap;
            // results {7: true, 9: null} set bill 7 to success and bill 9 to fail.
            onbrdBill.set("synchstatus", successMap.get(onbrdBill.getLong("id"))
                ? SynchStatusEnum.SYNCH_SUCCESS.getValue() : SynchStatusEnum.SYNCH_FAIL.getValue());
        }
        // One save for all loaded bills.
        onbrdBillService.saveOnbrdBillInfos(onbrdBills);
    }

    /**
     * From the change rules (hpfs_chgrule rows: chgaction, fieldkey, value = an allowed base-data row): per change
     * action, the allowed ids per field key (item1) and their names joined with "、" per field key (item2).
     */
    @Override
    public Tuple<Map<Long, Map<String, List<Long>>>, Map<Long, Map<String, String>>> getChgRuleInfo(
        List<Long> chgActionIds) {
        // Change action, then field key, then the allowed ids in query row order; repeated rows
        // give repeated ids.
        Map<Long, Map<String, List<Long>>> ruleIds = new HashMap<>(chgActionIds.size());
        // Parallel to ruleIds, holding names instead of ids, in the same order.
        Map<Long, Map<String, List<String>>> ruleNames = new HashMap<>(chgActionIds.size());
        DynamicObject[] rules = new HRBaseServiceHelper("hpfs_chgrule").query("chgaction,fieldkey,value",
            new QFilter[] {new QFilter("chgaction", "in", chgActionIds)});
        for (DynamicObject rule : rules) {
            long chgActionId = rule.getLong("chgaction.id");
            String fieldKey = rule.getString("fieldkey");
            DynamicObject value = rule.getDynamicObject("value");
            // A rule without a value row adds nothing, so an action or field may be absent from
            // both results.
            if (value == null) {
                continue;
            }
            // Rows (action 5, "job", id 11 "A") and (5, "job", id 12 "B") give {5: {job: [11,
            // 12]}} here and {5: {job: [A, B]}} in ruleNames.
            ruleIds.computeIfAbsent(chgActionId, k -> new HashMap<>()).computeIfAbsent(fieldKey, k -> new ArrayList<>())
                .add(value.getLong("id"));
            ruleNames.computeIfAbsent(chgActionId, k -> new HashMap<>())
                .computeIfAbsent(fieldKey, k -> new ArrayList<>()).add(value.getString("name"));
        }
        // Joins each name list into one text; the example above becomes {5: {job: "A、B"}}.
        Map<Long, Map<String, String>> ruleTexts = new HashMap<>(ruleNames.size());
        // toMap meets no duplicate key, because its source entries come from a map.
        ruleNames.forEach((chgActionId, names) -> ruleTexts.put(chgActionId, names.entrySet().stream()
            .collect(Collectors.toMap(Map.Entry::getKey, entry -> String.join("、", entry.getValue())))));
        // Actions with no usable rule appear in neither item.
        return Tuple.create(ruleIds, ruleTexts);
    }
}
