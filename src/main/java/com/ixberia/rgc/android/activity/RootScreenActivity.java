/*
 * Styles a root menu screen that extends ActionScreenActivity. It sets the navbar title color and
 * font, the banner fill, the list background and divider, and the settings button. The list view
 * is looked up under the app's list id first and the platform list id second. The settings button
 * starts RGCApplication.SETTINGS_CLASS for a result, and a cancelled result finishes the parent
 * activity.
 */
package com.ixberia.rgc.android.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;

public class RootScreenActivity extends ActionScreenActivity {

	private static final int CODE_SETTINGS = 123;

	/**
	 * Every setContentView overload sets this flag, so a layout set by super.onCreate or by a
	 * subclass is detected and rootmenuscreen is inflated only when none was set.
	 */
	private boolean contentViewSet;
	
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		contentViewSet = true;
	}
	
	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		contentViewSet = true;
	}
	
	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		contentViewSet = true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// subclasses may set their own layout before this point
		if (!contentViewSet) {
			setContentView(R.layout.rootmenuscreen);
		}
		
		TextView title = (TextView)findViewById(R.id.navbarTitle);
		// ResourcesCompat resolves the color against the current theme and also works on API
		// levels without Resources.getColor(int, Theme).
		title.setTextColor(ResourcesCompat.getColor(getResources(), R.color.ROOT_NAVBAR_TEXT_COLOR, getTheme()));
		
		if (RGCApplication.FONT_NAVBAR_ROOT_SCREEN != null && !RGCApplication.FONT_NAVBAR_ROOT_SCREEN.equals("")) {
			Typeface tf = Typeface.createFromAsset(getAssets(), RGCApplication.FONT_NAVBAR_ROOT_SCREEN);
			title.setTypeface(tf);
		}

		// Not every layout contains a banner, so a missing one is skipped.
		View bannerLayout = findViewById(R.id.bannerLayout);
		if (bannerLayout != null) {
			bannerLayout.setBackgroundResource(R.color.ROOT_NAVBAR_FILL_COLOR);
		}

		if (RGCApplication.ROOT_NAVBAR_BACKGROUND_RES>0) {
			
			TextView navbarTitle = (TextView)findViewById(R.id.navbarTitle);
			navbarTitle.setBackgroundResource(RGCApplication.ROOT_NAVBAR_BACKGROUND_RES);
		}
		
		// The list is found under the app's R.id.list first, then under android.R.id.list, so
		// layouts using either id work.
		ListView lv = null;
		lv = (ListView)findViewById(R.id.list);
		
		if (lv==null) {
			lv = (ListView) findViewById(android.R.id.list);
		}
		if (RGCApplication.ROOT_MENU_SCREEN_BACKGROUND_RES>0) {
			lv.setBackgroundResource(RGCApplication.ROOT_MENU_SCREEN_BACKGROUND_RES);
		}
		
		if (RGCApplication.LIST_DIVIDER_COLOR_RES != null) {
			if (lv == null)
				lv = (ListView) findViewById(android.R.id.list);

			Drawable dividerDrawable = new ColorDrawable(ResourcesCompat
					.getColor(getResources(),
							RGCApplication.LIST_DIVIDER_COLOR_RES,
							getTheme()));
			lv.setDivider(dividerDrawable);
			// setDivider takes its height from the drawable, so the one-pixel height has to be set
			// after the divider.
			lv.setDividerHeight(1);
		}
		
		ImageButton settingsButton = (ImageButton)findViewById(R.id.navbarActionButton);
		if (settingsButton != null) {
			// A non-zero RES_BUTTON_3 takes precedence; otherwise the general RES_BUTTON
			// background is used.
			if (RGCApplication.RES_BUTTON_3 != 0) {
				settingsButton.setBackgroundResource(RGCApplication.RES_BUTTON_3);
			} else {
				settingsButton.setBackgroundResource(RGCApplication.RES_BUTTON);
			}

			settingsButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// CODE_SETTINGS lets onActivityResult recognise the result of this settings
					// screen.
					startActivityForResult(
							new Intent().setClass(getApplicationContext(),
									RGCApplication.SETTINGS_CLASS),
							CODE_SETTINGS);
				}
			});
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, and any result other than RESULT_CANCELED, are ignored.
		if (requestCode == CODE_SETTINGS) {
			// Leaving settings with RESULT_CANCELED finishes the parent activity, which must
			// exist.
			if (resultCode == RESULT_CANCELED) {
				getParent().finish();
			}
		}
	}
}
