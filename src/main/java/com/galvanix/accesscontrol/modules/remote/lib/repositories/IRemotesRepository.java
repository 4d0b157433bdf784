package com.galvanix.accesscontrol.modules.remote.lib.repositories;

/**
 * Questions about the member's remotes as a whole.
 */
public interface IRemotesRepository {

    boolean hasAutoTriggerRemotes();
}
