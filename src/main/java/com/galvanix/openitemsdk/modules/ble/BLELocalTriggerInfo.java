package com.galvanix.openitemsdk.modules.ble;

/**
 * The record of one local gate trigger over BLE (WorkItem.bleLocalTriggerInfo). The tree uses it
 * only as the list element type, so it has no members yet.
 */
public class BLELocalTriggerInfo {
}
