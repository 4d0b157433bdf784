/*
 * Stand-in for Realm Java's @Required (in-memory, for the JVM/Robolectric host):
 * marks a field that may not be null (the stand-in does not check it).
 * Kept at run time, because the stand-in reads models by reflection.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required {
}
