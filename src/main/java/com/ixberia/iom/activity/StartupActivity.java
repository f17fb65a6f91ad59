/*
 * Entry screen of the app. It sets the web service URL, restores the saved role and sets the
 * framework status from it. A franchisor or trainer gets the startup layout and the framework
 * startup; anyone else is sent to SignupScreenActivity and this screen finishes. Sign-up ends by
 * restarting here, so the role restored on each launch decides which branch runs. The
 * loadStaticContents override builds a "TRAININGS" menu from the upcoming and past trainings
 * contents and stores it in the app contents.
 */
package com.ixberia.iom.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

import com.ixberia.iom.IOMApplication;
import com.ixberia.iom.Preferences;
import com.ixberia.iom.R;
import com.ixberia.iom.helper.RoleHelper;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.activity.AbstractStartupActivity;
import com.ixberia.rgc.android.model.Content;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.MenuStyle;
import com.ixberia.rgc.android.model.Screen;

public class StartupActivity extends AbstractStartupActivity {

	SharedPreferences preferences;
	SharedPreferences.Editor editor;

	@SuppressLint("CommitPrefEdits")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This static field is reassigned from the string resource on every launch.
		IOMApplication.WEBSERVICE_URL = getString(R.string.webserviceUrl);

		// set up preferences
		preferences = getSharedPreferences(RGCApplication.PREFERENCES,
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		// userId is not declared in this class; it is -1 when no id has been stored.
		userId = preferences.getInt(Preferences.USER_ID, -1);
		
		// This must run before the role checks below, which read the restored role.
		RoleHelper.restoreRole(this);
		// The framework's status: a signed-in partner, who may open the areas for registered users.
		RGCApplication.STATUS = RoleHelper.isFranchisor() || RoleHelper.isTrainer();

		// check if user is signed in
		if (RoleHelper.isFranchisor() || RoleHelper.isTrainer()) {
			
			// Any exception from the layout or the startup call is only printed, and the activity
			// stays open.
			try {
				setContentView(R.layout.startup);
				startupMethod((IOMApplication) getApplicationContext(),
						getSharedPreferences(IOMApplication.PREFERENCES,
								MODE_PRIVATE), (TextView) findViewById(R.id.welcomeText),
						null);
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else {
			// show signup screen
			startActivity(new Intent(this, SignupScreenActivity.class));
			finish();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/* (non-Javadoc)
	 * @see com.ixberia.rgc.android.activity.AbstractStartupActivity#loadStaticContents()
	 */
	@Override
	protected void loadStaticContents() {

		Content item = new Content();
		item.setConnectorId("TRAININGS");
		MenuScreen menuScreen = new MenuScreen();
		menuScreen.setStyle(MenuStyle.PLAIN);
		menuScreen.setTitle(getString(R.string.evaluation));
		addMenuItem(menuScreen, "MY_UPCOMING_TRAININGS",
				getString(R.string.upcoming_trainings));
		addMenuItem(menuScreen, "MY_PAST_TRAININGS",
				getString(R.string.past_trainings));
		item.setScreen(menuScreen);
		// The menu is registered even when neither training content exists; it then has zero
		// items.
		acc.getAppContents().put("TRAININGS", item);
	}

	/**
	 * Fügt Menüeinträge nur hinzu, wenn Inhalt existiert
	 */
	private void addMenuItem(MenuScreen menuScreen, String contentId,
			String label) {

		// Contents missing from the map, or without a screen, add no entry.
		Content content = acc.getAppContents().get(contentId);
		Screen screen;
		if (content != null && (screen = content.getScreen()) != null) {

			MenuItem menuItem = new MenuItem();
			menuItem.setTarget(content.getScreen());
			menuItem.setLabel(label);
			// This also renames the target screen itself, so its title shows the menu label.
			screen.setTitle(label);
			menuScreen.getMenuItems().add(menuItem);
		}

	}
}
