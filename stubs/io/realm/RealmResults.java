/*
 * Stand-in for Realm Java's RealmResults (in-memory, for the JVM/Robolectric host): the live, read-only
 * list a query returns. It holds the stored objects and runs its query again after each committed
 * (or cancelled) transaction, so it stays steady while a transaction loops over it. Change listeners
 * are called after a commit that changed its rows or their values. As in Realm, it can't be read
 * once its Realm instance is closed.
 */
package io.realm;

import java.util.ArrayList;
import java.util.AbstractList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.function.Predicate;

public class RealmResults<E> extends AbstractList<E> implements OrderedRealmCollection<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final Predicate<Object> predicate;
    private final Comparator<Object> order;
    private List<E> rows;
    private long version = -1;
    private RealmStore.Listeners<RealmResults<E>> listeners;

    RealmResults(Realm realm, Class<E> clazz, Predicate<Object> predicate, Comparator<Object> order) {
        this.realm = realm;
        this.clazz = clazz;
        this.predicate = predicate;
        this.order = order;
        rows();
    }

    private List<E> rows() {
        realm.checkOpen();
        synchronized (realm.store) {
            if (version != realm.store.version) {
                rows = realm.store.select(clazz, predicate, order);
                version = realm.store.version;
            }
            return rows;
        }
    }

    @Override
    public E get(int location) {
        return rows().get(location);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** Iterates over the rows as they were when the iterator was made. */
    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(rows()).iterator();
    }

    @Override
    public E first() {
        List<E> current = rows();
        if (current.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return current.get(0);
    }

    @Override
    public E last() {
        List<E> current = rows();
        if (current.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return current.get(current.size() - 1);
    }

    /** New live results: the same query in this order. */
    @Override
    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return sort(new String[] {fieldName}, new Sort[] {sortOrder});
    }

    public RealmResults<E> sort(String[] fieldNames, Sort[] sortOrders) {
        realm.checkOpen();
        return new RealmResults<>(realm, clazz, predicate, RealmStore.order(clazz, fieldNames, sortOrders));
    }

    /** A query within these results. */
    public RealmQuery<E> where() {
        realm.checkOpen();
        return new RealmQuery<>(realm, clazz, predicate);
    }

    /** Deletes every row in the results; needs a write transaction. */
    @Override
    public boolean deleteAllFromRealm() {
        List<E> current = rows();
        realm.store.checkWrite();
        synchronized (realm.store) {
            realm.store.deleteRows(current);
            rows = new ArrayList<>();
        }
        return !current.isEmpty();
    }

    /** Sets the field on every row (the value must be of the field's type, else IllegalArgumentException); needs a write transaction. */
    public void setValue(String fieldName, Object value) {
        List<E> current = rows();
        realm.store.checkWrite();
        realm.store.setValue(clazz, current, fieldName, value);
    }

    /** The listener is called (on this thread's Looper, if any) after each commit that changes these results. */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        realm.checkOpen();
        synchronized (realm.store) {
            if (listeners == null) {
                listeners = new RealmStore.Listeners<>();
                realm.store.observe(this);
            }
            if (listeners.isEmpty()) {
                listeners.fingerprint = RealmStore.fingerprint(rows());
            }
            listeners.add(listener, realm);
        }
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void removeAllChangeListeners() {
        if (listeners != null) {
            listeners.clear();
        }
    }

    /** Called by the store (holding its lock) after a commit: the call to make if the results changed, else null. */
    Runnable changeCheck() {
        RealmStore.Listeners<RealmResults<E>> current = listeners;
        if (current == null || current.isEmpty() || realm.isClosed()) {
            return null;
        }
        int fingerprint = RealmStore.fingerprint(rows());
        if (fingerprint == current.fingerprint) {
            return null;
        }
        current.fingerprint = fingerprint;
        return () -> current.dispatch(this);
    }

    /** findAllAsync: the results are already loaded; listeners added by then hear of it on this thread's Looper. */
    void notifyLoaded() {
        android.os.Looper looper = android.os.Looper.myLooper();
        if (looper != null) {
            new android.os.Handler(looper).post(() -> {
                if (listeners != null && !realm.isClosed()) {
                    listeners.dispatch(this);
                }
            });
        }
    }

    @Override
    public boolean isValid() {
        return !realm.isClosed() && !realm.store.dropped;
    }

    @Override
    public boolean isManaged() {
        return true;
    }
}
