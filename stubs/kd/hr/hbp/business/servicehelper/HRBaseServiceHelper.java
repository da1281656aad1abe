// Stand-in for the HR business platform (data access): entity helper bound to one entity number, over the in-memory EntityStore.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.orm.EntityStore;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.MetadataServiceHelper;

/**
 * Rows come whole, as copies of the stored rows. As on the platform, a row read with a select list has each listed
 * field (the name before its first '.') on its type, whether any stored row has set it or not.
 */
public class HRBaseServiceHelper {

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(MetadataServiceHelper.getDataEntityType(entityName));
    }

    public DynamicObject loadDynamicObject(QFilter filter) {
        return loadDynamicObject(new QFilter[] {filter});
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        DynamicObject[] rows = query(filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return query(filters);
    }

    public DynamicObject[] loadDynamicObjectArray(Object[] pks) {
        return query(new QFilter[] {idFilter(pks)});
    }

    public DynamicObject queryOne(String selectFields, QFilter[] filters) {
        return withFields(selectFields, loadDynamicObject(filters))[0];
    }

    public DynamicObject queryOne(String selectFields, Object pk) {
        return withFields(selectFields, queryOne(pk))[0];
    }

    public DynamicObject queryOne(Object pk) {
        return loadDynamicObject(new QFilter("id", "=", pk));
    }

    public DynamicObject[] query(String selectFields, QFilter[] filters) {
        return withFields(selectFields, query(filters));
    }

    /** orderBys: "field [asc|desc], ..." (asc when omitted). */
    public DynamicObject[] query(String selectFields, QFilter[] filters, String orderBys) {
        DynamicObject[] rows = withFields(selectFields, query(filters));
        if (orderBys == null || orderBys.trim().isEmpty()) {
            return rows;
        }
        Comparator<DynamicObject> order = null;
        for (String part : orderBys.split(",")) {
            String[] words = part.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            String field = words[0];
            Comparator<DynamicObject> byField = (a, b) -> compareValues(sortValue(a, field), sortValue(b, field));
            if (words.length > 1 && "desc".equalsIgnoreCase(words[1])) {
                byField = byField.reversed();
            }
            order = order == null ? byField : order.thenComparing(byField);
        }
        if (order != null) {
            Arrays.sort(rows, order);
        }
        return rows;
    }

    public DynamicObject[] query(QFilter[] filters) {
        return EntityStore.query(entityName, nonNull(filters));
    }

    public boolean isExists(QFilter[] filters) {
        return query(filters).length > 0;
    }

    /** Saves the row (insert or replace by id); the row gets its id when it had none. Returns the id. */
    public Object saveOne(DynamicObject obj) {
        DynamicObject saved = EntityStore.save(entityName, obj);
        Object id = saved.get("id");
        if (obj.getLong("id") == 0L) {
            obj.set("id", id);
        }
        return id;
    }

    public Object[] save(DynamicObject[] objs) {
        Object[] ids = new Object[objs.length];
        for (int i = 0; i < objs.length; i++) {
            ids[i] = saveOne(objs[i]);
        }
        return ids;
    }

    public void save(DynamicObjectCollection objs) {
        for (DynamicObject obj : objs) {
            saveOne(obj);
        }
    }

    public void updateOne(DynamicObject obj) {
        saveOne(obj);
    }

    public void delete(Object[] pks) {
        EntityStore.delete(entityName, idFilter(pks));
    }

    private static DynamicObject[] withFields(String selectFields, DynamicObject... rows) {
        if (selectFields == null) {
            return rows;
        }
        for (String field : selectFields.split(",")) {
            String name = field.trim().split("\\.")[0];
            for (DynamicObject row : rows) {
                if (row != null && !name.isEmpty() && !row.getDataEntityType().getProperties().containsKey(name)) {
                    row.getDataEntityType().addProperty(new DynamicProperty(name));
                }
            }
        }
        return rows;
    }

    private static QFilter idFilter(Object[] pks) {
        return new QFilter("id", "in", pks == null ? new ArrayList<>() : Arrays.asList(pks));
    }

    private static QFilter[] nonNull(QFilter[] filters) {
        if (filters == null) {
            return new QFilter[0];
        }
        return Arrays.stream(filters).filter(Objects::nonNull).toArray(QFilter[]::new);
    }

    private static Object sortValue(DynamicObject row, String field) {
        Object value = row.get(field);
        return value instanceof DynamicObject ? ((DynamicObject) value).get("id") : value;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Comparable && a.getClass().isInstance(b)) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }
}
