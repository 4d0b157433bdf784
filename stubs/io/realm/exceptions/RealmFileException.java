/*
 * Stand-in for Realm Java's RealmFileException (in-memory, for the JVM/Robolectric host): thrown by
 * Realm when its file cannot be opened. The in-memory stand-in has no file, so it never throws it;
 * callers still catch it.
 */
package io.realm.exceptions;

public class RealmFileException extends RuntimeException {
    public RealmFileException(String message) {
        super(message);
    }
}
