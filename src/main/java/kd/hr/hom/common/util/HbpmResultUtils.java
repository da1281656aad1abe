package kd.hr.hom.common.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Reads the job levels and job grades out of the map that IHbpmDataDomainService.queryJobLevelAndJobGradeBy*Ids
 * gives for one (standard) position: {"joblevel": rows, "jobgrade": rows}, rows as a collection or an array.
 */
public final class HbpmResultUtils {

    public static final String JOB_LEVEL = "joblevel";
    public static final String JOB_GRADE = "jobgrade";

    private HbpmResultUtils() {
    }

    /** The job levels in the map; empty when none. */
    public static List<DynamicObject> getJobLevel(Map<String, Object> levelGradeMap) {
        return rows(levelGradeMap, JOB_LEVEL);
    }

    /** The job grades in the map; empty when none. */
    public static List<DynamicObject> getJobGrade(Map<String, Object> levelGradeMap) {
        return rows(levelGradeMap, JOB_GRADE);
    }

    private static List<DynamicObject> rows(Map<String, Object> levelGradeMap, String key) {
        List<DynamicObject> rows = new ArrayList<>();
        Object value = levelGradeMap == null ? null : levelGradeMap.get(key);
        if (value instanceof DynamicObject[]) {
            rows.addAll(Arrays.asList((DynamicObject[]) value));
        } else if (value instanceof Collection) {
            for (Object row : (Collection<?>) value) {
                if (row instanceof DynamicObject) {
                    rows.add((DynamicObject) row);
                }
            }
        }
        return rows;
    }
}
