/*
 * Stand-in for Goldfinger's Error (co.infinum:goldfinger 1.x; the served 2.x has another API, and
 * the fingerprint stand-in has no sensor to read). Why an authentication failed.
 */
package co.infinum.goldfinger;

public enum Error {
    /** No fingerprint hardware can be used. */
    HARDWARE_UNAVAILABLE
}
