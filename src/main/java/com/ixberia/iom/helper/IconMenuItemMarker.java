/*
 * Item marker that never marks a menu item: markMenuItem returns false for every item.
 */
package com.ixberia.iom.helper;

import com.ixberia.rgc.android.helpers.ItemMarkerInterface;
import com.ixberia.rgc.android.model.MenuItem;

/**
 * ItemMarker, der keinen Menüpunkt markiert.
 */
public class IconMenuItemMarker implements ItemMarkerInterface {
    @Override
    public boolean markMenuItem(MenuItem menuItem) {
        return false;
    }

}
