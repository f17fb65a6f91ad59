/*
 * Shows a map image with a pin drawn on it, in a zoomable view. The screen data must be a
 * MapPinScreen in the application's next-activity data, or the activity finishes. The header is
 * styled from app-wide settings. The map is loaded from cache or web and the pin from a drawable
 * resource. They are merged into one bitmap, which is shown and then zoomed to 1.8x around the
 * pin.
 */
package com.ixberia.rgc.android.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.helpers.BitmapHelper;
import com.ixberia.rgc.android.model.MapPinScreen;
import com.ixberia.rgc.android.synch.ExternalResources;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

public class MapPinScreenActivity extends ActionScreenActivity {
    ImageViewTouch mImageView;
    private MapPinScreen mapPinScreen;

    @Override
    protected void onStart() {
        super.onStart();
        Analyzer.getInstance().onActivityStart(this, mapPinScreen);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mappinscreen);

        final RGCApplication acc = (RGCApplication) getApplicationContext();
        Bitmap mergedImage;

        // mapPinScreen is set only when the next-activity data is a MapPinScreen. onStart passes it to
        // analytics. Without one there is no map to show.
        mapPinScreen = null;
        if (acc.getNextActivityData() != null && acc.getNextActivityData() instanceof MapPinScreen) {
            mapPinScreen = (MapPinScreen) acc.getNextActivityData();
        }
        if (mapPinScreen == null) {
            finish();
            return;
        }
        ImageViewTouch mapImageView = (ImageViewTouch) findViewById(R.id.imageView1);

        TextView header = (TextView) findViewById(R.id.navbarTitle);
        header.setText(mapPinScreen.getTitle());

        // Values of 0 or less mean no custom background is configured, so the layout default
        // stays.
        if (RGCApplication.NAVBAR_BACKGROUND_RES > 0) {
            header.setBackgroundResource(RGCApplication.NAVBAR_BACKGROUND_RES);
        }

        // A null or empty font setting keeps the default typeface.
        if (RGCApplication.FONT_NAVBAR != null && !RGCApplication.FONT_NAVBAR.equals("")) {
            header.setTypeface(Typeface.createFromAsset(getAssets(), RGCApplication.FONT_NAVBAR));
        }

        if (RGCApplication.TEXT_SCREEN_BACKGROUND_RES > 0) {
            ((RelativeLayout) findViewById(R.id.mappinlayout)).setBackgroundResource(RGCApplication.TEXT_SCREEN_BACKGROUND_RES);
        }

        /** Fetch the map image from cache or web */
        Drawable mapImageDrawable = ExternalResources.getInstance().drawableFromCacheOrWeb(mapPinScreen.getUrl(),
                getApplication(), RGCApplication.WEBSERVICE_USERNAME, RGCApplication.WEBSERVICE_PASSWORD);
        Bitmap mapBitmap = ((BitmapDrawable) mapImageDrawable).getBitmap();


        /** Fetch the pin image from the res/drawable folder */
        Bitmap pinBitmap = BitmapFactory.decodeResource(
                this.getResources(), R.drawable.pin);

        // pin coordinates are given for a 780x410 map and scaled to the actual bitmap size
        float pinX = mapBitmap.getWidth() / 780f * mapPinScreen.getPinX().intValue();
        // For a bitmap 820 pixels high and a pinY of 50: 820 / 410 * 50 = 100.
        float pinY = mapBitmap.getHeight() / 410f * mapPinScreen.getPinY().intValue();

        /** Merge the pin onto the map image */
        mergedImage = BitmapHelper.mergeBitmaps(mapBitmap, pinBitmap, pinX - 33, pinY - 38);

        mapImageView.setImageBitmapReset(mergedImage, 0, true);

        // The zoom is centred on the pin only when both coordinates are positive, otherwise on the
        // image centre. The last argument is the animation duration in milliseconds.
        if (pinX > 0 && pinY > 0)
            mapImageView.zoomTo(1.8f, pinX, pinY, 1000.0f);
        else
            mapImageView.zoomTo(1.8f, mergedImage.getWidth() / 2, mergedImage.getHeight() / 2, 1000.0f);
    }

}
