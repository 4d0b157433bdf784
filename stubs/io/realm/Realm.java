/*
 * Stand-in for Realm Java's Realm (in-memory, for the JVM/Robolectric host, where Realm's native
 * library does not load): one store per configuration name, shared by every instance in the
 * process. As in Realm, each thread gets one reference-counted instance per configuration, writes
 * need a write transaction (one writer at a time), and a cancelled transaction puts back the rows it
 * added or removed and the values setValue or copyToRealmOrUpdate changed (not values assigned to a
 * managed object's fields directly). Unlike Realm, instances are not tied to their thread, and
 * other threads see a transaction's changes before it commits.
 */
package io.realm;

import android.content.Context;
import android.util.Log;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {

    private static final String TAG = "Realm";
    private static final ThreadLocal<Map<String, Realm>> THREAD_INSTANCES = new ThreadLocal<Map<String, Realm>>() {
        @Override
        protected Map<String, Realm> initialValue() {
            return new HashMap<>();
        }
    };
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    final RealmStore store;
    private int referenceCount = 1;
    private volatile boolean closed;
    private boolean inTransaction;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.open(configuration);
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }
    }

    // ---- setup ----

    /**
     * Records the application context and sets the default configuration ("default.realm"). The data
     * lives in memory: a new application (a new process on a device) starts with no data.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (applicationContext != app) {
            if (applicationContext != null) RealmStore.dropAll();
            applicationContext = app;
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized Context getApplicationContext() {
        return applicationContext;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static Realm getDefaultInstance() {
        RealmConfiguration configuration = getDefaultConfiguration();
        if (configuration == null) {
            throw new IllegalStateException(getApplicationContext() == null
                    ? "Call `Realm.init(Context)` before calling this method."
                    : "Set default configuration by using `Realm.setDefaultConfiguration(RealmConfiguration)`.");
        }
        return getInstance(configuration);
    }

    /** The calling thread's open instance for this configuration (its count goes up), or a new one. */
    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        Map<String, Realm> instances = THREAD_INSTANCES.get();
        Realm realm = instances.get(configuration.getRealmFileName());
        if (realm != null && !realm.closed && !realm.store.dropped) {
            realm.referenceCount++;
            return realm;
        }
        realm = new Realm(configuration);
        instances.put(configuration.getRealmFileName(), realm);
        return realm;
    }

    /** Drops the configuration's data. As in Realm, this throws while any instance of it is open. */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        return RealmStore.delete(configuration);
    }

    /** The calling thread's open instance on this store, if any (change listeners stop when it closes). */
    static Realm threadInstance(RealmStore store) {
        Realm realm = THREAD_INSTANCES.get().get(store.name);
        return realm != null && !realm.closed && realm.store == store ? realm : null;
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Counts down the opens on this thread; the last close ends an open transaction and closes the instance. */
    @Override
    public void close() {
        if (closed) {
            Log.w(TAG, "Calling close() on a Realm that is already closed.");
            return;
        }
        if (--referenceCount > 0) {
            return;
        }
        if (inTransaction) {
            Log.w(TAG, "A Realm was closed during a write transaction; the transaction is cancelled.");
            cancelTransaction();
        }
        closed = true;
        Map<String, Realm> instances = THREAD_INSTANCES.get();
        if (instances.get(configuration.getRealmFileName()) == this) {
            instances.remove(configuration.getRealmFileName());
        }
        RealmStore.release(store);
    }

    void checkOpen() {
        if (closed || store.dropped) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkInTransaction() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    // ---- queries ----

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        RealmStore.schema(clazz);
        return new RealmQuery<>(this, clazz, null);
    }

    // ---- transactions ----

    public boolean isInTransaction() {
        return inTransaction;
    }

    /** Waits until no other thread is writing to this configuration. */
    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction in "
                    + configuration.getRealmFileName() + ". Nested transactions are not allowed.");
        }
        store.begin();
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.commit();
    }

    public void cancelTransaction() {
        checkInTransaction();
        inTransaction = false;
        store.cancel();
    }

    /** Runs the transaction and commits it; if it throws, the transaction is cancelled and the error rethrown. */
    public void executeTransaction(Transaction transaction) {
        if (transaction == null) {
            throw new IllegalArgumentException("Transaction should not be null");
        }
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            if (isInTransaction()) {
                cancelTransaction();
            } else {
                Log.w(TAG, "Could not cancel transaction, not currently in a transaction.");
            }
            throw e;
        }
        if (isInTransaction()) {
            commitTransaction();
        } else {
            Log.w(TAG, "Transaction was cancelled inside execute(); nothing to commit.");
        }
    }

    // ---- writes ----

    /** Stores a copy of the object (and the objects it links to) and returns the stored one. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealm(E object) {
        checkInTransaction();
        return (E) store.insert(object, false, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealm(object));
        }
        return stored;
    }

    /** Like copyToRealm, but a stored row with the same primary key is overwritten instead of rejected. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkInTransaction();
        if (RealmStore.schema(RealmStore.model(object).getClass()).primaryKey == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: "
                    + object.getClass().getSimpleName());
        }
        return (E) store.insert(object, true, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyToRealmOrUpdate(object));
        }
        return stored;
    }

    /** A detached deep copy: changing it does not change the stored row. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> E copyFromRealm(E object) {
        checkOpen();
        checkStored(object);
        return (E) RealmStore.detach(object, new IdentityHashMap<>());
    }

    /** Detached deep copies, in an ArrayList. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        if (objects == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        ArrayList<E> copies = new ArrayList<>();
        Map<Object, Object> done = new IdentityHashMap<>();
        for (E object : objects) {
            checkStored(object);
            copies.add((E) RealmStore.detach(object, done));
        }
        return copies;
    }

    private void checkStored(RealmModel object) {
        if (!(object instanceof RealmObject) || ((RealmObject) object).realm$store != store
                || ((RealmObject) object).realm$deleted) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
    }

    public void delete(Class<? extends RealmModel> clazz) {
        checkInTransaction();
        store.deleteAll(clazz);
    }
}
