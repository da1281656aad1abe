// Stand-in for the Kingdee Cosmic platform (ORM/database): the in-memory entity store, rows by entity number and long id.
package kd.bos.orm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;

/**
 * Stand-in only (not a platform class). Rows go in and come out as deep copies. On the way out, a referenced row
 * held inline is replaced by the current stored row of the same entity and id (one level), as a load would read it.
 * Writes inside a transaction (TX) are undone when it rolls back.
 */
public final class EntityStore {

    private static final Map<String, Map<Long, DynamicObject>> TABLES = new LinkedHashMap<>();
    private static final AtomicLong NEXT_ID = new AtomicLong(100000L);
    /** Bill templates whose rows are stored in the table of the bill that extends them. */
    private static final Map<String, String> TEMPLATE_TABLES = Map.of("hom_onbrdbilltpl", "hom_onbrdinfo");

    private EntityStore() {
    }

    /** A new id, unique across the whole store (one sequence). */
    public static long nextId() {
        return NEXT_ID.getAndIncrement();
    }

    /**
     * Stores a copy (insert or replace by id). The row and its entry rows get ids when they have none. A row that was
     * loaded from the store writes back only the properties set since (and its entry collections), as the platform
     * updates only changed fields.
     */
    public static synchronized DynamicObject save(String entityNumber, DynamicObject row) {
        String entity = TEMPLATE_TABLES.getOrDefault(entityNumber, entityNumber);
        giveIds(row);
        long id = row.getLong("id");
        Map<Long, DynamicObject> table = TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
        DynamicObject before = table.get(id);
        Set<String> changed = row.getChangedProperties();
        DynamicObject stored;
        if (before != null && changed != null) {
            stored = before.copy();
            DynamicObject update = row.copy();
            update.getDataValues().forEach((k, v) -> {
                if (changed.contains(k) || v instanceof DynamicObjectCollection) {
                    stored.set(k, v);
                }
            });
        } else {
            stored = row.copy();
        }
        table.put(id, stored);
        TXHandle.onRollback(() -> put(entity, id, before));
        row.markLoaded();
        DynamicObject out = stored.copy();
        out.markLoaded();
        return out;
    }

    /** Copies of the rows matching all filters (null filters are skipped), in insertion order. */
    public static synchronized DynamicObject[] query(String entity, QFilter... filters) {
        List<DynamicObject> out = new ArrayList<>();
        String table = TEMPLATE_TABLES.getOrDefault(entity, entity);
        for (DynamicObject row : TABLES.getOrDefault(table, Collections.emptyMap()).values()) {
            DynamicObject loaded = load(row);
            if (matches(loaded, filters)) {
                out.add(loaded);
            }
        }
        return out.toArray(new DynamicObject[0]);
    }

    /** A copy of the row with that id in any entity, or null. */
    public static synchronized DynamicObject findById(Object id) {
        long key = idOf(id);
        if (key == 0L) {
            return null;
        }
        for (Map<Long, DynamicObject> table : TABLES.values()) {
            DynamicObject row = table.get(key);
            if (row != null) {
                return load(row);
            }
        }
        return null;
    }

    public static synchronized int delete(String entityNumber, QFilter... filters) {
        String entity = TEMPLATE_TABLES.getOrDefault(entityNumber, entityNumber);
        Map<Long, DynamicObject> table = TABLES.get(entity);
        if (table == null) {
            return 0;
        }
        List<Map.Entry<Long, DynamicObject>> gone = new ArrayList<>();
        for (Iterator<Map.Entry<Long, DynamicObject>> it = table.entrySet().iterator(); it.hasNext();) {
            Map.Entry<Long, DynamicObject> e = it.next();
            if (matches(load(e.getValue()), filters)) {
                gone.add(e);
            }
        }
        for (Map.Entry<Long, DynamicObject> e : gone) {
            table.remove(e.getKey());
            TXHandle.onRollback(() -> put(entity, e.getKey(), e.getValue()));
        }
        return gone.size();
    }

    /** Empties all tables, and forgets the entity types with the properties registered on them. */
    public static synchronized void clear() {
        TABLES.clear();
        EntityMetadataCache.clear();
    }

    private static synchronized void put(String entity, long id, DynamicObject row) {
        Map<Long, DynamicObject> table = TABLES.computeIfAbsent(entity, k -> new LinkedHashMap<>());
        if (row == null) {
            table.remove(id);
        } else {
            table.put(id, row);
        }
    }

    private static boolean matches(DynamicObject row, QFilter[] filters) {
        if (filters != null) {
            for (QFilter f : filters) {
                if (f != null && !f.test(row)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void giveIds(DynamicObject row) {
        if (row.getLong("id") == 0L) {
            row.set("id", nextId());
        }
        for (Object v : row.getDataValues().values()) {
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject entry : (DynamicObjectCollection) v) {
                    giveIds(entry);
                }
            }
        }
    }

    private static DynamicObject load(DynamicObject stored) {
        DynamicObject row = stored.copy();
        refresh(row);
        row.markLoaded();
        return row;
    }

    private static void refresh(DynamicObject row) {
        for (Map.Entry<String, Object> e : new ArrayList<>(row.getDataValues().entrySet())) {
            Object v = e.getValue();
            if (v instanceof DynamicObjectCollection) {
                for (DynamicObject entry : (DynamicObjectCollection) v) {
                    refresh(entry);
                }
            } else if (v instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) v;
                Map<Long, DynamicObject> table = TABLES.get(ref.getDataEntityType().getName());
                DynamicObject current = table == null ? null : table.get(ref.getLong("id"));
                if (current != null) {
                    row.set(e.getKey(), current.copy());
                }
            }
        }
    }

    private static long idOf(Object id) {
        if (id instanceof Number) {
            return ((Number) id).longValue();
        }
        if (id instanceof DynamicObject) {
            return ((DynamicObject) id).getLong("id");
        }
        if (id instanceof String && ((String) id).trim().matches("-?\\d+")) {
            return Long.parseLong(((String) id).trim());
        }
        return 0L;
    }
}
