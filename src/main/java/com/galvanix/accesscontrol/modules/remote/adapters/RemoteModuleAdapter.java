package com.galvanix.accesscontrol.modules.remote.adapters;

/**
 * RemotesFragment keeps a field of this type but never sets it: the remote modules' fragments are
 * added to their own containers instead. So it has no members yet.
 */
public class RemoteModuleAdapter {
}
