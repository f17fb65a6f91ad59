/*
 * Shows one image out of a list of URLs that the application object holds as next-activity data,
 * at the index given by the "position" extra, which defaults to 0. A horizontal fling starts this
 * same activity again with the neighbouring position and a "direction" extra. onCreate turns that
 * extra into a slide animation, or into no animation. The image is decoded from cache or bundled
 * resources at a size bounded by the screen; otherwise it is fetched as a drawable from cache or
 * web using the webservice credentials.
 */
package com.ixberia.rgc.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.util.Pair;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.helpers.BitmapHelper;
import com.ixberia.rgc.android.helpers.SystemHelper;
import com.ixberia.rgc.android.synch.ExternalResources;

import java.util.List;

public class ImageScreenActivity extends ActionScreenActivity implements View.OnClickListener {
    private List<String> imageUrls;
    private int position;
    private GestureDetector gestureDetector;
    View.OnTouchListener gestureListener;
    public View share;

    @Override
    protected void onStart() {
        super.onStart();
        // This screen has no model object, so analytics receives null.
        Analyzer.getInstance().onActivityStart(this, (String) null);
    }

    /**
     * Values are in pixels and pixels per second: a fling is a swipe only if vertical drift is at
     * most 250, horizontal travel exceeds 120, and horizontal speed exceeds 200.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    private class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
                // Flings that are mostly vertical are ignored.
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) return false;
                share.setVisibility(View.GONE);
                // right to left swipe
                if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    // With 5 images at position 2, a left swipe sends position 3 with direction
                    // "left". At position 4 it sends 4 with no direction, so the same image
                    // reappears without animation. ++position also updates this instance's field.
                    Intent intent = new Intent(ImageScreenActivity.this, ImageScreenActivity.class);
                    // do not set direction if there is nothing to show on the right -> the activity will not change
                    if (position != imageUrls.size() - 1)
                        intent.putExtra("direction", "left");
                    // if on the end position, then show the image on position
                    intent.putExtra("position", position == imageUrls.size() - 1 ? position : ++position);
                    // CLEAR_TOP clears anything above an existing instance of this viewer in the
                    // task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ImageScreenActivity.this.startActivity(intent);

                } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                    // This mirrors the left swipe: at position 0 it resends 0 without a direction,
                    // and otherwise it sends position minus one with "right".
                    Intent intent = new Intent(ImageScreenActivity.this, ImageScreenActivity.class);
                    // do not set direction if there is nothing to show on the left -> the activity will not change
                    if (position != 0)
                        intent.putExtra("direction", "right");
                    // if on the start position, then show the image on position
                    intent.putExtra("position", position == 0 ? position : --position);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ImageScreenActivity.this.startActivity(intent);
                }

            } catch (Exception e) {
                // Any failure during a swipe is only logged, and returning false reports the fling
                // as not consumed.
                Log.e("RGC SWIPE", "Something went wrong: ", e);
            }
            return false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.imagescreen);

        // Each relaunched instance reads the list from the application again, so swiping works
        // only while the application still holds it.
        imageUrls = (List<String>) (((RGCApplication) getApplicationContext()).getNextActivityData());
        position = getIntent().getIntExtra("position", 0);
        String direction = getIntent().getStringExtra("direction");
        // "left" means the new image slides in from the right; "right" is the reverse.
        if (direction != null && direction.equals("left"))
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        else if (direction != null && direction.equals("right"))
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
        else overridePendingTransition(0, 0);

        share = findViewById(R.id.shareButton);
        ImageView imageView = (ImageView) findViewById(R.id.imageView);
        ExternalResources resources = ExternalResources.getInstance();
        // A null or empty list cannot be shown, so the screen reports an error and goes back.
        if (imageUrls != null && !imageUrls.isEmpty()) {
            Pair<Integer, Integer> screenSize = SystemHelper.getScreenDimensions(this);

            String url = imageUrls.get(position);

            // The bitmap path is used when the URL is cached or maps to a bundled resource id
            // greater than 0; it decodes a downsampled bitmap fitted to the screen size.
            if (ExternalResources.getInstance().existsInCache(url)
                    || ExternalResources.getInstance().getResourceForUrl(url) > 0) {
                //from bitmap from cache or resources
                imageView.setImageBitmap(BitmapHelper.decodeSampleBitmapFromCacheOrResource(
                        getResources(), url, screenSize.first, screenSize.second));
            } else {
                // drawable from cache or web
                Drawable imageDrawable = resources.drawableFromCacheOrWeb(imageUrls.get(position), this.getApplication(),
                        RGCApplication.WEBSERVICE_USERNAME, RGCApplication.WEBSERVICE_PASSWORD);
                imageView.setImageDrawable(imageDrawable);
            }
        } else {
            Toast.makeText(this, R.string.errorLoadingData, Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

        // Every touch on the image is passed to the detector, which calls onFling above.
        gestureDetector = new GestureDetector(new MyGestureDetector());
        gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

        imageView.setOnClickListener(this);
        imageView.setOnTouchListener(gestureListener);


    }

    @Override
    public void onClick(View v) {

    }
}
