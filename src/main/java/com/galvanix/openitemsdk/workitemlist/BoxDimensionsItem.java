package com.galvanix.openitemsdk.workitemlist;

/**
 * One box of a work item's scanned document (WorkItem.Document.boxes). The tree uses it only as
 * the list element type, so it has no members yet.
 */
public class BoxDimensionsItem {
}
