/*
 * Root list screen of the trainings tab. onCreate hands its title and banner to setup, which
 * builds the empty list and calls loadMenuItems only once app contents are loaded.
 */
package com.ixberia.iom.activity;

import android.os.Bundle;

import com.ixberia.iom.IOMApplication;
import com.ixberia.iom.R;
import com.ixberia.rgc.android.content.ListItem;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.Screen;

public class TrainingsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setup(R.string.trainings_cap, R.drawable.banner_trainings);
	}

	@Override
	protected void loadMenuItems() {

		// The local menu that StartupActivity.loadStaticContents builds: upcoming and past trainings,
		// each only if its content exists.
		Screen screen = ((IOMApplication)getApplicationContext()).getAppContents().get("TRAININGS").getScreen();

		// A screen that is not a menu adds no rows, so the tab then shows an empty list.
		if (screen instanceof MenuScreen) {
			for (MenuItem menuItem : ((MenuScreen) screen).getMenuItems()) {
				listItems.add(new ListItem(menuItem.getTarget(), true));
			}
		}

		// Needed because the adapter reads listItems directly; without this call the new rows stay
		// invisible.
		iconMenuListAdapter.notifyDataSetChanged();
	}

}
