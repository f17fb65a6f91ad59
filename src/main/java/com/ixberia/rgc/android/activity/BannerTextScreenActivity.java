/*
 * Shows one BannerTextScreen taken from the application's pending activity data. The screen has a
 * navbar title, an optional banner image with clickable banner actions, HTML text in a WebView, an
 * optional details button and an optional navbar action button. onCreate reads the model into bts
 * and builds every view from it, and each click listener passes its target to the base class's
 * doAction. Image actions are kept in the actions list in the same order as their views in the
 * banner actions layout, and findAndDoAction relies on that order. A WebViewClient from a
 * pluggable creator calls showDetailsButton once the HTML has loaded.
 */
package com.ixberia.rgc.android.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.ixberia.rgc.android.content.ContactBannerAction;
import com.ixberia.rgc.android.helpers.BitmapHelper;
import com.ixberia.rgc.android.helpers.GeneralHelper;
import com.ixberia.rgc.android.helpers.SystemHelper;
import com.ixberia.rgc.android.model.Action;
import com.ixberia.rgc.android.model.BannerTextScreen;
import com.ixberia.rgc.android.model.WebScreen;
import com.ixberia.rgc.android.synch.ExternalResources;

import java.util.LinkedList;
import java.util.List;

public class BannerTextScreenActivity extends ActionScreenActivity {

	/**
	 * After each page finishes loading, shows the owning activity's details button 100 ms later,
	 * but only when the screen model has a button.
	 */
	public static class PageFinishedWebViewClient extends WebViewClient {

		private BannerTextScreenActivity bannerTextScreenActivity = null;

		public PageFinishedWebViewClient(
				BannerTextScreenActivity bannerTextScreenActivity) {
			super();
			this.bannerTextScreenActivity = bannerTextScreenActivity;
		}

		public final void onPageFinished(WebView webView, String url) {
			if (bannerTextScreenActivity.bts.getButton() != null) {
				// A Handler created here binds to the thread running onPageFinished, which is the
				// UI thread, so the delayed Runnable may change views.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {

						PageFinishedWebViewClient.this.bannerTextScreenActivity
								.showDetailsButton(true);
					}

				}, 100);
			}

		};

	}

	/**
	 * Hook for RGCApplication.BTX_WEB_CLIENT_CREATOR: when it is non-null, onCreate asks it for
	 * the client. When it is null, no client is installed and page loads never call
	 * showDetailsButton.
	 */
	public static interface WebViewCreator {
		PageFinishedWebViewClient create(BannerTextScreenActivity ctx);
	}

	public static class DefaultWebViewCreator implements WebViewCreator {

		@Override
		public PageFinishedWebViewClient create(BannerTextScreenActivity ctx) {
			return new PageFinishedWebViewClient(ctx);
		}

	}

	protected BannerTextScreen bts;
	/**
	 * Non-contact banner actions, in the order their image views were appended to
	 * bannerActionsLayout; entry i must match child i of that layout.
	 */
	List<Action> actions = new LinkedList<Action>();
	private Button detailsButton;

	/**
	 * If the pending next-activity data is still this screen's own model, getPreviousActivityData
	 * is called before the default back handling runs; any other pending data is left untouched.
	 */
	@Override
	public void onBackPressed() {
		Object current = acc.getNextActivityData();
		if (current == bts) {
			acc.getPreviousActivityData();
		}
		super.onBackPressed();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analyzer.getInstance().onActivityStart(this, bts);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both layout variants must define every view id looked up below, because the same ids are
		// used whichever one is chosen.
		if (RGCApplication.SCROLLING_HIDES_BTS_BANNER) {
			setContentView(R.layout.bannertextscreen_scrolling_hides_banner);
		} else {
			setContentView(R.layout.bannertextscreen);
		}
		
		RGCApplication application = (RGCApplication) getApplicationContext();

		bts = null;
		// Anything other than a BannerTextScreen, including null, leaves bts null and closes the
		// screen.
		if (application.getNextActivityData() != null && application.getNextActivityData() instanceof BannerTextScreen) {
			bts = (BannerTextScreen) application.getNextActivityData();
		}
		if (bts == null) {
			Log.e("RGC NULL", "BannerTextScreen == NULL");
			// The return is needed because finish() only schedules the close and every later step
			// dereferences bts.
			finish();
			return;
		}

		TextView navbarTitle = (TextView) findViewById(R.id.navbarTitle);
		navbarTitle.setText(bts.getTitle());
		if (RGCApplication.NAVBAR_BACKGROUND_RES > 0)
			navbarTitle.setBackgroundResource(RGCApplication.NAVBAR_BACKGROUND_RES);

		if (RGCApplication.FONT_NAVBAR != null
				&& !RGCApplication.FONT_NAVBAR.equals("")) {
			navbarTitle.setTypeface(Typeface.createFromAsset(getAssets(),
					RGCApplication.FONT_NAVBAR));
		}
		String bannerUri = null;
		if (bts.getImg() != null && bts.getImg().getUrl() != null
				&& !bts.getImg().getUrl().equals("")) {
			bannerUri = bts.getImg().getUrl();
		}
		RelativeLayout bannerLayout = (RelativeLayout) findViewById(R.id.bannerLayout);
		ImageView bannerView = (ImageView) findViewById(R.id.banner_banner);
		View statusBannerView = bannerView;
		if (bannerUri != null && !bannerUri.isEmpty()) {

			// The bitmap is sampled to the screen width. If the cached or bundled image cannot be
			// decoded and DEFAULT_BANNER is non-zero, that resource is decoded at the same width
			// instead.
			int screenWidth = SystemHelper.getScreenDimensions(this).first;
			Bitmap bannerBitmap = BitmapHelper.decodeSampleBitmapFromCacheOrResource(getResources(), bannerUri, screenWidth, -1);
			if (bannerBitmap == null && RGCApplication.DEFAULT_BANNER != 0) {
				bannerBitmap = BitmapHelper.decodeSampledBitmapFromResource(getResources(), RGCApplication.DEFAULT_BANNER, screenWidth, -1);
			}
			if (bannerBitmap != null) {
				if(statusBannerView != null) {
					bannerView.setImageBitmap(bannerBitmap);
					bannerView.setVisibility(View.VISIBLE);
				} else {
					Drawable bannerDrawable = new BitmapDrawable(getResources(), bannerBitmap);
					if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
						// setBackground only exists from API 16 (Jelly Bean), so older devices use
						// setBackgroundDrawable.
						bannerLayout.setBackgroundDrawable(bannerDrawable);
					} else {
						bannerLayout.setBackground(bannerDrawable);
					}
					
					// reset those dimensions
					bannerLayout.setLayoutParams(new RelativeLayout.LayoutParams(bannerBitmap.getWidth(), bannerBitmap.getHeight()));
				}
			} else {
				bannerView.setVisibility(View.GONE);
			}
		} else {
			bannerView.setVisibility(View.GONE);
		}

		if (bts.getBannerActions() != null
				&& bts.getBannerActions().getActions() != null
				&& bts.getBannerActions().getActions().size() > 0) {

			LinearLayout bannerActionsLayout = (LinearLayout) findViewById(R.id.bannerActionsLayout);
			bannerActionsLayout.setVisibility(View.VISIBLE);
			// Contact actions below attach their click listener to this view: the banner image
			// view if one exists, otherwise the actions layout.
			if (statusBannerView == null) {
				statusBannerView = bannerActionsLayout;
			}
			for (Action action : bts.getBannerActions().getActions()) {
				if (action instanceof ContactBannerAction) {
					final ContactBannerAction contactBannerAction = (ContactBannerAction) action;
					// setOnClickListener replaces any earlier listener, so with several
					// ContactBannerActions only the last one's URL is opened. That URL is also
					// used as the WebScreen title.
					statusBannerView.setOnClickListener(new View.OnClickListener() {
										
						@Override
						public void onClick(View v) {
							WebScreen webScreen = new WebScreen();
							webScreen.setUrl(contactBannerAction.getUrl());
							webScreen.setTitle(contactBannerAction.getUrl());
							doAction(webScreen);
							
						}
					});
				} else {
					Drawable eventImage = ExternalResources
							.getInstance()
							.drawableFromCacheOrWeb(action.getImg().getUrl(),
									getApplication(),
									RGCApplication.WEBSERVICE_USERNAME,
									RGCApplication.WEBSERVICE_PASSWORD);
	
					// Adding to actions and to bannerActionsLayout in the same iteration keeps
					// their indices aligned.
					actions.add(action);
					ImageView actionView = new ImageView(this);
					actionView.setImageDrawable(eventImage);
					actionView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							findAndDoAction(v);
						}
					});
					bannerActionsLayout.addView(actionView);
				}
			}
		}

		detailsButton = (Button) findViewById(R.id.detailsButtonBTS);
		if (bts.getButton() != null) {
			detailsButton.setVisibility(View.VISIBLE);
			detailsButton.setText(bts.getButton().getLabel());
			if (RGCApplication.RES_BUTTON != 0)
				detailsButton.setBackgroundResource(RGCApplication.RES_BUTTON);
			if (RGCApplication.RES_BUTTON_TEXT_COLOR != 0)
				detailsButton.setTextColor(getResources().getColor(
						RGCApplication.RES_BUTTON_TEXT_COLOR));
			detailsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					doAction(bts.getButton().getTarget());
				}
			});
		}

		WebView htmlView = (WebView) findViewById(R.id.textBTS);
		
		if(RGCApplication.BTX_WEB_CLIENT_CREATOR != null) {
			htmlView.setWebViewClient(RGCApplication.BTX_WEB_CLIENT_CREATOR.create(this));
		}
		// LOAD_NO_CACHE makes the WebView fetch any resources the HTML references instead of
		// reusing cached copies.
		htmlView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		String html = "";
		if (bts.getHtmlText() != null) {
			html = GeneralHelper.escapeTextForAndroid(bts.getHtmlText()
					.getValue());

		}
		if (RGCApplication.TEXT_HANDLER != null) {
			html = RGCApplication.TEXT_HANDLER.handleText(html);
		}
		if(R.color.APP_TEXT_COLOR != 0) {
			// Masking with 0xFFFFFF drops the alpha byte so the color fits six hex digits; for
			// example, 0xFF336699 formats as "336699". That string is the first format argument,
			// and the HTML is the second.
			int textColor = ContextCompat.getColor(this, R.color.APP_TEXT_COLOR) & 0xFFFFFF;
			String fontColor = String.format("%06X", textColor);
			html = this.getString(R.string.btx_html_format_block, fontColor, html);
		}

		if(RGCApplication.BTX_WEBVIEW_BG_COLOR != 0) {
			int color = ContextCompat.getColor(this, RGCApplication.BTX_WEBVIEW_BG_COLOR);
			htmlView.setBackgroundColor(color);
			htmlView.setBackgroundResource(RGCApplication.BTX_WEBVIEW_BG_COLOR);
		}
		
		// The base URL resolves relative references in the HTML, such as image paths, against the
		// assets drawable folder.
		htmlView.loadDataWithBaseURL("file:///android_asset/drawable/", html, "text/html", "UTF-8", "");		
		if (RGCApplication.TEXT_SCREEN_BACKGROUND_RES > 0) {
			((ScrollView) findViewById(R.id.scrollTextBTS)).setBackgroundResource(RGCApplication.TEXT_SCREEN_BACKGROUND_RES);
			// A transparent WebView lets the ScrollView's background show behind the text.
			htmlView.setBackgroundColor(Color.TRANSPARENT);
		}

		// Precondition: when navbar actions exist, their action list must be non-null, because
		// only the container is null-checked.
		if (bts.getNavbarActions() != null && bts.getNavbarActions().getActions().size() > 0) {
			ImageButton navbarActionButton = (ImageButton) findViewById(R.id.navbarActionButton);
			navbarActionButton.setVisibility(View.VISIBLE);
			navbarActionButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doAction(bts.getNavbarActions());
				}
			});
		}

	}

	protected void showDetailsButton(boolean show) {
		detailsButton.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Runs the action whose index in actions equals the tapped view's child index in
	 * bannerActionsLayout, so the layout must hold only the views added in onCreate. For example,
	 * tapping the third image runs actions.get(2).
	 */
	protected void findAndDoAction(View v) {
		LinearLayout bannerActionsLayout = (LinearLayout) findViewById(R.id.bannerActionsLayout);
		for (int i = 0; i < bannerActionsLayout.getChildCount(); i++) {
			if (bannerActionsLayout.getChildAt(i).equals(v)) {
				doAction(actions.get(i));
			}
		}
	}
}
