/*
 * Shows a QR code screen whose title, text and image come from a QRScreen that the previous screen
 * left as the application's next-activity data, and lets the user recommend the app by email.
 * onCreate reads that data once, and without a QRScreen it logs and finishes before touching any
 * views. The recommend button uses this activity as its click listener. onClick builds the mail
 * title and body from string resources, wraps them in a ShareAction for the email platform and
 * hands that to the inherited doAction.
 */
package com.ixberia.rgc.android.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.content.QRScreen;
import com.ixberia.rgc.android.model.ShareAction;
import com.ixberia.rgc.android.model.SharePlatform;
import com.ixberia.rgc.android.model.TextShareItem;

/**
 * Activity for displaying the special QR-Code screen. The QR code is displayed with image, text,
 * and a button to recommend the app via mail.
 *
 */

public class QRCodeActivity extends ActionScreenActivity implements View.OnClickListener {

    /**
     * Stays null unless the next-activity data is a QRScreen; both onCreate and onStart read it.
     */
    private QRScreen qrScreen = null;

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate, so qrScreen is either set or null for a screen that is already finishing.
        Analyzer.getInstance().onActivityStart(this, qrScreen);
    }

    /**
     * Initialize QR-Screen using data from RGCApplication-NEXT-DATA
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode);

        RGCApplication acc = (RGCApplication) getApplicationContext();

        // Tries to initialize QR-Screen Data
        if (acc.getNextActivityData() != null
                && acc.getNextActivityData() instanceof QRScreen) {
            qrScreen = (QRScreen) acc.getNextActivityData();
        }

        // if NULL than finish Activity
        if (qrScreen == null) {
            Log.e("RGC NULL", "QRScreen == NULL");
            finish();
        } else {
            // Customize Navbar Textview with Font and Background
            TextView navbarTitle = (TextView) findViewById(R.id.navbarTitle);
            navbarTitle.setText(qrScreen.getTitle());
            // A resource id of 0 or less means no custom navbar background is configured, so the
            // layout's own background is kept.
            if (RGCApplication.NAVBAR_BACKGROUND_RES > 0)
                navbarTitle
                        .setBackgroundResource(RGCApplication.NAVBAR_BACKGROUND_RES);
            // The custom font is loaded from assets only when a non-empty asset path is
            // configured; otherwise the default typeface stays.
            if (RGCApplication.FONT_NAVBAR != null
                    && !RGCApplication.FONT_NAVBAR.equals(""))
                navbarTitle.setTypeface(Typeface.createFromAsset(getAssets(),
                        RGCApplication.FONT_NAVBAR));

            // sets text
            TextView textView = (TextView) findViewById(R.id.textView);
            textView.setText(qrScreen.getText());

            // sets resource-id dependent QR-Code to display
            ImageView imageView = (ImageView) findViewById(R.id.imageView);
            imageView.setImageResource(qrScreen.getQrRid());

            // sets hint text for sharing
            TextView textViewEmail = (TextView) findViewById(R.id.emailText);

            textViewEmail.setText(R.string.qr_or_share_via_mail);

            //shareEmail button
            Button button = (Button) findViewById(R.id.shareEmail);
            button.setBackgroundResource(RGCApplication.RES_BUTTON);
            button.setTextColor(getResources().getColor(R.color.RES_BUTTON_TEXT_COLOR));
            button.setOnClickListener(this);

        }

    } // onCreate

    @Override
    public void onClick(View v) {
        String appName = getString(R.string.share_app_name);
        // An empty share-specific name falls back to the regular app name, so the mail always
        // names the app through one of the two resources.
        if (appName.isEmpty())  {
            appName = getString(R.string.app_name);
        }

        String intentTitle = String.format(getString(R.string.recommendQR), appName);

        StringBuilder intentText = new StringBuilder();
        // The body is built in a fixed order: prefix, then the optional iOS link, then the
        // optional Android link, then the salutation. With only the Play Store URL filled in, the
        // mail holds the prefix, the Android line and the salutation.
        intentText.append(getString(R.string.recommendQRTextMail_prefix, appName));

        String appleUrl = getString(R.string.apple_url);
        if (appleUrl != null && !appleUrl.isEmpty()) {
            intentText.append(getString(R.string.recomendQRTextMail_ios, appleUrl));
        }

        String androidUrl = getString(R.string.play_store_url);
        if (androidUrl != null && !androidUrl.isEmpty()) {
            intentText.append(getString(R.string.recommendQRTextMail_android, androidUrl));
        }


        intentText.append(getString(R.string.recommendQRTextMail_salutation));

        TextShareItem textShareItem = new TextShareItem();
        textShareItem.setTitle(intentTitle);
        textShareItem.setText(intentText.toString());

        ShareAction shareAction = new ShareAction();
        shareAction.setLabel(getString(R.string.recommendMail));
        shareAction.setPlatform(SharePlatform.EMAIL);
        shareAction.setShareItem(textShareItem);

        // The finished share is passed to doAction from ActionScreenActivity, the same path the
        // quiz start button uses for its target.
        doAction(shareAction);
    }


}
