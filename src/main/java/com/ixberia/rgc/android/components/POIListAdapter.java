/*
 * Binds a list of Poi objects to list rows, each showing a marker picked from the application's
 * status flag, a thumbnail and a logo decoded from cache, a title, a subtitle and the distance
 * from the current location. Rows are reused through a ViewHolder stored as the view's tag, so
 * views are looked up only when a row is first inflated. Decoded bitmaps are shared across rows in
 * a map keyed by image path until clear() recycles them and empties the map.
 */
package com.ixberia.rgc.android.components;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.helpers.BitmapHelper;
import com.ixberia.rgc.android.helpers.GeneralHelper;
import com.ixberia.rgc.android.model.POIScreen;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class POIListAdapter extends ArrayAdapter<POIScreen.Poi> {

    /**
     * The same list object handed to the ArrayAdapter superclass, so changing it through removeAll
     * changes the adapter's data directly.
     */
    private List<POIScreen.Poi> items;

    private Context context;

    /**
     * Target decode size in pixels, obtained from 80 dp high by 120 dp wide through
     * BitmapHelper.dpToPx.
     */
    private int reqHeight, reqWidth;

    /**
     * Image path to decoded bitmap, shared by thumbnails and logos, so two POIs with the same path
     * decode it once; only non-null bitmaps are stored.
     */
    private Map<String, Bitmap> bitmapMap;

    @Override
    public void clear() {
        super.clear();

        // Each cached bitmap is recycled after the items are cleared; a row still showing one must
        // be rebound before it draws again, since a recycled bitmap cannot be drawn.
        for (Bitmap bmp : bitmapMap.values()) {
            if (bmp != null) {
                try {
                    // An exception from one recycle is ignored so the remaining bitmaps are still
                    // released.
                    bmp.recycle();
                } catch (Exception ex) {
                }
            }
        }

        // Emptying the map makes the next getView decode afresh instead of handing out a recycled
        // bitmap.
        bitmapMap.clear();
    }

    public POIListAdapter(Context context, int textViewResourceId, List<POIScreen.Poi> items) {
        super(context, textViewResourceId, items);

        this.items = items;
        this.context = context;
        bitmapMap = Collections.synchronizedMap(new HashMap<String, Bitmap>());
        System.gc();
        reqHeight = 80;
        reqWidth = 120;
        reqHeight = BitmapHelper.dpToPx(reqHeight, context);
        reqWidth = BitmapHelper.dpToPx(reqWidth, context);
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        System.gc();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ContextWrapper ctx = new ContextWrapper(context);
        View v = convertView;

        // Only a missing convertView triggers inflation and the findViewById lookups; a reused row
        // takes its views from the tag.
        if (v == null) {
            LayoutInflater inflater;
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.poi_list_item, null);
            holder = new ViewHolder();
            holder.marker = (ImageView) v.findViewById(R.id.marker);
            holder.thumb = (ImageView) v.findViewById(R.id.thumb);
            holder.logo = (ImageView) v.findViewById(R.id.logo);
            holder.title = (TextView) v.findViewById(R.id.title);
            holder.subtitle = (TextView) v.findViewById(R.id.subTitle);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        RGCApplication app = (RGCApplication) context.getApplicationContext();
        Boolean selectedStatus = app.getStatus();
        // A null status leaves the marker untouched, so a reused row keeps whichever marker image
        // it last had.
        if (selectedStatus != null) {
            if (selectedStatus) {
                holder.marker.setImageResource(R.drawable.marker_2);
            } else {
                holder.marker.setImageResource(R.drawable.marker);
            }
        }

        final POIScreen.Poi poi = items.get(position);
        String iconURLStr = poi.getThumb();

        // Cache lookup, decode on a miss, store only on success; a null decode still reaches
        // setImageBitmap and blanks the view, while an exception shows the default icon instead.
        if (iconURLStr != null) {
            try {
                Bitmap bmp = bitmapMap.get(iconURLStr);
                if (bmp == null) {
                    bmp = BitmapHelper.decodeSampledBitmapFromCache(iconURLStr, reqHeight, reqWidth);
                    if (bmp != null) {
                        bitmapMap.put(iconURLStr, bmp);
                    }
                }
                holder.thumb.setImageBitmap(bmp);
            } catch (Exception e) {
                Log.w("RGC PoiListAdapter", "Error on Image Load: ");
                holder.thumb.setImageResource(R.drawable.icon);
            }
        } else {
            // A null URL clears the image view, so a recycled row drops the previous POI's
            // thumbnail. The same holds for the logo below.
            Log.i("RGC THUMB", "NULL");
            holder.thumb.setImageDrawable(null);
        }

        iconURLStr = poi.getLogo();

        // Same lookup-decode-store path as the thumbnail, using the same map, so a logo path
        // already decoded as a thumbnail is reused.
        if (iconURLStr != null) {
            try {
                Bitmap bmp = bitmapMap.get(iconURLStr);
                if (bmp == null) {
                    bmp = BitmapHelper.decodeSampledBitmapFromCache(iconURLStr, reqHeight, reqWidth);
                    if (bmp != null) {
                        bitmapMap.put(iconURLStr, bmp);
                    }
                }
                holder.logo.setImageBitmap(bmp);
            } catch (Exception e) {
                Log.w("RGC PoiListAdapter", "Error on Image Load: ");
                holder.logo.setImageResource(R.drawable.icon);
            }
        } else {
            Log.i("RGC LOGO", "NULL");
            holder.logo.setImageDrawable(null);
        }

        int color = ctx.getResources().getColor(RGCApplication.MENU_ITEM_TEXT_COLOR);
        holder.title.setText(poi.getTitle());
        holder.title.setTextColor(color);
        holder.subtitle.setText(poi.getSubtitle());
        holder.subtitle.setTextColor(color);
        // Distance is written only when a location is known, so otherwise a reused row keeps its
        // previous distance text; this view is looked up on every call since the holder does not
        // keep it.
        if (RGCApplication.MY_LOCATION != null) {
            TextView distanceView = (TextView) v.findViewById(R.id.distance);
            String distance = GeneralHelper.getDistanceToPlaceInKm(RGCApplication.MY_LOCATION, poi.getLat(), poi.getLon());
            distanceView.setText(distance);
        }
        return v;
    }

    public void removeAll() {
        // Removing the list from itself empties it; no change notification is sent here, so
        // callers must notify the adapter themselves.
        items.removeAll(items);
    }

    private class ViewHolder {
        ImageView marker;
        ImageView thumb;
        ImageView logo;
        TextView title;
        TextView subtitle;
    }
}
