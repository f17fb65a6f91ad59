/*
 * Shows one property's details from the properties map of a Screen: banner, title, object number,
 * sizes, rooms, price, shortcuts, highlights, a gallery button and a request button. onCreate
 * takes the screen from the static SCREEN, which leaveForward fills whenever makeCustomIntent
 * leaves for another activity, or else from the application's next activity data. A screen taken
 * from SCREEN counts as old. For a new screen the banner starts as a placeholder and loads in an
 * ImageLoaderTask, and the gallery images are fetched in a second task that writes its progress
 * onto the gallery button.
 */
package com.ixberia.rgc.android.immo;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.activity.ActionScreenActivity;
import com.ixberia.rgc.android.activity.ActivityStack;
import com.ixberia.rgc.android.activity.ContactScreenActivity;
import com.ixberia.rgc.android.activity.ImageScreenActivity;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.content.ContactScreen;
import com.ixberia.rgc.android.helpers.BitmapHelper;
import com.ixberia.rgc.android.model.GalleryScreen;
import com.ixberia.rgc.android.model.ImageScreen;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.Screen;
import com.ixberia.rgc.android.synch.ExternalResources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ImmoDetailsActivity extends ActionScreenActivity implements ImageLoaderTask.ImageLoaderCallback, View.OnClickListener {

    /**
     * Read by onCreate for setContentView. The constructor sets it, so subclasses change it by
     * calling setLayoutRid after super().
     */
    private int layoutRid;

    protected ProgressDialog dialog;

    /**
     * Passes a screen to the next instance that is created. leaveForward writes it, and onCreate
     * reads it and clears it.
     */
    protected static Screen SCREEN;

    protected Screen screen;
    /**
     * True when the screen came from SCREEN. The banner then loads at once, gallery preloading is
     * skipped, and the gallery button opens the gallery without waiting.
     */
    private boolean isOldScreen;


    public static final String KEY_GALLERY = "gallery";

    public static final String KEY_BANNER = "bannerURL";
    /**
     * Stays null until preloadGalleryScreenImages runs, which never happens for an old screen.
     */
    private ImageLoaderTask galleryTask;
    private ImageLoaderTask bannerTask;

    public static final String KEY_TYPE = "vermArt";
    public static final String RENT = "miete";

    public static final String KEY_PRICE = "price";
    public static final String KEY_RENT = "kaltmiete";
    public static final String KEY_BUY_NR = "priceBuyNr";

    public static final String KEY_HIGHLIGHT = "highlights";

    public static final String KEY_BATHROOMS = "bathrooms";
    public static final String KEY_BEDROOMS = "bedrooms";

    public static final String KEY_SHORTCUTS = "shortcuts";

    public static final String KEY_PLOTAREA = "plotArea";
    public static final String KEY_USEDAREA = "usedArea";
    public static final String KEY_TERRACE = "terrassen";

    public static final String KEY_OBJNR = "objNr";
    private GalleryScreen gal;

    private Button galleryButton;
    private Button requestButton;

    /**
     * Bricht die laufenden AsyncTasks bereits beim Verlassen der Activity ab.
     */
    @Override
    protected void onStop() {
        super.onStop();

        if (galleryTask != null) {
            // A cancelled task skips onPostExecute, so its views, callback text and finished flag
            // are left as they were; onRestart starts an unfinished one again.
            galleryTask.cancel();
        }

        if (bannerTask != null) {
            bannerTask.cancel();
        }

        // Only requests a collection; the VM may ignore the request.
        System.gc();
    }

    /**
     * Starts again the loading that onStop cancelled before it was done.
     */
    @Override
    protected void onRestart() {
        super.onRestart();

        if (galleryTask != null && !galleryTask.isFinished()) {
            // Creates a new task, which replaces the cancelled one in galleryTask.
            preloadGalleryScreenImages(gal);
        }

        if (bannerTask != null && !bannerTask.isFinished()) {
            loadImageToView(findViewById(R.id.container_image), (String) screen.getProperties().get(KEY_BANNER));
        }
    }

    public ImmoDetailsActivity() {
        // Runs before onCreate, which reads this id.
        setLayoutRid(R.layout.immo_details_layout);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        acc = (RGCApplication) getApplication();

        // SCREEN is cleared right away, so only this instance consumes it.
        if (SCREEN != null) {
            isOldScreen = true;
            screen = SCREEN;
            SCREEN = null;
        } else {
            Object o = acc.getNextActivityData();
            if (o != null && o instanceof Screen) {
                screen = (Screen) o;
                isOldScreen = false;
            }
        }

        Map<String, Object> props = screen.getProperties();
        // initBasics must run first because it sets the content view in which initAdditionalViews
        // looks up its views.
        initBasics(props, getLayoutRid());

        initAdditionalViews(props);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reports the shown screen to Analyzer each time the activity becomes visible.
        Analyzer.getInstance().onActivityStart(this, screen);
    }

    /**
     * stores the current screen, so it can be restored when coming back.
     */
    protected void leaveForward() {
        SCREEN = screen;
    }

    /**
     * Every navigation that goes through this method, the request button included, first stores
     * the current screen in SCREEN.
     */
    @Override
    public void makeCustomIntent(Intent newIntent, ActivityStack stack, Class<?> nextActivity) {
        leaveForward();

        super.makeCustomIntent(newIntent, stack, nextActivity);
    }

    /**
     * Initializes common Layout parts, like Banner, requestButton, objNr etc.
     *
     * @param props
     */
    protected void initBasics(final Map<String, Object> props, int layoutId) {
        // Must come first, because every findViewById below depends on the inflated layout.
        setContentView(layoutId);

        // Sets gal and galleryButton, which the gallery preload further down and the loader
        // callbacks depend on.
        initGalleryButton(props);

        String url = (String) props.get(KEY_BANNER);

        RelativeLayout imgContainer = ((RelativeLayout) findViewById(R.id.container_image));

        Drawable d = null;
        // An old screen fetches the banner right here on the UI thread and still starts
        // loadImageToView, whose task sets the stretched banner again when it finishes. A new
        // screen shows the preload_light placeholder until its task replaces the background.
        if (isOldScreen) {
            try {
                d = ExternalResources.getInstance().drawableFromCacheOrWeb(url, getApplication(), RGCApplication.WEBSERVICE_USERNAME,
                        RGCApplication.WEBSERVICE_PASSWORD);
            } catch (Exception e) {
                Log.w(getClass().toString(), "Banner image not found: " + url);
                d = null;
            }

            loadImageToView(imgContainer, url);
        } else {
            d = getResources().getDrawable(R.drawable.preload_light);
        }
        Bitmap bm = ImageLoaderTask.scaledBitmapFromDrawable(d, this);
        imgContainer.setBackgroundDrawable(new BitmapDrawable(bm));

        if (!isOldScreen) {
            loadImageToView(imgContainer, url);
        }

        requestButton = ((Button) findViewById(R.id.requestButton));

        // A zero id keeps the layout's own background or text colour. Otherwise the
        // application-wide button resource is applied.
        if (RGCApplication.RES_BUTTON != 0) {
            requestButton.setBackgroundResource(RGCApplication.RES_BUTTON);
        }
        if (RGCApplication.RES_BUTTON_TEXT_COLOR != 0) {
            requestButton.setTextColor(getResources().getColor(RGCApplication.RES_BUTTON_TEXT_COLOR));
        }

        requestButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Builds a ContactScreen that carries this object's number as mail reference and
                // passes it on as next activity data. Going through makeCustomIntent also stores
                // this screen in SCREEN.
                ContactScreen nextScreen = new ContactScreen();

                nextScreen.setTitle(getString(R.string.immo_contact_reference));
                nextScreen.setEmailReference(getString(R.string.objNr) + " " + props.get(KEY_OBJNR));
                nextScreen.setReceiverMailAddress(getString(R.string.immo_request_mail));

                acc.setNextActivityData(nextScreen);
                makeCustomIntent(new Intent(), (ActivityStack) getParent(), ContactScreenActivity.class);
            }
        });
        fillTextView(R.id.immo_title, screen.getTitle(), null, false);
        fillTextView(props, R.id.objNr_Value, KEY_OBJNR, null, false);

        if (isOldScreen) {
            // With no preloading, the button shows its final label at once. For a new screen,
            // informProgress overwrites the label while the images load.
            galleryButton.setText(R.string.immo_gallery_button);
        } else {
            // A failure while preloading is only logged, so the rest of the screen still shows.
            try {
                preloadGalleryScreenImages(gal);
            } catch (Exception ex) {
                Log.e(getClass().toString(), "Error on preloading image gallery", ex);
            }
        }
    }

    /**
     * Initalizes the basic views, that don't differ ( when there are no preFixe, postfixe etc. ) and hides the container, where the attribute value
     * wasn't set.
     *
     * @param props
     */
    protected void initAdditionalViews(Map<String, Object> props) {
        //size section
        if (!fillTextView(props, R.id.usedArea_value, KEY_USEDAREA, " m²", true)) {
            // Each field's whole container is hidden when fillTextView reports no value, so no
            // empty label is left on screen.
            findViewById(R.id.usedArea_container).setVisibility(View.GONE);
        }
        if (!fillTextView(props, R.id.plotArea_value, KEY_PLOTAREA, " m²", true)) {
            findViewById(R.id.plotArea_container).setVisibility(View.GONE);
        }
        if (!fillTextView(props, R.id.terrace_value, KEY_TERRACE, " m²", true)) {
            findViewById(R.id.terrace_container).setVisibility(View.GONE);
        }

        if (!fillTextView(props, R.id.bathroom_value, KEY_BATHROOMS, null, false)) {
            findViewById(R.id.bathroom_container).setVisibility(View.GONE);
        }

        if (!fillTextView(props, R.id.bedroom_value, KEY_BEDROOMS, null, false)) {
            findViewById(R.id.bedroom_container).setVisibility(View.GONE);
        }

        //price section
        if (RENT.equalsIgnoreCase((String) props.get(KEY_TYPE))) {//sign that its a rent property
            // A vermArt equal to miete, ignoring case, marks a rental. The cold rent is shown
            // formatted with a euro suffix, and the price label switches to the rent text.
            fillTextView(props, R.id.price_value, KEY_RENT, " €", true);//fill what price content

            fillTextView(R.id.price_field, getString(R.string.immo_details_rent), null, false);//price is rent
        } else {
            // For a sale the price string is shown as it is. If it is missing, priceBuyNr is shown
            // formatted with a euro suffix instead. Unlike the fields above, the price row is not
            // hidden.
            if (!fillTextView(props, R.id.price_value, KEY_PRICE, null, false)) {
                fillTextView(props, R.id.price_value, KEY_BUY_NR, " €", true);
            }
        }

        fillTextView(props, R.id.shortcuts_value, KEY_SHORTCUTS, null, false);
        fillTextView(props, R.id.highlights_value, KEY_HIGHLIGHT, null, false);

    }

    /**
     * Sets the Gallery Button up
     *
     * @param props
     */
    protected void initGalleryButton(Map<String, Object> props) {

        galleryButton = ((Button) findViewById(R.id.gallery_button));

        // gal is null when the properties have no gallery entry, and onClick then does nothing.
        gal = ((GalleryScreen) props.get((KEY_GALLERY)));

        if (RGCApplication.RES_BUTTON != 0) {
            galleryButton.setBackgroundResource(RGCApplication.RES_BUTTON);
        }
        if (RGCApplication.RES_BUTTON_TEXT_COLOR != 0) {
            galleryButton.setTextColor(getResources().getColor(RGCApplication.RES_BUTTON_TEXT_COLOR));
        }

        galleryButton.setOnClickListener(this);
    }

    /**
     * Loads an image from the given url into the view.
     *
     * @param v
     * @param url
     */
    protected void loadImageToView(View v, String url) {
        // Each call replaces bannerTask. The entry has a view and a scale flag of true, so the
        // finished task stretches the image to screen width and sets it as the background and
        // minimum size of v. With no callback, no progress is reported.
        bannerTask = new ImageLoaderTask(this, null, false);
        bannerTask.execute(new ImageLoaderTaskData(url, v, true));
    }

    protected boolean fillTextView(Map<String, Object> map, int id, String objKey, String postFix, boolean formatNumber) {
        return fillTextView(id, (String) map.get(objKey), postFix, formatNumber);
    }

    /**
     * @param id          ID of the Layout or TextView etc.
     * @param value       the content of String which will be set to the Findable.
     * @param postFix     might be null, not likely to be set, if yes check if formatting is correct.
     * @param formatNumber tells, if the @param value should be parsed as an integer and grouped. (true=overtakes the String-formatting of the DatenBank. false=will
     *                    take the original String.
     * @return true, when String wasn't null/not empty or NOT_AVAILABLE.
     */
    protected boolean fillTextView(int id, String value, String postFix, boolean formatNumber) {
        return ImmoMenuListAdapter.fillTextView(this, value, id, postFix, formatNumber);
    }

    /**
     * Sets the text only when the view is a TextView; any other view is left unchanged.
     */
    protected void setTextOnView(int id, int stringRessId) {
        View v = findViewById(id);

        if (v instanceof TextView) {
            ((TextView) v).setText(stringRessId);
        } else if (v instanceof Button) {
            ((Button) v).setText(stringRessId);
        }

    }

    /**
     * Prepare a image for the image view
     *
     * @param imgUrl
     * @param container
     * @param hideOnMissing
     */
    protected void initBanner(String imgUrl, View container, boolean hideOnMissing) {
        // Unlike loadImageToView, this fetches the image synchronously on the UI thread and also
        // resizes the container to the stretched bitmap through new RelativeLayout.LayoutParams. A
        // null or empty URL or a failed fetch hides the container only when hideOnMissing is true.
        // A failed stretch leaves the container as it was.
        Drawable d = null;
        if (!(imgUrl == null || imgUrl.equals(""))) {
            try {
                d = ExternalResources.getInstance().drawableFromCacheOrWeb(imgUrl, getApplication(), RGCApplication.WEBSERVICE_USERNAME,
                        RGCApplication.WEBSERVICE_PASSWORD);
            } catch (Exception e) {
                Log.w(getClass().toString(), "Image not found: " + imgUrl);
                d = null;
            }
        }

        if (d != null) {
            Bitmap bitmap = BitmapHelper.stretchBitmapToScreenWidth(((BitmapDrawable) d).getBitmap(), getWindowManager().getDefaultDisplay().getWidth());
            if (bitmap != null) {
                container.setBackgroundDrawable(new BitmapDrawable(bitmap));
                container.setLayoutParams(new RelativeLayout.LayoutParams(bitmap.getWidth(), bitmap.getHeight()));
                container.setVisibility(View.VISIBLE);
            }
        } else if (hideOnMissing) {
            container.setVisibility(View.GONE);
        }
    }

    /**
     * load the images in the background by a {@link ImageLoaderTask}
     *
     * @param gallery
     */
    private void preloadGalleryScreenImages(GalleryScreen gallery) {
        // Sizes the array for every gallery item but fills it from the front with ImageScreen
        // targets only, so trailing slots stay null. ImageLoaderTask skips those slots yet counts
        // them in size. With 5 items of which 4 are images, the button stops at counter 4 of size
        // 5 before imageLoaderCallback restores its label. The entries carry no view, so the task
        // only fetches the images. A null gallery starts no task.
        if (gallery != null) {
            List<MenuItem> items = gallery.getMenuItems();

            ImageLoaderTaskData[] data = new ImageLoaderTaskData[items.size()];
            int counter = 0;
            for (MenuItem item : items) {

                try {
                    Screen s = item.getTarget();
                    if (s instanceof ImageScreen) {
                        ImageScreen imgScreen = (ImageScreen) s;
                        String url = imgScreen.getUrl();

                        data[counter] = new ImageLoaderTaskData(url, null, false);
                        counter++;
                    }
                } catch (Exception ex) {
                    Log.e(getClass().toString(), "Error on loading gallery image", ex);
                }
            }

            galleryTask = new ImageLoaderTask(this, this, false);

            galleryTask.execute(data);
        }
    }

    /**
     * Fill the gallery List of the respective Images and Start the ImageScreenActivity
     */
    protected void openGallery() {
        // Passes the URLs of all ImageScreen targets as next activity data and opens
        // ImageScreenActivity at position 0. The intent is built from the parent activity's
        // context with FLAG_ACTIVITY_CLEAR_TOP. Unlike makeCustomIntent, this does not store the
        // screen in SCREEN.
        List<String> imageURLs = new ArrayList<String>(gal.getMenuItems().size());

        for (MenuItem item : gal.getMenuItems()) {
            if (item.getTarget() instanceof ImageScreen) {
                imageURLs.add(((ImageScreen) item.getTarget()).getUrl());
            }
        }
        ((RGCApplication) getApplicationContext()).setNextActivityData(imageURLs);
        Intent intent = new Intent();
        intent.setClass(getParent(), ImageScreenActivity.class);
        intent.putExtra("position", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(intent);

    }

    /**
     * Only galleryTask has this activity as its callback, so this runs when the gallery preload
     * ends and replaces the progress text with the normal label.
     */
    @Override
    public void imageLoaderCallback() {
        galleryButton.setText(R.string.immo_gallery_button);
    }

    /**
     * Writes counter and size into the loading text, for example 2 and 5 after the second of five
     * entries.
     */
    @Override
    public void informProgress(int counter, int size) {
        galleryButton.setText(String.format(getString(R.string.immo_images_loading), counter, size));

    }

    /**
     * For a new screen whose preload is still running, shows a toast instead of opening the
     * gallery. For an old screen galleryTask was never created, and because the isOldScreen check
     * comes first, galleryTask is not read.
     */
    @Override
    public void onClick(View v) {
        if (gal != null) {
            if (!(isOldScreen || galleryTask.isFinished())) {
                Toast.makeText(this, R.string.immo_loading_please_be_patient, Toast.LENGTH_LONG).show();
            } else {
                openGallery();
            }
        }
    }

    public int getLayoutRid() {
        return layoutRid;
    }

    public void setLayoutRid(int layoutRid) {
        this.layoutRid = layoutRid;
    }

}
