/*
 * Stand-in for Realm Java's RealmList (in-memory, for the JVM/Robolectric host): the list type of
 * to-many model fields. The stand-in keeps it as a plain list: storing a model copies the list and
 * the objects in it, and the managed-only operations (sort, deleteAllFromRealm) throw, as they do
 * on an unmanaged RealmList.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;

public class RealmList<E> extends ArrayList<E> implements OrderedRealmCollection<E> {

    public RealmList() {
    }

    @SafeVarargs
    public RealmList(E... objects) {
        if (objects == null) {
            throw new IllegalArgumentException("The objects argument cannot be null");
        }
        addAll(Arrays.asList(objects));
    }

    @Override
    public E first() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return get(0);
    }

    @Override
    public E last() {
        if (isEmpty()) {
            throw new IndexOutOfBoundsException("The list is empty.");
        }
        return get(size() - 1);
    }

    @Override
    public OrderedRealmCollection<E> sort(String fieldName, Sort sortOrder) {
        throw new UnsupportedOperationException("This method is only available in managed mode.");
    }

    @Override
    public boolean deleteAllFromRealm() {
        throw new UnsupportedOperationException("This method is only available in managed mode.");
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isManaged() {
        return false;
    }
}
