/*
 * Loads images in the background, optionally stretches them to screen width, and hands them to
 * views and a callback. Each input entry carries a URL, an optional target view and a scale flag.
 * doInBackground fetches each URL and builds a bitmap only when the entry has a view.
 * onPostExecute then sets those bitmaps as view backgrounds, marks the task finished and calls the
 * callback. Running tasks are kept in a shared static set so that cancelRunningTasks can stop all
 * of them; a task joins the set in onPreExecute and leaves it on finishing or through cancel.
 */
package com.ixberia.rgc.android.immo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.helpers.BitmapHelper;
import com.ixberia.rgc.android.synch.ExternalResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ImageLoaderTask extends AsyncTask<ImageLoaderTaskData, Integer, List<ImageLoaderTaskData>> implements Comparable<ImageLoaderTask> {

    /**
     * Ordered by compareTo, which means creation order. The set's own lock also guards the copy
     * made in cancelRunningTasks.
     */
    private static final Set<ImageLoaderTask> RUNNING_TASKS = Collections.synchronizedSet(new TreeSet<ImageLoaderTask>());
    private static Integer ID_COUNTER = Integer.valueOf(0);
    private Activity activity;
    /**
     * Taken at construction from a counter that starts at 0, so ids follow creation order.
     */
    private final int id = getStaticId();
    private ImageLoaderCallback callback;
    private int size;
    /**
     * Set only in onPostExecute, so a cancelled task stays unfinished.
     * ImmoDetailsActivity.onRestart uses this to decide whether to load again.
     */
    private Boolean finished;

    private static int getStaticId() {
        synchronized (ID_COUNTER) {
            int currentID = ID_COUNTER;
            ID_COUNTER++;
            return currentID;
        }
    }

    /**
     * Passing true lets a running doInBackground be interrupted. AsyncTask then skips
     * onPostExecute, so views and the callback are left untouched.
     */
    public void cancel() {
        super.cancel(true);
        RUNNING_TASKS.remove(this);
    }

    public ImageLoaderTask(Activity activity, ImageLoaderCallback callback, boolean stopRunningTasks) {
        this.activity = activity;
        this.callback = callback;
        finished = false;

        // With true, every task still in RUNNING_TASKS is cancelled. This one joins the set only
        // later, in onPreExecute.
        if (stopRunningTasks) {
            cancelRunningTasks();
        }
    }

    /**
     * Stops ALL {@link ImageLoaderTask} instances
     */
    protected void cancelRunningTasks() {
        synchronized (RUNNING_TASKS) {
            // A copy, since cancel removes each task from the registry.
            for (ImageLoaderTask task : new ArrayList<ImageLoaderTask>(RUNNING_TASKS)) {
                Log.i(getClass().toString(), "Stopping: " + task.getId());
                task.cancel();
            }
        }
    }

    public int getId() {
        return id;
    }

    public boolean isFinished() {
        synchronized (finished) {
            return finished;
        }
    }

    @Override
    protected void onPreExecute() {
        RUNNING_TASKS.add(this);
    }

    @Override
    protected List<ImageLoaderTaskData> doInBackground(ImageLoaderTaskData... params) {
        // counter counts the non-null entries handled so far and is published after every entry,
        // null ones included. For the entries A, null, B the progress values are 1, 1, 2 with size
        // 3.
        int counter = 0;
        this.size = params.length;
        List<ImageLoaderTaskData> result = new ArrayList<ImageLoaderTaskData>(size);
        for (ImageLoaderTaskData inputData : params) {
            if (inputData != null) {
                Drawable d = null;
                String url = inputData.getUrl();

                // A null or empty URL skips loading and falls through to the warning below.
                if (url != null && !url.equals("")) {
                    try {//FIXME nur drawableFromCache
                        d = ExternalResources.getInstance().drawableFromCacheOrWeb(url, activity.getApplication(), RGCApplication.WEBSERVICE_USERNAME,
                                RGCApplication.WEBSERVICE_PASSWORD);
                    } catch (Exception e) {
                        Log.w(getClass().toString(), "Banner image not found: " + url);
                        d = null;
                    }
                }

                if (d == null) {
                    Log.w(getClass().toString(), "Could not load image: " + url);
                } else {
                    // Without a view the image is fetched but nothing goes into the result. The
                    // adapter's loadImages and the gallery preload use this to fetch images ahead
                    // of time.
                    if (inputData.getView() != null) {
                        Bitmap bm = null;
                        if (inputData.scale()) {
                            bm = scaledBitmapFromDrawable(d, activity);
                        } else {
                            bm = drawableToBitmap(d);
                        }
                        if (bm != null) {
                            inputData.setBitmap(bm);
                            result.add(inputData);
                        }
                    }
                }

                counter++;
            }
            publishProgress(Integer.valueOf(counter));
        }

        return result;
    }

    /**
     * Runs on the UI thread after doInBackground unless the task was cancelled. Every result entry
     * has both a view and a bitmap, because doInBackground adds only such entries.
     */
    @Override
    protected void onPostExecute(List<ImageLoaderTaskData> result) {
        synchronized (finished) {
            finished = true;
        }

        for (ImageLoaderTaskData entry : result) {

            View v = entry.getView();
            Bitmap bm = entry.getBitmap();

            v.setMinimumHeight(bm.getHeight());

            if (v != null) {
                v.setMinimumHeight(bm.getHeight());
                v.setMinimumWidth(bm.getWidth());
                v.setBackgroundDrawable(new BitmapDrawable(bm));
            }
        }

        if (callback != null) {
            callback.imageLoaderCallback();
        }
        RUNNING_TASKS.remove(this);

    }

    /**
     * values[0] is the counter from doInBackground, and size is the length of the input array.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        if (callback != null) {
            callback.informProgress(values[0].intValue(), size);
        }
    }

    /**
     * For a BitmapDrawable, returns the bitmap that drawable holds. Any other drawable is drawn
     * into a new ARGB_8888 bitmap of its intrinsic size, with bounds set to that size so that it
     * fills the bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int width = drawable.getIntrinsicWidth();

        int height = drawable.getIntrinsicHeight();


        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

        drawable.draw(canvas);

        return bitmap;

    }

    /**
     * Wandelt das übergebene Drawable in eine Bitmap um und stretcht diese entsprechend der Breite des
     * Bildschirms, so dass sie die gesamte Breite einnimmt.
     *
     * @param d        ist das Drawable, aus dem die Bitmap erzeugt werden soll
     * @param activity liefert die Bildschirmbreite
     * @return ist das gestretchte Bild oder null, falls die Stretch-Operation fehlgeschlagen ist
     */
    public static Bitmap scaledBitmapFromDrawable(Drawable d, Activity activity) {
        Bitmap bm = drawableToBitmap(d);
        return BitmapHelper.stretchBitmapToScreenWidth(bm, activity.getWindowManager().getDefaultDisplay().getWidth());
    }

    /**
     * Ordering by id keeps RUNNING_TASKS in creation order.
     */
    @Override
    public int compareTo(ImageLoaderTask another) {
        return getId() - another.getId();
    }

    /**
     * Both methods run on the UI thread. informProgress is called from onProgressUpdate after each
     * input entry, and imageLoaderCallback is called from onPostExecute once the task ends without
     * being cancelled.
     */
    public static interface ImageLoaderCallback {
        public void imageLoaderCallback();

        public void informProgress(int counter, int size);
    }

}
