/*
 * Shows a reservation form configured by a ReservationScreen object and sends its contents by
 * email. onCreate takes that object from the application's getNextActivityData, applies optional
 * titles, hints and styling, and pre-fills the personal fields from shared preferences. The submit
 * button opens a send chooser addressed to the screen's recipient, with a body built by
 * getEmailPlainString. getEmailHtmlString builds the same fields with HTML markup. onStart reports
 * the screen to Analyzer, and relies on onCreate having already set reservationScreen.
 */
package com.ixberia.rgc.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.content.ReservationScreen;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ReservationScreenActivity extends Activity {

	/**
	 * Set once in onCreate from the application's handed-over data. It supplies titles, hints, the
	 * recipient address and the reservation type, and is read again by onStart and both email
	 * builders, so all of them depend on onCreate having run first.
	 */
	ReservationScreen reservationScreen;
	
	/**
	 * Stay details typed by the user; each email builder copies their text unchanged into the
	 * body.
	 */
	EditText arrival;
	EditText departure;
	EditText numAdults;
	EditText numKids;
	EditText message;
	
	/**
	 * Only male.isChecked() is read when building the email, so any state other than male checked
	 * is reported as female.
	 */
	RadioButton male;
	RadioButton female;
	EditText firstName;
	EditText lastName;
	EditText email;
	EditText phone;
	EditText street;
	EditText zip;
	EditText city;
	EditText country;
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context with Calligraphy lets the library apply its custom fonts to
		// views inflated by this activity.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The lifecycle calls onStart after onCreate, so reservationScreen is already assigned
		// here.
		Analyzer.getInstance().onActivityStart(this, reservationScreen);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.reservation);
		
		// The cast assumes the launching screen stored a ReservationScreen; any other object
		// throws ClassCastException here, and null makes the getTitle call below fail.
		reservationScreen = (ReservationScreen) ((RGCApplication)this.getApplicationContext()).getNextActivityData();
		
		TextView title = (TextView)findViewById(R.id.navbarTitle);
		title.setText(reservationScreen.getTitle());
		// A resource id of zero or less means no navbar background is configured, so the layout's
		// own background is kept.
		if (RGCApplication.NAVBAR_BACKGROUND_RES>0) {
			title.setBackgroundResource(RGCApplication.NAVBAR_BACKGROUND_RES);
		}
		if (RGCApplication.FONT_NAVBAR!=null && !RGCApplication.FONT_NAVBAR.equals("")) {
			title.setTypeface(Typeface.createFromAsset(getAssets(), RGCApplication.FONT_NAVBAR));
		}
		
		if (RGCApplication.MENU_SCREEN_BACKGROUND_RES>0) {
			
			LinearLayout listLayout = (LinearLayout)findViewById(R.id.listLayout);
			listLayout.setBackgroundResource(RGCApplication.MENU_SCREEN_BACKGROUND_RES);
		}
		
		arrival = (EditText)findViewById(R.id.editArrival);
		departure = (EditText)findViewById(R.id.editDeparture);
		numAdults = (EditText)findViewById(R.id.editNumAdults);
		numKids = (EditText)findViewById(R.id.editNumKids);
		message = (EditText)findViewById(R.id.editMessage);
		
		male = (RadioButton)findViewById(R.id.radioSexMale);
		female = (RadioButton)findViewById(R.id.radioSexFemale);
		firstName = (EditText)findViewById(R.id.editFirstname);
		lastName = (EditText)findViewById(R.id.editLastname);
		email = (EditText)findViewById(R.id.editEmail);
		phone = (EditText)findViewById(R.id.editPhone);
		street = (EditText)findViewById(R.id.editStreet);
		zip = (EditText)findViewById(R.id.editZIP);
		city = (EditText)findViewById(R.id.editCity);
		country = (EditText)findViewById(R.id.editCountry);
		
		// Each optional text below replaces the layout default only when it is non-null and
		// non-empty. An empty string leaves the default label or hint in place.
		if (reservationScreen.getSectionOneTitle()!=null && !reservationScreen.getSectionOneTitle().equals("")) {
			((TextView)findViewById(R.id.sectionHeader1)).setText(reservationScreen.getSectionOneTitle());
		}
		
		if (reservationScreen.getStartTitle()!=null && !reservationScreen.getStartTitle().equals("")) {
			((TextView)findViewById(R.id.textArrival)).setText(reservationScreen.getStartTitle());
		}
		if (reservationScreen.getStartHint()!=null && !reservationScreen.getStartHint().equals("")) {
			arrival.setHint(reservationScreen.getStartHint());
		}
		if (reservationScreen.getEndTitle()!=null && !reservationScreen.getEndTitle().equals("")) {
			((TextView)findViewById(R.id.textDeparture)).setText(reservationScreen.getEndTitle());
		}
		if (reservationScreen.getEndHint()!=null && !reservationScreen.getEndHint().equals("")) {
			departure.setHint(reservationScreen.getEndHint());
		}
		
		// Personal data saved earlier is read back from the private preferences file. The defaults
		// are "female" and empty strings, so on first use the female option is checked and the
		// fields are blank.
		SharedPreferences preferences = getSharedPreferences(
				RGCApplication.PREFERENCES,MODE_PRIVATE);
		String gender = preferences.getString("gender", "female");
		String firstname = preferences.getString("firstname", "");
		String lastname = preferences.getString("lastname", "");
		String mail = preferences.getString("email", "");
		String phoneText = preferences.getString("phone", "");
		
		// Any stored value other than exactly "male", including the default, checks female. Both
		// buttons are set explicitly so exactly one is checked.
		if (gender.equals("male")) {
			male.setChecked(true);
			female.setChecked(false);
		} else {
			male.setChecked(false);
			female.setChecked(true);
		}
		firstName.setText(firstname);
		lastName.setText(lastname);
		email.setText(mail);
		phone.setText(phoneText);
		
		Button button = (Button) findViewById(R.id.submitReservation);
		// The button background is always set from RES_BUTTON. The text color is changed only when
		// a non-zero color resource id is configured.
		button.setBackgroundResource(RGCApplication.RES_BUTTON);
		if (RGCApplication.RES_BUTTON_TEXT_COLOR!=0)
			button.setTextColor(getResources().getColor(RGCApplication.RES_BUTTON_TEXT_COLOR));
		button.setOnClickListener(new View.OnClickListener() {

			@Override
            public void onClick(View v) {
            	
            	// The toast appears before the chooser opens; nothing here waits for or checks
            	// whether the mail was actually sent.
            	Toast.makeText(getApplicationContext(), ReservationScreenActivity.this.getString(R.string.resInProgress), Toast.LENGTH_SHORT).show();
            	
        		// ACTION_SEND wrapped in createChooser lets the user pick the sending app. The
        		// recipient comes from reservationScreen, the subject from a string resource, and
        		// the body is the plain-text variant.
        		Intent emailIntent = 
        		            new Intent(android.content.Intent.ACTION_SEND);
        		emailIntent.setType("text/html");

        		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
        				new String[] { reservationScreen.getRecipientEmail() });
        		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
        				ReservationScreenActivity.this.getString(R.string.resReqViaApp));
        		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
        				getEmailPlainString());
        		startActivity(Intent.createChooser(emailIntent, ReservationScreenActivity.this.getString(R.string.submitRes)));
            } 
        });
	}
	
	/**
	 * Builds the HTML variant of the request. The type, start and end labels fall back to the
	 * string resources yourstay, arrival and departure when the screen's value is null or empty;
	 * all other labels are fixed German text. For example, a null reservation type gives "<h3>"
	 * followed by the yourstay string and "</h3><br>".
	 */
	protected String getEmailHtmlString() {
		String emailText = "";
		
		String typeName = getString(R.string.yourstay);
		if (reservationScreen.getReservationType()!=null && !reservationScreen.getReservationType().equals("")) {
			typeName = reservationScreen.getReservationType();
		}
		
		String startName = getString(R.string.arrival);
		if (reservationScreen.getStartTitle()!=null && !reservationScreen.getStartTitle().equals("")) {
			startName = reservationScreen.getStartTitle();
		}
		
		String endName = getString(R.string.departure);
		if (reservationScreen.getEndTitle()!=null && !reservationScreen.getEndTitle().equals("")) {
			endName = reservationScreen.getEndTitle();
		}
		
		emailText += "<h3>"+typeName+"</h3><br>";
		emailText += "<b>"+startName+"</b> "+arrival.getText()+"<br>";
		emailText += "<b>"+endName+"</b> "+departure.getText()+"<br>";
		emailText += "<b>Anzahl Erwachsene:</b> "+numAdults.getText()+"<br>";
		emailText += "<b>Anzahl Kinder:</b> "+numKids.getText()+"<br>";
		// The message, phone, street, ZIP, city and country lines are added only when their
		// trimmed text is non-empty, so input of only spaces is left out. Adults, children, names
		// and email are always written, even when empty.
		if (!message.getText().toString().trim().equals("")) {
			emailText += "<b>Mitteilung:</b> "+message.getText()+"<br>";
		}
		emailText += "<br><h3>Persönliche Angaben</h3><br>";
		emailText += "<b>Geschlecht:</b> "+(male.isChecked()?"Männlich":"Weiblich")+"<br>";
		emailText += "<b>Vorname:</b> "+firstName.getText()+"<br>";
		emailText += "<b>Nachname:</b> "+lastName.getText()+"<br>";
		emailText += "<b>E-Mail:</b> "+email.getText()+"<br>";
		if (!phone.getText().toString().trim().equals("")) {
			emailText += "<b>Telefonnummer:</b> "+phone.getText()+"<br>";
		}
		if (!street.getText().toString().trim().equals("")) {
			emailText += "<b>Straße:</b> "+street.getText()+"<br>";
		}
		if (!zip.getText().toString().trim().equals("")) {
			emailText += "<b>Postleitzahl:</b> "+zip.getText()+"<br>";
		}
		if (!city.getText().toString().trim().equals("")) {
			emailText += "<b>Ort:</b> "+city.getText()+"<br>";
		}
		if (!country.getText().toString().trim().equals("")) {
			emailText += "<b>Land:</b> "+country.getText()+"<br>";
		}
		return emailText;
	}
	
	/**
	 * Builds the same fields as getEmailHtmlString as plain text with CRLF line endings. For
	 * example, start title "Check-in" and arrival "12.05." give the line "Check-in 12.05."
	 * followed by CRLF. The same trimmed-empty rule omits the optional lines.
	 */
	protected String getEmailPlainString() {
		String emailText = "";
		
		String typeName = getString(R.string.yourstay);
		if (reservationScreen.getReservationType()!=null && !reservationScreen.getReservationType().equals("")) {
			typeName = reservationScreen.getReservationType();
		}
		
		String startName = getString(R.string.arrival);
		if (reservationScreen.getStartTitle()!=null && !reservationScreen.getStartTitle().equals("")) {
			startName = reservationScreen.getStartTitle();
		}
		
		String endName = getString(R.string.departure);
		if (reservationScreen.getEndTitle()!=null && !reservationScreen.getEndTitle().equals("")) {
			endName = reservationScreen.getEndTitle();
		}
		
		emailText += typeName+"\r\n";
		emailText += startName+" "+arrival.getText()+"\r\n";
		emailText += endName+" "+departure.getText()+"\r\n";
		emailText += "Anzahl Erwachsene: "+numAdults.getText()+"\r\n";
		emailText += "Anzahl Kinder: "+numKids.getText()+"\r\n";
		if (!message.getText().toString().trim().equals("")) {
			emailText += "Mitteilung: "+message.getText()+"\r\n";
		}
		emailText += "\r\nPersönliche Angaben\r\n";
		emailText += "Geschlecht: "+(male.isChecked()?"Männlich":"Weiblich")+"\r\n";
		emailText += "Vorname: "+firstName.getText()+"\r\n";
		emailText += "Nachname: "+lastName.getText()+"\r\n";
		emailText += "E-Mail: "+email.getText()+"\r\n";
		if (!phone.getText().toString().trim().equals("")) {
			emailText += "Telefonnummer: "+phone.getText()+"\r\n";
		}
		if (!street.getText().toString().trim().equals("")) {
			emailText += "Straße: "+street.getText()+"\r\n";
		}
		if (!zip.getText().toString().trim().equals("")) {
			emailText += "Postleitzahl: "+zip.getText()+"\r\n";
		}
		if (!city.getText().toString().trim().equals("")) {
			emailText += "Ort: "+city.getText()+"\r\n";
		}
		if (!country.getText().toString().trim().equals("")) {
			emailText += "Land: "+country.getText()+"\r\n";
		}
		return emailText;
	}
}
