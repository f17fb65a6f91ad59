/*
 * Shows a POIScreen's points of interest as a clickable list, ordered by distance when the device
 * location is known and in screen order otherwise. It sets displayMode to POIList and builds the
 * shared header from POIScreenActivity. listItems is filled after the adapter is built on it, and
 * then notifyDataSetChanged is called. Row clicks go through the inherited poiListener to the
 * detail screen.
 */
package com.ixberia.rgc.android.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.components.POIListAdapter;
import com.ixberia.rgc.android.helpers.GeneralHelper;
import com.ixberia.rgc.android.model.DisplayOption;
import com.ixberia.rgc.android.model.POIScreen;

import java.util.ArrayList;
import java.util.List;

/**
 * Point of interest list view.
 */
public class POIScreenListActivity extends POIScreenActivity {

	private POIListAdapter poiAdapter;
	
	/**
	 * Fallback screen used when building the header throws. A second failure with it propagates
	 * out of onCreate.
	 */
	private static POIScreen BEFORE;
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Empties the adapter, which is built on listItems.
		poiAdapter.clear();
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Set during onCreate because the inherited onStart throws when displayMode is null.
		this.displayMode = DisplayOption.Type.POIList;
		setContentView(R.layout.poi_screen_list);
				
		try{
			loadPOIHeader(this.poiScreen, displayMode);
		}
		catch(Exception e){
			// Something went wrong. Get back.
			this.poiScreen = BEFORE;
			loadPOIHeader(this.poiScreen, displayMode);
		}
		
		if (RGCApplication.MENU_SCREEN_BACKGROUND_RES > 0) {
			findViewById(R.id.container).setBackgroundResource(RGCApplication.MENU_SCREEN_BACKGROUND_RES);
		}
		
		// Add elements to list
		listItems = new ArrayList<POIScreen.Poi>();
		// The adapter is built on listItems itself, so POIs added later appear in the list once
		// the adapter is notified.
		poiAdapter = new POIListAdapter(this, R.layout.poi_list_item, listItems);
		
		ListView list = (ListView) findViewById(R.id.list);
		list.setAdapter(poiAdapter);
		list.setScrollContainer(false);
		
		// Load divider if available
		if (RGCApplication.LIST_DIVIDER_COLOR_RES != null) {
			list.setDivider(new ColorDrawable(getResources().getColor(RGCApplication.LIST_DIVIDER_COLOR_RES)));
			// A 1-pixel divider in the configured colour.
			list.setDividerHeight(1);
		}
		
		addPoisToList();

		poiAdapter.notifyDataSetChanged();
		// Search
		list.setTextFilterEnabled(true);
		
		list.setOnItemClickListener(poiListener);

		// navbar action button
		if (poiScreen.getNavbarActions() != null && poiScreen.getNavbarActions().getActions().size() > 0) {
			ImageButton navbarActionButton = (ImageButton) findViewById(R.id.navbarActionButton);
			navbarActionButton.setVisibility(View.VISIBLE);
			navbarActionButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					doAction(poiScreen.getNavbarActions());
				}
			});
		}
	}

	/**
	 * Fills the list adapter with POIs, 
	 * in order of distance (nearby first, if position available)
	 */
	protected void addPoisToList() {
		
		// Both branches append to listItems, so each call adds another full set of POIs.
		if (RGCApplication.MY_LOCATION == null) {
				/* No position available.
				 * Add POIs in the order of the screen. */
				listItems.addAll(poiScreen.getPois());
				
		} else {
			/* Order by distance using getPOIsDistanceSorted() */
			final List<POIScreen.Poi> poisDistancedSorted = GeneralHelper.getPOIsDistanceSorted(
					poiScreen.getPois(), 
					RGCApplication.MY_LOCATION);
			
			listItems.addAll(poisDistancedSorted);
		}
	}

	
}
