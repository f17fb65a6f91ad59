/*
 * Trainer pool tab: it sets the title and banner, then fills the list with the target of each menu
 * item of the "ALL_TRAINERS_EXTENDED" content's screen.
 */
package com.ixberia.iom.activity;

import android.os.Bundle;

import com.ixberia.iom.IOMApplication;
import com.ixberia.iom.R;
import com.ixberia.rgc.android.content.ListItem;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.Screen;

public class TrainerPoolActivity extends BaseActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setup(R.string.pool_cap, R.drawable.banner_trainerpool);
	}

	@Override
	protected void loadMenuItems() {

		Screen screen = ((IOMApplication)getApplicationContext()).getAppContents().get("ALL_TRAINERS_EXTENDED").getScreen();

		// Only a MenuScreen supplies entries, and instanceof is false for null. Otherwise nothing
		// is added, but the adapter is still notified.
		if (screen != null && screen instanceof MenuScreen) {
			for (MenuItem menuItem : ((MenuScreen) screen).getMenuItems()) {
				listItems.add(new ListItem(menuItem.getTarget(), true));
			}
		}
		
		iconMenuListAdapter.notifyDataSetChanged();
	}

}
