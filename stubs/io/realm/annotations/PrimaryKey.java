/*
 * Stand-in for Realm Java's @PrimaryKey (in-memory, for the JVM/Robolectric host):
 * marks the field that identifies a row. copyToRealm rejects a second row with the same
 * value; copyToRealmOrUpdate replaces it.
 * Kept at run time, because the stand-in reads models by reflection.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
