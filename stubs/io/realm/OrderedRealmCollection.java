/*
 * Stand-in for Realm Java's OrderedRealmCollection (in-memory, for the JVM/Robolectric host): the
 * ordered collections of models, RealmResults and RealmList, as the RealmRecyclerViewAdapter and
 * its callers use them.
 */
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {

    /** The first element; IndexOutOfBoundsException when empty. */
    E first();

    /** The last element; IndexOutOfBoundsException when empty. */
    E last();

    OrderedRealmCollection<E> sort(String fieldName, Sort sortOrder);

    boolean deleteAllFromRealm();

    /** False once a managed collection's Realm is closed. */
    boolean isValid();

    boolean isManaged();
}
