/*
 * Lets the user enter a code, registers it as an extra app content ID and synchronises to find
 * content for it. onCreate reads the user id and preferences, forces the code field to upper case
 * and wires up two buttons. Submit prefixes the code with "VA_", stores it in the application and
 * in preferences, and runs SynchronizeTask in the background with a Synchronizer built from the
 * application's web-service settings. When content for the new code comes back, its first menu
 * item is added to the VERANSTALTUNGEN menu and a MenuScreenActivity is pushed; otherwise a toast
 * reports an incorrect code. The second button opens a one-call action screen for DEFAULT_PHONE.
 */
package com.ixberia.rgc.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.model.ActionScreen;
import com.ixberia.rgc.android.model.CallAction;
import com.ixberia.rgc.android.model.Content;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.SynchResp;
import com.ixberia.rgc.android.synch.CacheListener;
import com.ixberia.rgc.android.synch.Synchronizer;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class AddVeranstaltungActivity extends ActionScreenActivity {

	EditText codeEditText;
	int userId;
	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	RGCApplication app;
	/**
	 * Shared between the submit handler and onPostExecute; it holds the key of the most recent
	 * submit.
	 */
	String newCode;
	/**
	 * Map returned by the application; onPostExecute edits this map directly.
	 */
	Map<String, Content> appContents;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addveranstaltungscreen);
		
		preferences = getSharedPreferences(RGCApplication.PREFERENCES, MODE_PRIVATE);
		// Falls back to 0 when no id is stored; this is the id passed to synchronize.
		userId = preferences.getInt("userid", 0);
		editor = preferences.edit();
		
		app = (RGCApplication) getApplicationContext();
		appContents = app.getAppContents();
		
		TextView textView = (TextView) findViewById(R.id.navbarTitle);
		// background
		if(RGCApplication.NAVBAR_BACKGROUND_RES>0)
			textView.setBackgroundResource(RGCApplication.NAVBAR_BACKGROUND_RES);
		// font
		if(RGCApplication.FONT_NAVBAR!=null && !RGCApplication.FONT_NAVBAR.equals("")) {
			Typeface navbarFont = Typeface.createFromAsset( getAssets(), RGCApplication.FONT_NAVBAR);
			textView.setTypeface(navbarFont);
		}
		
		codeEditText = (EditText) findViewById(R.id.vaCode);
		codeEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Rewrites only when characters were added. Because setText fires this again with
				// before equal to count, there is no loop: typing "a" after "AB" gives "ABA", and
				// the nested call sees 3 and 3 and stops. Deletions are left alone.
				if (before < count) {
					codeEditText.setText(codeEditText.getText().toString().toUpperCase());
					// setText resets the cursor, so it is moved back to the end.
					codeEditText.setSelection(codeEditText.getText().toString().length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		
		
		Button submitCode = (Button) findViewById(R.id.vaSubmit);
		
		if(RGCApplication.RES_BUTTON_TEXT_COLOR!=0)
			submitCode.setTextColor(getResources().getColor(RGCApplication.RES_BUTTON_TEXT_COLOR));
		
		submitCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Editable text = codeEditText.getText();
				// For example, typing AB1 stores "VA_AB1" as the content ID and as both the
				// preference key and its value.
				newCode = "VA_" + text.toString();
				app.addAppContentID(newCode);
				editor.putString(newCode, newCode);
				editor.commit();
				try {
					SynchronizeTask synchTask = new SynchronizeTask();
							
					// Built with the application's static content ID list and its web-service
					// credentials.
					Synchronizer synchronizer = new Synchronizer(getApplicationContext(), synchTask, new URL(RGCApplication.WEBSERVICE_URL), RGCApplication.WEBSERVICE_USERNAME, RGCApplication.WEBSERVICE_PASSWORD, RGCApplication.appContentIDs);
					
					synchronizer.setDefaultLanguage(RGCApplication.DEFAULT_LANGUAGE);
					synchronizer.getSupportedLanguages().addAll(RGCApplication.SUPPORTED_LANGUAGES);
					
					synchTask.execute(synchronizer);
				} catch (MalformedURLException e) {
					Log.e("RGC SYNCHRONISATION", "Could not synch", e);
				}
			}
		});
		
		Button callOffice = (Button) findViewById(R.id.vaOffice);
		if(RGCApplication.RES_BUTTON_TEXT_COLOR!=0)
			callOffice.setTextColor(getResources().getColor(RGCApplication.RES_BUTTON_TEXT_COLOR));
		if(RGCApplication.RES_BUTTON!=0) {
			callOffice.setBackgroundResource(RGCApplication.RES_BUTTON);
			submitCode.setBackgroundResource(RGCApplication.RES_BUTTON);
		}
		callOffice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Builds a one-action screen on the fly and hands it to the inherited doAction.
				CallAction call = new CallAction();
				call.setLabel("Veranstaltungsbüro anrufen");
				call.setPhone(RGCApplication.DEFAULT_PHONE);
				ActionScreen screen = new ActionScreen();
				screen.setTitle("Veranstaltung");
				screen.getActions().add(call);
				doAction(screen);
				
			}
		});
	}
	
	/**
	 * Also acts as the synchroniser's cache listener, turning caching callbacks into progress
	 * percentages.
	 */
	private class SynchronizeTask extends AsyncTask<Synchronizer, Integer, SynchResp> implements CacheListener {
		
		int resCount = 0;
		int cachedCount = 0;

		/**
		 * Returns null on any exception or when no synchroniser is given, and onPostExecute treats
		 * null as a failed code.
		 */
		protected SynchResp doInBackground(Synchronizer... params) {
			if (params.length > 0) {
				try {
					Log.i("RGC SYNCHRONISATION", "Start sync");
					params[0].synchronize(userId);					
					
					return params[0].getLastSynchResp();
				} catch (MalformedURLException e) {
					Log.e("RGC SYNCHRONISATION", "MalformedURLException", e);
					e.printStackTrace();										
				} catch (IOException e) {
					Log.e("RGC SYNCHRONISATION", "IOException", e);
					e.printStackTrace();					
				} catch (ParserConfigurationException e) {
					Log.e("RGC SYNCHRONISATION", "ParserConfigurationException", e);
					e.printStackTrace();					
				} catch (SAXException e) {
					Log.e("RGC SYNCHRONISATION", "SAXException", e);
					e.printStackTrace();					
				} catch (Exception e) {
					Log.e("RGC SYNCHRONISATION", "Could not synch", e);
				}
			}
			return null;

		}
		/**
		 * Progress is only logged.
		 */
		protected void onProgressUpdate(Integer... progress) {			
	         Log.i("RGC SYNCHRONISATION", "Progress "+progress[0]);
	     }
		
		protected void onPostExecute(SynchResp result) {
			// a failed synchronisation yields no result
			Map<String, Content> contents = result != null ? result.getContents() : null;
			Content content = contents != null ? contents.get(newCode) : null;
			if (content != null) { //Code correct
				// get the new MenuScreen Item from the content returned by the synchresp
				MenuItem newItem = ((MenuScreen)content.getScreen()).getMenuItems().get(0);
				// get the content of the veranstaltungen menuscreen
				Content veranstaltungen = appContents.get("VERANSTALTUNGEN");
				MenuScreen veranstaltungenMenu = (MenuScreen)veranstaltungen.getScreen();
				// add the new item!
				veranstaltungenMenu.getMenuItems().add(newItem);
				// add it back to it's content
				veranstaltungen.setScreen(veranstaltungenMenu);
				// modify the current appContents Map
				appContents.remove("VERANSTALTUNGEN");
				appContents.put("VERANSTALTUNGEN", veranstaltungen);
				
				// The menu is handed over through next-activity data, the same channel
				// AddBTSActivity reads its action from.
				app.setNextActivityData(veranstaltungenMenu);
				//go Back to menuscreen
				Intent i = new Intent();
				i.setClass(AddVeranstaltungActivity.this.getParent(), MenuScreenActivity.class);
				((ActivityStack) getParent()).push((new Date().getTime()) + "", i);

			} else {
				Toast.makeText(getApplicationContext(), R.string.incorrectCode, Toast.LENGTH_SHORT).show();
				Log.e("RGC " + getClass().toString() + " onPostExecute", "Falscher code!");
			}
		}

		public void startedCachingResources(int count) {
			this.resCount = count;
		}

		public void resourceCached() {
			cachedCount++;
			// Multiplies before dividing so integer division keeps precision: with 8 resources,
			// after 3 callbacks this gives 300/8 = 37, whereas 3/8*100 would give 0.
			this.publishProgress(cachedCount*100/resCount);
			
		}

		/**
		 * Failed resources count toward progress just as cached ones do.
		 */
		public void resourceCacheError() {
			cachedCount++;
			this.publishProgress(cachedCount*100/resCount);
		}

		/**
		 * Resources already in the cache also advance the count.
		 */
		public void resourceAlreadyInCache() {
			cachedCount++;
			this.publishProgress(cachedCount*100/resCount);
		}

		public void allResourcesCached() {
			this.publishProgress(100);
			
		}
	
	}	
}
