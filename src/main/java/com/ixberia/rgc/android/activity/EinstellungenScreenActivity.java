/*
 * Settings screen that shows the stored registration status, sync-at-startup and hotel-mode
 * checkboxes, a sync-now button, a button opening the registration screen and one checkbox per
 * entry of RGCApplication.MAP_INTERESTS. The sync and hotel checkboxes write to preferences as
 * soon as they are toggled. Interest checkboxes are loaded from preferences in onCreate and
 * onResume and saved in onPause. onPause also sends all interest states and the hotel flag to the
 * web service in a background GET. Pressing back sets CODE_OK as the result.
 */
package com.ixberia.rgc.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.helpers.SystemHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;

public class EinstellungenScreenActivity extends ActionScreenActivity {
	
       
	/**
	 * Result codes; onBackPressed sets CODE_OK before finishing.
	 */
	public static final int CODE_OK = 1;
	public static final int CODE_EXIT = 0;
	
	/**
	 * Interest preference keys are this prefix plus the MAP_INTERESTS key, so a key "X" is stored
	 * as "INT_X".
	 */
	final String INTERESTS_PREFIX = "INT_";

	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	/**
	 * Built only by fillInterestsTable, which runs only when MAP_INTERESTS is non-empty. onResume
	 * and onPause test the same condition before using it, so they rely on that map not going from
	 * empty to non-empty while the screen lives.
	 */
	Map<String, CheckBox> interestsCheckBoxes;
	TableLayout interestsTable;

	@Override
	protected void onStart() {
		super.onStart();
		Analyzer.getInstance().onActivityStart(this, (String) null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingsscreen);

		// set TITLE
		String title = getString(R.string.settings);
		TextView settingsTitle = (TextView) findViewById(R.id.navbarTitle);
		settingsTitle.setText(title);
		if (RGCApplication.NAVBAR_BACKGROUND_RES > 0)
			settingsTitle.setBackgroundResource(RGCApplication.NAVBAR_BACKGROUND_RES);
		
		if (RGCApplication.FONT_NAVBAR != null && !RGCApplication.FONT_NAVBAR.equals("")) {
			Typeface tf = Typeface.createFromAsset(getAssets(), RGCApplication.FONT_NAVBAR);
			settingsTitle.setTypeface(tf);
		}
		
		if (RGCApplication.SETTINGS_SCREEN_BACKGROUND_RES > 0) {
			ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
			if (scrollView != null) {
				scrollView.setBackgroundColor(Color.TRANSPARENT);
				scrollView.setBackgroundResource(RGCApplication.SETTINGS_SCREEN_BACKGROUND_RES);
			}
		}

		// Visibility of the notifications section follows the static HOTELMODE flag, not the
		// "hotelmode" preference edited below.
		if(!RGCApplication.HOTELMODE){
		findViewById(R.id.titleMeldungen).setVisibility(View.GONE);
		findViewById(R.id.table2).setVisibility(View.GONE);
		}

		preferences = getSharedPreferences(RGCApplication.PREFERENCES, MODE_PRIVATE);
		editor = preferences.edit();
		// Dump preferences
		try {

			// Logs every stored preference; the catch-all keeps any failure during this dump from
			// stopping the screen setup.
			Set<String> keySet = preferences.getAll().keySet();
			for (String key : keySet) {
				Log.i("RGC PREF", key + ": " + preferences.getAll().get(key).toString());
			}
		} catch (Exception e) { // catch all
			Log.w("EinstellungenActivity", "Error loading preferences: ", e);

		}


		//Check Registration Status
		TextView registrationStatus = (TextView) findViewById(R.id.regStat);
		// "done" means full and "part" means partial registration; any other value, including a
		// missing key, shows not registered.
		if(preferences.getString("regstatus", "").equals("done")){
			registrationStatus.setText(getString(R.string.fullReg));
		}else if(preferences.getString("regstatus", "").equals("part")){
			registrationStatus.setText(getString(R.string.halfReg));
		}else{
			registrationStatus.setText(getString(R.string.notReg));
		}

		if(RGCApplication.MAP_INTERESTS != null && RGCApplication.MAP_INTERESTS.keySet().size() > 0){
			findViewById(R.id.titleInterrests).setVisibility(View.VISIBLE);
			findViewById(R.id.interestsTable).setVisibility(View.VISIBLE);
			interestsTable = (TableLayout) findViewById(R.id.interestsTable);
			fillInterestsTable();
			Set<String> keys = interestsCheckBoxes.keySet();
			for(String interesst : keys) {
				// Interests never saved default to unchecked.
				interestsCheckBoxes.get(interesst).setChecked(preferences.getBoolean(INTERESTS_PREFIX+interesst, false));
			}
		}

		// Button for sync now
		Button bt = (Button) findViewById(R.id.syncNow);
		if(RGCApplication.RES_BUTTON != 0) bt.setBackgroundResource(RGCApplication.RES_BUTTON);
		if(RGCApplication.RES_BUTTON_TEXT_COLOR != 0) bt.setTextColor(getResources().getColor(RGCApplication.RES_BUTTON_TEXT_COLOR));
		
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemHelper.syncNow(EinstellungenScreenActivity.this);
			}
		});

		CheckBox cb = (CheckBox) findViewById(R.id.checkbox1);
		// Sync at startup defaults to on, hotel mode to off; each toggle is committed immediately.
		cb.setChecked(preferences.getBoolean("syncatstartup",true));

		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				editor.putBoolean("syncatstartup", isChecked);
				editor.commit();
			}
		});

		((CheckBox) findViewById(R.id.checkbox2)).setChecked(preferences.getBoolean("hotelmode", false));

		((CheckBox) findViewById(R.id.checkbox2)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		        editor.putBoolean("hotelmode", isChecked);
		        editor.commit();
		    }
		});
		Button editButton = (Button) findViewById(R.id.edit);
		if(RGCApplication.RES_BUTTON != 0) editButton.setBackgroundResource(RGCApplication.RES_BUTTON);
		if(RGCApplication.RES_BUTTON_TEXT_COLOR != 0) editButton.setTextColor(getResources().getColor(RGCApplication.RES_BUTTON_TEXT_COLOR));
		final EinstellungenScreenActivity activity = this;
		editButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Opens the configured registration class; onResume refreshes the status text on
				// return.
				intent.setClass(activity, RGCApplication.REGISTRATION_CLASS);
				startActivity(intent);
			}

		});

	}

	@Override
	public void onBackPressed() {
		setResult(CODE_OK);
		super.onBackPressed();
	}

	/**
	 * Repeats the status check and the interest reload, so changes made on the registration screen
	 * appear when the user comes back.
	 */
	@Override
	protected void onResume() {
		TextView registrationStatus = (TextView) findViewById(R.id.regStat);
		if(preferences.getString("regstatus", "").equals("done")){
			registrationStatus.setText(getString(R.string.fullReg));
		}else if(preferences.getString("regstatus", "").equals("part")){
			registrationStatus.setText(getString(R.string.halfReg));
		}else{
			registrationStatus.setText(getString(R.string.notReg));
		}
		super.onResume();

		if(RGCApplication.MAP_INTERESTS != null && RGCApplication.MAP_INTERESTS.keySet().size() > 0) {
			Set<String> keys = interestsCheckBoxes.keySet();
			for (String interesst : keys) {
				interestsCheckBoxes.get(interesst).setChecked(preferences.getBoolean(INTERESTS_PREFIX + interesst, false));
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Saves every interest checkbox first, then builds the request from the same states.
		if(RGCApplication.MAP_INTERESTS != null && RGCApplication.MAP_INTERESTS.keySet().size() > 0){
			Set<String> keys = interestsCheckBoxes.keySet();
			for(String interesst : keys){
				editor.putBoolean(INTERESTS_PREFIX+interesst, interestsCheckBoxes.get(interesst).isChecked());
			}
			editor.commit();

			// The part after the last "/" of WEBSERVICE_URL is replaced by "/interests", so
			// "a/b/ws" with userid 7 becomes "a/b/interests?clid=7" (clid 0 when unset). Each
			// interest then adds "&key=1" or "&key=0" with the key lower-cased, and the hotel
			// preference is appended last.
			String fetchUrl = RGCApplication.WEBSERVICE_URL.substring(0, RGCApplication.WEBSERVICE_URL.lastIndexOf("/")) + "/interests?clid=" + preferences.getInt("userid", 0);
			for(String key : keys){
				fetchUrl += "&" + key.toLowerCase() + "=" + (interestsCheckBoxes.get(key).isChecked() ? 1 : 0);
			}
			fetchUrl += "&hotel=" + (preferences.getBoolean("hotelmode", false)?1:0);

			// Sent on every pause, whether or not any box changed; the response is not read.
			new UpdateInterrestsTask().execute(fetchUrl);
			Log.i("RGC SETTINGS", fetchUrl);

		}

	}

	private void fillInterestsTable(){
		interestsCheckBoxes = new HashMap<>();
		LayoutInflater inflater = LayoutInflater.from(this);
		// index counts the rows still to add. A one-pixel separator follows each row except the
		// last, so three interests give three rows and two separators.
		int index = RGCApplication.MAP_INTERESTS.keySet().size();
		for(String key : RGCApplication.MAP_INTERESTS.keySet()){
			TableRow row = new TableRow(this);
			TableRow.LayoutParams regularParams = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1f);
			// Inflated against the table for its layout attributes but not attached. The TableRow
			// params with weight 1 then let the label take the row's spare width beside the
			// checkbox.
			TextView interrestText = (TextView) inflater.inflate(R.layout.interest_item, interestsTable, false);
			interrestText.setLayoutParams(regularParams);
			interrestText.setPadding(10,0,10,0);
			interrestText.setText(RGCApplication.MAP_INTERESTS.get(key));
			interrestText.setTextColor(getResources().getColor(R.color.SETTINGS_SCREEN_BOX_TEXT_COLOR));
			row.addView(interrestText);
			CheckBox cb = new CheckBox(this);
			row.addView(cb);
			interestsCheckBoxes.put(key, cb);

			interestsTable.addView(row);
			// separator line between rows, not after the last one
			index--;
			if (index > 0) {
				TableRow.LayoutParams params = new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT, 1);
				View v = new View(this);
				v.setLayoutParams(params);
				v.setBackgroundColor(getResources().getColor(R.color.BOX_BORDERS_COLOR));
				interestsTable.addView(v);
			}
		}
	}
	private class UpdateInterrestsTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			// Client with user agent "V". The response is discarded and errors are only printed,
			// the client is closed in finally, and the task always returns "".
			AndroidHttpClient httpClient = AndroidHttpClient.newInstance("V");
			HttpGet httpGet = new HttpGet(params[0]);

			try {
				httpClient.execute(httpGet);

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				httpClient.close();
			}
			return "";

		}

		@Override
		protected void onPostExecute(String result) {
		}
	}
	
}
