/*
 * Contact form screen for the ContactScreen model taken from the application's pending activity
 * data. onCreate colors the labels, binds the form fields and pre-fills gender, names, email and
 * phone from shared preferences. The submit button builds a plain-text German message with
 * getEmailPlainString. It hands that message to an ACTION_SEND chooser addressed to the screen's
 * receiver, with the screen's subject. Fonts come through the Calligraphy context wrapper
 * installed in attachBaseContext.
 */
package com.ixberia.rgc.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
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
import com.ixberia.rgc.android.content.ContactScreen;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ContactScreenActivity extends Activity {
	/**
	 * Form widgets bound in onCreate and read on submit when the email text is built.
	 */
	EditText message;
	RadioButton male;
	RadioButton female;
	EditText firstName;
	EditText lastName;
	EditText email;
	EditText phone;
	EditText fax;
	EditText street;
	EditText zip;
	EditText city;
	EditText country;
	RadioButton contactPhone;
	RadioButton contactMail;
	EditText timeFrame;

	private ContactScreen contactScreen;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets Calligraphy apply fonts to the views this activity
		// inflates.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart follows onCreate, so contactScreen is already set when it is reported to
		// analytics.
		Analyzer.getInstance().onActivityStart(this, contactScreen);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact);
		// Radio buttons are TextViews too, so they get the same color as the labels.
		setTextColor((TextView) findViewById(R.id.preambe),
				(TextView) findViewById(R.id.textSex),
				(TextView) findViewById(R.id.textFirstname),
				(TextView) findViewById(R.id.textLastname),
				(TextView) findViewById(R.id.textEmail),
				(TextView) findViewById(R.id.textPhone),
				(TextView) findViewById(R.id.textFax),
				(TextView) findViewById(R.id.textStreet),
				(TextView) findViewById(R.id.textZIP),
				(TextView) findViewById(R.id.textCity),
				(TextView) findViewById(R.id.textCountry),
				(TextView) findViewById(R.id.timeFrame),
				(TextView) findViewById(R.id.contactPref),
				(TextView) findViewById(R.id.textMessage),
				(TextView) findViewById(R.id.radioSexFemale),
				(TextView) findViewById(R.id.radioSexMale),
				(TextView) findViewById(R.id.radioContactMail),
				(TextView) findViewById(R.id.radioContactPhone));

		RGCApplication application = (RGCApplication) getApplicationContext();
		// The pending data is cast without a type check: it must be a ContactScreen and non-null,
		// since its title is read next.
		contactScreen = (ContactScreen) application.getNextActivityData();
		TextView navbarTitle = (TextView) findViewById(R.id.navbarTitle);
		navbarTitle.setText(contactScreen.getTitle());
		if (RGCApplication.NAVBAR_BACKGROUND_RES > 0)
			navbarTitle.setBackgroundResource(RGCApplication.NAVBAR_BACKGROUND_RES);
		
		if (RGCApplication.FONT_NAVBAR != null
				&& !RGCApplication.FONT_NAVBAR.equals("")) {
			navbarTitle.setTypeface(Typeface.createFromAsset(getAssets(),
					RGCApplication.FONT_NAVBAR));
		}
		if (RGCApplication.MENU_SCREEN_BACKGROUND_RES > 0) {
			((LinearLayout) findViewById(R.id.listLayout)).setBackgroundResource(RGCApplication.MENU_SCREEN_BACKGROUND_RES);
		}
		message = (EditText) this.findViewById(R.id.editMessage);
		male = (RadioButton) this.findViewById(R.id.radioSexMale);
		female = (RadioButton) this.findViewById(R.id.radioSexFemale);
		firstName = (EditText) this.findViewById(R.id.editFirstname);
		lastName = (EditText) this.findViewById(R.id.editLastname);
		email = (EditText) this.findViewById(R.id.editEmail);
		phone = (EditText) this.findViewById(R.id.editPhone);
		fax = (EditText) this.findViewById(R.id.editFax);
		street = (EditText) this.findViewById(R.id.editStreet);
		zip = (EditText) this.findViewById(R.id.editZIP);
		city = (EditText) this.findViewById(R.id.editCity);
		country = (EditText) this.findViewById(R.id.editCountry);
		firstName.requestFocus();

		contactPhone = (RadioButton) this.findViewById(R.id.radioContactPhone);
		contactMail = (RadioButton) this.findViewById(R.id.radioContactMail);
		timeFrame = (EditText) this.findViewById(R.id.editTimeFrame);

		// This class only reads these keys and never writes them.
		SharedPreferences settings = getSharedPreferences(
				RGCApplication.PREFERENCES, Context.MODE_PRIVATE);

		String gender = settings.getString("gender", "female");
		String firstname = settings.getString("firstname", "");
		String lastname = settings.getString("lastname", "");
		String mail = settings.getString("email", "");
		String phoneText = settings.getString("phone", "");

		// Only the exact stored value "male" selects the male button; the default and any other
		// value select female.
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
		
		Button submitButton = (Button) findViewById(R.id.submitReservation);
		submitButton.setBackgroundResource(RGCApplication.RES_BUTTON);
		if(RGCApplication.RES_BUTTON_TEXT_COLOR != 0)
			submitButton.setTextColor(getResources().getColor(RGCApplication.RES_BUTTON_TEXT_COLOR));
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The toast appears before the chooser. The text is only handed to whichever app
				// the user picks, and startActivity reports nothing back about sending.
				Toast.makeText(getApplicationContext(),
						getString(R.string.resInProgress), Toast.LENGTH_SHORT)
						.show();
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
						new String[] { contactScreen.getReceiverMailAddress() });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
						contactScreen.getSubject());
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
						getEmailPlainString());
				startActivity(Intent.createChooser(emailIntent,
						getString(R.string.submitRes)));
			}
		});
	}

	private void setTextColor(View... views) {
		// Reads MENU_ITEM_TEXT_COLOR once and applies it to each argument that is a TextView. A
		// null from a missing id fails the instanceof check and is skipped.
		int color = getResources().getColor(RGCApplication.MENU_ITEM_TEXT_COLOR);
		for (View v : views) {
			if (v instanceof TextView) {
				Log.i(getClass().toString(), "Color: " + color);
				((TextView) v).setTextColor(color);
			}
		}
	}

	/**
	 * Builds the message from the screen's email reference, the optional message text, personal
	 * details and contact details. Optional fields appear only when their trimmed text is
	 * non-empty, so a blank fax gives no Faxnummer line. Gender and contact preference are always
	 * written, falling back to Weiblich and E-Mail when the male or phone button is not checked.
	 */
	protected String getEmailPlainString() {
		StringBuilder sb = new StringBuilder();
		sb.append(contactScreen.getEmailReference()).append("\n");

		sb.append("***************\n");
		if (!"".equals(message.getText().toString().trim()))
			sb.append("Mitteilung:\t")
					.append(message.getText())
					.append("\n\n");
		sb.append("***** Persönliche Angaben *****\n");
		sb.append(
				"Geschlecht: " + (male.isChecked() ? "Männlich" : "Weiblich")
						+ "\n").append(
				"Vorname: " + firstName.getText() + "\n");
		sb.append("Nachname: " + lastName.getText() + "\n");
		sb.append("E-Mail: " + email.getText() + "\n");
		if (!"".equals(phone.getText().toString().trim()))
			sb.append("Telefonnummer: " + phone.getText() + "\n");
		if (!"".equals(fax.getText().toString().trim()))
			sb.append("Faxnummer: " + fax.getText() + "\n");
		if (!"".equals(street.getText().toString().trim()))
			sb.append("Straße: " + street.getText() + "\n");
		if (!"".equals(zip.getText().toString().trim()))
			sb.append("Postleitzahl: " + zip.getText() + "\n");
		if (!"".equals(city.getText().toString().trim()))
			sb.append("Ort: " + city.getText() + "\n");
		if (!"".equals(country.getText().toString().trim()))
			sb.append("Land: " + country.getText() + "\n");
		
		sb.append("\n");

		sb.append("***** Kontaktdetails ***** \n");
		if (!"".equals(timeFrame.getText().toString().trim()))
			sb.append("ZeitFenster: ").append(timeFrame.getText()).append("\n");		
		sb.append("Kontakt:\t ").append((contactPhone.isChecked() ? "Telefon" : "E-Mail")).append("\n");
		
		return sb.toString();
	}

}
