/*
 * Stand-in for Realm Java's RealmQuery (in-memory, for the JVM/Robolectric host): conditions on model
 * fields by name, read by reflection. As in Realm, conditions are joined by AND unless or() stands
 * between them (AND binds tighter), beginGroup()/endGroup() bracket, not() negates the next
 * condition or group, an unknown field or a value of the wrong type throws IllegalArgumentException,
 * and a condition on a null field value matches only equalTo(null). An or() with nothing after
 * it (before endGroup() or findAll()) adds nothing.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

public class RealmQuery<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Predicate<Object> base;
    private final Deque<Group> groups = new ArrayDeque<>();
    private boolean negateNext;
    private Comparator<Object> order;

    RealmQuery(Realm realm, Class<E> clazz, Predicate<Object> base) {
        this.realm = realm;
        this.clazz = clazz;
        this.base = base;
        groups.push(new Group(false));
    }

    /** One bracket level: OR-joined terms, each a list of AND-joined conditions. */
    private static final class Group {
        final boolean negated;
        final List<List<Predicate<Object>>> terms = new ArrayList<>();

        Group(boolean negated) {
            this.negated = negated;
            terms.add(new ArrayList<>());
        }

        Predicate<Object> build() {
            List<List<Predicate<Object>>> used = new ArrayList<>();
            for (List<Predicate<Object>> term : terms) {
                if (!term.isEmpty()) {
                    used.add(term);
                }
            }
            Predicate<Object> any = row -> {
                if (used.isEmpty()) {
                    return true;
                }
                for (List<Predicate<Object>> term : used) {
                    boolean all = true;
                    for (Predicate<Object> condition : term) {
                        if (!condition.test(row)) {
                            all = false;
                            break;
                        }
                    }
                    if (all) {
                        return true;
                    }
                }
                return false;
            };
            return negated ? any.negate() : any;
        }
    }

    private RealmQuery<E> add(Predicate<Object> condition) {
        if (negateNext) {
            condition = condition.negate();
            negateNext = false;
        }
        List<List<Predicate<Object>>> terms = groups.peek().terms;
        terms.get(terms.size() - 1).add(condition);
        return this;
    }

    /** A condition on one field's value; kind is the value's query type (see RealmStore.kind). */
    private RealmQuery<E> on(String fieldName, String kind, Predicate<Object> test) {
        Field field = RealmStore.schema(clazz).field(fieldName);
        String fieldKind = RealmStore.kind(field.getType());
        if (kind != null && !fieldKind.equals(kind)) {
            throw new IllegalArgumentException("Field '" + fieldName + "': type mismatch. Was " + fieldKind
                    + ", expected " + kind + ".");
        }
        return add(row -> test.test(RealmStore.get(field, row)));
    }

    private RealmQuery<E> same(String fieldName, String kind, Object value) {
        return on(fieldName, kind, x -> x == null || value == null ? x == value : RealmStore.compare(x, value) == 0);
    }

    private RealmQuery<E> compared(String fieldName, String kind, Object value, Predicate<Integer> sign) {
        if (value == null) {
            throw new IllegalArgumentException("Non-null value required for comparing field '" + fieldName + "'.");
        }
        return on(fieldName, kind, x -> x != null && sign.test(RealmStore.compare(x, value)));
    }

    private static String lower(String s) {
        return s.toLowerCase(Locale.ROOT);
    }

    // ---- equality ----

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return equalTo(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return on(fieldName, "String", x -> x == null || value == null ? x == value
                : casing == Case.INSENSITIVE ? lower((String) x).equals(lower(value)) : x.equals(value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return same(fieldName, "Boolean", value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return same(fieldName, "Integer", value);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return same(fieldName, "Integer", value);
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return same(fieldName, "Date", value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return not().equalTo(fieldName, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return not().equalTo(fieldName, value);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return not().equalTo(fieldName, value);
    }

    // ---- strings ----

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        if (value == null) {
            throw new IllegalArgumentException("Non-null value required for contains on field '" + fieldName + "'.");
        }
        return on(fieldName, "String", x -> x != null
                && (casing == Case.INSENSITIVE ? lower((String) x).contains(lower(value)) : ((String) x).contains(value)));
    }

    // ---- ranges ----

    public RealmQuery<E> greaterThan(String fieldName, int value) {
        return compared(fieldName, "Integer", value, r -> r > 0);
    }

    public RealmQuery<E> greaterThan(String fieldName, Date value) {
        return compared(fieldName, "Date", value, r -> r > 0);
    }

    public RealmQuery<E> lessThan(String fieldName, int value) {
        return compared(fieldName, "Integer", value, r -> r < 0);
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return compared(fieldName, "Date", value, r -> r < 0);
    }

    // ---- grouping ----

    public RealmQuery<E> beginGroup() {
        groups.push(new Group(negateNext));
        negateNext = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() < 2) {
            throw new IllegalStateException("endGroup() without a matching beginGroup().");
        }
        return add(groups.pop().build());
    }

    public RealmQuery<E> and() {
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().terms.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    // ---- order ----

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[] {fieldName}, new Sort[] {sortOrder});
    }

    public RealmQuery<E> sort(String[] fieldNames, Sort[] sortOrders) {
        order = RealmStore.order(clazz, fieldNames, sortOrders);
        return this;
    }

    // ---- results ----

    private Predicate<Object> predicate() {
        // Only checks that the Realm is open. Realm would also throw IllegalStateException when a
        // query is used on a thread other than the one its Realm was opened on, and this stub
        // never does.
        realm.checkOpen();
        if (groups.size() != 1) {
            throw new IllegalStateException("Missing endGroup(): " + (groups.size() - 1) + " group(s) still open.");
        }
        Predicate<Object> where = groups.peek().build();
        return base == null ? where : base.and(where);
    }

    /** Live results: they run the query again after each committed write. */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, predicate(), order);
    }

    /** The results are loaded at once; their change listeners are called once more on this thread's Looper. */
    public RealmResults<E> findAllAsync() {
        // Realm runs an async query off the calling thread and returns results that are not yet
        // loaded, so they are empty at first. This stub evaluates the query at once, so the
        // results are already filled when this returns.
        RealmResults<E> results = findAll();
        results.notifyLoaded();
        return results;
    }

    /** The first match (in the sort order, if one was set), or null. */
    public E findFirst() {
        List<E> rows = realm.store.select(clazz, predicate(), order);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** The latest date in the field among the matches, or null when there is none. */
    public Date maximumDate(String fieldName) {
        Field field = RealmStore.schema(clazz).field(fieldName);
        if (!"Date".equals(RealmStore.kind(field.getType()))) {
            throw new IllegalArgumentException("Field '" + fieldName + "' is not a Date.");
        }
        Date latest = null;
        for (E row : realm.store.select(clazz, predicate(), null)) {
            Date date = (Date) RealmStore.get(field, row);
            if (date != null && (latest == null || date.after(latest))) {
                latest = date;
            }
        }
        return latest;
    }
}
