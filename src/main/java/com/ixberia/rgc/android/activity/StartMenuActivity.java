/*
 * Drives a start menu whose five entries each open the tab host activity supplied by a subclass,
 * passing the chosen tab index as the "start_tab" extra. onCreate stores that tab host class in
 * RGCApplication.TABHOST_CLASS before the layout is set. onResume and onNewIntent both check
 * shared preferences for a pending "C2D_MESSAGE" and show it once in a dialog.
 */
package com.ixberia.rgc.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class StartMenuActivity extends FragmentActivity implements View.OnClickListener {

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(CalligraphyContextWrapper
				.wrap(newBase));
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // RGCApplication.TABHOST_CLASS is a static field on the application class, so the
        // subclass's tab host class becomes visible to other code that reads it.
        RGCApplication.TABHOST_CLASS = getTabHostActivityClass();
        
        setContentView(R.layout.startmenu);

        findViewById(R.id.menu1).setOnClickListener(this);
        findViewById(R.id.menu2).setOnClickListener(this);
        findViewById(R.id.menu3).setOnClickListener(this);
        findViewById(R.id.menu4).setOnClickListener(this);
        findViewById(R.id.menu5).setOnClickListener(this);
    }

	@Override
	protected void onResume() {
		super.onResume();
		
		checkAndShowMessage();
	}
	
	private void checkAndShowMessage() {
		SharedPreferences preferences = getSharedPreferences(RGCApplication.PREFERENCES, MODE_PRIVATE);
		
		// The stored message is removed before it is displayed, so it is shown at most once. A
		// stored empty string is removed without showing a dialog.
		String message = preferences.getString("C2D_MESSAGE", null);
		if (message!=null) {
			preferences.edit().remove("C2D_MESSAGE").commit();
			Log.i("Message", ""+message);
			if (message!=null && message.length()>0)  {
				// The positive button's listener is empty; tapping it only dismisses the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DefaultTheme_Dialog);
				builder.setTitle(R.string.newMessageReceived);
				
				builder.setMessage(message)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								
							}
				});
				
				builder.create().show();
			}
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		
		// When the running instance receives a new intent, a message stored since the last check
		// is shown without waiting for onResume.
		checkAndShowMessage();
	}

    @Override
    public void onClick(View v) {
        // Views menu1 to menu4 map to tabs 0 to 3. Every other clicked view, including menu5,
        // falls through to tab 4.
        Intent intent = new Intent(this, getTabHostActivityClass());
        if (v.getId() == R.id.menu1) {
            intent.putExtra("start_tab", 0);
        }
        else if (v.getId() == R.id.menu2) {
            intent.putExtra("start_tab", 1);
        }
        else if (v.getId() == R.id.menu3) {
            intent.putExtra("start_tab", 2);
        }
        else if (v.getId() == R.id.menu4) {
            intent.putExtra("start_tab", 3);
        }
	      else {
            intent.putExtra("start_tab", 4);
        }
        startActivity(intent);
    }
    
    /**
     * Subclasses return the tab host activity to open. It is called in onCreate and on every menu
     * click.
     */
    @NonNull
    abstract protected Class<? extends Activity> getTabHostActivityClass();
}
