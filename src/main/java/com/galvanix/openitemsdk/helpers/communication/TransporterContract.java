package com.galvanix.openitemsdk.helpers.communication;

/**
 * The transport company a work item's vehicle belongs to.
 */
public class TransporterContract {

    public TransporterContract() {
    }
}
