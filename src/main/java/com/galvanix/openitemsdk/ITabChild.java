package com.galvanix.openitemsdk;

/**
 * A tab page that is told when its tab is selected and deselected.
 */
public interface ITabChild {

    void onTabSelected();

    void onTabDeselected();
}
