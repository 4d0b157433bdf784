package com.galvanix.accesscontrol.modules.booking.channels.regulars.adapters;

/**
 * Element type of AppData.regularsPossibleList (people who could be added as regulars). Nothing
 * in the app fills or reads that list, so this type carries no data yet.
 */
public class RegularPossibleArrayItem {

    public RegularPossibleArrayItem() {
    }
}
