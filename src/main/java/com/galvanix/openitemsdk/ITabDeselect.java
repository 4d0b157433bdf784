package com.galvanix.openitemsdk;

/**
 * A tab page that is told when its tab is unselected; called apart from ITabChild, even when
 * hiding the keyboard fails.
 */
public interface ITabDeselect {

    void onTabUnSelected();
}
