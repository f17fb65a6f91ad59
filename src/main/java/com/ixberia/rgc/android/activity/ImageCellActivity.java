/*
 * Shows the menu items of the MenuScreen that the previous activity handed over, with one banner
 * row per item using the item's image. Row clicks go to the inherited almightyOnItemClickListener.
 */
package com.ixberia.rgc.android.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.adapter.BannerAdapter;
import com.ixberia.rgc.android.content.ListItem;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;

import java.util.ArrayList;

public class ImageCellActivity extends ActionScreenActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final MenuScreen menuScreen = (MenuScreen) acc.getPreviousActivityData();

        setContentView(R.layout.actitivy_employee);

        final ListView listView = (ListView) findViewById(android.R.id.list);


        // Build one banner list item per menu item
        int positionCount = menuScreen.getMenuItems().size();
        // Rows are added in menu order, so a clicked position maps to the menu item at the same
        // index.
        listItems = new ArrayList<>(positionCount);
        for (MenuItem menuItem : menuScreen.getMenuItems()) {
            ListItem listItem = new ListItem(menuItem, false);
            listItem.setBanner(menuItem.getImg());
            listItems.add(listItem);
        }

        listView.setAdapter(new BannerAdapter(this, listItems));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position and id are passed through unchanged to the shared listener.
                almightyOnItemClickListener.onItemClick(parent, view, position, id);
            }
        });

    }

}
