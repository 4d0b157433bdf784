/*
 * Stand-in for Realm Java's RealmMigrationNeededException (in-memory, for the JVM/Robolectric
 * host): thrown by Realm when the stored schema differs from the models. The in-memory stand-in
 * keeps no schema between runs, so it never throws it; callers still catch it.
 */
package io.realm.exceptions;

public class RealmMigrationNeededException extends RuntimeException {
    private final String path;

    public RealmMigrationNeededException(String path, String message) {
        super(message);
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
