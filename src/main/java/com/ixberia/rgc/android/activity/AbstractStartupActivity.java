/*
 * Runs the app's startup screen: it gets write access to external storage, greets the user from
 * saved preferences, checks storage and network, and then either syncs contents from the web
 * service or loads the local copy. A subclass calls startupMethod with the application,
 * preferences, welcome view and font. Once permission is granted, _startupMethod chooses a path
 * and calls launch, which runs at most one SynchronizeTask at a time. The task reports caching
 * progress, stores the contents in the application, starts a registration or push sign-up where
 * needed, calls loadStaticContents and opens the next screen or an error dialog. The activity and
 * its tasks share the settings editor, the sync flag and the start counter.
 */
package com.ixberia.rgc.android.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.helpers.FileHelper;
import com.ixberia.rgc.android.helpers.GCMHelper;
import com.ixberia.rgc.android.helpers.SystemHelper;
import com.ixberia.rgc.android.model.RegisterResp;
import com.ixberia.rgc.android.model.SynchResp;
import com.ixberia.rgc.android.service.CleaningService;
import com.ixberia.rgc.android.synch.CacheListener;
import com.ixberia.rgc.android.synch.ExternalResources;
import com.ixberia.rgc.android.synch.PersistentStorageSettings;
import com.ixberia.rgc.android.synch.Registrar;
import com.ixberia.rgc.android.synch.Synchronizer;

import java.io.File;
import java.io.IOException;
import java.net.Authenticator;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@SuppressLint({ "NewApi" })
public abstract class AbstractStartupActivity extends AppCompatActivity
{
	// Request code for the storage permission; onRequestPermissionsResult acts only on results
	// that carry it.
	private static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 11;

	// Public alias of the activity itself.
	public		Context				appContext = this;

	// Built-in progress dialog, used only when RGCApplication.PROGRESS_CLASS is null; it stays
	// null until launch(true) creates it.
	protected	ProgressDialog 		syncProgressDialog = null;
	
	// Static, so every instance shares it; startupMethod sets it, and _startupMethod and
	// SynchronizeTask need it set.
	protected	static RGCApplication acc;
	// True when the merged contents file is missing; the task also sets it again when reading the
	// local file fails with a SAXException.
	protected	boolean				firstStart = true;
	protected	boolean				syncAtStartup = false;
	protected	boolean				syncNow = false;
	protected 	boolean				online = false;
	protected	boolean 			sync = false;
	// Count of successful startups, kept under "startcounter"; the registration prompt appears
	// only while it is below 5.
	protected 	int 				startCounter = 0;

	// When false, the welcome text never gets the title and last name appended.
	protected	boolean				enableWelcomePersonalization = true;
	protected 	SharedPreferences 	settings;
	// Editor created in startupMethod and shared by the UI thread and the background task; puts
	// stay pending until some later commit or apply.
	protected 	SharedPreferences.Editor editor;
	protected 	String 				imeiuuid;
	// Read from "userid", default -1; only a value above 0 counts as a registered user.
	protected 	int 				userId;
	// Read from "pushregid"; the empty string means no push id is stored.
	protected 	String 				pushRegistrationId;
	protected 	String 				firstName;
	protected 	String 				lastName;
	
	private 	String 				typeface;
	private 	TextView 			welcomeView;

    private static final String LOG_TAG = AbstractStartupActivity.class.getSimpleName();

    // The running sync task; while it is non-null launch starts no new task, onPostExecute clears
    // it and onDestroy cancels it.
    private SynchronizeTask		synchronizeTask;
    // Set in onDestroy and checked before dialogs are shown, so none opens on a dead window.
    private	boolean 			isDestroyed;
	
    // Text from the "payload" intent extra.
    private 	String 				message;
	

	// Non-cancellable dialog explaining the storage permission: OK asks the system again, and the
	// answer comes back through onRequestPermissionsResult, while Close finishes the activity.
	private void showPermissionCheckDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DefaultTheme_Dialog);
		builder
				.setCancelable(false)
				.setMessage(R.string.permission_needed_to_download_contents)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						ActivityCompat.requestPermissions(AbstractStartupActivity.this,
								new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
								REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
					}
				})
				.setNegativeButton(R.string.close, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				})
		;

		builder.show();
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, @NonNull final String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch(requestCode)
		{
			case REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE:
				// Only one permission is ever requested with this code, so only index 0 is
				// checked. A denial shows the dialog again, and so does an interrupted request,
				// which brings empty arrays; the user can only grant or close the app.
				if (permissions.length == 0 || permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE))
				{
					if (grantResults.length > 0 && grantResults[0] ==  PackageManager.PERMISSION_GRANTED)
					{
						try
						{
							// This callback cannot throw checked exceptions, so failures from the
							// startup run are only printed.
							_startupMethod();
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						showPermissionCheckDialog();
					}
				}
		}

	}

	// Entry point for subclasses; it stores the arguments and creates the shared editor, so it
	// must run before anything else here. With permission granted it starts at once. If the system
	// advises a rationale, the explaining dialog is shown first; otherwise the permission is
	// requested directly, and startup resumes in onRequestPermissionsResult.
	protected void startupMethod(RGCApplication app, SharedPreferences settings, TextView welcomeView, String typeface) throws Exception
	{
		this.welcomeView = welcomeView;
		this.typeface = typeface;
		acc = app;

		this.settings = settings;
		editor = settings.edit();

		if(ContextCompat.checkSelfPermission(AbstractStartupActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED)
		{
			_startupMethod();
		}
		else if(ActivityCompat.shouldShowRequestPermissionRationale(AbstractStartupActivity.this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			showPermissionCheckDialog();
		}
		else
		{
			ActivityCompat.requestPermissions(AbstractStartupActivity.this,
					new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
					REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
		}
	}

	// Schedules the startup class to open 300 ms from now through AlarmManager and then finishes
	// this activity, so a fresh instance starts the whole flow again. FLAG_CANCEL_CURRENT replaces
	// any alarm still pending with request code 0.
	protected void restart()
	{
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent startupIntent = new Intent(this,  RGCApplication.STARTUP_CLASS);

		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, startupIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 300, pendingIntent);

		finish();
	}

	// Mounted storage always counts; read-only media counts only when write access is not
	// required, so hasStorage(true) returns false for MEDIA_MOUNTED_READ_ONLY.
	public static boolean hasStorage(boolean requireWriteAccess) {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		} else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			return true;
		}
		return false;
	}

	// Wraps the base context with Calligraphy so its custom fonts apply to this activity's views.
	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
	}
	
	@Override
	@SuppressLint("NewApi")
	protected void onDestroy() {
		// The flag is set before the task is cancelled so no result dialog can open afterwards; a
		// cancelled AsyncTask does not get onPostExecute.
		isDestroyed = true;
		if(synchronizeTask!=null)
		    synchronizeTask.cancel(true);
		super.onDestroy();
	}
	
	@Override	
	public void onCreate(Bundle savedInstanceState)
	{
		isDestroyed = false;
		// Finishes any open tab host first, so only the startup flow is left running.
		if(AbstractTabHostActivity.instance!=null)
		{
		    AbstractTabHostActivity.instance.finish();
		    AbstractTabHostActivity.instance = null;
		}
		
		super.onCreate(savedInstanceState);

		// Keeps the screen on during the possibly long sync.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Bundle extras = getIntent().getExtras();	
		if(extras != null)
		{
		    message = extras.getString("payload");
		    // The tab host shows the message stored under C2D_MESSAGE once the startup is done.
		    if (message != null)
		        getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE).edit().putString("C2D_MESSAGE", message).commit();
		}		
	}
	
	@Override
	public void onBackPressed()
	{
		// Back is ignored, so the user cannot leave the startup screen halfway through.
		return;
	}

	// Needs the settings and editor from startupMethod. It reads the saved flags and user data,
	// builds the welcome text, and then selects one of four outcomes: no storage (dialog, then
	// finish), first start (sync, or a dialog when offline), sync due or forced (sync, or a choice
	// when offline), or a plain local start.
	public void _startupMethod() throws Exception
	{
		// Called with false, which leaves the preferences untouched.
		clearPreferences(false);
		
		syncAtStartup = settings.getBoolean("syncatstartup", true);
		syncNow = settings.getBoolean("syncnow", false);
		String gender = settings.getString("gender", "female");
		firstName = settings.getString("firstname", "");
		lastName = settings.getString("lastname", "");
		startCounter = settings.getInt("startcounter", 0);
		userId = settings.getInt("userid", -1);
		pushRegistrationId = settings.getString("pushregid", "");

        Log.i("RGC USERID", "Restored UserId: " + userId);
		
		// Proper Welcome 
		if(welcomeView!=null)
		{
			// Example: text "Welcome", last name "Smith" and gender "male" give "Welcome", a line
			// break, the mr string, " Smith." With no last name, "Welcome\n" and "Welcome" both
			// become "Welcome.\n", and an empty text hides the view and becomes ".\n".
			String welcomeText = welcomeView.getText().toString();
			if(!lastName.equals("") && enableWelcomePersonalization)
			{
				String title = getString(R.string.mrs);
				if(gender.equals("male"))
					title = getString(R.string.mr);
				
				welcomeText += "\n";
				welcomeText += title;
				welcomeText += " ";
				welcomeText += lastName;
				welcomeText += ".";
			}
			else
			{
				if(welcomeText.endsWith("\n"))
					welcomeText = welcomeText.substring(0, welcomeText.length()-1);
				else
				{
					if(welcomeText.equals(""))
						welcomeView.setVisibility(View.INVISIBLE);
				}
				welcomeText += ".\n";
			}			
			welcomeView.setText(welcomeText);
			if(typeface!=null)
			{
				// A font that fails to load is ignored, and the view keeps its current typeface.
				try{welcomeView.setTypeface(Typeface.createFromAsset(getAssets(), typeface));}catch(Exception e){}
			}
		}
		
		// Records in the application whether the Facebook app is installed.
		acc.setFacebook(hasFacebook());
		
		Log.i("RGC STORAGE","Checking storage...");
		
		// Without writable external storage, only a blocking dialog whose single button finishes
		// the activity is shown; nothing else is started.
		if(!hasStorage(true))
		{
			Log.w("RGC STORAGE","No storage found...");
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DefaultTheme_Dialog);
			builder.setCancelable(false);
			builder.setMessage(R.string.sdRequired)
			.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.create().show();
		}
		else
		{	
			Log.i("RGC STORAGE","Storage found...");
			Log.i("RGC NETWORK","Checking network availability...");
			if(!isOnline())
			{
				Log.w("RGC NETWORK","Device is offline!");
			}
			else
			{		
				Log.i("RGC NETWORK","Device is online!");
				online = true;
			}

        	// First start means the merged contents file does not yet exist, so there is nothing
        	// local to fall back on.
        	firstStart = isFirstStart();
			if(firstStart)
			{
				// A first start needs the network; offline, both buttons finish the activity, and
				// one opens the wireless settings first.
				if(online)
				{
	                launch(true);
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DefaultTheme_Dialog);

					builder.setMessage(getString(R.string.connectionRequired));	
					builder.setCancelable(false);
					
					builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});									
					builder.setNegativeButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
							finish();
						}
					});
					
					builder.create().show();
				}
			}
			else if((syncAtStartup && checkOffset())||syncNow)
			{
				if(online)
				{
					launch(true);
				}
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DefaultTheme_Dialog);

					builder.setMessage(getString(R.string.noConStartOrConnect));	
					builder.setCancelable(false);
					
					builder.setPositiveButton(getString(R.string.start), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Starting offline re-checks the contents file: if it is missing, a
							// sync is attempted, and otherwise the local file is used.
							launch(isFirstStart());
						}
					});									
					builder.setNegativeButton(getString(R.string.settings), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
							finish();
						}
					});
					
					builder.create().show();
				}
			}
			else
			{
			    // No sync is due, so the local file is used and no progress dialog is shown.
			    launch(false);
			}
		}
	}
		
	// Looks for srMerged.xml in the ExternalResources root directory; its absence marks a first
	// start.
	private boolean isFirstStart()
	{
		File xmlFile = new File(ExternalResources.getInstance().getRootDir(), "srMerged.xml");
		return !FileHelper.fileExists(xmlFile);
	}
	
	// SYNC_OFFSET is read as minutes. A value below 1, or no stored "lastSync", means a sync is
	// due. Example: offset 60 and last sync 30 minutes ago gives 1,800,000 ms against 3,600,000
	// ms, so the method returns false.
	private boolean checkOffset()
	{
	    Long nowInMillis = (new Date()).getTime();
	    Long lastSyncInMillis = settings.getLong("lastSync", 0);
	    if(RGCApplication.SYNC_OFFSET<1|| lastSyncInMillis<1)
	        return true;
	    else
	    {
	        // The cast applies before the multiplications, so minutes are converted to
	        // milliseconds in long arithmetic.
	        Long offsetInMillis = (long)RGCApplication.SYNC_OFFSET * 60 * 1000;
	        if(nowInMillis - lastSyncInMillis >= offsetInMillis)
	            return true;
	    }
	    
	    return false;
	}
	
	// Records whether this run syncs, shows progress only when it does, and builds and executes a
	// SynchronizeTask only if none is running.
	protected void launch(boolean sync)
	{
	    this.sync = sync;		    
	    if(sync)
	    {
    		// Without a registered PROGRESS_CLASS, a horizontal dialog that cannot be cancelled
    		// tracks 0 to 100 percent; otherwise that class shows and updates the progress.
    		if(RGCApplication.PROGRESS_CLASS == null)
    		{
    			try{
    				syncProgressDialog = new ProgressDialog(this, R.style.DefaultTheme_Dialog);
    				syncProgressDialog.setMessage(getString(R.string.syncInProgress));
    				syncProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
    				syncProgressDialog.setProgress(0);
    				syncProgressDialog.setCancelable(false);
    				syncProgressDialog.setCanceledOnTouchOutside(false);
    				
    				syncProgressDialog.show();
    			}
    			catch(Exception e)
    			{
    				Log.e(LOG_TAG, "", e);
    			}
    		}
    		else
    		{
    			RGCApplication.PROGRESS_CLASS.show(this);
    		}		
	    }
	    
		if(synchronizeTask==null)
		{
		    synchronizeTask = new SynchronizeTask();
			
			try
			{
				// The same task object goes into the Synchronizer's constructor and then runs with
				// that Synchronizer as its only parameter.
				Synchronizer synch = new Synchronizer(getApplicationContext(), synchronizeTask, new URL(RGCApplication.WEBSERVICE_URL), RGCApplication.WEBSERVICE_USERNAME, RGCApplication.WEBSERVICE_PASSWORD, RGCApplication.appContentIDs);
				synch.setDefaultLanguage(RGCApplication.DEFAULT_LANGUAGE);
				if(RGCApplication.SUPPORTED_LANGUAGES!=null)
				{
					// Supported languages are added to the synchronizer's own list only when
					// configured.
					synch.getSupportedLanguages().addAll(RGCApplication.SUPPORTED_LANGUAGES);
				}
				SystemHelper.executeAsyncTask(synchronizeTask, synch);	
			}
			catch(MalformedURLException e)
			{
				Log.e("RGC SYNCHRONISATION", "Could not synch", e);
			}
		}
	}
		
	public boolean isOnline()
	{
		// Delegates to SystemHelper; the result is read once per startup into the online flag.
		return SystemHelper.isOnline(this);
	}
	
	public boolean hasFacebook()
	{
		try
		{
			// The app is treated as present when the package manager knows this package name;
			// NameNotFoundException means it is absent.
			ApplicationInfo facebook = getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			Log.i("RGC FACEBOOK", "Found: " + facebook.packageName);
			return true;
		}
		catch(PackageManager.NameNotFoundException e)
		{
			Log.w("RGC FACEBOOK", "No Facebook!");
			return false;
		}
	}
	
	// Passing true wipes every key in the shared preference file and commits at once; false does
	// nothing.
	public void clearPreferences(boolean clear)
	{
		if(clear)
		{
			// Deletes all shared preferences of this editor
			editor.clear();
			editor.commit();
		}
	}

	public void startAppNormal()
	{
		// A configured selection screen wins over the tab host; the startup activity then finishes
		// so it does not stay below the next screen.
		Class tabHost = (RGCApplication.SELECTION_CLASS!=null?RGCApplication.SELECTION_CLASS:RGCApplication.TABHOST_CLASS);
		
		Intent tabHostInt = new Intent(AbstractStartupActivity.this, tabHost);
		startActivity(tabHostInt);
		finish();
	}
	
	// Subclass hook, called on the UI thread after each sync task that is not cancelled, before
	// the contents are stored; res is null when the task failed.
	public void synchronizerTaskPostExecuteHook(SynchResp res){};

	// Called after the contents are stored in the application; any exception it throws is only
	// printed, and startup goes on.
	protected abstract void	loadStaticContents() throws Exception;
	
	// Supplies a fixed user and password to java.net authentication requests.
	@SuppressLint("NewApi") 
	class MyAuthenticator extends Authenticator 
	{
		 private String user = "";
		 private String password = "";
		 
		 public MyAuthenticator(String user, String password)
		 {
			 this.user = user;
			 this.password = password;
		 }
		 @Override
		 protected PasswordAuthentication getPasswordAuthentication() {
		    return new PasswordAuthentication(user, password.toCharArray());
		 }
	}

	// Registers the client with no user details. Every exception is printed and gives a null
	// result; a null Registrar also ends up in the last catch. On success it stores the returned
	// client id and starts push registration for it.
	private class AnonymRegisterTask extends AsyncTask<Registrar, Integer, RegisterResp> {
        @Override
        protected RegisterResp doInBackground(Registrar... params) {
            Log.i("RGC REGISTRATION", "Starting registration...");
            RegisterResp res = null;
            try {
                res = params[0].registerClient(
                        0,
                        null,
                        null,
                        null,
                        null,
                        null,
                        null
                );
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.i("RGC REGISTRATION", "Anonymous Registration successful!");
            return res;
        }

        @Override
        protected void onPostExecute(RegisterResp regRes) {
            if(regRes == null) {
                Log.w("RGC REGISTERRESPONSE", "NULL");
            } else {
                Log.i("RGC REGISTERRESPONSE", "NOT NULL");
            }

            if (regRes != null) {
                SharedPreferences sett = getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = sett.edit();
                Log.i("RGC NEW ID", regRes.getClient() + "");
                // Saved under "userid", so the next startup reads a value above 0 and skips this
                // registration; the userId field of this run does not change.
                edit.putInt("userid", regRes.getClient());
                edit.commit();

                GCMHelper.register4Push(regRes.getClient(), AbstractStartupActivity.this, true);
            }
        }
	}
	
	// Background half of startup. It handles language changes, runs the sync or reads the last
	// saved response, and turns cache callbacks into percentages; on the UI thread it completes
	// startup or shows an error dialog.
	private class SynchronizeTask extends AsyncTask<Synchronizer, Integer, SynchResp> implements CacheListener
	{
	    /**
	     * resCount comes from startedCachingResources; cachedCount rises for each cached, failed
	     * or already-cached resource.
	     */
	    int resCount=0;
	    int cachedCount=0;
		
		@Override
		protected SynchResp doInBackground(Synchronizer... params)
		{
			if(params.length > 0)
			{
				// The default locale's display language is compared with the stored one. A change
				// deletes the whole app directory on external storage, recreates it empty and
				// forces a sync; these puts are written by the later apply or commit on the shared
				// editor.
				String currentLanguage = Locale.getDefault().getDisplayLanguage();
				String deviceLanguage = settings.getString("device_language", null);
				
				// Cancellation is checked between steps, so a destroyed activity stops the work
				// before the next costly step.
				if(isCancelled())
					return null;
				
				if(deviceLanguage == null)
				{
					editor.putString("device_language", currentLanguage);
					Log.i("LANGUAGE", currentLanguage);
				}
				else if(!deviceLanguage.equalsIgnoreCase(currentLanguage))
				{
					editor.putString("device_language", currentLanguage);
					Log.i("LANGUAGE", "changed from " + deviceLanguage + " to " + currentLanguage);
					File mediaRoot = Environment.getExternalStorageDirectory();
					File appDir = new File(mediaRoot, PersistentStorageSettings.getInstance().getAppDirName());

					try {
						FileHelper.delete(appDir);
					} catch (IOException e) {
						Log.i(getClass().getSimpleName(), "Failed to delete app dir", e);
					}

					// mkdir creates only the last directory level, under the external storage
					// root.
					if(!appDir.exists())
						appDir.mkdir();

					sync = true;
				}
				
				if(isCancelled())
					return null;
				
				try{									
		            if(sync)
		            {
		                Log.i("RGC SYNCHRONISATION","Start sync");	
		                
		                try{
		                    if(isCancelled())
		                        return null;
		                	
		                    // "syncnow" is cleared only after a successful sync; apply also writes
		                    // any earlier pending puts such as the device language.
		                    params[0].synchronize(userId);		                    
		                    editor.putBoolean("syncnow",false).apply();
		                    
		                    return params[0].getLastSynchResp();					 
		                }				 
		                catch (MalformedURLException e)
		                {
		                    Log.e("RGC SYNCHRONISATION","MalformedURLException",e);	
		                    e.printStackTrace();
		                }
		                catch (IOException e)
		                {
		                    Log.e("RGC SYNCHRONISATION","IOException",e);	
		                    e.printStackTrace();
		                }
		                catch (ParserConfigurationException e)
		                {
		                    Log.e("RGC SYNCHRONISATION","ParserConfigurationException",e);	
		                    e.printStackTrace();
		                } 
		                catch (SAXException e)
		                {
		                    // On a parse error the synchronizer is cleared before the failure is
		                    // logged.
		                    params[0].clear();
		                    Log.e("RGC SYNCHRONISATION","SAXException",e);	
		                    e.printStackTrace();
		                }
		                // Reached only after a caught failure: sync is reset so onPostExecute
		                // starts no cache cleaning, and null is returned below.
		                sync = false;
		            }
		            else {						
		                Log.i("RGC SYNCHRONISATION","No sync, using local file!");
		                
                        try{
                            if(isCancelled())
                                return null;
                            
                            // No network sync: the last stored response is read back from local
                            // storage.
                            return params[0].getLastSynchResp();
                        }                 
                        catch (MalformedURLException e)
                        {
                            Log.e("RGC SYNCHRONISATION","MalformedURLException",e); 
                        }
                        catch (IOException e)
                        {
                            Log.e("RGC SYNCHRONISATION","IOException",e); 
                        }
                        catch (ParserConfigurationException e)
                        {
                            Log.e("RGC SYNCHRONISATION","ParserConfigurationException",e); 
                        } 
                        catch (SAXException e)
                        {
                            // An unreadable local file is treated like a first start, so a failure
                            // then offers try again instead of restart.
                            firstStart = true;
                            editor.putBoolean("firststart",firstStart);
                            editor.commit();
                            Log.e("RGC SYNCHRONISATION","SAXException",e); 
                            e.printStackTrace();
                        }
		            }
				}
				catch(Exception e)
				{
					Log.e("RGC SYNCHRONISATION","Could not synch",e);
				}
			}				
			// A null result tells onPostExecute that no contents are available.
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... progress) {
		    // Runs on the UI thread with a percentage from the cache callbacks.
		    if(RGCApplication.PROGRESS_CLASS == null)
			{
				if(syncProgressDialog!=null)
					syncProgressDialog.setProgress(progress[0]);
			}
    		else
    		{
    			RGCApplication.PROGRESS_CLASS.setProgress(progress[0]);
    		}			    
		}
		
		@Override
		protected void onPostExecute(SynchResp res) {
		    // Clearing synchronizeTask lets a later launch(), such as from the try-again button,
		    // create a new task. launch() starts nothing while synchronizeTask is set.
		    synchronizeTask = null;
		    
		    if(!isCancelled())
		    {
	
		        // The hook runs for success and failure alike.
		        synchronizerTaskPostExecuteHook(res);
		        if(res!=null)
		        {					
		            // Contents are stored before the cleaning service and loadStaticContents read
		            // them back.
		            acc.setAppContents(res.getContents());
		            if(sync)
		            {
		                // After a sync the cache keeps only the files that the loaded contents name.
		                Intent clean = new Intent(AbstractStartupActivity.this, CleaningService.class);
		                clean.putStringArrayListExtra(CleaningService.INTENT_KEY_CONTENT_MAP, new ArrayList<String>(
		                        ExternalResources.getInstance().resourceNamesForAppContents(acc.getAppContents())));
		                startService(clean);
		            }
		            
		            // With the default -1 or any value up to 0, anonymous registration starts in
		            // the background while startup continues.
		            boolean hasProperUser = (userId>0);
		            if(!hasProperUser)
		            {
		                Registrar reg = null;
		                try {
                    		// Sign-up uses its own URL when configured, otherwise the main web
                    		// service URL.
                    		String signupUrl = RGCApplication.WEBSERVICE_SIGNUP_URL!=null?RGCApplication.WEBSERVICE_SIGNUP_URL:RGCApplication.WEBSERVICE_URL;

		                    reg = new Registrar(
                                new URL(signupUrl),
                                RGCApplication.WEBSERVICE_USERNAME,
                                RGCApplication.WEBSERVICE_PASSWORD,
                                RGCApplication.DEFAULT_LANGUAGE
                            );
		                } catch (MalformedURLException e) {
		                    e.printStackTrace();
		                }
		                SystemHelper.executeAsyncTask(
		                       new AnonymRegisterTask(),
		                       reg
		                );
		            }
		            
		            // Without a registered user the push check is skipped. With a user but no
		            // stored push id, push registration starts; where it cannot (no Play
		            // services), startup goes on without push.
		            if(hasProperUser)
		            {
		                if(pushRegistrationId.equals(""))
		                {
		                    GCMHelper.register4Push(userId, AbstractStartupActivity.this, true);
		                }
		            }					
		            
					try
					{
					    loadStaticContents();
					}
					catch(Exception e)
					{
					    e.printStackTrace();
					}
					
					// Marks the first start done and counts this start; commit also writes every
					// earlier pending put on the shared editor.
					editor.putBoolean("firststart",false);
					
					startCounter++;
					editor.putInt("startcounter",startCounter);
					editor.commit();
					
					// Errors here are swallowed; after launch(false) the built-in dialog is null,
					// and its NullPointerException ends up in this catch.
					try
					{
						if(RGCApplication.PROGRESS_CLASS == null)
						{
							syncProgressDialog.dismiss();
						}
			    		else
			    		{
			    			RGCApplication.PROGRESS_CLASS.dismiss();
			    		}
					}
					catch(Exception e)
					{
						
					}
			
					// The counter was just incremented, so the prompt can appear on successful
					// starts 1 to 4 while online and while "regstatus" is empty. Register opens
					// the registration screen with "startupreg" and leaves this activity open;
					// Later continues normally.
					if(online && startCounter < 5)
					{
					    String regStatus = settings.getString("regstatus", "");
					        
						if(regStatus.equals(""))
						{
						    dismissProgress();
							AlertDialog.Builder builder = new AlertDialog.Builder(AbstractStartupActivity.this, R.style.DefaultTheme_Dialog);
							
							builder.setMessage(getString(R.string.wannaRegister));	
							builder.setCancelable(false);
							
							builder.setPositiveButton(getString(R.string.register), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent i = new Intent(AbstractStartupActivity.this, RGCApplication.REGISTRATION_CLASS);
									i.putExtra("startupreg", true);
									startActivity(i);
								}
							});									
							builder.setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startAppNormal();
								}
							});
							// Shown only while the activity is alive; a BadTokenException from a
							// window that is already gone is logged.
							if(checkIfActivityIsActive()){
                                try{
    							builder.create().show();
                                }catch (WindowManager.BadTokenException e) {
                                    Log.e(getClass().getSimpleName(), "", e);
                                }
                            }
						}
						else
						{
						    if(RGCApplication.SPLASH_OFFSET>0)
					        {
						    	// SPLASH_OFFSET is a delay in milliseconds before moving on; the
						    	// Handler is bound to the main thread because onPostExecute runs
						    	// there.
						    	new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										startAppNormal();
									}
								}, RGCApplication.SPLASH_OFFSET);
					        }
					        else
							    startAppNormal();						        
						}
					} 
					else if(RGCApplication.SPLASH_OFFSET>0)
					{
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								startAppNormal();
							}
						}, RGCApplication.SPLASH_OFFSET);	
					}					
					else
						startAppNormal();
		        }
				else if(firstStart)
				{
				    // Failure with no local contents: try again can start a new sync because
				    // synchronizeTask was cleared above, and later finishes.
				    dismissProgress();
					AlertDialog.Builder builder = new AlertDialog.Builder(AbstractStartupActivity.this, R.style.DefaultTheme_Dialog);
					builder.setMessage(getString(R.string.errorOnSync));	
					builder.setCancelable(false);
					
					builder.setPositiveButton(getString(R.string.tryAgain), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							launch(true);
						}
					});									
					builder.setNegativeButton(getString(R.string.later), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					if(checkIfActivityIsActive())
						builder.create().show();
				}
				else
				{
				    // Failure when local contents exist: restart schedules a fresh startup, and
				    // quit finishes.
				    dismissProgress();
					AlertDialog.Builder builder = new AlertDialog.Builder(AbstractStartupActivity.this, R.style.DefaultTheme_Dialog);
					builder.setMessage(getString(R.string.errorOnSync));	
					builder.setCancelable(false);
					
					builder.setPositiveButton(getString(R.string.restart), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
						    restart();
						}
					});									
					builder.setNegativeButton(getString(R.string.quit), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
					if(checkIfActivityIsActive())
						builder.create().show();
				}
				
			}
		}

		@Override
		public void startedCachingResources(int resCount) {
		    // Must arrive before the per-resource callbacks, which divide by this count.
		    this.resCount = resCount;
		}
		
		@Override
        public void resourceCached()
		{
		    cachedCount++;
		    // Multiplying before dividing keeps integer precision; with resCount 40, the tenth
		    // callback publishes 10*100/40 = 25.
		    publishProgress(cachedCount * 100/resCount);		    
		}
		
		@Override
		public void resourceCacheError()
		{
		    cachedCount++;
		    publishProgress(cachedCount * 100/resCount);		    
		}
	
		@Override
		public void resourceAlreadyInCache() {
		    cachedCount++;
		    publishProgress(cachedCount * 100/resCount);		    
		}
	
		@Override
		public void allResourcesCached() {
		    // Forces the bar to 100 percent however many callbacks arrived.
		    publishProgress(100);	                        
		}	
	}
	
	private boolean checkIfActivityIsActive()
	{
	    // A finishing or destroyed activity must not show dialogs, since their window token may be
	    // gone.
	    if(isFinishing() || isDestroyed)
	    {
	        return false;
	    }
	    
	    return true;
	}
	
	private void dismissProgress()
	{
	    // Affects only the built-in dialog; a PROGRESS_CLASS display is left as it is.
	    if(syncProgressDialog != null)
	    {
	        if(syncProgressDialog.isShowing())
	            syncProgressDialog.dismiss();
	    }        
	}
}
