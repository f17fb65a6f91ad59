/*
 * Root list screen of the news tab. onCreate hands its title and banner to setup, which builds the
 * empty list and calls loadMenuItems only once app contents are loaded.
 */
package com.ixberia.iom.activity;

import android.os.Bundle;

import com.ixberia.iom.IOMApplication;
import com.ixberia.iom.R;
import com.ixberia.rgc.android.content.ListItem;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.Screen;

public class NewsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setup(R.string.news_cap, R.drawable.banner_news);
	}

	@Override
	protected void loadMenuItems() {

		// A screen that is not a menu adds no rows and leaves the list empty.
		Screen screen = ((IOMApplication)getApplicationContext()).getAppContents().get("NEWS").getScreen();

		// Each menu item's target becomes one list entry.
		if (screen instanceof MenuScreen) {
			for (MenuItem menuItem : ((MenuScreen) screen).getMenuItems()) {
				listItems.add(new ListItem(menuItem.getTarget(), true));
			}
		}

		// Needed because the adapter reads listItems directly and must be told that rows were
		// added.
		iconMenuListAdapter.notifyDataSetChanged();
	}

}
