// Stand-in for the Kingdee Cosmic platform (ORM query): a query condition, evaluated in memory against rows by the entity store.
package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;

/**
 * Operators: =, !=, <>, in, not in, >, >=, <, <=, like (% and _ wildcards), is null, is not null.
 * and/or add to this filter (evaluated left to right) and return it. A path may go through references and
 * entries (an entry path matches when any entry row matches); a reference compares by its id; numbers compare as
 * numbers (also with a numeric text); Boolean true equals 1 / "1" / "true"; other values compare by their text.
 */
public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase(Locale.ROOT).replaceAll("\\s+", " ");
        this.value = value;
    }

    public static QFilter isNotNull(String property) {
        return new QFilter(property, "is not null", null);
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {"AND", filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {"OR", filter});
        return this;
    }

    /** Stand-in only: whether the row satisfies this filter (with its and/or parts). */
    public boolean test(DynamicObject row) {
        boolean result = testSelf(row);
        for (Object[] nest : nests) {
            boolean other = ((QFilter) nest[1]).test(row);
            result = "AND".equals(nest[0]) ? result && other : result || other;
        }
        return result;
    }

    private boolean testSelf(DynamicObject row) {
        Object v = row.get(property);
        List<Object> candidates = v instanceof Collection ? new ArrayList<>((Collection<?>) v) : Collections.singletonList(v);
        if (candidates.isEmpty()) {
            candidates = Collections.singletonList(null);
        }
        for (Object candidate : candidates) {
            if (matches(norm(candidate))) {
                return true;
            }
        }
        return false;
    }

    private boolean matches(Object a) {
        switch (cp) {
            case "=":
                return eq(a, value);
            case "!=":
            case "<>":
                return !eq(a, value);
            case "in":
                return in(a);
            case "not in":
                return !in(a);
            case ">":
                return a != null && value != null && compare(a, norm(value)) > 0;
            case ">=":
                return a != null && value != null && compare(a, norm(value)) >= 0;
            case "<":
                return a != null && value != null && compare(a, norm(value)) < 0;
            case "<=":
                return a != null && value != null && compare(a, norm(value)) <= 0;
            case "like":
                return a != null && value != null && a.toString().matches(likeRegex(value.toString()));
            case "is null":
                return a == null || a instanceof String && ((String) a).trim().isEmpty();
            case "is not null":
                return !(a == null || a instanceof String && ((String) a).trim().isEmpty());
            default:
                throw new IllegalArgumentException("QFilter: unsupported operator '" + cp + "'");
        }
    }

    private boolean in(Object a) {
        for (Object x : values(value)) {
            if (eq(a, x)) {
                return true;
            }
        }
        return false;
    }

    private static List<Object> values(Object v) {
        List<Object> out = new ArrayList<>();
        if (v instanceof Collection) {
            out.addAll((Collection<?>) v);
        } else if (v != null && v.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(v); i++) {
                out.add(Array.get(v, i));
            }
        } else if (v != null) {
            out.add(v);
        }
        return out;
    }

    private static Object norm(Object v) {
        if (v instanceof DynamicObject) {
            return ((DynamicObject) v).getLong("id");
        }
        if (v instanceof ILocaleString) {
            return ((ILocaleString) v).getLocaleValue();
        }
        if (v instanceof Character || v instanceof Enum) {
            return v.toString();
        }
        return v;
    }

    private static boolean eq(Object a, Object b) {
        a = norm(a);
        b = norm(b);
        if (a == null || b == null) {
            return a == b;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return bool(a) == bool(b);
        }
        BigDecimal x = number(a, b);
        BigDecimal y = number(b, a);
        if (x != null && y != null) {
            return x.compareTo(y) == 0;
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).getTime() == ((Date) b).getTime();
        }
        return a.toString().equals(b.toString());
    }

    private static int compare(Object a, Object b) {
        BigDecimal x = number(a, b);
        BigDecimal y = number(b, a);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (a instanceof Date && b instanceof Date) {
            return Long.compare(((Date) a).getTime(), ((Date) b).getTime());
        }
        return a.toString().compareTo(b.toString());
    }

    /** a as a number: a Number, or a numeric text compared with a Number. */
    private static BigDecimal number(Object a, Object other) {
        try {
            if (a instanceof Number) {
                return new BigDecimal(a.toString());
            }
            if (a instanceof String && other instanceof Number) {
                return new BigDecimal(((String) a).trim());
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }

    private static boolean bool(Object v) {
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        if (v instanceof Number) {
            return ((Number) v).doubleValue() != 0;
        }
        String s = v.toString().trim();
        return "1".equals(s) || "true".equalsIgnoreCase(s);
    }

    private static String likeRegex(String pattern) {
        StringBuilder regex = new StringBuilder("(?s)");
        for (char c : pattern.toCharArray()) {
            if (c == '%') {
                regex.append(".*");
            } else if (c == '_') {
                regex.append('.');
            } else if (Character.isLetterOrDigit(c)) {
                regex.append(c);
            } else {
                regex.append('\\').append(c);
            }
        }
        return regex.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(property).append(' ').append(cp);
        if (!cp.startsWith("is ")) {
            sb.append(' ').append(value instanceof String ? "'" + value + "'" : v2s(value));
        }
        for (Object[] nest : nests) {
            sb.append(' ').append(nest[0]).append(" (").append(nest[1]).append(')');
        }
        return sb.toString();
    }

    private static String v2s(Object v) {
        return v != null && v.getClass().isArray() ? values(v).toString() : String.valueOf(v);
    }
}
