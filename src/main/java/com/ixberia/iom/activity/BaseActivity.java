package com.ixberia.iom.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberia.iom.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.activity.BaseRootMenuScreen;
import com.ixberia.rgc.android.content.ListItem;
import com.ixberia.rgc.android.model.Content;

import java.util.ArrayList;
import java.util.Map;

/**
 * Root list screen of a tab: navbar title, banner and a list whose rows open their target inside
 * the tab. Subclasses call {@link #setup(int, int)} in onCreate and fill {@link #listItems} in
 * {@link #loadMenuItems()}.
 */
public abstract class BaseActivity extends BaseRootMenuScreen {

	/**
	 * Shows title and banner, sets up the list and then calls loadMenuItems().
	 */
	protected void setup(int titleRes, int bannerRes) {

		((TextView) findViewById(R.id.navbarTitle)).setText(titleRes);

		ImageView banner = (ImageView) findViewById(R.id.banner_banner);
		banner.setImageResource(bannerRes);
		banner.setVisibility(View.VISIBLE);

		// The settings button that RootScreenActivity wires up; the menuscreen layout hides it.
		ImageButton settings = (ImageButton) findViewById(R.id.navbarActionButton);
		settings.setImageResource(android.R.drawable.ic_menu_preferences);
		settings.setContentDescription(getString(R.string.settings));
		settings.setVisibility(View.VISIBLE);

		// The adapter shows listItems itself, and the click listener of ActionScreenActivity looks
		// the tapped row up in the same list.
		listItems = new ArrayList<ListItem>();
		iconMenuListAdapter = RGCApplication.ICON_MENU_SCREEN_ADAPTER_CREATOR.create(this, listItems);

		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(iconMenuListAdapter);
		list.setOnItemClickListener(getAlmightyOnItemClickListener());

		// After a process restart no contents are loaded, and the tab host restarts the app.
		Map<String, Content> contents = ((RGCApplication) getApplication()).getAppContents();
		if (contents != null && !contents.isEmpty()) {
			loadMenuItems();
		}
	}

}
