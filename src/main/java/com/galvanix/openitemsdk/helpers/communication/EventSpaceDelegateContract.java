package com.galvanix.openitemsdk.helpers.communication;

/**
 * A delegate of an event a work item admits.
 */
public class EventSpaceDelegateContract {

    public EventSpaceDelegateContract() {
    }
}
