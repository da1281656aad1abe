package kd.hr.hom.common.util;

import com.alibaba.fastjson.JSON;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.math.NumberUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.orm.ORM;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;

/**
 * Object helpers of the onboarding module: emptiness, ids of reference (F7) fields, conditional sets, JSON for
 * logs, candidate-file rows and page helpers.
 */
public final class HOMObjectUtils {

    private HOMObjectUtils() {
    }

    /** True when the id is null or 0 (an empty reference). */
    public static boolean isEmptyWithDynamicObjectField(Long id) {
        return id == null || id == 0L;
    }

    /** True when the reference field holds no row. */
    public static boolean isEmptyWithDynamicObjectField(DynamicObject dy, String field) {
        return getDynamicObjectFieldId(dy, field) == 0L;
    }

    /** Id of the row the reference field holds (the field may also be "x_id"); 0 when empty. */
    public static long getDynamicObjectFieldId(DynamicObject dy, String field) {
        if (dy == null) {
            return 0L;
        }
        return getLongValOfCustomParam(dy.get(field));
    }

    /** A value (row, number or numeric text) as a long id; 0 when empty or not a number. */
    public static long getLongValOfCustomParam(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).getLong("id");
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof String) {
            return NumberUtils.toLong(((String) value).trim(), 0L);
        }
        return 0L;
    }

    /** Sets the reference field to the row of that id (a row, number or numeric text); empty for 0. */
    public static void setDynamicObjectId(DynamicObject dy, String field, Object id) {
        long value = getLongValOfCustomParam(id);
        dy.set(field, value == 0L ? null : Long.valueOf(value));
    }

    /** Sets the field when the destination row is not empty; a null value clears it. */
    public static void setDesDyValueIfNotEmpty(DynamicObject dy, String field, Object value) {
        if (dy != null) {
            dy.set(field, value);
        }
    }

    /** Sets the field only when it holds no value yet. */
    public static void setFieldValueIfEmpty(DynamicObject dy, String field, Object value) {
        if (isEmpty(dy.get(field))) {
            dy.set(field, value);
        }
    }

    /** True for null, empty text, and empty arrays, collections and maps. */
    public static boolean isEmpty(Object obj) {
        return ObjectUtils.isEmpty(obj);
    }

    /** The object as JSON, for logs; its toString() when it cannot be written as JSON. */
    public static String toJSONString(Object obj) {
        try {
            return JSON.toJSONString(obj);
        } catch (RuntimeException | StackOverflowError e) {
            return String.valueOf(obj);
        }
    }

    /** A new candidate-file (hcf) row of the candidate: first and current version of its own record. */
    public static DynamicObject newHcfHisDynamicObject(String entityNumber, Long candidateId) {
        DynamicObject row = new HRBaseServiceHelper(entityNumber).generateEmptyDynamicObject();
        long id = ORM.create().genLongId(entityNumber);
        row.set("id", id);
        row.set("boid", id);
        row.set("candidate", candidateId);
        row.set("iscurrentversion", Boolean.TRUE);
        row.set("datastatus", "1");
        return row;
    }

    /** A copy of a candidate-file (hcf) row (same id and record), to be changed and saved as its new data. */
    public static DynamicObject copyHcfHisDynamicObject(String entityNumber, DynamicObject source) {
        DynamicObject row = new HRBaseServiceHelper(entityNumber).generateEmptyDynamicObject();
        HRDynamicObjectUtils.copy(source, row);
        return row;
    }

    /**
     * The home view of the view's app, or null. The root view's page cache maps an app id to the page id of that
     * app's home view.
     */
    public static IFormView getCurrAppHomeView(IFormView view) {
        String rootPageId = view.getFormShowParameter().getRootPageId();
        String appId = view.getFormShowParameter().getAppId();
        IFormView rootView = SessionManager.getCurrent().getView(rootPageId);
        if (rootView == null || appId == null) {
            return null;
        }
        return SessionManager.getCurrent().getView(rootView.getPageCache().get(appId));
    }

    /** A page id that is the same for the same form, row and root page, and differs otherwise. */
    public static String getUniquePageId(String formId, Long id, String rootPageId) {
        return formId + "_" + id + "_" + rootPageId;
    }
}
