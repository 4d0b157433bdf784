package com.galvanix.openitemsdk;

/**
 * A screen that hosts tabs, keyed by tab title.
 */
public interface ITabParent {

    boolean isTabSelected(String tabName);
}
