/*
 * Shows the sign-up text with clickable links and takes a login code, either typed or scanned as a
 * QR code. It posts the code as the form field "loginCode" to the login URL. On a JSON reply with
 * success true, it stores the role, user id, salutation and full name, then restarts the app at
 * StartupActivity. While the request runs, a full-screen overlay blocks input. The OkHttp
 * callbacks run off the UI thread, so every view change goes through runOnUiThread; showOverlay
 * does this itself.
 */
package com.ixberia.iom.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.ixberia.iom.IOMApplication;
import com.ixberia.iom.Preferences;
import com.ixberia.iom.R;
import com.ixberia.iom.helper.RoleHelper;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.activity.ActionScreenActivity;
import com.ixberia.rgc.android.helpers.SystemHelper;
import com.ixberia.rgc.android.plugin.qrscan.QRScanActivity;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupScreenActivity extends ActionScreenActivity implements
		OnEditorActionListener {

	SharedPreferences preferences;
	SharedPreferences.Editor editor;
	EditText editCode;
	private View overlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.signupscreen);

		// set up preferences
		preferences = getSharedPreferences(RGCApplication.PREFERENCES,
				Context.MODE_PRIVATE);
		editor = preferences.edit();

		TextView textView = (TextView) findViewById(R.id.text);
		textView.setText(Html.fromHtml(getString(R.string.signupText)));
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		textView.setLinksClickable(true);
		textView.setGravity(Gravity.LEFT);
		textView.setMovementMethod(LinkMovementMethod.getInstance());

		editCode = (EditText) findViewById(R.id.edit_code);
		editCode.setOnEditorActionListener(this);

		// initialize loading screen
		overlay = findViewById(R.id.overlay);
		// The empty handler consumes taps, so while the overlay is shown nothing underneath it can
		// be clicked.
		overlay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// do nothing
			}
		});

		// buttons
		Button btnSend = (Button) findViewById(R.id.btn_send);
		btnSend.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only a zero-length field is rejected here; a code of only spaces passes and is
				// trimmed to an empty string in verifyCode.
				if (editCode.getText().length() < 1) {
					Toast.makeText(getApplicationContext(),
							R.string.enterCode, Toast.LENGTH_LONG).show();
				} else {
					verifyCode();
				}
			}
		});

		// qr code button
		Button btnQr = (Button) findViewById(R.id.btn_qr);
		btnQr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SignupScreenActivity.this,
						QRScanActivity.class);
				// This request code must match the one checked in onActivityResult, or the scan
				// result is ignored.
				startActivityForResult(intent, 12345);
			}
		});
	}

	/**
	 * Fades the overlay to alpha 1 or 0 over the platform's short animation time. It is made
	 * visible first so a fade-in can be seen, and it is set to GONE only when a fade-out ends. On
	 * API levels below Honeycomb MR2 it just switches visibility. Because the work is posted to
	 * the UI thread, the network callbacks can call it directly.
	 */
	public void showOverlay(final boolean show) {

		final int shortAnimTime = getResources().getInteger(
				android.R.integer.config_shortAnimTime);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
					overlay.setVisibility(View.VISIBLE);
					overlay.animate().setDuration(shortAnimTime)
							.alpha(show ? 1 : 0)
							.setListener(new AnimatorListenerAdapter() {
								@Override
								public void onAnimationEnd(Animator animation) {
									overlay.setVisibility(show ? View.VISIBLE
											: View.GONE);
								}
							});
				} else {
					overlay.setVisibility(show ? View.VISIBLE : View.GONE);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// use the scanned QR code as login code
		if (requestCode == 12345 && resultCode == RESULT_OK) {
			// The scanned value replaces any typed code and is sent at once, without the
			// empty-field check the send button makes.
			String qrcode = data.getStringExtra("qrcode");
			editCode.setText(qrcode);
			verifyCode();
		}
	}

	private void verifyCode() {

		hideKeyboard(editCode);

		// Leading and trailing spaces are removed, so " 123 " is sent as "123".
		final String code = editCode.getText().toString().trim();

		showOverlay(true);

		OkHttpClient client = new OkHttpClient();

		RequestBody formBody = new FormEncodingBuilder().add("loginCode", code)
				.build();

		Request request = new Request.Builder()
				.url(getString(R.string.loginUrl))
				.post(formBody).build();

		// enqueue returns at once; the request runs in the background and exactly one of the two
		// callbacks below is invoked afterwards.
		client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {

			@Override
			public void onFailure(Request failedRequest, IOException e) {

				// The overlay is hidden on both the failure and the response path, so the screen
				// never stays blocked after a reply.
				showOverlay(false);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SignupScreenActivity.this,
								R.string.errorLoadingData, Toast.LENGTH_SHORT)
								.show();
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				
				showOverlay(false);
				Log.i("LOG", response.toString());

				// The body can be read only once, so it is kept in result for logging and parsing.
				String result = response.body().string();
				Log.i("LOG", result);

				// A non-200 status, a body that is not JSON, a missing key (the get methods throw
				// JSONException) or "success": false all fall through to the wrong-code toast. For
				// example, a 200 reply of {"success":false} shows wrong_code.
				if (response.code() == 200) {
					
					// check if we got a JSON response

					try {
						JSONObject jsonObj = new JSONObject(result);

						boolean success = jsonObj.getBoolean("success");

						if (success) {
							
							int id = jsonObj.getInt("id");
							String role = jsonObj.getString("role");
							String gender = jsonObj.getString("salutation");
							String fullname = jsonObj.getString("fullname");

							Log.i("LOG", "id: " + id + " role: " + role
									+ " gender: " + gender + " fullname: "
									+ fullname);

							// StartupActivity later restores this role to decide whether the user
							// counts as signed in.
							RoleHelper.setRoleFromString(
									SignupScreenActivity.this, role);
							
							SharedPreferences prefs = getSharedPreferences(IOMApplication.PREFERENCES, Context.MODE_PRIVATE);
							Editor editor = prefs.edit();
							editor.putInt(Preferences.USER_ID, id);
							editor.putString(Preferences.GENDER, gender);
							editor.putString(Preferences.FULL_NAME, fullname);
							editor.putString("regstatus", "done");
							// commit writes synchronously, so the values are on disk before the
							// restart below reads them.
							editor.commit();
							
							// restart application
							SystemHelper.restart(SignupScreenActivity.this, StartupActivity.class);
							SignupScreenActivity.this.finish();
							// Returning here skips the wrong-code toast, which is reached only on
							// the failure paths.
							return;

						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
				
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(SignupScreenActivity.this,
								R.string.wrong_code, Toast.LENGTH_SHORT).show();
					}
				});
			}
		});

	}

	private void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the window token of the code field; HIDE_NOT_ALWAYS leaves the keyboard up if the
		// user opened it explicitly.
		imm.hideSoftInputFromWindow(view.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any editor action submits the code through the send button's check. Enter on a hardware
		// keyboard comes as key down and key up, and only the key up submits. Returning true marks
		// the action as handled.
		if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
			findViewById(R.id.btn_send).performClick();
		}
		return true;
	}
}
