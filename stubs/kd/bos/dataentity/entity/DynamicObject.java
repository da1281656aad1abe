// Stand-in for the Kingdee Cosmic platform (data entity): a business row, a map of property name -> value held in memory.
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.exception.ORMDesignException;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.BasedataProp;
import kd.bos.orm.EntityStore;

/**
 * Property names are case-insensitive. A reference (base data) property holds a DynamicObject or its id;
 * "p_id" reads / sets the reference's id; dotted paths read through references and entry collections
 * ("entryentity.x" gives the list of the entry rows' values). A property is registered on the row's type when
 * first set (as a BasedataProp when it receives a DynamicObject or is set through "p_id").
 */
public class DynamicObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    /** Properties set since the row was loaded from the store; null for a row that was never stored. */
    private Set<String> changed;

    public DynamicObject(DynamicObjectType dt) {
        this.type = dt != null ? dt : new DynamicObjectType("");
    }

    public DynamicObject(DynamicObjectType dt, Object pk) {
        this(dt);
        if (pk != null) {
            set("id", pk);
        }
    }

    public DynamicObjectType getDataEntityType() {
        return type;
    }

    public boolean containsProperty(String property) {
        return values.containsKey(key(property)) || type.getProperties().containsKey(property);
    }

    public Object get(String property) {
        int dot = property.indexOf('.');
        if (dot < 0) {
            return getOne(property);
        }
        return through(getOne(property.substring(0, dot)), property.substring(dot + 1), property);
    }

    public void set(String property, Object value) {
        String k = key(property);
        if (k.endsWith("_id") && k.length() > 3) {
            String base = property.substring(0, property.length() - 3);
            Object current = values.get(key(base));
            long id = toLong(value);
            if (!(current instanceof DynamicObject && ((DynamicObject) current).getLong("id") == id)) {
                values.put(key(base), id == 0L ? null : Long.valueOf(id));
            }
            markChanged(key(base));
            register(base, true);
            return;
        }
        values.put(k, value);
        markChanged(k);
        register(property, value instanceof DynamicObject);
    }

    /** Stand-in only: the properties set since the row was loaded or saved, or null when it never was. */
    public Set<String> getChangedProperties() {
        return changed;
    }

    /** Stand-in only: the row now matches the store (as after a load or a save). */
    public void markLoaded() {
        changed = new HashSet<>();
    }

    private void markChanged(String k) {
        if (changed != null) {
            changed.add(k);
        }
    }

    /** An empty value reads as "", as the platform reads a text or combo field that holds nothing. */
    public String getString(String property) {
        Object v = get(property);
        if (v == null) {
            return "";
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof DynamicObject) {
            return String.valueOf(((DynamicObject) v).getLong("id"));
        }
        return v.toString();
    }

    public long getLong(String property) {
        return toLong(get(property));
    }

    public int getInt(String property) {
        return (int) toLong(get(property));
    }

    public boolean getBoolean(String property) {
        Object v = get(property);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        if (v instanceof String || v instanceof Character) {
            String s = v.toString().trim();
            return "1".equals(s) || "true".equalsIgnoreCase(s);
        }
        return false;
    }

    public Date getDate(String property) {
        return (Date) get(property);
    }

    public DynamicObject getDynamicObject(String property) {
        Object v = get(property);
        if (v == null || v instanceof DynamicObject) {
            return (DynamicObject) v;
        }
        if (isId(v)) {
            return EntityStore.findById(v);
        }
        throw new ClassCastException("property " + property + " is not an entity: " + v);
    }

    /** An absent collection is created and kept on the row, so rows added to it stick. */
    public DynamicObjectCollection getDynamicObjectCollection(String property) {
        Object v = get(property);
        if (v == null) {
            DynamicObjectCollection rows = new DynamicObjectCollection();
            if (property.indexOf('.') < 0) {
                set(property, rows);
            }
            return rows;
        }
        return (DynamicObjectCollection) v;
    }

    /** A text value is turned into a LocaleString kept on the row (so changes to it stick); absent gives an empty one. */
    public ILocaleString getLocaleString(String property) {
        Object v = get(property);
        if (v instanceof ILocaleString) {
            return (ILocaleString) v;
        }
        LocaleString text = new LocaleString(v == null ? null : v.toString());
        if ((v == null || v instanceof String) && property.indexOf('.') < 0) {
            set(property, text);
        }
        return text;
    }

    /** Stand-in only: a deep copy (entry collections, referenced rows held inline, dates, locale strings). */
    public DynamicObject copy() {
        return (DynamicObject) copyOf(this, new IdentityHashMap<>());
    }

    /** Stand-in only: the raw values by lower-case property name (read-only view), for the entity store. */
    public Map<String, Object> getDataValues() {
        return Collections.unmodifiableMap(values);
    }

    @Override
    public String toString() {
        return "DynamicObject(" + type.getName() + ")" + values;
    }

    private Object getOne(String property) {
        String k = key(property);
        if (values.containsKey(k)) {
            Object v = values.get(k);
            if (isId(v) && type.getProperties().get(property) instanceof BasedataProp) {
                DynamicObject ref = EntityStore.findById(v);
                return ref != null ? ref : v;
            }
            return v;
        }
        if (k.endsWith("_id") && containsProperty(property.substring(0, property.length() - 3))) {
            return toLong(values.get(k.substring(0, k.length() - 3)));
        }
        return null;
    }

    private static Object through(Object v, String rest, String path) {
        if (v == null) {
            return null;
        }
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).get(rest);
        }
        if (v instanceof Collection) {
            List<Object> out = new ArrayList<>();
            for (Object row : (Collection<?>) v) {
                Object x = through(row, rest, path);
                if (x instanceof List && !(x instanceof DynamicObjectCollection)) {
                    out.addAll((List<?>) x);
                } else {
                    out.add(x);
                }
            }
            return out;
        }
        if (isId(v)) {
            if ("id".equalsIgnoreCase(rest)) {
                return toLong(v);
            }
            DynamicObject ref = EntityStore.findById(v);
            return ref == null ? null : ref.get(rest);
        }
        throw new ORMDesignException("invalid property path '" + path + "': " + v + " is not an entity");
    }

    private void register(String name, boolean reference) {
        IDataEntityProperty p = type.getProperties().get(name);
        if (p == null || reference && p.getClass() == DynamicProperty.class) {
            DynamicProperty created = reference ? new BasedataProp(name) : new DynamicProperty(name);
            if (p != null) {
                created.setDisplayName(p.getDisplayName());
            }
            type.addProperty(created);
        }
    }

    private static Object copyOf(Object v, Map<Object, Object> done) {
        if (v == null) {
            return null;
        }
        Object made = done.get(v);
        if (made != null) {
            return made;
        }
        if (v instanceof DynamicObject) {
            DynamicObject src = (DynamicObject) v;
            DynamicObject dst = new DynamicObject(src.type);
            done.put(v, dst);
            src.values.forEach((k, x) -> dst.values.put(k, copyOf(x, done)));
            dst.changed = src.changed == null ? null : new HashSet<>(src.changed);
            return dst;
        }
        if (v instanceof DynamicObjectCollection) {
            DynamicObjectCollection dst = v instanceof MulBasedataDynamicObjectCollection
                ? new MulBasedataDynamicObjectCollection() : new DynamicObjectCollection();
            done.put(v, dst);
            for (DynamicObject row : (DynamicObjectCollection) v) {
                dst.add((DynamicObject) copyOf(row, done));
            }
            return dst;
        }
        if (v instanceof LocaleString) {
            return new LocaleString(((LocaleString) v).getLocaleValue());
        }
        if (v instanceof Date) {
            return ((Date) v).clone();
        }
        return v;
    }

    private static boolean isId(Object v) {
        return v instanceof Number;
    }

    private static long toLong(Object v) {
        if (v == null) {
            return 0L;
        }
        if (v instanceof Number) {
            return ((Number) v).longValue();
        }
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getLong("id");
        }
        if (v instanceof String) {
            String s = ((String) v).trim();
            return s.isEmpty() ? 0L : Long.parseLong(s);
        }
        throw new ClassCastException("not a number: " + v);
    }

    private static String key(String property) {
        return property.toLowerCase(Locale.ROOT);
    }
}
