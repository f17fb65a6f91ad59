/*
 * Support tab screen: it sets the title and banner, then lists five fixed app contents by key as
 * list items, in the order they are added here.
 */
package com.ixberia.iom.activity;

import android.os.Bundle;

import com.ixberia.iom.IOMApplication;
import com.ixberia.iom.R;
import com.ixberia.rgc.android.content.ListItem;
import com.ixberia.rgc.android.model.Content;

import java.util.Map;

public class SupportActivity extends BaseActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setup(R.string.support_cap, R.drawable.banner_support);
	}

	
	@Override
	protected void loadMenuItems() {

		Map<String, Content> contents = ((IOMApplication)getApplicationContext()).getAppContents();
		
		listItems.add(new ListItem(contents.get("ANSPRECHPARTNER"), true));
		listItems.add(new ListItem(contents.get("RICHTLINIEN"), true));
		listItems.add(new ListItem(contents.get("HANDBUCH"), true));
		listItems.add(new ListItem(contents.get("KONZEPT"), true));
		listItems.add(new ListItem(contents.get("IMPRESSUM"), true));
		
		// The adapter must be told about the new items, or the list stays empty on screen.
		iconMenuListAdapter.notifyDataSetChanged();
	}

}
