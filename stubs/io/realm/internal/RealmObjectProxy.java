/*
 * Stand-in for Realm Java's io.realm.internal.RealmObjectProxy (in-memory, for the JVM/Robolectric
 * host): the interface of Realm's generated proxy classes. The stand-in stores plain model objects
 * and makes no proxies, so the models' `this instanceof RealmObjectProxy` checks are always false.
 */
package io.realm.internal;

public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
