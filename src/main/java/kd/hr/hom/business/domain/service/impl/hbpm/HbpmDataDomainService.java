/*
 * Reads positions and standard positions by id and maps each id either to its org, job and scheme
 * references or to the job levels and grades its range covers. All four public methods load rows
 * through query and then shape them with idOf, firstId and levelGradeMap. levelGradeMap calls
 * range once for levels and once for grades, and each call queries the whole scheme and filters it
 * by sequence in memory, so every row costs two extra queries. Ids that match no row get no entry
 * in the result.
 */
package kd.hr.hom.business.domain.service.impl.hbpm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.hbpm.IHbpmDataDomainService;
import kd.hr.hom.common.util.HbpmResultUtils;

/**
 * Position data: positions (hbpm_positionhr) and standard positions (hbpm_stposition), with the job levels
 * (hbjm_joblevelhr) and grades (hbjm_jobgradehr) of their range lowjoblevel..highjoblevel, lowjobgrade..highjobgrade.
 */
public class HbpmDataDomainService implements IHbpmDataDomainService {

    private static final String ENTITY_POSITION = "hbpm_positionhr";
    private static final String ENTITY_STDPOSITION = "hbpm_stposition";

    /** Position id -> "orgdesignbu" (its org), "jobscm", "job", "highjoblevel.joblevelscm", "highjobgrade.jobgradescm". */
    @Override
    public Map<Long, Map<String, Object>> getBatchHrBuScmJob(List<Long> positionIds) {
        // Sized from the requested ids; the map holds only the ids actually found.
        Map<Long, Map<String, Object>> result = new HashMap<>(positionIds.size());
        for (DynamicObject position : query(ENTITY_POSITION, positionIds)) {
            Map<String, Object> info = new HashMap<>(8);
            // The field read is org, but it is stored under the key orgdesignbu. The
            // standard-position method fills the matching key from createorg, and its keys carry a
            // .id suffix that these keys do not.
            info.put("orgdesignbu", idOf(position, "org"));
            info.put("jobscm", idOf(position, "jobscm"));
            info.put("job", idOf(position, "job"));
            // The dotted paths are kept verbatim as map keys, and unset references are stored as
            // null by idOf.
            info.put("highjoblevel.joblevelscm", idOf(position, "highjoblevel.joblevelscm"));
            info.put("highjobgrade.jobgradescm", idOf(position, "highjobgrade.jobgradescm"));
            result.put(position.getLong("id"), info);
        }
        return result;
    }

    /** Standard position id -> "orgdesignbu.id" (its createorg), "jobscm.id", "job.id", "joblevelscm.id", "jobgradescm.id". */
    @Override
    public Map<Long, Map<String, Object>> getBatchStandardBuScmJob(List<Long> stdPositionIds) {
        Map<Long, Map<String, Object>> result = new HashMap<>(stdPositionIds.size());
        for (DynamicObject stdPosition : query(ENTITY_STDPOSITION, stdPositionIds)) {
            Map<String, Object> info = new HashMap<>(8);
            info.put("orgdesignbu.id", idOf(stdPosition, "createorg"));
            info.put("jobscm.id", idOf(stdPosition, "jobscm"));
            info.put("job.id", idOf(stdPosition, "job"));
            info.put("joblevelscm.id", idOf(stdPosition, "joblevelscm"));
            info.put("jobgradescm.id", idOf(stdPosition, "jobgradescm"));
            result.put(stdPosition.getLong("id"), info);
        }
        return result;
    }

    /** Position id -> {"joblevel": levels, "jobgrade": grades} of its range (scheme of its high/low level or grade). */
    @Override
    public Map<Long, Object> queryJobLevelAndJobGradeByPositionIds(List<Long> positionIds) {
        Map<Long, Object> result = new HashMap<>(positionIds.size());
        for (DynamicObject position : query(ENTITY_POSITION, positionIds)) {
            // The level scheme comes from the high bound when that bound is set, otherwise from
            // the low bound. For example, an unset high level and a low level in scheme 42 give
            // 42. With both bounds unset the result is 0, and range then returns an empty list.
            long levelScmId = firstId(position, "highjoblevel.joblevelscm", "lowjoblevel.joblevelscm");
            long gradeScmId = firstId(position, "highjobgrade.jobgradescm", "lowjobgrade.jobgradescm");
            result.put(position.getLong("id"), levelGradeMap(position, levelScmId, gradeScmId));
        }
        return result;
    }

    /** Standard position id -> {"joblevel": levels, "jobgrade": grades} of its range in its joblevelscm/jobgradescm. */
    @Override
    public Map<Long, Object> queryJobLevelAndJobGradeByStdPositionIds(List<Long> stdPositionIds) {
        Map<Long, Object> result = new HashMap<>(stdPositionIds.size());
        for (DynamicObject stdPosition : query(ENTITY_STDPOSITION, stdPositionIds)) {
            // Standard positions carry their schemes directly, so no fallback to the bounds is
            // needed.
            result.put(stdPosition.getLong("id"), levelGradeMap(stdPosition, stdPosition.getLong("joblevelscm.id"),
                stdPosition.getLong("jobgradescm.id")));
        }
        return result;
    }

    /**
     * Loads all rows for the ids in one query; the same code serves both position entities.
     */
    private static DynamicObject[] query(String entityNumber, List<Long> ids) {
        return new HRBaseServiceHelper(entityNumber).query("", new QFilter[] {new QFilter("id", "in", ids)});
    }

    /**
     * Treats an id of 0 as no reference and returns null, so absent references appear as null in
     * the result maps.
     */
    private static Long idOf(DynamicObject row, String path) {
        long id = row.getLong(path);
        return id == 0L ? null : id;
    }

    /**
     * Reads the second path only when the first reads 0, so a result of 0 means neither path is
     * set.
     */
    private static long firstId(DynamicObject row, String path, String otherPath) {
        long id = row.getLong(path);
        return id != 0L ? id : row.getLong(otherPath);
    }

    /**
     * Used for both positions and standard positions, since both expose the lowjoblevel,
     * highjoblevel, lowjobgrade and highjobgrade bounds.
     */
    private static Map<String, Object> levelGradeMap(DynamicObject position, long levelScmId, long gradeScmId) {
        Map<String, Object> levelGrade = new HashMap<>(2);
        levelGrade.put(HbpmResultUtils.JOB_LEVEL, range("hbjm_joblevelhr", "joblevelscm", levelScmId,
            position.getDynamicObject("lowjoblevel"), position.getDynamicObject("highjoblevel"), "joblevelseq"));
        levelGrade.put(HbpmResultUtils.JOB_GRADE, range("hbjm_jobgradehr", "jobgradescm", gradeScmId,
            position.getDynamicObject("lowjobgrade"), position.getDynamicObject("highjobgrade"), "jobgradeseq"));
        return levelGrade;
    }

    /** The rows of the scheme from low to high by the sequence field (an absent bound does not limit). */
    private static List<DynamicObject> range(String entityNumber, String scmField, long scmId, DynamicObject low,
        DynamicObject high, String seqField) {
        List<DynamicObject> range = new ArrayList<>();
        // A scheme of 0 means no scheme was found, so no query is run and the range is empty.
        if (scmId == 0L) {
            return range;
        }
        // Sorting ascending by sequence keeps the returned list in order from low to high.
        DynamicObject[] rows = new HRBaseServiceHelper(entityNumber).query("id,number,name," + scmField + ","
            + seqField, new QFilter[] {new QFilter(scmField, "=", scmId)}, seqField + " asc");
        for (DynamicObject row : rows) {
            int seq = row.getInt(seqField);
            // Bounds are inclusive and compared on the same sequence field. For example, a low
            // bound at sequence 3 and a high bound at 5 keep rows 3, 4 and 5. With the high bound
            // absent, every row from 3 upward is kept.
            if ((low == null || seq >= low.getInt(seqField)) && (high == null || seq <= high.getInt(seqField))) {
                range.add(row);
            }
        }
        return range;
    }
}
