/*
 * Turns a tapped list item or a configured action into the next step: another activity, an
 * external viewer, a dialog, a share, or a background sync. The item click listener resolves the
 * tapped item's target screen and stores it with acc.setNextActivityData so that the next activity
 * can read it. That activity is then pushed onto the parent ActivityStack through
 * makeCustomIntent, or started directly. Screens with several actions open a chooser whose rows
 * run doAction(Action), and share actions branch to Facebook, Twitter or mail. The Twitter flow
 * spans two calls: shareOnTwitter keeps the consumer, provider and item in static fields, and
 * onNewIntent completes the flow from the browser callback.
 */
package com.ixberia.rgc.android.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.components.MenuListAdapter;
import com.ixberia.rgc.android.content.ActivityAction;
import com.ixberia.rgc.android.content.AddBTSAction;
import com.ixberia.rgc.android.content.ContactAction;
import com.ixberia.rgc.android.content.IconMenuScreen;
import com.ixberia.rgc.android.content.ListItem;
import com.ixberia.rgc.android.content.QRScreen;
import com.ixberia.rgc.android.content.RefreshAction;
import com.ixberia.rgc.android.content.ReservationScreen;
import com.ixberia.rgc.android.content.RestrictedListItem;
import com.ixberia.rgc.android.content.SettingsScreen;
import com.ixberia.rgc.android.content.StartAppScreen;
import com.ixberia.rgc.android.helpers.AppHelper;
import com.ixberia.rgc.android.helpers.GeneralHelper;
import com.ixberia.rgc.android.immo.ImmoSearchActivity;
import com.ixberia.rgc.android.immo.ImmoSearchScreen;
import com.ixberia.rgc.android.lawine.LawineActivity;
import com.ixberia.rgc.android.lawine.LawineScreen;
import com.ixberia.rgc.android.model.Action;
import com.ixberia.rgc.android.model.ActionList;
import com.ixberia.rgc.android.model.ActionScreen;
import com.ixberia.rgc.android.model.BannerTextScreen;
import com.ixberia.rgc.android.model.CallAction;
import com.ixberia.rgc.android.model.CommentScreen;
import com.ixberia.rgc.android.model.Content;
import com.ixberia.rgc.android.model.CouponScreen;
import com.ixberia.rgc.android.model.GoogleMapsPinScreen;
import com.ixberia.rgc.android.model.ImageScreen;
import com.ixberia.rgc.android.model.ImageShareItem;
import com.ixberia.rgc.android.model.MailAction;
import com.ixberia.rgc.android.model.MapPinScreen;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.PDFScreen;
import com.ixberia.rgc.android.model.POIScreen;
import com.ixberia.rgc.android.model.QuizScreen;
import com.ixberia.rgc.android.model.Screen;
import com.ixberia.rgc.android.model.ScreenAction;
import com.ixberia.rgc.android.model.ShareAction;
import com.ixberia.rgc.android.model.ShareItem;
import com.ixberia.rgc.android.model.SharePlatform;
import com.ixberia.rgc.android.model.SynchResp;
import com.ixberia.rgc.android.model.TextShareItem;
import com.ixberia.rgc.android.model.URLShareItem;
import com.ixberia.rgc.android.model.WebAction;
import com.ixberia.rgc.android.model.WebScreen;
import com.ixberia.rgc.android.model.YoutubeScreen;
import com.ixberia.rgc.android.provider.GeneralFileProvider;
import com.ixberia.rgc.android.quiz.QuizRankingActivity;
import com.ixberia.rgc.android.quiz.QuizSplashActivity;
import com.ixberia.rgc.android.quiz.QuizStartScreen;
import com.ixberia.rgc.android.screen.SyncScreen;
import com.ixberia.rgc.android.service.UploadService;
import com.ixberia.rgc.android.synch.ExternalResources;
import com.ixberia.rgc.android.synch.Synchronizer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

import org.json.JSONObject;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Base class for Activities to handle Actions
 */
public class ActionScreenActivity extends AppCompatActivity {
	/**
	 * Set in onCreate. It carries data between activities: setNextActivityData stores the object
	 * that the next activity reads back with getNextActivityData.
	 */
	protected RGCApplication acc;

	/**
	 * Back the chooser dialog built by doAction(Screen) or doShare(ActionList). Each build
	 * replaces both fields, and the dialog's row click indexes actionListItems by the row position
	 * it receives.
	 */
	private MenuListAdapter actionListAdapter;
	private ArrayList<ListItem> actionListItems = null;
	/**
	 * Replaced each time a dialog is built; it is never shared between two dialogs.
	 */
	private AlertDialog.Builder builder = null;

    // Facebook
    private Facebook facebook;

    // Twitter
    private Twitter twitter;
    /**
     * Static, so the instance that receives the OAuth callback sees the item that shareOnTwitter
     * stored on another instance.
     */
    private static ShareItem shareItem;
    /**
     * Shown by shareViaMail and shareOnFacebook just before LoadGreetingcardTask starts. The
     * task's onPostExecute dismisses it.
     */
    ProgressDialog loadSpinnerDialog;

	/* Menu data */
	protected ArrayList<ListItem> listItems = null;
    /**
     * Used only when listItems is null or empty. The click position is then resolved through
     * GeneralHelper.getItemFromMap.
     */
    protected Map<String, List<ListItem>> groupedListItems = null;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Every view inflated under this context, including those of subclasses, goes through the
		// Calligraphy wrapper.
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the manifest's application class to be RGCApplication; any other class
		// throws ClassCastException here.
		acc = (RGCApplication) getApplicationContext();
		// The browser hands the OAuth callback (rgc://tweetactivity) to a new instance of this
		// activity: onNewIntent sends the tweet that shareOnTwitter began, and the user is back
		// on the screen they shared from.
		if (getIntent().getData() != null && getIntent().getData().toString().startsWith(CALLBACK)) {
			onNewIntent(getIntent());
			// finish runs even when handling the callback failed, because onNewIntent swallows its
			// own exceptions.
			finish();
		}
	}

	/**
	 * Stores the quiz screen for the next activity first. With autostart, QuizSplashActivity
	 * starts directly with the extra "autostart" set to true, bypassing the ActivityStack, and the
	 * passed intent is unused. Otherwise QuizStartActivity opens through makeCustomIntent.
	 */
	private void startQuizActivity(Intent intent, ActivityStack parent, QuizStartScreen targetScreen) {
		acc.setNextActivityData(targetScreen);
		if (targetScreen.isAutoStart()) {
			Intent startIntent = new Intent(this.getApplicationContext(), QuizSplashActivity.class);
			startIntent.putExtra("autostart", true);
			startActivity(startIntent);
		} else {
			makeCustomIntent(intent, parent, QuizStartActivity.class);
		}
	}

	/**
	 * Click Listener for the list of content
	 */
	protected AdapterView.OnItemClickListener almightyOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int realPosition, long id) {
			// Any exception below is caught at the end and only logged, so a failing tap shows
			// nothing to the user.
			try {
				if (adapterView instanceof ListView) {
					// The adapter position counts header views, so they are subtracted to index
					// the data. For example, with one header, tapped position 3 becomes index 2.
					realPosition -= ((ListView) adapterView).getHeaderViewsCount();
				}
				Screen targetScreen;

				// The flat list wins whenever it has entries; the grouped map is consulted only
				// when it is empty or null.
				if (listItems != null && listItems.size()>0) {
					targetScreen = listItems.get(realPosition).getTargetScreen();
				} else {
					// Grouped listed items -> Use helper to find out which selected
					targetScreen = GeneralHelper.getItemFromMap(groupedListItems, realPosition).getTargetScreen();
				}

				// Handle Locked MenuScreen
				if (listItems != null && listItems.size()>0 &&  GeneralHelper.isLocked(acc, listItems.get(realPosition))) {

					// The lock check only runs for the flat list, so grouped items never ask for a
					// code. The dialog is built on this activity when it has no parent, and on the
					// parent activity otherwise.
					builder = new AlertDialog.Builder(
							(ActionScreenActivity.this.getParent() == null ? ActionScreenActivity.this : ActionScreenActivity.this.getParent()),
							R.style.DefaultTheme_Dialog);
					builder.setTitle(R.string.login);

					builder.setMessage(R.string.insert_code);
					
					// Set an EditText view to get user input
					final EditText input = new EditText(acc);
	                input.setTextColor(Color.BLACK);
	                input.setGravity(Gravity.CENTER_HORIZONTAL);
	                input.setBackgroundColor(Color.TRANSPARENT);

	                // One dimension value in pixels is used for all four sides.
	                int padding = getResources().getDimensionPixelSize(R.dimen.big_gap);
	                input.setPadding(padding, padding, padding, padding);
		                
					builder.setView(input);
					
					// realPosition is reassigned above, so the inner listener needs this final
					// copy.
					final int currPosition = realPosition;
					builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								String unlockCode = input.getText().toString();
								// The cast assumes a locked item is a RestrictedListItem. The
								// match is an exact, case-sensitive string comparison. On success
								// the item is only unlocked and the dialog closes; the user taps
								// again to open the target.
								if (unlockCode.equals(((RestrictedListItem)listItems.get(currPosition)).getUnlockCode())) {
									GeneralHelper.unlockMenuItem(acc,listItems.get(currPosition));
								} else { 
									Toast.makeText(acc, R.string.wrong_code, 
											Toast.LENGTH_LONG).show();
								}
							}
						});

					// The button closes the dialog by default and does nothing else.
					builder.setNegativeButton(ActionScreenActivity.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
					});
					
					builder.show();
				} else {

					// Set the NextActivityData to the current target
					acc.setNextActivityData(targetScreen);

                    Intent i = new Intent();
					// A null parent casts to null without error. A parent that is not an
					// ActivityStack throws ClassCastException, which the outer catch logs.
					final ActivityStack parent = (ActivityStack) getParent();
					// Decide what kind of screen (target) to show
					if (targetScreen instanceof CouponScreen) {
						makeCustomIntent(i, parent, CouponScreenActivity.class);
					} else if (targetScreen instanceof QuizStartScreen) {
						startQuizActivity(i, parent, (QuizStartScreen) targetScreen);
					} else if (targetScreen instanceof QuizRankingActivity.QuizRankingScreen) {
						// Started directly, so it never goes onto the tab stack.
						startActivity(new Intent(ActionScreenActivity.this, QuizRankingActivity.class));
					} else if (targetScreen instanceof BannerTextScreen) {
						makeCustomIntent(i, parent, ExtendedBannerTextScreenActivity.class);
					} else if (targetScreen instanceof MapPinScreen) {
						makeCustomIntent(i, parent, MapPinScreenActivity.class);
					} else if (targetScreen instanceof ActionScreen) {
						// Opens the screen's action chooser, or runs the screen's single action
						// directly.
						doAction(targetScreen);
					} else if (targetScreen instanceof WebScreen) {
						openURL((WebScreen) targetScreen);
					} else if (targetScreen instanceof MenuScreen) {
						MenuScreen menuScreen = (MenuScreen) targetScreen;
						//If there is a Menu Item on the Menu Screen
						// ... jump directly into it! NOTE that we treat the "veranstaltungen" screen as a special case
						if(menuScreen.getMenuItems()!=null &&  (menuScreen.getMenuItems().size() == 1 && !(RGCApplication.USE_EVENTS_MODULE && targetScreen.getTitle()!=null && targetScreen.getTitle().equals("Veranstaltungen"))))
							doAction(((MenuScreen) targetScreen).getMenuItems().get(0).getTarget());
						else	{
							// Check menu param and display specific menu screen
							if (menuScreen.getLayoutKey() != null && menuScreen.getLayoutKey().equals("IMAGE_CELLS")) {
								acc.setNextActivityData(menuScreen);
								makeCustomIntent(i, parent, ImageCellActivity.class);
							} else {
								makeCustomIntent(i, parent, MenuScreenActivity.class);
							}

						}
					} else if (targetScreen instanceof PDFScreen) {
						openPDF((PDFScreen) targetScreen);
					} else if (targetScreen instanceof YoutubeScreen) {
						// With no app able to view the URL, the exception reaches the outer catch
						// and is only logged.
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(((YoutubeScreen) targetScreen).getUrl())));
					} else if (targetScreen instanceof ImageScreen) {
						// ImageScreenActivity reads a list of image URLs (as doAction(Screen) hands it)
						// in place of the screen.
						acc.getPreviousActivityData();
						acc.setNextActivityData(java.util.Collections.singletonList(((ImageScreen) targetScreen).getUrl()));
						makeCustomIntent(i, parent, ImageScreenActivity.class);
					} else if (targetScreen instanceof IconMenuScreen) {
						makeCustomIntent(i, parent, MenuScreenActivity.class);
					} else if (targetScreen instanceof GoogleMapsPinScreen) {
						GoogleMapsPinScreen mapsPinScreen = (GoogleMapsPinScreen) targetScreen;
						// Only the first POI is used. An empty list throws, and the outer catch
						// logs it. A POI at 47.5, 9.7 produces the query q=47.5,9.7, which shows
						// the spot; the action path instead uses daddr, which asks for directions.
						GoogleMapsPinScreen.Poi poi = mapsPinScreen.getPois().get(0);

						String map = "https://maps.google.com/maps?q=" + poi.getLat() + "," + poi.getLon();

						// Send
						Intent gmap = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
						startActivity(gmap);

					} else if (targetScreen instanceof ReservationScreen) {
						// The activity class is configured on RGCApplication instead of being
						// fixed here.
						makeCustomIntent(i, parent, RGCApplication.RESERVATION_CLASS);
					} else if (targetScreen instanceof POIScreen) {
						POIScreen poiScreen = (POIScreen) targetScreen;
						// For exactly one POI, that POI replaces the screen as the next data and
						// its details open. Otherwise the list activity reads the POIScreen stored
						// earlier.
						if (poiScreen.getPois().size() == 1) {
							acc.setNextActivityData(poiScreen.getPois().get(0));
							makeCustomIntent(i, parent, POIDetailsScreenActivity.class);
						} else {
							makeCustomIntent(i, parent, POIScreenListActivity.class);
						}
					} else if (targetScreen instanceof ImmoSearchScreen) {
						makeCustomIntent(i, parent, ImmoSearchActivity.class);
					} else if (targetScreen instanceof SettingsScreen) {
						// Settings always start directly, outside the tab stack.
						startActivity(new Intent().setClass(getApplicationContext(), RGCApplication.SETTINGS_CLASS));
					} else if (targetScreen instanceof StartAppScreen) {
						AppHelper.runAppOrGoToMarket(getParent(), ((StartAppScreen) targetScreen).getPackagename());
					} else if (targetScreen instanceof QRScreen) {
						acc.setNextActivityData(targetScreen);
						makeCustomIntent(i, parent, QRCodeActivity.class);
					} else if (targetScreen instanceof LawineScreen) {
						acc.setNextActivityData(targetScreen);
						makeCustomIntent(i, parent, LawineActivity.class);
					} else {
						try {
							// Screens that no branch handles go to the application's hook. A false
							// return shows the class name, or "null" for a missing target.
							if (!acc.handleCustomScreen(targetScreen, ActionScreenActivity.this)) {
								Toast.makeText(getApplicationContext(), "Not implemented yet: " + (targetScreen != null ? targetScreen.getClass().getName() : "null"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
							Log.e("RGC ACTION", "Error while toasting:", e);
						}
					}
				}
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), "", e);
			}

		}
	};

    /**
     * Returns the main item click listener.
     */
    public AdapterView.OnItemClickListener getAlmightyOnItemClickListener() {
        return almightyOnItemClickListener;
    }

	/**
	 * Pushes onto the ActivityStack only when a tab host class is configured and this activity has
	 * a parent. The intent class is then set against the parent, and the entry is keyed by the
	 * current time in milliseconds as a decimal string. The parent argument must be non-null in
	 * that case; callers pass the cast getParent(). Otherwise the intent starts normally from this
	 * activity.
	 */
	public void makeCustomIntent(Intent i, ActivityStack parent, Class<?> classObject) {
		Activity activity = getParent();
		if (RGCApplication.TABHOST_CLASS != null && activity != null) {
			i.setClass(activity, classObject);
			parent.push("" + new Date().getTime(), i);
		} else {
			i.setClass(this, classObject);
			startActivity(i);
		}
	}

	protected void doAction(ActionList actions) {
		// Exactly one action that is a ScreenAction opens its target. Any other list, including an
		// empty one, goes to the share chooser.
		if (actions.getActions().size() == 1 && actions.getActions().get(0) instanceof ScreenAction) {
			doAction(((ScreenAction) actions.getActions().get(0)).getTarget());
		} else {
			doShare(actions);
		}
	}

	/**
	 * Builds a fresh dialog builder owned by the parent if there is one, even for branches that
	 * never show a dialog. The target must be non-null when it reaches the final fallback, because
	 * getClass is called on it there.
	 */
	public void doAction(Screen targetScreen) {

        Activity parent;
        if (getParent() != null) {
            parent = getParent();
        } else {
            parent = this;
        }
        builder = new AlertDialog.Builder(parent, R.style.DefaultTheme_Dialog);
		// Decide what kind of screen action (target) to show
		if (targetScreen instanceof ActionScreen) {
			ActionScreen action = (ActionScreen) targetScreen;
			// A single action runs at once. With none, the else branch shows a dialog with no
			// rows.
			if(action.getActions().size()==1) {
				doAction(action.getActions().get(0));
			} else {

			actionListItems = new ArrayList<ListItem>();
			actionListAdapter = new MenuListAdapter(acc, R.layout.action_list_item, actionListItems);

				for (Action itemAction : action.getActions()) {
					actionListItems.add(new ListItem(itemAction));
				}
				String title="";
				// An empty title counts as missing, so the "details" string is used instead.
				if (targetScreen.getTitle() != null && !targetScreen.getTitle().equals("")) {
					title = targetScreen.getTitle();
				} else {
					title = getResources().getString(R.string.details);
				}
				builder.setTitle(title);
				builder.setAdapter(actionListAdapter, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// "which" is the tapped row and indexes the list built just above; the
						// chosen action then goes through doAction(Action).
						doAction(actionListItems.get(which).getAction());
					}
				});
				builder.create().show();
			}
		} else if (targetScreen instanceof SettingsScreen) {
			startActivity(new Intent().setClass(getApplicationContext(), RGCApplication.SETTINGS_CLASS));
		} else if (targetScreen instanceof WebScreen) {
			openURL((WebScreen) targetScreen);
		} else if (targetScreen instanceof QuizScreen) {
			startActivity(new Intent(getApplicationContext(), QuizSplashActivity.class));
		} else if (targetScreen instanceof PDFScreen) {
			openPDF((PDFScreen) targetScreen);
		} else if (targetScreen instanceof CommentScreen) {
			handleCommentScreen((CommentScreen) targetScreen);
		} else if (targetScreen instanceof MenuScreen) {
			// Unlike the click listener, this path always opens the plain menu activity directly.
			// It has no single-item shortcut, no image-cell layout and no tab-stack push.
			acc.setNextActivityData(targetScreen);
			startActivity(new Intent(this.getApplicationContext(), MenuScreenActivity.class));
		} else if (targetScreen instanceof BannerTextScreen) {
			acc.setNextActivityData(targetScreen);
			startActivity(new Intent(this.getApplicationContext(), ExtendedBannerTextScreenActivity.class));
		} else if (targetScreen instanceof StartAppScreen) {
			AppHelper.runAppOrGoToMarket(getParent(), ((StartAppScreen) targetScreen).getPackagename());
		}	else if (targetScreen instanceof SyncScreen)	{
			// Start the update action
			startActivity(new Intent(this, SyncActivity.class));
		}		else if (targetScreen instanceof ImageScreen) {
				ImageScreen imageScreen = (ImageScreen) targetScreen;
				//open screen	
				List<String> data = new ArrayList<String>(1);
				data.add(imageScreen.getUrl());
				acc.setNextActivityData(data);
				startActivity(new Intent(this.getApplicationContext(), ImageScreenActivity.class));
		}else if (targetScreen instanceof POIScreen) {
			POIScreen poiScreen = (POIScreen) targetScreen;
			// Same split as in the click listener, except that the POIScreen is stored here
			// explicitly for the list case.
			if (poiScreen.getPois().size() == 1) {
						acc.setNextActivityData(poiScreen.getPois().get(0));
						makeCustomIntent(new Intent(), (ActivityStack) getParent(), POIDetailsScreenActivity.class);
					} else {
					acc.setNextActivityData(poiScreen);
						makeCustomIntent(new Intent(), (ActivityStack) getParent(), POIScreenListActivity.class);
					}
			} else if (targetScreen instanceof QuizStartScreen) {
				startQuizActivity(new Intent(), (ActivityStack) getParent(), (QuizStartScreen) targetScreen);
		} else {
				// The optional application-level screen handler runs last. If it is absent or
				// returns false, a toast shows the screen's class name.
				if (RGCApplication.SCREEN_HANDLER != null && RGCApplication.SCREEN_HANDLER.handleScreen(this, targetScreen)) {
					return;
				}
			Toast.makeText(getApplicationContext(), "TargetScreen: " + targetScreen.getClass().getName(), Toast.LENGTH_LONG).show();
			}
	}

	/**
	 * The dialog is not cancelable, so only its two buttons close it. On send, an empty comment
	 * closes the dialog and uploads nothing.
	 */
	protected void handleCommentScreen(final CommentScreen commentScreen) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent() == null ? this : this.getParent(), R.style.DefaultTheme_Dialog);
		builder.setTitle(R.string.comment);
		final EditText edit = new EditText(this);
		edit.setLines(4);
		edit.setGravity(Gravity.TOP | Gravity.LEFT);
		edit.requestFocus();
		builder.setView(edit);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String comment = edit.getText().toString();
				edit.setError(null);
				if (comment.length() > 0) {
					String url = RGCApplication.WEBSERVICE_URL;
					// Replaces the last path segment of the web service URL with "ideas". For
					// example, "a/b/sync" becomes "a/b/ideas".
					url = url.substring(0, url.lastIndexOf('/') + 1) + "ideas";
					SharedPreferences settings = getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE);

					Intent uploadService = new Intent(ActionScreenActivity.this, UploadService.class);

					// Set the Upload Params

					String userID = String.valueOf(settings.getInt("userid", 0));

					// The names and values arrays pair up by index: client is the user id, txt is
					// the comment, and cs is the commented article's id.
					uploadService.putExtra("param_names", new String[] { "client", "txt", "cs" });
					String commentedArticle = commentScreen.getIdOfCommentedArticle();
					uploadService.putExtra("param_values", new String[] { userID, comment, commentedArticle });
					// This static flag on UploadService is set before the service starts, so the
					// service sees it when it handles the intent.
					UploadService.isComment(true);
					uploadService.putExtra("upload_url", url);

					startService(uploadService);
				}
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	/**
	 * The cast requires the action to be a CallAction.
	 */
	protected void doPhoneCall(Action action) {
		// Make sure the device has a telephony feature othwise it will fail
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
			String phone = String.valueOf(((CallAction)action).getPhone());
			// String.valueOf converts whatever type getPhone returns, and a "+" is prepended. A
			// phone value of 4912345 gives "tel:+4912345". ACTION_DIAL only fills in the dialer;
			// it places no call.
			String uri = "tel:+" + phone;
			startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(uri)));
		} else {
			// We do not have a telephony feature, display a message
			Toast.makeText(this, R.string.no_telephony, Toast.LENGTH_SHORT).show();
		}
	}	

	/**
	 * Records an analytics event, then looks up the cached copy of the PDF's URL. It opens a
	 * viewer only if that file exists. Any failure, such as a malformed URL or no PDF viewer, is
	 * printed and otherwise ignored.
	 */
	protected void openPDF(final PDFScreen targetPDFScreen) {
		try {
			Analyzer.getInstance().openExternal(targetPDFScreen);

			// Use the local pdf in cache as resource
			File pdfFile = ExternalResources.getInstance().getFileForURL(new URL(targetPDFScreen.getUrl()));

			if (pdfFile.exists()) {
				// The file is exposed through the provider authority built from the package name
				// plus ".file.provider", the same string the mail and Facebook image shares use.
				// The read grant lets the viewer open the content URI.
				Uri path = GeneralFileProvider.getUriForFile(this,
						getApplicationContext().getPackageName() + ".file.provider", pdfFile);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(path, "application/pdf");
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			} else {
				Toast.makeText(getApplicationContext(), R.string.PDFNotFound, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}	

	protected void doShare(ActionList actions) {
		// Owned by this activity when no tab host class is configured, and by the parent
		// otherwise.
		builder = new AlertDialog.Builder(RGCApplication.TABHOST_CLASS == null ? this : this.getParent(), R.style.DefaultTheme_Dialog);

		actionListItems = new ArrayList<ListItem>();
		actionListAdapter = new MenuListAdapter(acc, R.layout.action_list_item, actionListItems);
		for (Action itemAction : actions.getActions()) {
			// Only ShareActions are listed, so dialog row positions follow this filtered list, not
			// the original action list.
			if (itemAction instanceof ShareAction) {
				actionListItems.add(new ListItem(itemAction));
			}
		}
		builder.setTitle(R.string.share);
		builder.setAdapter(actionListAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				doShare((ShareAction) actionListItems.get(which).getAction());
			}
		});
		builder.create().show();

	}

	/**
	 * Platforms other than the three checked do nothing.
	 */
	protected void doShare(ShareAction action) {
		if (action.getPlatform() == SharePlatform.FACEBOOK) {
			shareOnFacebook(action.getShareItem());
		} else if (action.getPlatform() == SharePlatform.TWITTER) {
			shareOnTwitter(action.getShareItem());
		} else if (action.getPlatform() == SharePlatform.EMAIL) {
			shareViaMail(action.getShareItem());
		}
	}

	/**
	 * Images go through a background load before the chooser opens. URL and text items open the
	 * chooser at once. Other item types do nothing.
	 */
	protected void shareViaMail(ShareItem item) {
		Intent myIntent;
		if (item instanceof ImageShareItem) {
			final ImageShareItem imageItem = (ImageShareItem) item;
			try {
				File greetingCardData = ExternalResources.getInstance().getFileForURL(new URL(imageItem.getUrl()));

				myIntent = new Intent(android.content.Intent.ACTION_SEND);
				myIntent.setType("image/jpeg");
				myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, imageItem.getTitle());
				// The mail app reads the card through the file provider, as the PDF viewer does.
				Uri path = GeneralFileProvider.getUriForFile(this,
						getApplicationContext().getPackageName() + ".file.provider", greetingCardData);
				myIntent.putExtra(Intent.EXTRA_STREAM, path);
				myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				myIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.greetingCard4You));

				// The spinner covers the background load of the card. The task dismisses it and
				// starts the chooser once the card is stored.
				loadSpinnerDialog = ProgressDialog.show(RGCApplication.TABHOST_CLASS == null ? this : this.getParent(), getString(R.string.wait),
						getString(R.string.loadingContent), true);
				new LoadGreetingcardTask(Intent.createChooser(myIntent, getText(R.string.sendEmail))).execute(imageItem);
			} catch (IOException e) {
				e.printStackTrace();
				Log.e("RGC GREETINGCARD", "IOException:", e);
			} catch (Exception ex) {
				Log.w("RGC GREETINGCARD", "Couldn't send Greetingcard...");
			}
		} else if (item instanceof URLShareItem) {
			URLShareItem urlItem = (URLShareItem) item;
			myIntent = new Intent(android.content.Intent.ACTION_SEND);
			myIntent.setType("plain/text");
			myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, urlItem.getTitle());
			myIntent.putExtra(android.content.Intent.EXTRA_TEXT, urlItem.getUrl());
			startActivity(Intent.createChooser(myIntent, getText(R.string.sendEmail)));
		} else if (item instanceof TextShareItem) {
			TextShareItem textItem = (TextShareItem) item;
			myIntent = new Intent(android.content.Intent.ACTION_SEND);
			myIntent.setType("plain/text");
			myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, textItem.getTitle());
			myIntent.putExtra(android.content.Intent.EXTRA_TEXT, textItem.getText());
			startActivity(Intent.createChooser(myIntent, getText(R.string.sendEmail)));
		}
	}

	/**
	 * Loads the card image from cache or web with the service credentials. Completion dismisses the
	 * shared spinner and opens the chooser, or says that the card could not be loaded.
	 */
	private class LoadGreetingcardTask extends AsyncTask<ImageShareItem, Integer, Drawable> {
		/**
		 * The prepared chooser, started only if the image loads.
		 */
		private Intent chooser;

		private LoadGreetingcardTask(Intent chooser) {
			super();
			this.chooser = chooser;
		}

		/**
		 * Only the first item is used. The drawable comes from the cache, or is fetched with the
		 * web service user name and password.
		 */
		protected Drawable doInBackground(ImageShareItem... greetingCards) {
			return ExternalResources.getInstance().drawableFromCacheOrWeb(greetingCards[0].getUrl(), getApplication(),
					RGCApplication.WEBSERVICE_USERNAME, RGCApplication.WEBSERVICE_PASSWORD);

		}

		protected void onPostExecute(Drawable result) {
			// Runs on the UI thread. The spinner closes before either outcome. A null drawable
			// means the load failed, and the chooser is never started.
			loadSpinnerDialog.dismiss();
			if (result != null) {
				startActivity(chooser);
			} else {
				Toast.makeText(getApplicationContext(), R.string.errorLoadingData, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Posts a link to the user's feed once authorization returns its result bundle.
	 */
	private class FacebookPoster extends AsyncTask<Void, Void, Boolean> {
		private String description;
		private String message;
		private String url;
		private Bundle values;

		private FacebookPoster(Bundle values, String description, String message, String url) {
			super();
			this.description = description;
			this.message = message;
			this.url = url;
			this.values = values;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// An empty authorization bundle counts as failure, and nothing is posted.
				if (values.isEmpty()) {
					return false;
				}
				// A bundle that carries "link_id" is logged and not posted.
				if (values.get("link_id") == null) {
					// Fetches the "me" profile first and only logs the response.
					String response = facebook.request("me");
					Log.i("RGC ME", response);

					Bundle postParams = new Bundle();
					postParams.putString("link", url);
					postParams.putString("description", description);
					postParams.putString("message", message);

					response = facebook.request("me/feed", postParams, "POST");
					JSONObject jsonObject = new JSONObject(response);
					// JSONObject.get throws when "id" is missing. That exception is caught below
					// and reported as failure, so only a response with an id counts as posted.
					return jsonObject.get("id") != null;

				} else {
					Log.i("RGC LINKID", "Not Posted: " + values.getString("link_id"));
					return false;
				}
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), "", e);
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			// Runs on the UI thread with the result from doInBackground.
			if (success) {
				Toast.makeText(getApplicationContext(), R.string.postedOnFB, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(), R.string.postFailed, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Uploads the card image to the user's photos. The item comes from the constructor, not from
	 * the execute arguments, which are empty.
	 */
	private class FacebookUploader extends AsyncTask<ImageShareItem, Void, Void> {
		private ImageShareItem imageItem;
		private Bundle values;

		private FacebookUploader(ImageShareItem imageItem, Bundle values) {
			super();
			this.imageItem = imageItem;
			this.values = values;
		}

		@Override
		protected Void doInBackground(ImageShareItem... params) {
			try {
				if (values.isEmpty()) {
					return null;
				}
				// Unlike FacebookPoster, this checks for the key's presence, so a "link_id" entry
				// holding null still blocks the upload.
				if (!values.containsKey("link_id")) {
					String response = facebook.request("me");
					Log.i("RGC ME", response);

					Drawable gCard = ExternalResources.getInstance().drawableFromCacheOrWeb(imageItem.getUrl(), getApplication(),
							RGCApplication.WEBSERVICE_USERNAME, RGCApplication.WEBSERVICE_PASSWORD);

					// The cast requires the loaded drawable to be a BitmapDrawable. A null or
					// other drawable throws, and the upload is skipped with a log entry.
					Bitmap gCardBitmap = ((BitmapDrawable) gCard).getBitmap();
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					// JPEG at quality 100, kept in memory as the "picture" parameter.
					gCardBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
					byte[] data = bos.toByteArray();
					Bundle uploadParams = new Bundle();
					uploadParams.putString("caption", "Grusskarte für Sie");
					uploadParams.putString("method", "photos.upload");

					uploadParams.putByteArray("picture", data);
					AsyncFacebookRunner asyncRunner = new AsyncFacebookRunner(facebook);
					// The request runs on the runner's own thread, and FacebookRequestListener
					// reports the result.
					asyncRunner.request(null, uploadParams, "POST", new FacebookRequestListener(), null);
				}
			} catch (Exception e) {
				Log.e(getClass().getSimpleName(), "", e);
				return null;
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
		}
	}

	/**
	 * Maps every error callback to the same failure toast and success to the upload toast.
	 */
	private class FacebookRequestListener implements AsyncFacebookRunner.RequestListener {
		@Override
		public void onMalformedURLException(MalformedURLException e, Object state) {
			showToast(R.string.postFailed);
		}

		private void showToast(final int message) {
			// The callbacks can arrive off the UI thread, so the toast is posted to the UI thread.
			ActionScreenActivity.this.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(ActionScreenActivity.this.getParent(), message, Toast.LENGTH_SHORT).show();
				}
			});
		}

		@Override
		public void onIOException(IOException e, Object state) {
			showToast(R.string.postFailed);
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException e, Object state) {
			showToast(R.string.postFailed);
		}

		@Override
		public void onFacebookError(FacebookError e, Object state) {
			showToast(R.string.postFailed);
		}

		@Override
		public void onComplete(String response, Object state) {
			// The response is only logged; the toast does not depend on its content.
			Log.i("RGC FBUPLOAD", "Response: " + response);
			showToast(R.string.uploadingGreetingCard);
		}
	}

	/**
	 * Creates a new Facebook object on each call, replacing the field that FacebookPoster and
	 * FacebookUploader read. A logged-in user shares through the system chooser. Otherwise
	 * authorization runs first, and its callback starts the poster or uploader.
	 */
	protected void shareOnFacebook(ShareItem item) {
		// init Facebook object with id
		facebook = new Facebook(RGCApplication.CLIENT_FACEBOOK_ID);

		// check if is user logged in and has access_tokens
		if (acc.isFacebook()) {
			// User is logged in, proceed to share...

			if (item instanceof ImageShareItem) {
				final ImageShareItem imageItem = (ImageShareItem) item;
				// greetingcard - share file via chooser
				try {
					File greetingCardData = ExternalResources.getInstance().getFileForURL(new URL(imageItem.getUrl()));

					Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
					myIntent.setType("image/jpeg");
					myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, imageItem.getTitle());
					Uri path = GeneralFileProvider.getUriForFile(this,
							getApplicationContext().getPackageName() + ".file.provider", greetingCardData);
					myIntent.putExtra(Intent.EXTRA_STREAM, path);
					myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					myIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.greetingCard4You));

					// Same background load as in shareViaMail; only the chooser title differs.
					loadSpinnerDialog = ProgressDialog.show(RGCApplication.TABHOST_CLASS == null ? this : this.getParent(), getText(R.string.wait),
							getText(R.string.loadingContent), true);
					new LoadGreetingcardTask(Intent.createChooser(myIntent, getText(R.string.shareFB))).execute(imageItem);
				} catch (IOException e) {
					e.printStackTrace();
					Log.e("RGC GREETINGCARD", "IOException:", e);
				} catch (Exception ex) {
					Log.w("RGC GREETINGCARD", "Couldn't send Greetingcard...");
				}

			} else if (item instanceof URLShareItem) {
				// Share url via chooser
				final URLShareItem urlItem = (URLShareItem) item;
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, urlItem.getUrl());
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, urlItem.getTitle());
				startActivity(Intent.createChooser(intent, getText(R.string.shareFB)));

			} else if (item instanceof TextShareItem) {
				// Share text via chooser
				final TextShareItem textItem = (TextShareItem) item;
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(android.content.Intent.EXTRA_TEXT, textItem.getText());
				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, textItem.getTitle());
				startActivity(Intent.createChooser(intent, getText(R.string.shareFB)));
			}
		} else {
			if (item instanceof ImageShareItem) {
				final ImageShareItem imageItem = (ImageShareItem) item;
				// After authorization, the image is uploaded by FacebookUploader instead of going
				// through the chooser.
				facebook.authorize(RGCApplication.TABHOST_CLASS == null ? this : this.getParent(), new String[] { "publish_stream" }, new Facebook.DialogListener() {

					@Override
					public void onComplete(Bundle values) {
						new FacebookUploader(imageItem, values).execute(new ImageShareItem[0]);
					}

					@Override
					public void onCancel() {
						Toast.makeText(ActionScreenActivity.this.getApplicationContext(), "Cancel", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFacebookError(FacebookError e) {
						Toast.makeText(ActionScreenActivity.this.getApplicationContext(), "FacebookError", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(DialogError e) {
						Toast.makeText(ActionScreenActivity.this.getApplicationContext(), "DialogError", Toast.LENGTH_SHORT).show();
					}
				});
			} else if (item instanceof URLShareItem) {
				// Post url to user's wall
				final URLShareItem urlItem = (URLShareItem) item;
				facebook.authorize(RGCApplication.TABHOST_CLASS == null ? this : this.getParent(), new String[] { "publish_stream" }, new Facebook.DialogListener() {

					@Override
					public void onComplete(Bundle values) {
						// The URL item's title is sent as both description and message.
						new FacebookPoster(values, urlItem.getTitle(), urlItem.getTitle(), urlItem.getUrl()).execute();
					}

					@Override
					public void onCancel() {
						Toast.makeText(ActionScreenActivity.this.getApplicationContext(), "Cancel", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFacebookError(FacebookError e) {
						Toast.makeText(ActionScreenActivity.this.getApplicationContext(), "FacebookError", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(DialogError e) {
						Toast.makeText(ActionScreenActivity.this.getApplicationContext(), "DialogError", Toast.LENGTH_SHORT).show();
					}
				});
			} else if (item instanceof TextShareItem) {
				final TextShareItem textShareItem = (TextShareItem) item;
				facebook.authorize(RGCApplication.TABHOST_CLASS == null ? this : this.getParent(), new String[] { "publish_stream" }, new Facebook.DialogListener() {

					@Override
					public void onComplete(Bundle values) {
						// Text items link to the client website, with the title as description and
						// the text as message.
						new FacebookPoster(values, textShareItem.getTitle(), textShareItem.getText(), RGCApplication.CLIENT_WEBSITE).execute();
					}

					@Override
					public void onCancel() {
						Toast.makeText(ActionScreenActivity.this.getApplicationContext(), "Cancel", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFacebookError(FacebookError e) {
						Toast.makeText(ActionScreenActivity.this.getApplicationContext(), "FacebookError", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onError(DialogError e) {
						Toast.makeText(ActionScreenActivity.this.getApplicationContext(), "DialogError", Toast.LENGTH_SHORT).show();
					}
				});
			}
		}
	}

    // Twitter
    static CommonsHttpOAuthConsumer httpOauthConsumer;
    static OAuthProvider httpOauthprovider;
    /**
     * The consumer key and secret come from the application configuration.
     */
    private final String CONS_KEY = RGCApplication.CLIENT_TWITTER_KEY;
    private final String CONS_SEC = RGCApplication.CLIENT_TWITTER_SECRET;
    /**
     * The callback URL given to the provider. onCreate and onNewIntent recognise the browser's
     * return by this prefix.
     */
    private final String CALLBACK = "rgc://tweetactivity";

    protected void shareOnTwitter(ShareItem shareItem) {
        try {
            // create oauth
            httpOauthConsumer = new CommonsHttpOAuthConsumer(CONS_KEY, CONS_SEC);
            // create an OAuth provider connection
            httpOauthprovider = new DefaultOAuthProvider(getString(R.string.twitterOAuthUrl) + "request_token", getString(R.string.twitterOAuthUrl) + "access_token", getString(R.string.twitterOAuthUrl) + "authorize");
            // Assigns the static field, so the callback instance can read the item.
            this.shareItem = shareItem;
            // retreive registration url to authorize app
            String authUrl = httpOauthprovider.retrieveRequestToken(httpOauthConsumer, CALLBACK);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl));
            // NO_HISTORY removes the browser's authorization page from the back stack once the
            // user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            ((RGCApplication.TABHOST_CLASS == null ? this : getParent())).startActivity(intent);
        } catch (Exception e) {
            // A failed token request shows the exception's message as a toast.
            Toast.makeText(RGCApplication.TABHOST_CLASS == null ? this : getParent(), e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // called as part of the OAuth process, if so deal with it
        Uri uri = intent.getData();
        if (uri != null && uri.toString().startsWith(CALLBACK)) {
            // Callback received with verifier
            String verifier = uri.getQueryParameter(oauth.signpost.OAuth.OAUTH_VERIFIER);
            try {
                // get Access Token
                httpOauthprovider.retrieveAccessToken(httpOauthConsumer, verifier);
                AccessToken accessToken = new AccessToken(httpOauthConsumer.getToken(), httpOauthConsumer.getTokenSecret());
                twitter = new TwitterFactory(new ConfigurationBuilder().setRestBaseURL(getString(R.string.twitterRestUrl)).build()).getInstance();
                twitter.setOAuthConsumer(CONS_KEY, CONS_SEC);
                twitter.setOAuthAccessToken(accessToken);
                // Only URL items are posted, as "title: url". For example, the title "News" with
                // the URL u gives "News: u". Other items post nothing, yet the same toast follows.
                if (shareItem!=null && shareItem instanceof URLShareItem) {
                    URLShareItem urlShareItem = (URLShareItem) shareItem;
                    String message = urlShareItem.getTitle() + ": " + urlShareItem.getUrl();
                    twitter.updateStatus(message);
                }

                // Any failure in the exchange or the post is swallowed, and no toast is shown.
                Toast.makeText(getApplicationContext(), R.string.tweetSent, Toast.LENGTH_SHORT).show();
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Decodes the image at full size with default options. It returns null if the URI cannot be
     * opened or decoding yields nothing. The descriptor is closed after decoding.
     */
    public Bitmap readBitmap(Uri selectedImage) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = (RGCApplication.TABHOST_CLASS == null ? this : getParent()).getContentResolver().openAssetFileDescriptor(selectedImage, "r");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {

            if (fileDescriptor != null) {
                try {
                    bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
                    fileDescriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return bitmap;
    }

    // TODO: Break down method
    public void doAction(Action action) {
		if (action instanceof CallAction) {
			doPhoneCall(action);
		} else if (action instanceof MailAction) {
			MailAction mailAction = (MailAction) action;
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("plain/text");
			// EXTRA_EMAIL takes an array, so the single recipient is wrapped in one.
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { mailAction.getTo() });
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailAction.getSubject());
			intent.putExtra(android.content.Intent.EXTRA_TEXT, mailAction.getText());

			startActivity(Intent.createChooser(intent, getText(R.string.sendEmail)));

		} else if (action instanceof WebAction) {
			WebAction webAction = (WebAction) action;
			try {
				// A null or empty URL is ignored silently. A URL that no app can open shows the
				// invalid_url toast.
				if (webAction.getUrl() == null || webAction.getUrl().isEmpty()) {
					return;
				}
				startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(webAction.getUrl())));
			} catch (ActivityNotFoundException ex) {
				Toast.makeText(this, R.string.invalid_url, Toast.LENGTH_SHORT).show();
				Log.w("RGC ACTION", "Invalid URL: " + webAction.getUrl(), ex);
			}
		} else if (action instanceof ScreenAction) {
			ScreenAction screenAction = (ScreenAction) action;
			// The target must be non-null; it is dereferenced here before any branch.
			Log.i("RGC ACTION", "TargetScreen: " + screenAction.getTarget().getClass().getSimpleName());
			if (screenAction.getTarget() instanceof PDFScreen) {
				openPDF((PDFScreen) screenAction.getTarget());
			} else if (screenAction.getTarget() instanceof GoogleMapsPinScreen) {
				GoogleMapsPinScreen mapsPinScreen = (GoogleMapsPinScreen) screenAction.getTarget();
				GoogleMapsPinScreen.Poi poi = mapsPinScreen.getPois().get(0);

				// daddr asks for directions to the first POI, whereas the click listener shows the
				// spot with q.
				String map = "http://maps.google.com/maps?daddr=" + poi.getLat() + "," + poi.getLon();
				Intent gmap = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
				startActivity(gmap);

			} else if (screenAction.getTarget() instanceof POIScreen) {
				POIScreen.Poi poi = ((POIScreen) screenAction.getTarget()).getPois().get(0);

				String map = "http://maps.google.com/maps?daddr=" + poi.getLat() + "," + poi.getLon();
				Intent gmap = new Intent(Intent.ACTION_VIEW, Uri.parse(map));
				startActivity(gmap);

			} else if (screenAction.getTarget() instanceof MapPinScreen) {
				acc.setNextActivityData(screenAction.getTarget());
				makeCustomIntent(new Intent(), (ActivityStack) getParent(), MapPinScreenActivity.class);
			} else if (screenAction.getTarget() instanceof ReservationScreen) {
				acc.setNextActivityData(screenAction.getTarget());
				makeCustomIntent(new Intent(), (ActivityStack) getParent(), RGCApplication.RESERVATION_CLASS);
			} else if (screenAction.getTarget() instanceof WebScreen) {
				openURL((WebScreen) screenAction.getTarget());
			} else if (screenAction.getTarget() instanceof BannerTextScreen) {
				acc.setNextActivityData(screenAction.getTarget());
				makeCustomIntent(new Intent(), (ActivityStack) getParent(), ExtendedBannerTextScreenActivity.class);
			} else if (screenAction.getTarget() instanceof SettingsScreen) {
				// Settings receive the string "Screen" as data, not the screen object.
				acc.setNextActivityData("Screen");
				startActivity(new Intent(this, RGCApplication.SETTINGS_CLASS));
			} else if (screenAction.getTarget() instanceof MenuScreen) {
				acc.setNextActivityData(screenAction.getTarget());
				startActivity(new Intent(this, MenuScreenActivity.class));
			} else if (screenAction.getTarget() instanceof QuizStartScreen) {
				startQuizActivity(new Intent(), (ActivityStack) getParent(), (QuizStartScreen) screenAction.getTarget());
			} else if (screenAction.getTarget() instanceof QuizRankingActivity.QuizRankingScreen) {
				startActivity(new Intent(ActionScreenActivity.this, QuizRankingActivity.class));
			} else if (acc.handleCustomScreen(screenAction.getTarget(), this)) {
				return;
			} else {
				Log.e("RGC " + this.getClass().toString() + "REFRESH", "Unknown Screen behind Action!");
			}
		} else if (action instanceof ShareAction) {
			ShareAction shareAction = (ShareAction) action;
			if (shareAction.getPlatform() == SharePlatform.FACEBOOK) {
				shareOnFacebook(shareAction.getShareItem());
			} else if (shareAction.getPlatform() == SharePlatform.TWITTER) {
				shareOnTwitter(shareAction.getShareItem());
			} else if (shareAction.getPlatform() == SharePlatform.EMAIL) {
				shareViaMail(shareAction.getShareItem());
			}
        } else if (action instanceof ContactAction) {
            // Writes a new contact: a raw contact row first, then data rows linked to it for
            // phone, name, email and photo. The inserts need the contacts write permission. They
            // are separate calls, so rows written before a failing insert stay.
            ContactAction contactAction = (ContactAction) action;
            String fullName = contactAction.getName();
            
    		// The icon resource is compressed to JPEG at quality 90 in memory, for use as the
    		// photo row.
    		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), contactAction.getIcon());
    		
    		ByteArrayOutputStream stream = new ByteArrayOutputStream();
    		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);            
                       
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.DISPLAY_NAME, fullName);
            Uri uri = getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI, values);

            // The new raw contact's id is read from the returned URI, and every data row below
            // refers to it.
            long rawContactId = ContentUris.parseId(uri);
            values.clear();

            // The phone number is stored with a "+" prefix and type TYPE_OTHER.
            values.put(ContactsContract.Data.DATA1, "+" + contactAction.getPhone());
            values.put(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

            values.clear();
            values.put(ContactsContract.Data.MIMETYPE, "vnd.android.cursor.dir/" + ContactsContract.Contacts.Data.CONTENT_DIRECTORY);
            values.put(ContactsContract.Data.DATA1, fullName);
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

            values.clear();
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, fullName);
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

            values.clear();
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Email.DATA, contactAction.getEmail());
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);

            values.clear();
            values.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            values.put(ContactsContract.CommonDataKinds.Photo.PHOTO, stream.toByteArray());
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            getContentResolver().insert(ContactsContract.Data.CONTENT_URI, values);
            // The toast text is the resource string followed directly by the name.
            Toast.makeText(getApplicationContext(), getText(R.string.createdContact) + fullName, Toast.LENGTH_SHORT).show();
        } else if (action instanceof RefreshAction) {
			final RefreshAction refresh = ((RefreshAction) action);
			// The main thread may not use the network, so the sync runs in the background and the
			// refreshed screen is shown when it is done.
			new AsyncTask<Void, Void, SynchResp>() {
				protected SynchResp doInBackground(Void... params) {
					try {
						Synchronizer sync = new Synchronizer(getApplicationContext(), null, new URL(RGCApplication.WEBSERVICE_URL), RGCApplication.WEBSERVICE_USERNAME,
								RGCApplication.WEBSERVICE_PASSWORD, refresh.getContentId());
						// The synchronizer is configured with the default and supported languages
						// before it runs.
						sync.setDefaultLanguage(RGCApplication.DEFAULT_LANGUAGE);
						sync.getSupportedLanguages().addAll(RGCApplication.SUPPORTED_LANGUAGES);
						// Runs with argument 0; the response of that run is returned for the UI
						// step.
						sync.synchronize(0);
						return sync.getLastSynchResp();
					} catch (Exception e) {
						Log.e("RGC REFRESH", "Error on refresh!", e);
						return null;
					}
				}

				protected void onPostExecute(SynchResp resp) {
					ActivityStack parent = (ActivityStack) getParent();
					// A failed sync refreshes nothing, nor does one that ends when the tab shows
					// another screen by then.
					if (resp == null || (parent != null && parent.getCurrentActivity() != ActionScreenActivity.this))
						return;
					try {
						// Looks up the refreshed content by the same id that was synced.
						Content foundContent = resp.getContents().get(refresh.getContentId());

						Screen currentScreen;
						if (foundContent != null) {
							// Assumes the data this activity was opened with is still a Screen.
							// The old screen's banner actions are copied onto the new screen,
							// which then becomes the next data.
							currentScreen = (Screen) acc.getNextActivityData();
							Screen updatedScreen = foundContent.getScreen();
							updatedScreen.setBannerActions(currentScreen.getBannerActions());
							currentScreen = updatedScreen;
							acc.setNextActivityData(currentScreen);
						} else
							currentScreen = null;

						// Recall current activity with updated data
						Intent i = getIntent();
						if (currentScreen instanceof BannerTextScreen) {
							i.setClass(getParent(), ExtendedBannerTextScreenActivity.class);
						} else {
							Log.w("RGC " + ActionScreenActivity.this.getClass().toString() + "doAction", "Where does this refresh call come from?");
						}
						// Replaces the top of the stack with the relaunched intent, even when the
						// content was not found. Without a tab stack, nothing is relaunched and no
						// toast appears.
						if (parent != null) {
							parent.pop();
							parent.push("" + new Date().getTime(), i);
							Toast.makeText(getApplicationContext(), R.string.updateSuccessful, Toast.LENGTH_SHORT).show();
						}

					} catch (Exception e) {
						Log.e("RGC REFRESH", "Error on refresh!", e);
					}
				}
			}.execute();
		} else if (action instanceof ActivityAction) {
			ActivityAction activityAction = (ActivityAction) action;
			// Started directly, outside the tab stack.
			Intent intent = new Intent(this, activityAction.getActivityClass());
			startActivity(intent);
        } else if (action instanceof AddBTSAction) {
            AddBTSAction addBTSAction = (AddBTSAction) action;
            ((RGCApplication) getApplicationContext()).setNextActivityData(addBTSAction);
            ActivityStack parent = (ActivityStack) getParent();
            // The class set on this intent is replaced inside makeCustomIntent, against the parent
            // or this activity.
            makeCustomIntent(new Intent(this, AddBTSActivity.class), parent, AddBTSActivity.class);
		} else {
			Toast.makeText(getApplicationContext(), "Unknown Action!", Toast.LENGTH_SHORT).show();
			Log.w("RGC " + this.getClass().getSimpleName(), "Unknown Action!");
		}
	}

	/**
	 * Records the external open for analytics, then views the URL. If no app handles it, the
	 * exception reaches the caller.
	 */
	private void openURL(final WebScreen targetWebScreen) {

			Analyzer.getInstance().openExternal(targetWebScreen);

			startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(targetWebScreen.getUrl())));

	}}
