package com.ixberia.rgc.android.helpers;

import com.ixberia.rgc.android.model.MenuItem;

/**
 * Entscheidet, ob ein Menüpunkt in Listen markiert wird (RGCApplication.ITEM_MARKER).
 */
public interface ItemMarkerInterface {

    /**
     * @return true, if the list item built from this menu item is marked
     */
    boolean markMenuItem(MenuItem menuItem);
}
