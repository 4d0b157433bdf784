/*
 * Stand-in for Realm Java's Sort (in-memory, for the JVM/Robolectric host): sort order of query
 * results; ASCENDING puts nulls first.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}
