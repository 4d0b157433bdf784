package com.galvanix.openitemsdk.helpers.fingerprints;

/**
 * A fingerprint template captured for a work item (WorkItem.fingerprintTemplate). The tree uses it
 * only as a field type, so it has no members yet.
 */
public class FingerprintTemplate {
}
