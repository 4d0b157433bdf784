/*
 * Holds three custom permission name strings as constants, grouped in a nested permission class as
 * Android's Manifest.permission is.
 */
package com.galvanix.accesscontrol;

public final class Manifest {

    public static final class permission {
        public static final String PROCESS_PUSH_MSG = "com.glovent.glovent.permission.PROCESS_PUSH_MSG";

        public static final String PUSH_PROVIDER = "com.glovent.glovent.permission.PUSH_PROVIDER";

        public static final String PUSH_WRITE_PROVIDER = "com.glovent.glovent.permission.PUSH_WRITE_PROVIDER";
    }
}
