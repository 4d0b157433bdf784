package com.galvanix.accesscontrol.modules.remote.lib.exceptions.location;

import com.galvanix.accesscontrol.lib.exceptions.LocationServicesDisabledException;

/**
 * No location provider is on; RemotesFragment offers the location settings for it.
 */
public class LocationDisabledException extends LocationServicesDisabledException {
}
