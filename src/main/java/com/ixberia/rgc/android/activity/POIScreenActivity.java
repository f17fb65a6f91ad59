/*
 * Base activity for the POI list and map screens: it finds the POIScreen to show, builds the
 * navbar header with one toggle button per allowed display option, and opens the detail screen
 * when a POI is chosen. onCreate takes the screen from the static SCREEN field if it is set (and
 * clears it), or otherwise from the application's next activity data. Subclasses must set
 * displayMode during creation, since onStart throws without it. Toggle clicks pass the same
 * POIScreen on and push the list or map activity onto the enclosing ActivityStack. POI clicks hand
 * the Poi to POIDetailsScreenActivity through the application object.
 */
package com.ixberia.rgc.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.helpers.BitmapHelper;
import com.ixberia.rgc.android.helpers.GeneralHelper;
import com.ixberia.rgc.android.model.DisplayOption;
import com.ixberia.rgc.android.model.POIScreen;
import com.ixberia.rgc.android.synch.ExternalResources;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

/**
 * Superclass for both, the Map and List View Activity.
 * 
 * PoiScreen data may be passed over a static field, so the screens
 * need not be parcelable.
 */
public class POIScreenActivity extends ActionScreenActivity {

	protected RGCApplication acc;

	/**
	 * Read and cleared in onCreate, so any value placed here is consumed by exactly one activity
	 * instance.
	 */
	private static POIScreen SCREEN;
	protected POIScreen poiScreen;
	protected DisplayOption.Type displayMode;
	protected ArrayList<POIScreen.Poi> listItems;
	/**
	 * The position indexes listItems directly, so the adapter must show listItems in the same
	 * order.
	 */
	protected AdapterView.OnItemClickListener poiListener = new AdapterView.OnItemClickListener() {
		
		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {
			
			poiClicked(listItems.get(position));
			
		}
	};
	
	
	/**
	 * ClickListener for Display Toggle Buttons.
	 */
	protected View.OnClickListener filterListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {

			Activity parentActivity = POIScreenActivity.this;
			Class target;
			// The tag is the DisplayOption.Type set in loadPOIHeader. POIMap opens the map
			// activity, and every other type, including POIAR, opens the list activity.
			switch ((DisplayOption.Type) v.getTag()) {
			case POIMap:
				target = POIScreenMapActivity.class;
				break;
			case POIList:
			default:
				target = POIScreenListActivity.class;
			}
			
			// Clicking the button for the mode already shown does nothing.
			if (!displayMode.equals(v.getTag())) {
				acc.setNextActivityData(poiScreen);
				// The current time in milliseconds is used as the key for the pushed entry.
				final long pushKey = (new Date()).getTime();
				ActivityStack parent = null;
				// When the activity is embedded, the push goes to its parent, which must be an
				// ActivityStack.
				if (parentActivity.getParent() != null) {
					parentActivity = parentActivity.getParent();
				}
				try {
					parent = ((ActivityStack) parentActivity);
					parent.push("" + pushKey, new Intent(
							parentActivity, target), false);
					
				} catch (NullPointerException e) {
					// Simply do nothing
				}
			
			} else {
				Log.i("POIScreenActivity",  "Nothing to do");
			}
		}
	};
	
	/**
	 * Static, so it is shared by every POI screen. Types in it get no toggle button, and the
	 * TreeSet orders them by enum declaration order.
	 */
	protected static Collection<DisplayOption.Type> disallowedDisplayTypes = new TreeSet<DisplayOption.Type>();
	
	/** 
	 * Adds Header with filter buttons to the POIScreen 
	 * @param poiScreen
	 * @param displayMode
	 */
	protected final void loadPOIHeader(final POIScreen poiScreen, final DisplayOption.Type displayMode) {
		TextView title = (TextView) findViewById(R.id.navbarTitle);
		
		if (poiScreen != null) {
			title.setText(poiScreen.getTitle());
		}
		
		if (RGCApplication.NAVBAR_BACKGROUND_RES > 0) {
			title.setBackgroundResource(RGCApplication.NAVBAR_BACKGROUND_RES);
		}
		if (RGCApplication.FONT_NAVBAR != null && !RGCApplication.FONT_NAVBAR.equals("")) {
			title.setTypeface(Typeface.createFromAsset(getAssets(), RGCApplication.FONT_NAVBAR));
		}

		RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.bannerLayout);
		headerLayout.setVisibility(View.VISIBLE);
		
		final LinearLayout filterLayout = (LinearLayout) findViewById(R.id.bannerFilterLayout);
		filterLayout.setVisibility(View.VISIBLE);
		
		if (poiScreen != null) {
			// Each toggle button is a square of 44dp converted to pixels.
			final int dimensionButtons = BitmapHelper.dpToPx(44, this);
			final List<DisplayOption> displayOptions = GeneralHelper.sortDisplayOptions(poiScreen.getDisplayOptions());
			for (DisplayOption displayOption : displayOptions) {
				Log.i(this.getClass().toString(), "" +displayOption.getLabel());
				if (!disallowedDisplayTypes.contains(displayOption.getType())) {
					ImageButton button = new ImageButton(this);
					// A POI-specific button background is used when configured (non-zero);
					// otherwise the general button background is used.
					button.setBackgroundResource(RGCApplication.RES_BUTTON_POI != 0 ? RGCApplication.RES_BUTTON_POI : RGCApplication.RES_BUTTON);
					button.setTag(displayOption.getType());
					button.setOnClickListener(filterListener);
					
					if (displayOption.getLabel() != null && (displayOption.getLabel().startsWith("local://") ||
							displayOption.getLabel().startsWith("http://") || 
							displayOption.getLabel().startsWith("https://"))) {
						button.setImageDrawable(ExternalResources.getInstance().drawableFromCacheOrWeb
								(displayOption.getLabel(), getApplication(), RGCApplication.WEBSERVICE_USERNAME, RGCApplication.WEBSERVICE_PASSWORD));
					} else {
						int res;
						switch (displayOption.getType()) {
							case POIMap:  res = R.drawable.ic_map;  break;
							case POIAR: 	res = R.drawable.ic_ar; break;
							case POIList: res = R.drawable.ic_list; break;
							default: 			res = R.drawable.badge;
						}
						button.setImageResource(res);
					}

					filterLayout.addView(button, dimensionButtons, dimensionButtons);
				}
			}
		}
	}
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.acc = (RGCApplication) getApplicationContext();

		/*Prefer the static SCREEN field over the next activity data.
		 * Set it to null, as it is only used once
		 */
		poiScreen = null;
		// SCREEN takes priority. Next activity data is used only when it is a POIScreen, otherwise
		// poiScreen stays null.
		if(SCREEN != null){ 
			poiScreen = SCREEN;
			SCREEN = null;
		}
		else if(acc.getNextActivityData() != null && acc.getNextActivityData() instanceof POIScreen) 
			poiScreen = (POIScreen) acc.getNextActivityData();
		
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// The analytics event is sent before the displayMode check, so it is recorded even when
		// onStart then throws.
		Analyzer.getInstance().onActivityStart(this, poiScreen);
		if(displayMode == null)
			throw new IllegalStateException("DisplayMode not set!");
	}
	
	@Override
	public void makeCustomIntent(final Intent i, final ActivityStack parent,
			final Class<?> customClass) {
		
		// Subclasses get their leaveForward hook before any forward navigation through
		// makeCustomIntent.
		leaveForward();
		super.makeCustomIntent(i, parent, customClass);
		
	}

	protected void leaveForward() { /*Hook method, does nothing by default*/}
	
	/**
	 * What to do when POI is clicked
	 * 
	 * @param item The POI
	 */
	protected final void poiClicked(final POIScreen.Poi item) {
		// POIDetailsScreenActivity.onCreate reads this value, so it must be set before either
		// navigation path runs.
		acc.setNextActivityData(item);
		
		// Inside a parent, navigation goes through the parent ActivityStack. Standalone, a plain
		// activity start is used.
		if (getParent() != null) {
			makeCustomIntent(new Intent(), (ActivityStack) getParent(),
				POIDetailsScreenActivity.class);
		} else {
			startActivity(new Intent(this,POIDetailsScreenActivity.class));
			
		}
	}
}
