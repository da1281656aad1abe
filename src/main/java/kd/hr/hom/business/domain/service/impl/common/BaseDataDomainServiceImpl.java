/*
 * Answers base-data lookups by building an HRBaseServiceHelper for the target entity on each query
 * and rekeying rows by id, number or composite strings. Job level and grade ranges come from one
 * query per job and scheme: all rows of the job's scheme in sequence order, trimmed to the span
 * between the job's low and high entries. Scheme-and-name lookups run one combined query and rekey
 * rows as "scmId-name". Change actions, admin-org companies, permission items and login configs
 * reuse the generic lookups.
 */
package kd.hr.hom.business.domain.service.impl.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.common.IBaseDataDomainService;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Queries of HR base data (org, position, job, job level/grade, change action, permission item, login config).
 */
public class BaseDataDomainServiceImpl implements IBaseDataDomainService {

    /**
     * Entity numbers of the base data read by this service.
     */
    private static final String ENTITY_JOB = "hbjm_jobhr";
    private static final String ENTITY_JOBLEVEL = "hbjm_joblevelhr";
    private static final String ENTITY_JOBGRADE = "hbjm_jobgradehr";
    private static final String ENTITY_STDPOSITION = "hbpm_stposition";
    private static final String ENTITY_ADMINORG = "haos_adminorghr";
    private static final String ENTITY_CHGACTION = "hpfs_chgaction";
    private static final String ENTITY_PERMITEM = "perm_permitem";
    private static final String ENTITY_LOGINCONFIG = "hbss_loginconfig";

    @Override
    public Map<Long, DynamicObject> getBaseDataInfoByIds(String entityNumber, Collection<Long> ids, String selectFields) {
        // Ids go into one "in" filter; ids without rows are absent from the map.
        DynamicObject[] rows = new HRBaseServiceHelper(entityNumber).query(selectFields,
                new QFilter[] { new QFilter("id", "in", ids) });
        return toIdMap(rows);
    }

    @Override
    public DynamicObject getBaseDataInfoById(String entityNumber, Long id, String selectFields) {
        return new HRBaseServiceHelper(entityNumber).queryOne(selectFields, id);
    }

    @Override
    public Map<String, DynamicObject> getBaseDataInfoByNumber(String entityNumber, List<String> numbers,
            String selectFields) {
        DynamicObject[] rows = new HRBaseServiceHelper(entityNumber).query(selectFields,
                new QFilter[] { new QFilter("number", "in", numbers) });
        // If two rows share a number, the later row overwrites the earlier one.
        Map<String, DynamicObject> result = new HashMap<>(rows.length);
        for (DynamicObject row : rows) {
            result.put(row.getString("number"), row);
        }
        return result;
    }

    @Override
    public Map<String, Boolean> valideStdPositionAndOrg(List<Map<String, Long>> orgStdPositions) {
        // Standard position ids go into a set, so each position is fetched once even when it
        // appears in several pairs.
        Set<Long> stdPositionIds = orgStdPositions.stream().map(info -> info.get("standardPositionId"))
                .collect(Collectors.toSet());
        Map<Long, DynamicObject> stdPositionMap = getBaseDataInfoByIds(ENTITY_STDPOSITION, stdPositionIds, "adminorg");
        Map<String, Boolean> result = new HashMap<>(orgStdPositions.size());
        for (Map<String, Long> info : orgStdPositions) {
            Long orgId = info.get("orgId");
            Long stdPositionId = info.get("standardPositionId");
            DynamicObject stdPosition = stdPositionMap.get(stdPositionId);
            // Example: orgId 10 and position 20 give key "10-20", true only if position 20's
            // adminorg id is 10; the null check runs before orgId is unboxed for the numeric
            // compare.
            result.put(orgId + "-" + stdPositionId,
                    stdPosition != null && orgId != null && orgId == stdPosition.getLong("adminorg.id"));
        }
        return result;
    }

    @Override
    public Map<Long, Map<String, List<DynamicObject>>> getJobLevelGradesByJobIds(List<Long> jobIds) {
        // An empty select list loads all fields, which the range helpers need for the job's scheme
        // and low/high references.
        Map<Long, DynamicObject> jobMap = getBaseDataInfoByIds(ENTITY_JOB, jobIds, "");
        // Jobs that are not found are absent; each found job costs two more queries, one for
        // levels and one for grades.
        Map<Long, Map<String, List<DynamicObject>>> result = new HashMap<>(jobMap.size());
        for (DynamicObject job : jobMap.values()) {
            Map<String, List<DynamicObject>> levelGrades = new HashMap<>(2);
            levelGrades.put("joblevel", getJobLevelRange(job));
            levelGrades.put("jobgrade", getJobGradeRange(job));
            result.put(job.getLong("id"), levelGrades);
        }
        return result;
    }

    @Override
    public Map<Long, Map<String, Object>> getJobLevelGradeRangeInfoByJobIds(List<Long> jobIds) {
        Map<Long, DynamicObject> jobMap = getBaseDataInfoByIds(ENTITY_JOB, jobIds, "");
        Map<Long, Map<String, Object>> result = new HashMap<>(jobMap.size());
        for (DynamicObject job : jobMap.values()) {
            // Capacity 16 comfortably holds the nine entries below.
            Map<String, Object> jobInfo = new HashMap<>(16);
            jobInfo.put("joblevelScmid", job.getLong("joblevelscm.id"));
            jobInfo.put("jobgradeScmid", job.getLong("jobgradescm.id"));
            jobInfo.put("joblevelRanges", getJobLevelRange(job));
            jobInfo.put("jobgradeRanges", getJobGradeRange(job));
            // Job references are stored as loaded, and are null where the job has none.
            jobInfo.put("jobseq", job.getDynamicObject("jobseq"));
            jobInfo.put("jobfamily", job.getDynamicObject("jobfamily"));
            jobInfo.put("jobclass", job.getDynamicObject("jobclass"));
            jobInfo.put("jobscm", job.getDynamicObject("jobscm"));
            jobInfo.put("createOrg", job.getDynamicObject("createorg"));
            result.put(job.getLong("id"), jobInfo);
        }
        return result;
    }

    @Override
    public Map<String, Map<String, Object>> getJobLevelInfoByScmId(List<Map<String, Object>> scmInfos) {
        return getInfoByScmIdAndName(scmInfos, ENTITY_JOBLEVEL, "joblevelscm", "joblevelName", "joblevel");
    }

    @Override
    public Map<String, Map<String, Object>> getJobGradeInfoByScmId(List<Map<String, Object>> scmInfos) {
        return getInfoByScmIdAndName(scmInfos, ENTITY_JOBGRADE, "jobgradescm", "jobgradeName", "jobgrade");
    }

    @Override
    public Tuple<List<Long>, String> getHpfsChgactionInfo() {
        // Only rows with enable "1" are read; ids and names stay in the same order.
        DynamicObject[] chgActions = new HRBaseServiceHelper(ENTITY_CHGACTION).query("id,name",
                new QFilter[] { new QFilter("enable", "=", "1") });
        List<Long> ids = new ArrayList<>(chgActions.length);
        List<String> names = new ArrayList<>(chgActions.length);
        for (DynamicObject chgAction : chgActions) {
            ids.add(chgAction.getLong("id"));
            names.add(chgAction.getString("name"));
        }
        // Example: actions A and B give ([idA, idB], "A、B"); no rows gives an empty list and "".
        return Tuple.create(ids, String.join("、", names));
    }

    @Override
    public Map<Long, Long> getCompanyMapWithAdminorgByRPC(List<Long> adminOrgIds) {
        Map<Long, DynamicObject> adminOrgMap = getBaseDataInfoByIds(ENTITY_ADMINORG, adminOrgIds, "belongcompany");
        Map<Long, Long> result = new HashMap<>(adminOrgMap.size());
        for (Map.Entry<Long, DynamicObject> entry : adminOrgMap.entrySet()) {
            // Admin orgs without a company (id 0) are left out, so a missing key means no company.
            long companyId = entry.getValue().getLong("belongcompany.id");
            if (companyId != 0L) {
                result.put(entry.getKey(), companyId);
            }
        }
        return result;
    }

    @Override
    public DynamicObject getHpfsChgActionById(long chgActionId, String selectFields) {
        return getBaseDataInfoById(ENTITY_CHGACTION, chgActionId, selectFields);
    }

    @Override
    public String getPermItemNameById(String permItemId) {
        // isDigits is false for null, empty or signed strings, so those return null before any
        // query; more than nineteen digits still make Long.valueOf throw NumberFormatException.
        if (!NumberUtils.isDigits(permItemId)) {
            return null;
        }
        DynamicObject permItem = getBaseDataInfoById(ENTITY_PERMITEM, Long.valueOf(permItemId), "name");
        return permItem == null ? null : permItem.getString("name");
    }

    @Override
    public Map<Long, DynamicObject> getLoginConfigById(Collection<Long> loginConfigIds, String selectFields) {
        return getBaseDataInfoByIds(ENTITY_LOGINCONFIG, loginConfigIds, selectFields);
    }

    /**
     * Duplicate ids keep the last row.
     */
    private static Map<Long, DynamicObject> toIdMap(DynamicObject[] rows) {
        Map<Long, DynamicObject> result = new HashMap<>(rows.length);
        for (DynamicObject row : rows) {
            result.put(row.getLong("id"), row);
        }
        return result;
    }

    /**
     * The job levels of the job's level scheme from its lowest to its highest level (by joblevelseq).
     */
    private List<DynamicObject> getJobLevelRange(DynamicObject job) {
        return getRange(ENTITY_JOBLEVEL, "joblevelscm", job.getLong("joblevelscm.id"),
                job.getDynamicObject("lowjoblevel"), job.getDynamicObject("highjoblevel"), "joblevelseq");
    }

    /**
     * The job grades of the job's grade scheme from its lowest to its highest grade (by jobgradeseq).
     */
    private List<DynamicObject> getJobGradeRange(DynamicObject job) {
        return getRange(ENTITY_JOBGRADE, "jobgradescm", job.getLong("jobgradescm.id"),
                job.getDynamicObject("lowjobgrade"), job.getDynamicObject("highjobgrade"), "jobgradeseq");
    }

    private List<DynamicObject> getRange(String entityNumber, String scmField, long scmId, DynamicObject low,
            DynamicObject high, String seqField) {
        // Scheme id 0 means the job has no scheme, so an empty range is returned without a query.
        if (scmId == 0L) {
            return new ArrayList<>();
        }
        // Ascending sequence order keeps the range ordered from lowest to highest.
        DynamicObject[] rows = new HRBaseServiceHelper(entityNumber).query("id,number,name," + scmField + ","
                + seqField, new QFilter[] { new QFilter(scmField, "=", scmId) }, seqField + " asc");
        List<DynamicObject> range = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            int seq = row.getInt(seqField);
            // Example: sequences 1 to 5 with low at 2 and high at 4 keep rows 2, 3 and 4; a null
            // low or high leaves that side open.
            if ((low == null || seq >= low.getInt(seqField)) && (high == null || seq <= high.getInt(seqField))) {
                range.add(row);
            }
        }
        return range;
    }

    private Map<String, Map<String, Object>> getInfoByScmIdAndName(List<Map<String, Object>> scmInfos,
            String entityNumber, String scmField, String nameKey, String resultKey) {
        // Scheme ids and names are collected separately, so the query can also return cross pairs;
        // for example, inputs (1, "A") and (2, "B") also fetch scheme 1's "B" if it exists.
        Set<Long> scmIds = scmInfos.stream().map(info -> (Long) info.get("scmId")).collect(Collectors.toSet());
        Set<String> names = scmInfos.stream().map(info -> (String) info.get(nameKey)).collect(Collectors.toSet());
        DynamicObject[] rows = new HRBaseServiceHelper(entityNumber).query("id,number,name," + scmField,
                new QFilter[] { new QFilter(scmField, "in", scmIds), new QFilter("name", "in", names) });
        Map<String, Map<String, Object>> result = new HashMap<>(rows.length);
        for (DynamicObject row : rows) {
            Map<String, Object> info = new HashMap<>(2);
            info.put(resultKey, row);
            // The "scmId-name" key, such as "1-A", lets callers pick only their own pairs;
            // duplicate names in one scheme keep the last row.
            result.put(row.getLong(scmField + ".id") + "-" + row.getString("name"), info);
        }
        return result;
    }
}
