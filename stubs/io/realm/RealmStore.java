/*
 * Part of the in-memory stand-in for Realm Java (for the JVM/Robolectric host, where Realm's native
 * library does not load): the row store shared by every Realm instance of one configuration, its
 * write transactions with rollback, change notification, and the reflection that reads model fields.
 * A model's columns are its non-static, non-transient fields without @Ignore.
 */
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.exceptions.RealmPrimaryKeyConstraintException;

/**
 * Keeps rows for each Realm file name in process memory, in a static map, rather than in a file as
 * Realm does, so the data lasts only as long as the JVM and is shared by every instance opened
 * with that name. A write transaction takes one lock per store; commit and cancel bump a version
 * that RealmResults compares before re-running its query, and commit then calls observers.
 * Observers are held through weak references and decide whether to fire by comparing content
 * hashes.
 */
final class RealmStore {

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, Schema> SCHEMAS = new ConcurrentHashMap<>();

    final String name;
    /** Held by the thread that is in a write transaction; one writer at a time, as in Realm. */
    final ReentrantLock writeLock = new ReentrantLock();
    /** Bumped by every commit and cancel; results re-run their query when it has moved. */
    long version;
    volatile boolean dropped;
    private int openCount;
    private final Map<Class<?>, Table> tables = new HashMap<>();
    private final List<WeakReference<Object>> observers = new ArrayList<>();
    private Map<Class<?>, Table> undoTables;
    private List<Object[]> undoFields;

    private RealmStore(String name) {
        this.name = name;
    }

    // ---- stores by configuration name ----

    static RealmStore open(RealmConfiguration config) {
        synchronized (STORES) {
            RealmStore store = STORES.get(config.getRealmFileName());
            if (store == null) {
                store = new RealmStore(config.getRealmFileName());
                STORES.put(store.name, store);
            }
            store.openCount++;
            return store;
        }
    }

    static void release(RealmStore store) {
        synchronized (STORES) {
            store.openCount--;
        }
    }

    static boolean delete(RealmConfiguration config) {
        synchronized (STORES) {
            RealmStore store = STORES.get(config.getRealmFileName());
            if (store == null) {
                return true;
            }
            if (store.openCount > 0) {
                throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm. "
                        + "Remove all the open Realms before deleting the file: " + store.name);
            }
            STORES.remove(store.name);
            store.dropped = true;
            return true;
        }
    }

    static void dropAll() {
        synchronized (STORES) {
            for (RealmStore store : STORES.values()) store.dropped = true;
            STORES.clear();
        }
    }

    // ---- transactions ----

    void begin() {
        writeLock.lock();
        synchronized (this) {
            undoTables = new HashMap<>();
            undoFields = new ArrayList<>();
        }
    }

    void commit() {
        synchronized (this) {
            undoTables = null;
            undoFields = null;
            version++;
        }
        writeLock.unlock();
        notifyObservers();
    }

    /** Puts back the rows of every table the transaction wrote, and the values setValue or copyToRealmOrUpdate changed. */
    void cancel() {
        synchronized (this) {
            for (int i = undoFields.size() - 1; i >= 0; i--) {
                Object[] undo = undoFields.get(i);
                put((Field) undo[1], undo[0], undo[2]);
            }
            for (Map.Entry<Class<?>, Table> entry : undoTables.entrySet()) {
                Set<Object> kept = identitySet(entry.getValue().rows);
                for (Object row : tables.get(entry.getKey()).rows) {
                    ((RealmObject) row).realm$deleted = !kept.contains(row);
                }
                for (Object row : entry.getValue().rows) {
                    ((RealmObject) row).realm$deleted = false;
                }
                tables.put(entry.getKey(), entry.getValue());
            }
            undoTables = null;
            undoFields = null;
            version++;
        }
        writeLock.unlock();
    }

    void checkWrite() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private Table tableForWrite(Class<?> clazz) {
        Table table = tables.get(clazz);
        if (table == null) {
            table = new Table();
            tables.put(clazz, table);
        }
        if (!undoTables.containsKey(clazz)) {
            undoTables.put(clazz, table.copy());
        }
        return table;
    }

    // ---- reads ----

    synchronized <E> List<E> select(Class<E> clazz, Predicate<Object> where, Comparator<Object> order) {
        schema(clazz);
        List<E> result = new ArrayList<>();
        Table table = tables.get(clazz);
        if (table != null) {
            for (Object row : table.rows) {
                if (where == null || where.test(row)) {
                    result.add(clazz.cast(row));
                }
            }
        }
        if (order != null) {
            result.sort(order);
        }
        return result;
    }

    // ---- writes (the caller holds the write lock) ----

    /** Stores a copy of obj (and of the objects it links to); with update, a row with the same primary key is overwritten. */
    synchronized Object insert(Object obj, boolean update, Map<Object, Object> done) {
        RealmObject source = model(obj);
        if (source.realm$store == this && !source.realm$deleted) {
            return source;
        }
        Object copied = done.get(source);
        if (copied != null) {
            return copied;
        }
        Class<?> clazz = source.getClass();
        Schema schema = schema(clazz);
        Table table = tableForWrite(clazz);
        Object key = schema.primaryKey == null ? null : key(get(schema.primaryKey, source));
        RealmObject target = schema.primaryKey == null ? null : (RealmObject) table.byKey.get(key);
        if (target != null && !update) {
            throw new RealmPrimaryKeyConstraintException("Primary key value already exists: " + key
                    + " in class " + clazz.getSimpleName());
        }
        boolean added = target == null;
        if (added) {
            target = (RealmObject) newInstance(clazz);
        }
        done.put(source, target);
        for (Field field : schema.fields) {
            Object value = get(field, source);
            if (value instanceof RealmObject) {
                value = insert(value, update, done);
            } else if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object item : (List<?>) value) {
                    list.add(item instanceof RealmObject ? insert(item, update, done) : copyValue(item));
                }
                value = list;
            } else {
                value = copyValue(value);
            }
            if (added) {
                put(field, target, value);
            } else {
                write(target, field, value);
            }
        }
        if (added) {
            target.realm$store = this;
            target.realm$deleted = false;
            table.rows.add(target);
            if (schema.primaryKey != null) {
                table.byKey.put(key, target);
            }
        }
        return target;
    }

    synchronized void deleteAll(Class<?> clazz) {
        schema(clazz);
        Table table = tableForWrite(clazz);
        for (Object row : table.rows) {
            ((RealmObject) row).realm$deleted = true;
        }
        table.rows.clear();
        table.byKey.clear();
    }

    synchronized void deleteRows(Collection<?> rows) {
        Map<Class<?>, Set<Object>> byClass = new LinkedHashMap<>();
        for (Object row : rows) {
            RealmObject object = (RealmObject) row;
            if (object.realm$store == this && !object.realm$deleted) {
                Set<Object> set = byClass.get(row.getClass());
                if (set == null) {
                    set = identitySet(Collections.emptyList());
                    byClass.put(row.getClass(), set);
                }
                set.add(row);
            }
        }
        for (Map.Entry<Class<?>, Set<Object>> entry : byClass.entrySet()) {
            Table table = tableForWrite(entry.getKey());
            Set<Object> gone = entry.getValue();
            table.rows.removeIf(gone::contains);
            table.byKey.values().removeIf(gone::contains);
            for (Object row : gone) {
                ((RealmObject) row).realm$deleted = true;
            }
        }
    }

    synchronized void setValue(Class<?> clazz, List<?> rows, String fieldName, Object value) {
        Schema schema = schema(clazz);
        Field field = schema.field(fieldName);
        if (field == schema.primaryKey) {
            throw new IllegalArgumentException("Primary key field '" + fieldName + "' cannot be changed.");
        }
        Object coerced = coerce(field, value);
        for (Object row : rows) {
            if (!((RealmObject) row).realm$deleted) {
                write(row, field, coerced);
            }
        }
    }

    private void write(Object row, Field field, Object value) {
        undoFields.add(new Object[] {row, field, get(field, row)});
        put(field, row, value);
    }

    // ---- change listeners ----

    synchronized void observe(Object resultsOrObject) {
        observers.add(new WeakReference<>(resultsOrObject));
    }

    /** After a commit: each observed results or object whose content changed calls its listeners. */
    private void notifyObservers() {
        List<Runnable> calls = new ArrayList<>();
        synchronized (this) {
            for (Iterator<WeakReference<Object>> it = observers.iterator(); it.hasNext(); ) {
                Object observed = it.next().get();
                Runnable call = observed instanceof RealmResults ? ((RealmResults<?>) observed).changeCheck()
                        : observed != null ? ((RealmObject) observed).realm$changeCheck() : null;
                if (observed == null) {
                    it.remove();
                } else if (call != null) {
                    calls.add(call);
                }
            }
        }
        for (Runnable call : calls) {
            call.run();
        }
    }

    /** Listeners of one results or object, each called on the Looper of the thread that added it (or directly). */
    static final class Listeners<T> {
        private final List<Object[]> entries = new CopyOnWriteArrayList<>();
        int fingerprint;

        void add(RealmChangeListener<T> listener, Realm realm) {
            if (listener == null) {
                throw new IllegalArgumentException("Listener should not be null");
            }
            Looper looper = Looper.myLooper();
            entries.add(new Object[] {listener, looper == null ? null : new Handler(looper), realm});
        }

        void remove(RealmChangeListener<T> listener) {
            for (Object[] entry : entries) {
                if (entry[0] == listener) {
                    entries.remove(entry);
                }
            }
        }

        void clear() {
            entries.clear();
        }

        boolean isEmpty() {
            return entries.isEmpty();
        }

        @SuppressWarnings("unchecked")
        void dispatch(T subject) {
            for (Object[] entry : entries) {
                Realm realm = (Realm) entry[2];
                Runnable call = () -> {
                    if (entries.contains(entry) && (realm == null || !realm.isClosed())) {
                        ((RealmChangeListener<T>) entry[0]).onChange(subject);
                    }
                };
                if (entry[1] != null) {
                    ((Handler) entry[1]).post(call);
                } else {
                    call.run();
                }
            }
        }
    }

    static int fingerprint(Object row) {
        if (((RealmObject) row).realm$deleted) {
            return -1;
        }
        int hash = 1;
        for (Field field : schema(row.getClass()).fields) {
            Object value = get(field, row);
            if (value instanceof List) {
                for (Object item : (List<?>) value) {
                    hash = 31 * hash + valueHash(item);
                }
            } else {
                hash = 31 * hash + valueHash(value);
            }
        }
        return hash;
    }

    static int fingerprint(List<?> rows) {
        int hash = 1;
        // Mixes each row's identity into the hash with its field fingerprint, so reordering,
        // adding or removing rows changes the result even when no field value changes.
        for (Object row : rows) {
            hash = 31 * (31 * hash + System.identityHashCode(row)) + fingerprint(row);
        }
        return hash;
    }

    private static int valueHash(Object value) {
        if (value == null || value instanceof RealmModel) {
            return System.identityHashCode(value);
        }
        return value instanceof byte[] ? Arrays.hashCode((byte[]) value) : value.hashCode();
    }

    // ---- models by reflection ----

    static final class Schema {
        final List<Field> fields = new ArrayList<>();
        final Map<String, Field> byName = new HashMap<>();
        Field primaryKey;
        String className;

        Field field(String name) {
            Field field = byName.get(name);
            if (field == null) {
                throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '"
                        + className + "'.");
            }
            return field;
        }
    }

    static Schema schema(Class<?> clazz) {
        return SCHEMAS.computeIfAbsent(clazz, RealmStore::readSchema);
    }

    private static Schema readSchema(Class<?> clazz) {
        // The schema comes from reflection on first use and is cached for every configuration, so
        // any RealmObject subclass is accepted without being listed in a module; a class that only
        // implements RealmModel with @RealmClass is rejected here, although Realm accepts it.
        if (!RealmObject.class.isAssignableFrom(clazz) || clazz == RealmObject.class) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm.");
        }
        Schema schema = new Schema();
        schema.className = clazz.getSimpleName();
        for (Class<?> k = clazz; k != RealmObject.class; k = k.getSuperclass()) {
            for (Field field : k.getDeclaredFields()) {
                int mod = field.getModifiers();
                if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isAnnotationPresent(Ignore.class)
                        || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                schema.fields.add(field);
                schema.byName.put(field.getName(), field);
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    schema.primaryKey = field;
                }
            }
        }
        return schema;
    }

    static RealmObject model(Object obj) {
        if (obj == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        if (!(obj instanceof RealmObject)) {
            throw new IllegalArgumentException(obj.getClass().getSimpleName() + " is not part of the schema for this Realm.");
        }
        return (RealmObject) obj;
    }

    static Object get(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void put(Field field, Object row, Object value) {
        try {
            field.set(row, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object newInstance(Class<?> clazz) {
        try {
            java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create an instance of " + clazz.getName()
                    + ": a public no-argument constructor is required.", e);
        }
    }

    /** A detached deep copy of a stored object, its linked objects and lists (copyFromRealm). */
    static Object detach(Object value, Map<Object, Object> done) {
        if (value instanceof RealmObject) {
            Object copied = done.get(value);
            if (copied == null) {
                copied = newInstance(value.getClass());
                done.put(value, copied);
                for (Field field : schema(value.getClass()).fields) {
                    put(field, copied, detach(get(field, value), done));
                }
            }
            return copied;
        }
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object item : (List<?>) value) {
                list.add(detach(item, done));
            }
            return list;
        }
        return copyValue(value);
    }

    private static Object copyValue(Object value) {
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value instanceof byte[] ? ((byte[]) value).clone() : value;
    }

    /** Primary keys compare by value: 5 and 5L are the same key. */
    private static Object key(Object value) {
        return value instanceof Number ? (Object) ((Number) value).longValue() : value;
    }

    static Class<?> boxed(Class<?> type) {
        if (!type.isPrimitive()) {
            return type;
        }
        if (type == int.class) return Integer.class;
        if (type == long.class) return Long.class;
        if (type == boolean.class) return Boolean.class;
        if (type == double.class) return Double.class;
        if (type == float.class) return Float.class;
        if (type == short.class) return Short.class;
        return type == byte.class ? Byte.class : Character.class;
    }

    /** The query type of a field or value: String, Boolean, Integer (all whole numbers), Double, Date, or the class name. */
    static String kind(Class<?> type) {
        Class<?> t = boxed(type);
        if (t == Integer.class || t == Long.class || t == Short.class || t == Byte.class) return "Integer";
        if (t == Float.class) return "Double";
        if (Date.class.isAssignableFrom(t)) return "Date";
        return t.getSimpleName();
    }

    /** setValue's check: the value must suit the field's type (null only on a nullable field). */
    private static Object coerce(Field field, Object value) {
        if (value == null ? field.getType().isPrimitive() : !boxed(field.getType()).isInstance(value)) {
            throw new IllegalArgumentException("Field '" + field.getName() + "' (" + field.getType().getSimpleName()
                    + ") cannot be set to " + value + ".");
        }
        return value;
    }

    /** Compares two non-null values of one field: numbers by value, otherwise their natural order. */
    @SuppressWarnings("unchecked")
    static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || a instanceof Float || b instanceof Double || b instanceof Float) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            return Long.compare(((Number) a).longValue(), ((Number) b).longValue());
        }
        return ((Comparable<Object>) a).compareTo(b);
    }

    /** Sort by the fields in turn; nulls come first in ASCENDING order. */
    static Comparator<Object> order(Class<?> clazz, String[] fieldNames, Sort[] orders) {
        if (fieldNames.length == 0 || fieldNames.length != orders.length) {
            throw new IllegalArgumentException("Number of fields and sort orders do not match.");
        }
        Comparator<Object> result = null;
        for (int i = 0; i < fieldNames.length; i++) {
            // Sort fields are looked up by plain name, so a dotted path through a link, which
            // Realm can sort on, fails here as a field that is not found.
            Field field = schema(clazz).field(fieldNames[i]);
            if (RealmModel.class.isAssignableFrom(field.getType()) || List.class.isAssignableFrom(field.getType())) {
                throw new IllegalArgumentException("Field '" + fieldNames[i] + "' cannot be used to sort.");
            }
            boolean ascending = orders[i] != Sort.DESCENDING;
            Comparator<Object> one = (x, y) -> {
                Object a = get(field, x);
                Object b = get(field, y);
                int r = a == null ? (b == null ? 0 : -1) : b == null ? 1 : compare(a, b);
                return ascending ? r : -r;
            };
            result = result == null ? one : result.thenComparing(one);
        }
        return result;
    }

    static Set<Object> identitySet(Collection<?> items) {
        Set<Object> set = Collections.newSetFromMap(new IdentityHashMap<>());
        set.addAll(items);
        return set;
    }

    private static final class Table {
        final List<Object> rows = new ArrayList<>();
        final Map<Object, Object> byKey = new HashMap<>();

        Table copy() {
            Table copy = new Table();
            copy.rows.addAll(rows);
            copy.byKey.putAll(byKey);
            return copy;
        }
    }
}
