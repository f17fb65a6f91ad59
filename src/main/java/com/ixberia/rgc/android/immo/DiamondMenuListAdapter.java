/*
 * Lists menu items as banner rows and fetches their banner images ahead of time in background
 * batches. loadImages splits the items into groups of BATCH_SIZE and starts one ImageLoaderTask
 * per group. Each entry has no target view, so a task only fetches its URLs through
 * drawableFromCacheOrWeb. When a batch ends, imageLoaderCallback calls notifyDataSetChanged, and
 * getView reads each banner again with drawableFromCache. A click opens ImmoDiamondsActivity with
 * the item's target screen, or BannerTextScreenActivity with the NOREG screen when the application
 * status is false.
 */
package com.ixberia.rgc.android.immo;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.activity.ActionScreenActivity;
import com.ixberia.rgc.android.activity.ActivityStack;
import com.ixberia.rgc.android.activity.BannerTextScreenActivity;
import com.ixberia.rgc.android.helpers.SystemHelper;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.synch.ExternalResources;

import java.util.List;

public class DiamondMenuListAdapter extends ImmoMenuListAdapter implements ImageLoaderTask.ImageLoaderCallback {

    private static int BATCH_SIZE = 3;

    private int counter;

    private ImageLoaderTask[] tasks;

    public DiamondMenuListAdapter(ActionScreenActivity activity, List<MenuItem> lstItems) {
        super(activity, lstItems);
        // One loader task per batch of BATCH_SIZE items. For example, 7 items give ceil(7 / 3.0) =
        // 3 tasks. The count is fixed from the list passed in here.
        tasks = new ImageLoaderTask[(int) Math.ceil(lstItems.size() / (double) BATCH_SIZE)];
    }

    /**
     * Adding is refused because a new item would fall outside every batch, since tasks was sized
     * in the constructor.
     */
    @Override
    public void add(MenuItem item) {
        throw new UnsupportedOperationException();
    }

    /**
     * Each call creates new tasks in the array. Items are taken from the end of the list
     * backwards. With 7 items, task 0 loads positions 6, 5 and 4, task 1 loads 3, 2 and 1, and
     * task 2 loads position 0 with its last two slots left null, which ImageLoaderTask skips.
     */
    public void loadImages() {
        int itemsIndex = 0;
        int itemCount = getCount();
        for (int i = 0; i < tasks.length; i++) {

            tasks[i] = new ImageLoaderTask(getContext(), this, false);

            ImageLoaderTaskData[] data = new ImageLoaderTaskData[BATCH_SIZE];
            for (int j = 0; itemsIndex < itemCount && j < BATCH_SIZE; j++, itemsIndex++) {
                String imgUrl = (String) getItem(itemCount - 1 - itemsIndex).getTarget().getProperties().get(ImmoDetailsActivity.KEY_BANNER);
                data[j] = new ImageLoaderTaskData(imgUrl, null, false);
            }

            SystemHelper.executeAsyncTask(tasks[i], data);
        }
    }

    /**
     * Reuses convertView when given, else inflates a new row. The banner comes from
     * drawableFromCache, not from the web loader, so a row drawn before its batch is done may show
     * no image until that batch's callback redraws the list. A failed lookup is only logged.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ContextWrapper cw = new ContextWrapper(getContext());
        View v = convertView;

        Drawable d = null;

        if (v == null) {
            LayoutInflater inflater;
            inflater = (LayoutInflater) cw.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.immo_diamond_list_item, null);
        }

        MenuItem item = getItem(position);

        // Bild laden und in Container einpassen
        String url = (String) getItem(position).getTarget().getProperties().get(ImmoDetailsActivity.KEY_BANNER);
        try {
            d = ExternalResources.getInstance().drawableFromCache(url, getContext().getApplication());
        } catch (Exception e) {
            Log.w(getClass().toString(), "Banner image not found: " + url);
            d = null;
        }
        if (d != null) {
            Bitmap bm = ImageLoaderTask.scaledBitmapFromDrawable(d, getContext());
            if (bm != null) {
                View container = v.findViewById(R.id.immo_diamond_img_container);
                // The container gets at least the size of the banner stretched to screen width, so
                // the row is as tall as the scaled image.
                container.setMinimumHeight(bm.getHeight());
                container.setMinimumWidth(bm.getWidth());
                container.setBackgroundDrawable(new BitmapDrawable(bm));
            }
        }

        ((TextView) v.findViewById(R.id.title)).setText(item.getLabel()); // Diamond-Texte setzen

        if (item.getTarget() == null) {
            Log.i(getClass().toString(), "No TargetScreen for item: " + item.getLabel());
        }


        if (counter < getCount()) {
            counter++;
        }

        return v;
    }


    /**
     * The target screen is passed on through setNextActivityData, which
     * ImmoDetailsActivity.onCreate reads when SCREEN is not set. ImmoDiamondsActivity inherits
     * that onCreate.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        RGCApplication application = (RGCApplication) getContext().getApplication();
        if (application.getStatus()) {

            application.setNextActivityData(getItem(position).getTarget());
            ActionScreenActivity callerActivity = getContext();

            callerActivity.makeCustomIntent(new Intent(), (ActivityStack) callerActivity.getParent(), ImmoDiamondsActivity.class);

        } else {
            application.setNextActivityData(application.getAppContents().get("NOREG").getScreen());
            getContext().makeCustomIntent(new Intent(), (ActivityStack) getContext().getParent(), BannerTextScreenActivity.class);
        }
    }

    /**
     * Called once per finished batch, so the list redraws after each batch and picks up the newly
     * fetched banners.
     */
    @Override
    public void imageLoaderCallback() {
        notifyDataSetChanged();
    }

    /**
     * Narrows the return type to ActionScreenActivity, so makeCustomIntent, getParent and
     * getApplication can be reached without a cast.
     */
    @Override
    public ActionScreenActivity getContext() {
        return super.getContext();
    }

    @Override
    public void informProgress(int progress, int size) {
        // don't care
    }

}
