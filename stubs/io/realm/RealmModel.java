/*
 * Stand-in for Realm Java's RealmModel (in-memory, for the JVM/Robolectric host): the marker
 * interface of model classes. Here every model extends RealmObject, which implements it.
 */
package io.realm;

public interface RealmModel {
}
