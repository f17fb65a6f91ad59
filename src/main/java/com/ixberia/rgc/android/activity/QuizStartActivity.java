/*
 * Shows a quiz start screen built from a QuizStartScreen that the previous screen left as the
 * application's next-activity data. Without that data onCreate finishes at once. Otherwise it
 * applies the navbar styling through initBasics and has QuizFacade set up the quiz. It then fills
 * in the title, the HTML intro text in a WebView, an optional header banner through loadBanner and
 * an optional start button. The quiz must initialise first: if that step throws, onCreate returns
 * and the screen gets no title, text, banner or button.
 */
package com.ixberia.rgc.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.helpers.BitmapHelper;
import com.ixberia.rgc.android.helpers.GeneralHelper;
import com.ixberia.rgc.android.quiz.QuizFacade;
import com.ixberia.rgc.android.quiz.QuizStartScreen;
import com.ixberia.rgc.android.synch.ExternalResources;

/**
 * Shows the quiz Start Screen which is something like a text screen with a start button.
 *
 */
public class QuizStartActivity extends ActionScreenActivity {

    /**
     * Set only in onCreate from the next-activity data; loadBanner and the start button's click
     * handler both read it, so both rely on it being non-null.
     */
    private QuizStartScreen qss = null;


    @Override
    protected void onStart() {
        super.onStart();

        // qss is null here when onCreate finished the activity for missing data.
        Analyzer.getInstance().onActivityStart(this, qss);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.quiz_start);

        RGCApplication app = (RGCApplication) getApplicationContext();

        // init qss if there is some in next activity
        if (app.getNextActivityData() != null
                && app.getNextActivityData() instanceof QuizStartScreen) {
            qss = (QuizStartScreen) app.getNextActivityData();
        }

        // null-check qss. post error if it's null and quit acitvity
        if (qss == null) {
            Log.e("RGC QuizStartActivity", "QuizStartScreen == NULL");
            finish();
        } else {

            //init global things (like background)
            initBasics(qss.isRoot());

            // init Quiz depending on QuizStartScreen Element
            try {
                // A failure here is only logged. The early return leaves the inflated layout
                // without content and does not finish the activity.
                QuizFacade.getInstance().initQuizFromQuizStartScreen(qss, this);
            } catch (Exception e) {
                Log.e(getClass().toString(),"Error on initializing Quiz", e);
                return;
            }

            // set Title + styles
            TextView navbarTitle = (TextView) findViewById(R.id.navbarTitle);
            // Runs after initBasics, so when FONT_NAVBAR is set its typeface replaces any
            // root-screen font that initBasics applied to the same view.
            navbarTitle.setText(qss.getTitle());
            // customized navbar font
            if (RGCApplication.FONT_NAVBAR != null
                    && !RGCApplication.FONT_NAVBAR.equals(""))
                navbarTitle.setTypeface(Typeface.createFromAsset(getAssets(),
                        RGCApplication.FONT_NAVBAR));




            // load quiz content text to WebView
            WebView webView = (WebView) findViewById(R.id.textQSS);

            String textToDisplay;
            // Without HTML text the WebView gets an empty page. Otherwise GeneralHelper escapes
            // the value before the optional TEXT_HANDLER can rewrite it.
            if (qss.getHtmlText() != null) {
                textToDisplay = GeneralHelper.escapeTextForAndroid(qss.getHtmlText().getValue());
            } else {
                textToDisplay = "";
            }

            if (RGCApplication.TEXT_HANDLER != null) {
                textToDisplay = RGCApplication.TEXT_HANDLER.handleText(textToDisplay);
            }

            // Using the asset folder as the base URL lets relative image or stylesheet references
            // in the HTML resolve to files bundled in the app's assets.
            webView.loadDataWithBaseURL("file:///android_asset/",
                    textToDisplay, "text/html", "UTF-8", "");

            // customized start screen text background
            if (RGCApplication.TEXT_SCREEN_BACKGROUND_RES > 0) {
                // The configured background goes on the surrounding ScrollView, and the WebView is
                // made transparent so that background shows through behind the text.
                ScrollView scrollView = (ScrollView) findViewById(R.id.scrollTextQss);
                scrollView
                        .setBackgroundResource(RGCApplication.TEXT_SCREEN_BACKGROUND_RES);
                // delete old background
                webView.setBackgroundColor(Color.TRANSPARENT);
            }

            // display banner if configured
            loadBanner();

            // display start button if existing
            if (qss.getButton() != null) {
                Button startButton = (Button) findViewById(R.id.startButtonQSS);
                startButton.setVisibility(View.VISIBLE);
                startButton.setText(qss.getButton().getLabel());
                startButton
                        .setBackgroundResource(RGCApplication.RES_BUTTON);
                // A colour of 0 means none is configured, which keeps the button's default text
                // colour.
                if (RGCApplication.RES_BUTTON_TEXT_COLOR != 0)
                    startButton.setTextColor(getResources().getColor(
                            RGCApplication.RES_BUTTON_TEXT_COLOR));

                // run the button's target action on click
                startButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The target is read from qss at click time, not captured when the
                        // listener is created.
                        doAction(qss.getButton().getTarget());

                    }
                });

            }

        }

    }

    /**
     * Picks the header bitmap in priority order. The screen's own image URL comes first, fetched
     * from cache or the web with the webservice credentials; otherwise the app-wide DEFAULT_BANNER
     * resource is used when its id is positive. A failed fetch only logs a warning and, unlike a
     * missing URL, does not fall back to the default banner, so no header is shown.
     */
    protected void loadBanner() {
        Bitmap bmp = null;
        if ((qss.getImg() != null) && (qss.getImg().getUrl() != null)
                && !qss.getImg().getUrl().equals("")) {

            Drawable imgDrawable = null;
            String src = qss.getImg().getUrl();

            if (src != null && !src.equals("")) {
                try {
                    imgDrawable = ExternalResources.getInstance()
                            .drawableFromCacheOrWeb(
                                    src,
                                    getApplication(),
                                    RGCApplication.WEBSERVICE_USERNAME,
                                    RGCApplication.WEBSERVICE_PASSWORD);
                } catch (Exception e) {
                    Log.w("RGC Resource", "MenuBanner not found: " + src);
                }
            }

            if (imgDrawable != null) {
                bmp = BitmapHelper.stretchBitmapToScreenWidth(
                        ((BitmapDrawable) imgDrawable).getBitmap(),
                        getWindowManager().getDefaultDisplay().getWidth());
            }
        } else {
            if (RGCApplication.DEFAULT_BANNER > 0) {
                bmp = BitmapHelper.stretchBitmapToScreenWidth(
                        ((BitmapDrawable) getResources().getDrawable(
                                RGCApplication.DEFAULT_BANNER)).getBitmap(),
                        getWindowManager().getDefaultDisplay().getWidth());
            }
        }


        if (bmp != null) {
            // set header background
            RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.navbarLayout);

            headerLayout.setBackgroundDrawable(new BitmapDrawable(bmp));
            // New LayoutParams replace those from the layout file. They size the navbar layout to
            // the bitmap and drop any RelativeLayout rules it had there.
            headerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    bmp.getWidth(), bmp.getHeight()));
            headerLayout.setVisibility(View.VISIBLE);
        }



    }
    /**
     * Applies the root-screen navbar font and background to the title view whenever they are
     * configured, whatever the value of isRoot. isRoot only decides whether the top-right action
     * button opens the settings screen or is removed.
     */
    protected void initBasics(boolean isRoot) {

        // Customize Navbar Textview with Font and Background
        TextView navbarTitle = (TextView) findViewById(R.id.navbarTitle);
        if (RGCApplication.FONT_NAVBAR_ROOT_SCREEN != null
                && !RGCApplication.FONT_NAVBAR_ROOT_SCREEN.equals(""))
            navbarTitle.setTypeface(Typeface.createFromAsset(getAssets(),
                    RGCApplication.FONT_NAVBAR_ROOT_SCREEN));
        if (RGCApplication.ROOT_NAVBAR_BACKGROUND_RES > 0)
            navbarTitle
                    .setBackgroundResource(RGCApplication.ROOT_NAVBAR_BACKGROUND_RES);

        // customize settingsbutton on top right (only on rootscreen)
        final ImageButton navbarActionButton = (ImageButton) findViewById(R.id.navbarActionButton);

        if (isRoot) {
            // RES_BUTTON_3 is used when its id is positive; otherwise the general RES_BUTTON
            // background is used.
            if (RGCApplication.RES_BUTTON_3 > 0)
                navbarActionButton
                        .setBackgroundResource(RGCApplication.RES_BUTTON_3);
            else
                navbarActionButton
                        .setBackgroundResource(RGCApplication.RES_BUTTON);
            navbarActionButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    startActivity(new Intent().setClass(
                            getApplicationContext(),
                            RGCApplication.SETTINGS_CLASS));
                }
            });
        } else {
            // GONE rather than INVISIBLE, so the hidden button takes no space in the navbar.
            navbarActionButton.setVisibility(View.GONE);
        }
    }

}
