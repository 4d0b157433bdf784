/*
 * Stand-in for Realm Java's Case (in-memory, for the JVM/Robolectric host): whether string
 * conditions (equalTo, contains) compare case-sensitively.
 */
package io.realm;

public enum Case {
    SENSITIVE,
    INSENSITIVE
}
