package com.galvanix.openitemsdk.helpers.communication;

/**
 * A row the selection lists show and search: its key, its text in a list, its text once selected,
 * and its order among the others.
 */
public interface IDisplayItem extends Comparable<IDisplayItem> {

    String _id();

    String _display();

    String _displaySelect();

    void _set_display(String displayValue);

    @Override
    int compareTo(IDisplayItem other);
}
