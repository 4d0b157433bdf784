/*
 * Stand-in for Realm Java's RealmPrimaryKeyConstraintException (in-memory, for the JVM/Robolectric
 * host): thrown by copyToRealm when a row with the same @PrimaryKey value is already stored.
 */
package io.realm.exceptions;

public class RealmPrimaryKeyConstraintException extends RuntimeException {
    public RealmPrimaryKeyConstraintException(String message) {
        super(message);
    }
}
