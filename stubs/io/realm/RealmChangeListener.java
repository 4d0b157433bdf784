/*
 * Stand-in for Realm Java's RealmChangeListener (in-memory, for the JVM/Robolectric host): called
 * with the results or object after a committed transaction changed it.
 */
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
