package com.galvanix.openitemsdk.helpers.communication;

import java.util.Date;

/**
 * One event of a work item (a scan, a gate opening, a clearance), with its time and place.
 * DateLogged is UTC; Latitude and Longitude stay 0 when no location was known.
 */
public class ScanItem {
    public String ScanItemGuid;
    public String ScanItemType;
    public String ScanItemCode;
    public String ScanItemAction;
    public Date DateLogged;
    public double Latitude;
    public double Longitude;
    public int ScanInNumber;
    public int ScanOutNumber;

    public ScanItem() {
    }
}
