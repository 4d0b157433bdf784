/*
 * Stand-in for Realm Java's RealmObject (in-memory, for the JVM/Robolectric host): the base class of
 * models. A model is managed once the store holds it (the instances that queries and copyToRealm
 * return); other instances, including copyFromRealm's copies, are unmanaged. Changing a managed
 * object's fields changes the stored row; unlike Realm, the stand-in cannot refuse such a change
 * outside a write transaction.
 */
package io.realm;

public abstract class RealmObject implements RealmModel {

    transient RealmStore realm$store;
    transient boolean realm$deleted;
    private transient RealmStore.Listeners<RealmObject> realm$listeners;

    public boolean isManaged() {
        return realm$store != null;
    }

    /** False once the managed object was deleted or its data dropped by Realm.deleteRealm; unmanaged objects are always valid. */
    public boolean isValid() {
        return realm$store == null || (!realm$deleted && !realm$store.dropped);
    }

    /** Deletes the stored row; needs a write transaction. */
    public void deleteFromRealm() {
        if (realm$store == null) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        if (realm$deleted || realm$store.dropped) {
            throw new IllegalStateException("Object malformed: missing object in Realm. "
                    + "Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        realm$store.checkWrite();
        realm$store.deleteRows(java.util.Collections.singletonList(this));
    }

    /** The listener is called (on this thread's Looper, if any) after each commit that changes this object, deletion included. */
    @SuppressWarnings("unchecked")
    public <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        if (realm$store == null) {
            throw new IllegalArgumentException("Only RealmObjects managed by Realm can be observed.");
        }
        synchronized (realm$store) {
            if (realm$listeners == null) {
                realm$listeners = new RealmStore.Listeners<>();
                realm$store.observe(this);
            }
            if (realm$listeners.isEmpty()) {
                realm$listeners.fingerprint = RealmStore.fingerprint(this);
            }
            realm$listeners.add((RealmChangeListener<RealmObject>) (RealmChangeListener<?>) listener,
                    Realm.threadInstance(realm$store));
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmModel> void removeChangeListener(RealmChangeListener<E> listener) {
        if (realm$listeners != null) {
            realm$listeners.remove((RealmChangeListener<RealmObject>) (RealmChangeListener<?>) listener);
        }
    }

    public void removeAllChangeListeners() {
        if (realm$listeners != null) {
            realm$listeners.clear();
        }
    }

    /** Called by the store after a commit: the call to make if this object changed, else null. */
    Runnable realm$changeCheck() {
        RealmStore.Listeners<RealmObject> listeners = realm$listeners;
        if (listeners == null || listeners.isEmpty()) {
            return null;
        }
        int fingerprint = RealmStore.fingerprint(this);
        if (fingerprint == listeners.fingerprint) {
            return null;
        }
        listeners.fingerprint = fingerprint;
        return () -> listeners.dispatch(this);
    }
}
