/*
 * Shows the details of one point of interest: title, thumbnail, distance, logo, an HTML
 * description and a column of action rows. onCreate reads the Poi that
 * POIScreenActivity.poiClicked stored as the application's next activity data, so that data must
 * be set before this activity starts. It builds one clickable row per amend-menu item and appends
 * "show on map" and "route to here" rows for POIs with coordinates. POIActionClickListener sends
 * clicks on those two rows to external map or navigation apps and passes every other item's target
 * to doAction. POIWebViewClient and its creator let the application supply the client used for the
 * description WebView.
 */
package com.ixberia.rgc.android.activity;

import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.helpers.BitmapHelper;
import com.ixberia.rgc.android.helpers.GeneralHelper;
import com.ixberia.rgc.android.model.Content;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.POIScreen;
import com.ixberia.rgc.android.model.Screen;
import com.ixberia.rgc.android.synch.ExternalResources;

import java.util.List;
import java.util.Map;

/**
 * POI Details Screen
 * 
 * This Screen is used by different 
 * POI screens, to show details of current
 * POI
 */
public class POIDetailsScreenActivity extends ActionScreenActivity  {

	/**
	 * Set in onCreate, which Android runs before onStart, so onStart can read its title.
	 */
	private POIScreen.Poi poi;
	private RGCApplication acc;

	@Override
	protected void onStart(){
		super.onStart();
		Analyzer.getInstance().onActivityStart(this, poi.getTitle());
	}
	
	/**
	 * WebViewClient to load the html-description
	 */
	public static class POIWebViewClient extends WebViewClient {
		
		private POIDetailsScreenActivity poiDetailsScreenActivity;

		public POIWebViewClient(POIDetailsScreenActivity poiDetailsScreenActivity){
			
			this.poiDetailsScreenActivity = poiDetailsScreenActivity;
			
		}

	}
	
	/** Default webview creator */
	public static class DefaultWebViewCreator implements WebViewCreator {
		
		@Override
		public POIWebViewClient create(POIDetailsScreenActivity poiDetailsScreenActivity) {
			return new POIWebViewClient(poiDetailsScreenActivity);
		}
		
	}
	
	/** Creator for POIWebViewClient */
	public static interface WebViewCreator {
		
		public POIWebViewClient create(POIDetailsScreenActivity poiDetailsScreenActivity);
		
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.poi_screen_details);
		// The application object carries the Poi between activities, so the cast requires the
		// application class to be RGCApplication.
		acc = ((RGCApplication) getApplicationContext());
		poi = (POIScreen.Poi) acc.getNextActivityData();
		
		TextView title = (TextView) findViewById(R.id.navbarTitle);
		title.setText(poi.getTitle());
		// Zero or a negative value means no navbar background is configured and the layout default
		// is kept.
		if (RGCApplication.NAVBAR_BACKGROUND_RES > 0) {
			title.setBackgroundResource(RGCApplication.NAVBAR_BACKGROUND_RES);
		}
		if (RGCApplication.FONT_NAVBAR != null && !RGCApplication.FONT_NAVBAR.equals("")) {
			title.setTypeface(Typeface.createFromAsset(getAssets(), RGCApplication.FONT_NAVBAR));
		}

		// Setting thumb
		ImageView poiThumb = (ImageView) findViewById(R.id.thumb);
		try {
			Bitmap thumb = BitmapHelper.loadIcon(poi.getThumb(), (Application) getApplicationContext());
			poiThumb.setImageBitmap(thumb);
		} catch (Exception e) {
			// A missing or unreadable thumbnail is only logged, and the ImageView keeps whatever
			// the layout gives it.
			Log.w("POIDetailsScreenActivit", "No Thumb found for POI-Screen:", e);
		}
		
		// Set POI title
		final TextView poiTitle = (TextView) findViewById(R.id.title);
		poiTitle.setText(poi.getTitle());
		
		// Set POI distance
		if (RGCApplication.MY_LOCATION != null) {
			TextView distance = (TextView) findViewById(R.id.distance);
			distance.setText(
					GeneralHelper.getDistanceToPlaceInKm
					(RGCApplication.MY_LOCATION, poi.getLat(), poi.getLon()));
		}
		
		//Set POI image
		if(poi.getLogo()!=null){
		    ImageView poiImage = (ImageView) findViewById(R.id.image);
		    // Only a cached drawable is used here; when none is cached the image view keeps its
		    // layout visibility.
		    Drawable drawable = ExternalResources.getInstance().drawableFromCache(poi.getLogo(), getApplication());
		    if(drawable!=null){
			    poiImage.setImageBitmap(BitmapHelper.stretchToScreenWidth(drawable, this));
			    poiImage.setVisibility(View.VISIBLE);
		    }
		}

		// Set description
		final WebView description = (WebView) findViewById(R.id.description);
		if (RGCApplication.POI_WEB_CLIENT_CREATOR != null) {
			// Without a configured creator the WebView keeps its default client.
			description.setWebViewClient(RGCApplication.POI_WEB_CLIENT_CREATOR.create(this));
		}
		
		// An empty string is still loaded, so a POI without a description shows a blank WebView
		// rather than failing.
		String descr = "";
		if (poi.getDescription() != null) {
			descr = GeneralHelper.escapeTextForAndroid(poi.getDescription());
		}
		// The base URL makes relative references inside the HTML resolve against the app's
		// drawable resources.
		description.loadDataWithBaseURL(
				"file:///android_res/drawable/", 
				descr,
				"text/html", "UTF-8", "");
		
		MenuScreen amendMenu = poi.getAmendMenu();  
		
		if (amendMenu == null) {
			amendMenu = new MenuScreen();
		}
		
		if (amendMenu!= null) {

			// The map and route rows are appended to this list itself, not to a separate copy made
			// here.
			List <MenuItem> elements = amendMenu.getMenuItems();
			int elementsCount = elements.size();
			final String route = getString(R.string.routeToHere);
			
			// Map and route entries are added only when lat or lon is not zero.
			if (poi.getLat() != 0 || poi.getLon() != 0){
				
				// The pair is skipped only when there are at least two items and the last one
				// already has the route label, as after an earlier append. For example, [A, B,
				// routeToHere] gets nothing new, while a single-item list always gets both rows
				// appended.
				if(elementsCount < 2 || amendMenu.getMenuItems().get(elementsCount-1).getLabel().compareTo(route) != 0){
					
					MenuItem showOnMap = new MenuItem();
					showOnMap.setLabel(getString(R.string.showOnMap));
					showOnMap.setImg("local://" +R.drawable.buttonmap);
					
					MenuItem routeToHere  = new MenuItem();
					routeToHere.setLabel(route);
					routeToHere.setImg("local://" + R.drawable.route);
					
					elements.add(showOnMap);
					elements.add(routeToHere);
				}
				
			} 
			ViewGroup menuLayout = (ViewGroup) findViewById(R.id.actionContainer);
			LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A 48dp row height converted to pixels for this screen's density.
			int height = BitmapHelper.dpToPx(48, this);
			for(MenuItem item : elements) {
				RelativeLayout poiDetailsMenuLayout = (RelativeLayout) inflater.inflate(R.layout.poi_details_list_item, null);
				TextView text = (TextView) poiDetailsMenuLayout.findViewById(R.id.text);
				text.setText(item.getLabel());
				text.setHeight(height);
				ImageView image = (ImageView) poiDetailsMenuLayout.findViewById(R.id.image);
				try {
					if (item.getImg() != null) {
						image.setImageDrawable(
								ExternalResources.getInstance().drawableFromCacheOrWeb(
								item.getImg(),
								getApplication(), 
								RGCApplication.WEBSERVICE_USERNAME, RGCApplication.WEBSERVICE_PASSWORD));
					}
				} catch (Exception e) {
					Log.e(this.getClass().getSimpleName(), "", e);
				}
				// Each row gets its own listener holding its MenuItem, so clicks are told apart by
				// the item's label.
				poiDetailsMenuLayout.setOnClickListener(new POIActionClickListener(item));
				text.setHeight(height);
				text.setGravity(Gravity.CENTER_VERTICAL);
				menuLayout.addView(poiDetailsMenuLayout);
			}
			
		}
		
		
	}
	
	/**
	 * Handles one action row, in this order: the status gate, then the map row, then the route
	 * row, then the item's own target.
	 */
	private class POIActionClickListener implements View.OnClickListener {
		
		private MenuItem item;
		private String map;
		private String route;
		
		public POIActionClickListener(final MenuItem item) {
			this.item = item;
			// Both labels are read once, when the listener is created, and compared to the item's
			// label on each click.
			this.map = getString(R.string.showOnMap);
			this.route = getString(R.string.routeToHere);
		}

		@Override
		public void onClick(final View v) {
			
			Map<String, Object> poiProperties = poi.getProperties();
			// The gate applies only to POIs whose properties have a STATUS entry. A matching label
			// while the application status is false opens the NOREG content screen instead. With
			// no NOREG content, the click falls through to the normal handling.
			if(poiProperties !=null && poiProperties.get("STATUS") != null ) {
				boolean statusOfAction = item.getLabel().contains("vents") || item.getLabel().contains("iamonds");
				RGCApplication application = (RGCApplication)getApplication();
				Boolean status =  application.getStatus();
				if(statusOfAction && status != null && status == false){
					Content content = application.getAppContents().get("NOREG");
					if(content != null) {
						doAction(content.getScreen());
						return;
					}
				}
			
			}
			
			if (item.getLabel().compareTo(map) == 0) {
				// For lat 48.1 and lon 11.5 this gives "geo:48.1,11.5?q=48.1,11.5&z=11", which
				// centres on the point, drops a marker there and sets zoom 11.
				String uri = "geo:" + poi.getLat() + "," + poi.getLon() + 
						"?q=" + poi.getLat() + "," + poi.getLon() + "&z=11";

				Log.i("RGC MAP", "String: " + uri);
				final Intent mapIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(uri));
				startActivity(mapIntent);
				return;
			} else if (item.getLabel().compareTo(route) == 0) {
				// A google.navigation URI starts turn-by-turn routing to the coordinates in an app
				// that handles it.
				String uri = "google.navigation:q=" + poi.getLat() + "," + poi.getLon();
				final Intent routeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				// If no installed app handles this URI, a toast says so.
				try {
					startActivity(routeIntent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(POIDetailsScreenActivity.this, R.string.noNavigationApp, Toast.LENGTH_SHORT).show();
				}
				return;
			} 
			

			Screen target = item.getTarget();
			
			if (target instanceof MenuScreen) {
				final MenuScreen targetScreen = (MenuScreen) target;
				// A menu with exactly one entry is skipped and that entry's target is opened
				// directly. Menus with zero or several entries are opened as they are.
				if (targetScreen.getMenuItems() != null && targetScreen.getMenuItems().size() == 1) {
					target = targetScreen.getMenuItems().get(0).getTarget();
				}
			}
			
			doAction(target);
		}
	}


}
