/*
 * Abstract base for RootScreenActivity screens that holds an application reference, a menu item
 * list and an icon menu adapter for subclasses, and makes them implement loadMenuItems for a tag.
 */
package com.ixberia.rgc.android.activity;

import android.os.Bundle;

import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.components.IconMenuListAdapter;
import com.ixberia.rgc.android.model.MenuItem;

import java.util.List;

public abstract class AbstractAktuellesScreenActivity extends RootScreenActivity {

    protected RGCApplication acc;
    protected List<MenuItem> menuItemsList;
    protected IconMenuListAdapter iconMenuListAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    protected abstract void loadMenuItems(String tag);

}
