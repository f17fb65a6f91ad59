/*
 * Abstract tab host whose tabs each run an ActivityStack, so every tab keeps its own stack of
 * child screens. onCreate sets the tab layout, caches the resources and the TabHost, shows any
 * stored message, and restarts the app when the application contents are null or empty. Subclasses
 * then call addTab, which needs the tabHost field that onCreate sets. onTabChanged slides views by
 * comparing tab indices and recolours the titles. The fields oldTab and oldView carry the previous
 * tab from one change to the next. A message stored under "C2D_MESSAGE" is shown once, on create
 * and again on each new intent.
 */
package com.ixberia.rgc.android.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.helpers.SystemHelper;
import com.ixberia.rgc.android.helpers.TransitionAnimationHelper;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class AbstractTabHostActivity extends TabActivity implements TabHost.OnTabChangeListener {

    protected TabHost tabHost;
    protected TabHost.TabSpec spec;
    /**
     * Reassigned by every addTab call, so after setup it holds the intent of the last tab added.
     */
    protected Intent intent;
    protected Resources res;
    /**
     * Index of the tab shown before the current change. It starts at the int default 0, the first
     * tab's index.
     */
    protected int oldTab;
    /**
     * View that the next tab change animates out. The first addTab sets it, and onTabChanged
     * updates it.
     */
    protected View oldView;

    /**
     * Set in onCreate to the most recently created instance, and cleared when that one is destroyed.
     */
    public static AbstractTabHostActivity instance;

    /**
     * contentClassId goes into the "startClass" extra, which ActivityStack maps from 0 to 4 onto
     * its five tab classes. With any other value the tab's stack starts no child.
     */
    protected void addTab(String tag, int contentClassId, int titleResource, int iconResource) {
        TabHost.TabSpec spec = getTabHost().newTabSpec(tag);

        intent = new Intent().setClass(this, ActivityStack.class).putExtra("startClass", contentClassId);

        LayoutInflater inflator = LayoutInflater.from(this);
        // The tab widget is passed as parent only for layout parameters. Attaching is left to
        // tabHost.addTab.
        View view = inflator.inflate(R.layout.tab_indicator, this.getTabWidget(), false);
        TextView titleView = (TextView) view.findViewById(android.R.id.title);
        titleView.setText(titleResource);

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        imageView.setImageResource(iconResource);

        spec.setContent(intent);

        spec.setIndicator(view);
        tabHost.addTab(spec);
        // The first tab added is the current one, and the view that the first tab change slides out.
        if (oldView == null) {
            oldView = tabHost.getCurrentView();
        }
    }

    /**
     * Override to set font.
     **/
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Set before super.onCreate, so the field already names this instance while the framework
        // creates it.
        instance = this;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabhost);

        res = getResources();
        tabHost = getTabHost();
        tabHost.getTabWidget().setDividerDrawable(null);

        checkAndShowMessage();

        // check for restart
        if (((RGCApplication) getApplication()).getAppContents() == null
                || ((RGCApplication) getApplication()).getAppContents().isEmpty()) {
            // Empty or null contents restart the app at the startup class.
            SystemHelper.restart(this, RGCApplication.STARTUP_CLASS);
        }

    }

    @Override
    protected void onDestroy() {
        // Cleared only when this is the instance recorded. An older instance destroyed after a
        // newer one is created leaves the newer reference in place.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Shows a dialog with the last stored message, if there is one.
     */
    private void checkAndShowMessage() {
        SharedPreferences prefs = this.getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE);
        String lastMessage = prefs.getString("C2D_MESSAGE", null);

        if (lastMessage != null) {
            // The key is removed before the dialog is shown, so each message appears at most once.
            // An empty string is removed but shows no dialog.
            prefs.edit().remove("C2D_MESSAGE").apply();
            Log.i("Message", "" + lastMessage);
            if (lastMessage.length() > 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.DefaultTheme_Dialog);

                builder.setTitle(R.string.newMessageReceived);
                // The listener is empty. The button only dismisses the dialog.
                builder.setMessage(lastMessage).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

                builder.create().show();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Re-checking here shows a message stored while the activity was already running once it
        // receives a new intent.
        checkAndShowMessage();
    }

    @Override
    public void onTabChanged(String tabId) {

        View root = tabHost.getCurrentView();

        // Slide direction follows the tab index. A higher index slides in from the right. oldTab
        // starts at 0, and oldView at the first tab's view.
        if (oldTab < tabHost.getCurrentTab()) {
            root.setAnimation(TransitionAnimationHelper.inFromRightAnimation());
            oldView.setAnimation(TransitionAnimationHelper.outToLeftAnimation());
        } else {
            root.setAnimation(TransitionAnimationHelper.inFromLeftAnimation());
            oldView.setAnimation(TransitionAnimationHelper.outToRightAnimation());
        }

        // Record the tab now shown, so the next change compares against it and slides this view
        // out.
        oldTab = tabHost.getCurrentTab();
        oldView = tabHost.getCurrentView();

        // Each indicator must contain a TextView with id android.R.id.title, as addTab inflates
        // it. With three tabs and tab 1 current, tab 1 gets the HI colour and tabs 0 and 2 get the
        // LO colour.
        for (int i = 0; i < this.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) this.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            if (tabHost.getCurrentTab() == i) {
                tv.setTextColor(res.getColor(R.color.TABBAR_TEXT_HI_COLOR));
            } else {
                tv.setTextColor(res.getColor(R.color.TABBAR_TEXT_LO_COLOR));
            }
        }

    }

}
