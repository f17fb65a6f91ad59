/*
 * Shows and saves a user registration form. onCreate restores gender, name, email, phone and
 * birthdate from shared preferences, can build a table of interest checkboxes, and can prefill the
 * form from the Facebook profile through FBConnectTask. The done button copies the views into the
 * activity's string fields and stores them in preferences. It then hands them to RegisterTask,
 * which calls the Registrar in the background and saves the returned client id as "userid".
 * onPause writes the checkbox states to preferences and sends them with that stored id to the
 * interests service through UpdateInterrestsTask.
 */
package com.ixberia.rgc.android.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.helpers.GeneralHelper;
import com.ixberia.rgc.android.model.RegisterResp;
import com.ixberia.rgc.android.synch.Registrar;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * The birthdate is shown as day.month.year but stored in preferences as year-month-day.
 * GeneralHelper converts it in both directions.
 */
public class RegisterScreenActivity extends ActionScreenActivity {
   

    @Override
    protected void onStart() {
        super.onStart();
        // The cast picks the String overload of onActivityStart for the null argument.
        Analyzer.getInstance().onActivityStart(this, (String) null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.registerscreen);
        // Preferences and editor are kept as fields because the done handler, onPause and
        // RegisterTask all write through the same editor.
        preferences = getSharedPreferences(RGCApplication.PREFERENCES, MODE_PRIVATE);
        editor = preferences.edit();
        TextView actionBarTitle = (TextView)findViewById(R.id.navbarTitle);
        // A resource id of zero or less, or an empty font path, leaves the layout's own defaults
        // in place.
        if (RGCApplication.NAVBAR_BACKGROUND_RES > 0) actionBarTitle.setBackgroundResource(RGCApplication.NAVBAR_BACKGROUND_RES);
        if (RGCApplication.FONT_NAVBAR != null && !RGCApplication.FONT_NAVBAR.equals("")) {
            actionBarTitle.setTypeface(Typeface.createFromAsset(getAssets(),RGCApplication.FONT_NAVBAR));
        }
        // ***********set settings-screen background image***********
        if (RGCApplication.SETTINGS_SCREEN_BACKGROUND_RES > 0) {
            ScrollView scrollerView = (ScrollView)findViewById(R.id.scrollView);
            scrollerView.setBackgroundResource(RGCApplication.SETTINGS_SCREEN_BACKGROUND_RES);
        }
        // The interests section is only shown and filled when the application defines at least one
        // interest. interestsCheckBoxes exists only after fillInterestsTable has run.
        if (RGCApplication.MAP_INTERESTS != null && RGCApplication.MAP_INTERESTS.keySet().size() > 0) {
            findViewById(R.id.titleInterrests).setVisibility(View.VISIBLE);
            findViewById(R.id.interestsTable).setVisibility(View.VISIBLE);
            interestsTable = (TableLayout)findViewById(R.id.interestsTable);
            fillInterestsTable();
            // Each checkbox is restored from the key INTERESTS_PREFIX plus the interest key, e.g.
            // INT_Sport, and stays unchecked if it was never saved.
            for(String key:interestsCheckBoxes.keySet()) {
                interestsCheckBoxes.get(key).setChecked(preferences.getBoolean(INTERESTS_PREFIX + key, false));
            }
        }
        // Only the presence of the startupreg extra, not its value, decides where the done button
        // leads.
        startupReg = getIntent().hasExtra("startupreg");

    	//Zwischenspeicher wiederherstellen
    	String savedGender = preferences.getString("gender", "female");
    	String savedFirstname = preferences.getString("firstname", "");
    	String savedLastname = preferences.getString("lastname", "");
    	String savedEmail = preferences.getString("email", "");
    	String savedPhone = preferences.getString("phone", "");
    	String savedBirthday = preferences.getString("birthdate", "");
    	// userId is read only here and is what RegisterTask sends. An id saved by a later
    	// registration response is used only after the activity is created again.
    	userId = preferences.getInt("userid", 0);
    	
    	// Stored dates are in the year-month-day form written by the done handler; this turns them
    	// back into the day.month.year form shown in the field.
    	savedBirthday = GeneralHelper.getHumanDateStringFromMySQLDateString(savedBirthday);
    	        
		male = (RadioButton) findViewById(R.id.male);
        female = (RadioButton) findViewById(R.id.female);
        edFirstName = (EditText) findViewById(R.id.editFirstname);
    	edLastName = (EditText) findViewById(R.id.editLastname);
    	edEmail = (EditText) findViewById(R.id.editEmail);
    	edPhone = (EditText) findViewById(R.id.editPhone);
    	edBirthDate = (TextView) findViewById(R.id.editBirthdate);
    	
        // Any stored gender other than male, including the female default, checks the female
        // button.
        if (savedGender.equals("male")) {
            male.setChecked(true);
            female.setChecked(false);
    	} else {
            male.setChecked(false);
            female.setChecked(true);
    	}
    	edFirstName.setText(savedFirstname);
    	edLastName.setText(savedLastname);
    	edEmail.setText(savedEmail);
    	edPhone.setText(savedPhone);
    	edBirthDate.setText(savedBirthday);
    	Calendar cal = Calendar.getInstance();
    	
    	// mMonth keeps Calendar's zero-based month, which DatePickerDialog expects and
    	// updateDisplay shifts by one.
    	if (savedBirthday.equals("")) {
	    	// use standard birthdate:  25 years
	    	  
	    	  mYear = cal.get(Calendar.YEAR) - 25;
	    	  mMonth = cal.get(Calendar.MONTH);
	    	  mDay = cal.get(Calendar.DAY_OF_MONTH);
    	} else {
    		cal.setTime(GeneralHelper.getDateFromHumanDateString(savedBirthday));
  	  
	    	mYear = cal.get(Calendar.YEAR);
	    	mMonth = cal.get(Calendar.MONTH);
	    	mDay = cal.get(Calendar.DAY_OF_MONTH);
    	}
    	
    	// Without a Facebook client id the Facebook row is hidden and no connect listener is
    	// attached.
    	if(RGCApplication.CLIENT_FACEBOOK_ID == null){
	    	//Register with Facebook Button ausblenden
			View linearLayout = findViewById(R.id.table1);
	    	if(linearLayout != null) linearLayout.setVisibility(View.GONE);
    	} else {
    		ImageButton btn_connectFB = (ImageButton)findViewById(R.id.facebookConnect);
    		btn_connectFB.setOnClickListener(new View.OnClickListener() {
    				public void onClick(View v) {
    					// Authorize with Facebook
    					facebook = new Facebook(RGCApplication.CLIENT_FACEBOOK_ID);
    					
    					// The email and user_birthday permissions are requested so the profile
    					// read in FBConnectTask can contain the email and birthday fields.
    					facebook.authorize(RegisterScreenActivity.this,new String[] { "email", "user_birthday" },
					    	   -1,new Facebook.DialogListener() {
					    		
					            public void onComplete(Bundle values) {
					            	// An empty result bundle ends here without fetching, and a
					            	// bundle with a link_id key is only logged.
					            	if(values.isEmpty()) return;
					            	
					            	if(!values.containsKey("link_id")){
						            	//Metadaten abfragen über die Facebook Graph API
						    			new FBConnectTask().execute("");
					            	}
					            	else {
					            		Log.i("RGC FACEBOOK_CONNECT", "Not successful...");
					            	}
					            }
					            
					            public void onCancel() {
						            Toast.makeText(getApplicationContext(), "Cancel", Toast.LENGTH_SHORT).show();
					            }
					            
					            public void onFacebookError(FacebookError e) {
						            Toast.makeText(getApplicationContext(), "FacebookError", Toast.LENGTH_SHORT).show();
					            }
					            
					            public void onError(DialogError e) {
						            Toast.makeText(getApplicationContext(), "DialogError", Toast.LENGTH_SHORT).show();
					            }
					            
							});
    				}
    			});
    	}
    	    	    	
    	// Button-Aktionen
    	Button done = (Button) findViewById(R.id.regFertig);
    	
       	// Both a click and gaining focus open the picker, so reaching the field without touching
       	// it also opens the dialog.
       	final TextView birthDateField = (TextView) findViewById(R.id.editBirthdate);
    	birthDateField.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
            	showBirthdayDatePicker();
			}
		});
    	
    	birthDateField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

    	    @Override
    	    public void onFocusChange(View v, boolean hasFocus) {
    	        if(hasFocus) {
                	showBirthdayDatePicker();
    	        }
    	    }
    	});
    	
		// A zero resource id keeps the layout's button background or text color.
		if (RGCApplication.RES_BUTTON != 0)
			done.setBackgroundResource(RGCApplication.RES_BUTTON);
		if (RGCApplication.RES_BUTTON_TEXT_COLOR != 0)
			done.setTextColor(getResources().getColor(
					RGCApplication.RES_BUTTON_TEXT_COLOR));
		
		done.setOnClickListener(new View.OnClickListener() {
		   
			public void onClick(View v) {
						
				//Status der Registrierung feststellen und Daten zwischenspeichern
				gender = (male.isChecked())?"male":"female";
				// The view values are copied into activity fields because RegisterTask reads them
				// on its background thread after this handler has returned.
				firstname = edFirstName.getText().toString();
				lastname = edLastName.getText().toString();
				email = edEmail.getText().toString();
				phone = edPhone.getText().toString();
				TextView edBirthdate = (TextView) findViewById(R.id.editBirthdate);
				String inputstring = edBirthdate.getText().toString();
				// The field holds dd.MM.yyyy text. It is stored and sent in yyyy-MM-dd form.
				birthday = GeneralHelper.convertDateStringToOtherDateString(inputstring, "dd.MM.yyyy", "yyyy-MM-dd");
				
				// regstatus is done when all five fields are filled, part when some are empty but
				// the last name is set, and empty otherwise. For example, a last name alone gives
				// part, and a first name alone gives an empty status.
				String regstatus = "";
				if (firstname.equals("") || lastname.equals("")
						|| email.equals("") || phone.equals("") || birthday.equals("")) {
					if (!lastname.equals("")) {
						regstatus = "part";
					}
				} else {
					regstatus = "done";
				}
				
				editor.putString("gender", gender);
				editor.putString("firstname", firstname);
				editor.putString("lastname", lastname);
				editor.putString("email", email);
				editor.putString("phone", phone);
				editor.putString("birthdate", birthday);
				editor.putString("regstatus", regstatus);
				// commit writes synchronously, so the values are in preferences before the task
				// starts or the activity is left.
				editor.commit();

				//Register it online
				if (!regstatus.equals("no")) {

					// start web request
					Registrar registrar = null;
					try {
				    	// The signup URL is used when it is set, otherwise the general webservice
				    	// URL. If the URL is malformed, the registrar stays null. The task's call
				    	// on it then throws and is caught, the task returns null, and no user id
				    	// is stored.
				    	registrar = new Registrar(new URL(RGCApplication.WEBSERVICE_SIGNUP_URL != null?
				    			RGCApplication.WEBSERVICE_SIGNUP_URL : RGCApplication.WEBSERVICE_URL), 
						RGCApplication.WEBSERVICE_USERNAME,
						RGCApplication.WEBSERVICE_PASSWORD,
				    			RGCApplication.DEFAULT_LANGUAGE);				
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					new RegisterTask().execute(registrar);

				}
				
				// Jump directly into app if first start
				if (startupReg) {
					// On the first-start path the next screen is the selection class when one is
					// configured, else the tab host. This activity is not finished here.
					Class<?> nextClass = (RGCApplication.SELECTION_CLASS != null )? RGCApplication.SELECTION_CLASS : RGCApplication.TABHOST_CLASS;
					Intent intent = new Intent(RegisterScreenActivity.this, nextClass);
					startActivity(intent);
				// or go back
				} else {
					finish();
				}				
			}
		});
	}
	
	/**
	 * Opens the dialog at the last picked or restored date; the chosen date arrives in
	 * mDateSetListener.
	 */
	private void showBirthdayDatePicker() {
    	DatePickerDialog dialog = new DatePickerDialog(RegisterScreenActivity.this, R.style.DefaultTheme_Dialog, 
                mDateSetListener,
                mYear, mMonth, mDay);
    	dialog.show();
	}
	
	private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {
                // Keeps the picked date so the next dialog opens on it, then writes it into the
                // field.
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    mYear = year;
                    mMonth = monthOfYear;
                    mDay = dayOfMonth;
                    updateDisplay();
                }
	};
	
    @Override
    protected void onPause() {
        super.onPause();
        // This is the same condition as in onCreate, so interestsCheckBoxes has been filled
        // whenever these loops run.
        if (RGCApplication.MAP_INTERESTS != null && RGCApplication.MAP_INTERESTS.keySet().size() > 0) {
            // save checkbox-values to preferences
            for(String key:interestsCheckBoxes.keySet()) {
                editor.putBoolean(INTERESTS_PREFIX + key, interestsCheckBoxes.get(key).isChecked());
            }
            editor.commit();
            // send interests-data to webservice
            int clientId = preferences.getInt("userid", 0);
            // The URL is the webservice URL cut before its last slash, plus /interests, the client
            // id stored in preferences, and one lowercase flag per interest. For example, base
            // a/b/service, id 7 and a checked key Sport give a/b/interests?clid=7&sport=1.
            String url = RGCApplication.WEBSERVICE_URL.substring(0, RGCApplication.WEBSERVICE_URL.lastIndexOf("/")) + "/interests?clid=" + clientId;
            for(String key:interestsCheckBoxes.keySet()) {
                url += "&" + key.toLowerCase() + "=" + ((interestsCheckBoxes.get(key).isChecked())?"1":"0");
            }
            new UpdateInterrestsTask().execute(url);
            Log.i("RGC SETTINGS", url);
        }
    }

    /**
     * Sends one GET and ignores the response. Network errors are only printed, and the empty
     * result gives onPostExecute nothing to do.
     */
    private class UpdateInterrestsTask extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... urls) {
            HttpClient httpClient = new DefaultHttpClient();
            HttpGet getMethod = new HttpGet(urls[0]);
            try {
                httpClient.execute(getMethod);
             } catch (ClientProtocolException e) {
                 e.printStackTrace();
             } catch (IOException e) {
                 e.printStackTrace();
             }
            return "";
        }

        @Override      
        protected void onPostExecute(String result) {
        }
    }

	
    /**
     * Adds one row per interest, with the map value as the label and a checkbox. Each checkbox is
     * stored in interestsCheckBoxes under its map key so onCreate and onPause can find it. The
     * map's iteration order sets the row order.
     */
    private void fillInterestsTable() {
        interestsCheckBoxes = new HashMap<String,CheckBox>();
        // rowsLeft counts the rows still to add, so separator lines go only between rows. For example,
        // three interests give two lines.
        int rowsLeft = RGCApplication.MAP_INTERESTS.keySet().size();
        for(String key:RGCApplication.MAP_INTERESTS.keySet()) {
            // Textbox erzeugen
            TableRow row = new TableRow(this);
            TableRow.LayoutParams lp = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT, 1.0f);
            // add textbox to table
            TextView txtBox = new TextView(this);
            txtBox.setLayoutParams(lp);
            txtBox.setPadding(10, 0, 10, 0);
            txtBox.setText(RGCApplication.MAP_INTERESTS.get(key));
            txtBox.setTextColor(getResources().getColor(R.color.SETTINGS_SCREEN_BOX_TEXT_COLOR));
            row.addView(txtBox);
            // add checkbox to table
            CheckBox chkBox = new CheckBox(this);
            row.addView(chkBox);
            interestsCheckBoxes.put(key, chkBox);
            interestsTable.addView(row);
            rowsLeft--;
            // draw separator-line
            if (rowsLeft > 0) {
            	lp = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, 1);
            	View line = new View(this);
            	line.setLayoutParams(lp);
            	line.setBackgroundColor(getResources().getColor(R.color.BOX_BORDERS_COLOR));
            	interestsTable.addView(line);
            }
        }
    }

    
    /**
     * Reads the Facebook profile off the UI thread into the activity fields, then copies them into
     * the views in onPostExecute.
     */
    private class FBConnectTask extends AsyncTask<String, Integer, String> {
    	@Override
        protected String doInBackground(String... urls) {

    		try{
    			// Relies on the facebook field that the connect button sets before this task is
    			// started.
    			String fmeobj = facebook.request("me");
    			Log.i("RGC FACEBOOK_ME", fmeobj);

    			// JSONObject.get throws when a key is missing. Fields assigned before the missing
    			// key keep their new values and the rest keep their old ones. The exception is
    			// logged and onPostExecute still runs.
    			JSONObject jsonobj = new JSONObject(fmeobj);
    			gender = (String)jsonobj.get("gender");
    			firstname = (String)jsonobj.get("first_name");
    			lastname = (String)jsonobj.get("last_name");
    			email = (String)jsonobj.get("email");
    			birthday = (String)jsonobj.get("birthday");
    			birthday = GeneralHelper.getHumanDateStringFromFacebookDateString(birthday);

    		}
    		catch(Exception e){
    			Log.e("RGC FACEBOOK_CONNECT", "Not successful...", e);
    		}
			return "";
		}
		
		@Override
		protected void onPostExecute(String result) {

	    	//UI im Activity aktualisieren mit den neuen Daten
	    	if("male".equals(gender)){
	    		male.setChecked(true);
	    		female.setChecked(false);
	    	}
	    	else{
	    		male.setChecked(false);
	    		female.setChecked(true);
	    	}
	    	
	    	edFirstName.setText(firstname);
	    	edLastName.setText(lastname);
	    	edEmail.setText(email);
	    	edBirthDate.setText(birthday);
  	
		}
		
    }
    
    /**
     * Sends the registration with the values copied by the done handler and stores the returned
     * client id.
     */
    private class RegisterTask extends AsyncTask<Registrar, Integer, RegisterResp> {
    	
    	boolean isMale; 
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		// The radio button is read here on the UI thread, since doInBackground must not touch
    		// views.
    		isMale =male.isChecked();
    	}
    	
        @Override
		protected RegisterResp doInBackground(Registrar... registrars) {
        	RegisterResp regResp = null;
			Log.i("RGC REGISTRATION", "Starting registration...");
			int userid = userId;
		
			
	    	try {
				// Any exception, including one from a null registrar, is printed and leaves
				// regResp null.
				regResp = registrars[0].registerClient(
						userid,
						isMale?Registrar.Sex.MALE:Registrar.Sex.FEMALE,
						firstname,
						lastname,
						email, phone,
						birthday);
				
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
	    		
	    	Log.i("RGC REGISTRATION", "Registration successful!");
			
        	return regResp;
		}
      
        @Override
		protected void onPostExecute(RegisterResp response) {
			Log.d("RGC REGISTERRESPONSE", response == null?"NULL":"NOT NULL");
			// Only a non-null response updates userid. onPause later reads that key when building
			// the interests URL.
			if (response != null) {
				// http request successful -> set the got userid in preferences
				editor.putInt("userid", response.getClient());
				editor.commit();
			}
		}
    }

    static final int DATE_DIALOG_ID = 0;

    /**
     * The date currently offered by the picker; mMonth is zero-based like Calendar.
     */
    private int mYear;
    private int mMonth;
    private int mDay;
    
    // Datepicker
    private void updateDisplay() {
    	// Writes day.month.year without zero padding. For example, mDay 5, mMonth 2 and mYear 1990
    	// give 5.3.1990.
    	edBirthDate.setText(
            new StringBuilder()
                    // Month is 0 based so add 1
    				.append(mDay).append(".")
                    .append(mMonth + 1).append(".")
                    .append(mYear));
    }
	
	TextView edBirthDate;
	
	// Variables for registration
	boolean startupReg;
	SharedPreferences preferences;
    SharedPreferences.Editor editor;
	
	RadioButton male, female;
	int userId;
	String gender;
	String firstname;
	String lastname;
	String email;
	String phone;
	String birthday;
	
	// Variables for facebook
    private Facebook facebook;
    /**
     * Prefix for the preference keys that hold each interest's checkbox state.
     */
    final String INTERESTS_PREFIX = "INT_";

	// Input fields
	EditText edFirstName, edLastName, edEmail, edPhone;

    TableLayout interestsTable;
    /**
     * Filled by fillInterestsTable, and stays null when no interests are defined.
     */
    Map<String, CheckBox> interestsCheckBoxes;
}
