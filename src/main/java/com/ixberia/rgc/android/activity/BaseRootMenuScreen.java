/*
 * Root menu screen base that loads the menuscreen layout and places the root_menu_header view
 * either inside the list, where it scrolls away, or in a fixed container above the list.
 * RGCApplication.SCROLLING_HIDES_MS_BANNER chooses between the two.
 */
package com.ixberia.rgc.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;

public abstract class BaseRootMenuScreen extends AbstractRootListScreenActivity {

	@Override
    public void onCreate(Bundle savedInstanceState) {
		// The content view and header are in place before super.onCreate runs, so the superclass's
		// setup finds them already present.
		setContentView(R.layout.menuscreen);
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.root_menu_header, null);
		if (RGCApplication.SCROLLING_HIDES_MS_BANNER) {
			((ListView) findViewById(R.id.list)).addHeaderView(v, null, false);
		} else {
			FrameLayout headerContainer = (FrameLayout) findViewById(R.id.headerContainer);
			headerContainer.addView(v);
			headerContainer.setVisibility(View.VISIBLE);
		}
		super.onCreate(savedInstanceState);
	}
	
}
