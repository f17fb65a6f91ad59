/*
 * Shows one coupon handed over through the application's next-activity data: title, optional
 * banner image, HTML text, an optional details button, a share button and a redeem button.
 * onCreate reads the CouponScreen, notifies the static coupon observer and builds every view. If
 * the data is missing or of another type, the activity finishes at once. Redeemed single-use
 * coupons are remembered as a comma-separated list of database ids under the "couponIds"
 * preference. onCreate reads that list to disable the button, and the confirmation dialog listener
 * appends to it before starting a five-minute on-screen countdown.
 */
package com.ixberia.rgc.android.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.helpers.BitmapHelper;
import com.ixberia.rgc.android.helpers.GeneralHelper;
import com.ixberia.rgc.android.helpers.SystemHelper;
import com.ixberia.rgc.android.model.Coupon;
import com.ixberia.rgc.android.model.CouponScreen;
import com.ixberia.rgc.android.model.RegisterResp;
import com.ixberia.rgc.android.synch.Registrar;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;

public class CouponScreenActivity extends ActionScreenActivity {
	
	/**
	 * Callback set as RGCApplication.COUPON_OBSERVER. onCreate calls it with the coupon each time
	 * the screen is built, so a recreated activity reports the same coupon again.
	 */
	public interface CouponObserver{
		public void couponSeen(Coupon coupon);
	}

	/**
	 * Screen data taken from the application in onCreate. It stays null when that data is absent
	 * or not a CouponScreen, and in that case the activity finishes.
	 */
	private CouponScreen couponScreen;
	private Context parentContext;
	private SharedPreferences preferences;
	/**
	 * One editor opened in onCreate and reused by the dialog listener to store redeemed ids.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Coupon of couponScreen, shared by onCreate's used-check and the dialog listener's
	 * bookkeeping.
	 */
	private Coupon coupon;
	private TextView countdownView;
	private Button useButton;

	@Override
	protected void onStart() {
		super.onStart();
		// onCreate has already run, so couponScreen holds the shown screen here, or null if the activity is
		// finishing.
		Analyzer.getInstance().onActivityStart(this, this.couponScreen);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.couponscreen);

		RGCApplication application = (RGCApplication) getApplicationContext();

		// Parent activity context.
		parentContext = getParent();

		preferences = getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE);
		editor = preferences.edit();
		
		countdownView = (TextView) findViewById(R.id.countdown);
		useButton = (Button) findViewById(R.id.einloesenButton);

		couponScreen = null;
		// Check if next activity is of right type CouponScreen
		if (application.getNextActivityData() != null && application.getNextActivityData() instanceof CouponScreen) {
			couponScreen = (CouponScreen) application.getNextActivityData();
		}

		if (couponScreen != null) {
			coupon = couponScreen.getCoupon();
			if (RGCApplication.COUPON_OBSERVER != null)
				RGCApplication.COUPON_OBSERVER.couponSeen(coupon);
			// set TITLE
			TextView couponTitle = (TextView) findViewById(R.id.navbarTitle);
			couponTitle.setText(couponScreen.getTitle());
			////////////////////////////////////////
			// NavBan on top
			if (RGCApplication.NAVBAR_BACKGROUND_RES > 0)
				couponTitle.setBackgroundResource(RGCApplication.NAVBAR_BACKGROUND_RES);
			// The custom navbar font is loaded from assets only when a non-empty asset path is
			// configured.
			if (RGCApplication.FONT_NAVBAR != null && !RGCApplication.FONT_NAVBAR.equals("")) {
				couponTitle.setTypeface(Typeface.createFromAsset(getAssets(), RGCApplication.FONT_NAVBAR));
			}
			LinearLayout actionsLayout = (LinearLayout) findViewById(R.id.bannerActionsLayout);
			actionsLayout.setVisibility(View.VISIBLE);
			actionsLayout.setBackgroundResource(RGCApplication.COUPONS_MARKER);

			// set Banner
			String imgUrl = "";
			// imgUrl stays empty unless the screen has an image with a non-empty URL; an empty URL
			// hides the banner view.
			if (couponScreen.getImg() != null && couponScreen.getImg().getUrl() != null && !couponScreen.getImg().getUrl().equals(""))
				imgUrl = couponScreen.getImg().getUrl();
			ImageView ivBanner = (ImageView) findViewById(R.id.banner_banner);
			// set Bitmap and set Result to View
			if (imgUrl == null || imgUrl.isEmpty()) {
				if (ivBanner != null)
					ivBanner.setVisibility(View.GONE);
			} else {

				int screenwidth = SystemHelper.getScreenDimensions(this).first;
				// Decodes the image sized to the screen width. When that gives null and a
				// DEFAULT_BANNER resource is set, the bundled default is decoded instead; if both
				// fail, the banner view is hidden.
				Bitmap img = BitmapHelper.decodeSampleBitmapFromCacheOrResource(getResources(), imgUrl, screenwidth, -1);

				if (img == null && RGCApplication.DEFAULT_BANNER != 0)
					img = BitmapHelper.decodeSampledBitmapFromResource(getResources(), RGCApplication.DEFAULT_BANNER, screenwidth, -1);

				if (img != null) {
					if (ivBanner != null) {
						ivBanner.setImageBitmap(img);
						ivBanner.setVisibility(View.VISIBLE);
					} else {
						RelativeLayout layout = (RelativeLayout) findViewById(R.id.bannerLayout);
						BitmapDrawable bannerDrawable = new BitmapDrawable(getResources(), img);
						// setBackground exists only from API 16 (Jelly Bean), so older devices use
						// setBackgroundDrawable.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
							layout.setBackgroundDrawable(bannerDrawable);
						} else {
							layout.setBackground(bannerDrawable);
						}

						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(img.getWidth(), img.getHeight());
						layout.setLayoutParams(layoutParams);
					}
				} else if (ivBanner != null) {
					ivBanner.setVisibility(View.GONE);
				}
			}

			//// set TextBlock

			WebView webView = (WebView) findViewById(R.id.textBTS);
			String text = couponScreen.getHtmlText().getValue();
			
			text = GeneralHelper.escapeTextForAndroid(text);
			try {
				// If the escaped text parses as a URI, its string form is loaded. Otherwise the
				// exception is printed and the escaped text is loaded unchanged.
				URI uri = new URI(text);
				text = uri.toString();
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
			
			webView.loadData(text, "text/html", "UTF-8");

			// With a custom background the WebView is made transparent so the ScrollView's
			// background shows through.
			if (RGCApplication.TEXT_SCREEN_BACKGROUND_RES > 0) {
				ScrollView scrollView = (ScrollView) findViewById(R.id.scrollTextBTS);
				scrollView.setBackgroundResource(RGCApplication.TEXT_SCREEN_BACKGROUND_RES);
				webView.setBackgroundColor(Color.TRANSPARENT);
			}

			///////////////////

			// set button
			if (couponScreen.getButton() != null) {
				Button detailsButton = (Button) findViewById(R.id.detailsButtonBTS);
				detailsButton.setVisibility(View.VISIBLE);
				if (RGCApplication.RES_BUTTON_TEXT_COLOR != 0)
					detailsButton.setTextColor(getResources().getColor(RGCApplication.RES_BUTTON_TEXT_COLOR));
				// A configured COUPON_INFO_BUTTON image replaces the default style and no label is
				// set. Otherwise the button shows the screen's label on RES_BUTTON.
				if (RGCApplication.COUPON_INFO_BUTTON > 0) {
					detailsButton.setBackgroundResource(RGCApplication.COUPON_INFO_BUTTON);
				} else {
					detailsButton.setText(couponScreen.getButton().getLabel());
					detailsButton.setBackgroundResource(RGCApplication.RES_BUTTON);
				}

				detailsButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doAction(couponScreen.getButton().getTarget());
					}
				});
			}
			
			int dbId = coupon.getDbId();
			
			//Let's see if the coupon was already used:
			boolean alreadyUsed = false;
			// Example: the stored ",12,40" splits to "", "12", "40", so a dbId of 40 matches and
			// marks the coupon used. The leading empty entry never matches, because ""+dbId is
			// never empty.
			String couponIds = preferences.getString("couponIds", "");
			String[] ids = couponIds.split(",");

			for (String id : ids) {
				if (id.equals(""+dbId)) {
					alreadyUsed = true;
				}
			}
			//Check alreadyUsed and redemption condition:
			boolean redeem = true;
			
			// The validity date is looked up by the screen's hashCode boxed as an Integer; with no
			// entry, redeem stays true.
			if(RGCApplication.COUPON_VALIDITY != null && RGCApplication.COUPON_VALIDITY.containsKey(Integer.valueOf(couponScreen.hashCode()))) {
				Date redemptionLimit = GeneralHelper.getTodayMidnight();
				Date couponValidity = GeneralHelper.getDateFromMySQLDateString(RGCApplication.COUPON_VALIDITY.get(couponScreen.hashCode()));
				if (redemptionLimit.compareTo(couponValidity) < 0)
					redeem = false;
			}

			// The button is shown when there is no validity map at all, even if alreadyUsed is true. A
			// used coupon still appears, but disabled.
			if(RGCApplication.COUPON_VALIDITY == null || redeem){
				useButton.setVisibility(View.VISIBLE);
				useButton.setBackgroundResource(RGCApplication.RES_BUTTON_2);
				if (RGCApplication.RES_BUTTON_TEXT_COLOR != 0) useButton.setTextColor(getResources().getColor(RGCApplication.RES_BUTTON_TEXT_COLOR));

				// A used coupon keeps its visible button, but disabled, with the "used" text and
				// no background, so its click listener never fires.
				if (alreadyUsed) {
					useButton.setEnabled(false);
					useButton.setText(getString(R.string.used));
					useButton.setBackgroundResource(android.R.color.transparent);
				}


				useButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
	
						String title = getString(R.string.useOnceTitle);
						String message = getString(R.string.useOnceMessage);
	
						// Single-use coupons get the use-once title and message, and all others
						// get the use-often pair. Both dialog buttons go to useCouponDialog.
						if (!coupon.isUseOnce()) {
							title = getString(R.string.useOftenTitle);
							message = getString(R.string.useOftenMessage);
						}
	
						// When embedded in a parent activity the dialog is built on the parent's
						// context, else on this activity.
						AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getParent() == null ? CouponScreenActivity.this : getParent(), R.style.DefaultTheme_Dialog);
						dialogBuilder.setMessage(message).setPositiveButton(getString(R.string.buttonPositive), useCouponDialog)
						.setNegativeButton(getString(R.string.buttonNegative), useCouponDialog)
						.setTitle(title).show();
					}
				});
			}

			///////////////////////////////////////////////////////////////
			// set sharable
			if (couponScreen.getNavbarActions() != null && couponScreen.getNavbarActions().getActions().size() > 0) {
				// The share button appears only when the screen has at least one navbar action.
				ImageButton shareButton = (ImageButton) findViewById(R.id.navbarActionButton);
				shareButton.setVisibility(View.VISIBLE);
				shareButton.setBackgroundResource(RGCApplication.RES_BUTTON);
				shareButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doShare(couponScreen.getNavbarActions());
					}
				});
			}
		}

		else {
			Log.e("RGC NULL", "CouponScreen == NULL");
			finish();
		}
	}
	
	/**
	 * DialogInterface for showing the countdown timer where the user can see the time during which the coupon will be validated.
	 */
	DialogInterface.OnClickListener useCouponDialog = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Positive on a multi-use coupon records nothing and starts no timer; the dialog just
			// closes. Negative dismisses explicitly.
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					
					if (coupon.isUseOnce()) {
						String couponIds = preferences.getString("couponIds", "");
						// Appends with a leading comma, so "" becomes ",12" and a later coupon 40
						// gives ",12,40"; onCreate's split relies on this format. commit writes
						// synchronously before the button changes.
						couponIds += ","+coupon.getDbId();
						editor.putString("couponIds", couponIds);
						editor.commit();
						useButton.setText(getString(R.string.used));
						useButton.setEnabled(false);
						useButton.setBackgroundResource(android.R.drawable.btn_default);
					
						countdownView.setVisibility(View.VISIBLE);
						// 300000 ms with 1000 ms ticks: the text is refreshed about once a second
						// for five minutes, then the view is hidden.
						new CountDownTimer(300000, 1000){
							
							public void onTick(long millisUntilFinished){
								countdownView.setText(String.format(getString(R.string.validityText), GeneralHelper.formatMillisToTimeString(millisUntilFinished)));
								
							}
							
							public void onFinish(){
								countdownView.setVisibility(View.GONE);
								Log.i("RGC Timer", "FINISH");
							}
							
						}.start();
					}
					break;
				case DialogInterface.BUTTON_NEGATIVE:
					dialog.dismiss();
					break;
			}
		}
	};
	
	private class UseCouponTask extends AsyncTask<Registrar, Integer, RegisterResp> {

		@Override
		protected RegisterResp doInBackground(Registrar... regs) {
			Log.i("RGC COUPON", "Starting to redeem...");
			Log.i("RGC COUPON", "Redeeming successful!");
			return null;
		}

		@Override
		protected void onPostExecute(RegisterResp feedback) {
		}
	}
}
