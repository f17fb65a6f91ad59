/*
 * Shows the text details of an avalanche report. onCreate takes the LawineSausageScreen handed
 * over through the application, then sets the nav bar title, font and background the same way
 * LawineActivity does. onStart fills the layout's status fragment and text fragment from that
 * screen, or finishes the activity when no screen arrived.
 */
package com.ixberia.rgc.android.lawine;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.analytics.Analyzer;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class LawineSausageActivity extends FragmentActivity {

    private LawineSausageScreen screen;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the context so that Calligraphy fonts apply to the views this activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lawine_sausage_screen_activity);

        // Read once here and paired with the getPreviousActivityData call in onDestroy on the same
        // application object.
        screen = (LawineSausageScreen) ((RGCApplication) getApplication()).getNextActivityData();

        TextView title = (TextView) findViewById(R.id.navbarTitle);
        if (title != null && screen != null) {
            title.setText(screen.getTitle());
        }
        String font = RGCApplication.FONT_NAVBAR_ROOT_SCREEN;
        if (font != null && !font.equals("")) {
            title.setTypeface(Typeface.createFromAsset(getAssets(), font));
        }

        if (LawineActivity.NAVBAR_RES != null) {
            title.setBackgroundResource(LawineActivity.NAVBAR_RES);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ((RGCApplication) getApplication()).getPreviousActivityData();
    }

    @Override
    protected void onStart() {
        super.onStart();

        FragmentManager manager = getSupportFragmentManager();
        Analyzer.getInstance().onActivityStart(this, screen);
        // Without a screen there is nothing to show, so the activity closes itself.
        if (screen != null) {
            StatusReportFragment statusReportFragment = (StatusReportFragment) manager.findFragmentById(R.id.status_report_fragment);

            TextFragment textFragment = (TextFragment) manager.findFragmentById(R.id.text_fragment);

            // Both fragments are declared in the layout and found by id; the text is the HTML
            // string built by getContent.
            statusReportFragment.setContent(screen.getStatusReportScreen());
            textFragment.setText(screen.getContent(this));
        } else {
            finish();
        }
    }

}
