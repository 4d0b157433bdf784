/*
 * Stand-in for the vendor's openitemcore UnspecifiedEstateException (in-house library, not
 * served). Raised when registration goes on without an estate (client) being chosen, e.g. when
 * the estate-choice dialog is backed out of.
 */
package com.wyobi.openitemcore.lib.exceptions.registration;

public class UnspecifiedEstateException extends Exception {
    public UnspecifiedEstateException() {
        super("No estate was chosen.");
    }
}
