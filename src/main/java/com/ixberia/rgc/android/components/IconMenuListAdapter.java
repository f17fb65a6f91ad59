/*
 * Binds ListItem objects to list rows that show an optional icon, a status marker and a title,
 * reusing recycled rows. getView fills each row in a fixed order (icon, highlight, marker, text
 * colour, background), and each step resets or overwrites what a recycled row may still carry. The
 * setters only change fields that later getView calls read, so their effect shows on the next
 * redraw.
 */
package com.ixberia.rgc.android.components;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.content.ListItem;
import com.ixberia.rgc.android.helpers.BitmapHelper;
import com.ixberia.rgc.android.helpers.GeneralHelper;
import com.ixberia.rgc.android.synch.ExternalResources;

import java.util.List;

/**
 * this class is used for the views of menu list items with icons
 */
public class IconMenuListAdapter extends ArrayAdapter<ListItem> {

    /**
     * Kept for resource lookups, animations and the lock checks in getView.
     */
    private Context context;

    /**
     * Holds a colour value, not a resource id; zero means the application's menu text colour
     * resource is used instead.
     */
    private int listTextColor;

    private int listItemBackgroundResource;

    /**
     * Backgrounds cycled by row position; when set, it overrides both single-background settings.
     */
    private int[] listItemBackgroundResourceArray;


    /**
     * Lets the application decorate a row for a given item; getView calls the instance held in
     * RGCApplication after the icon is set.
     */
    public interface ItemHighlightProvider {
        void addHighlight(ListItem item, View backgroundView);
    }


    public IconMenuListAdapter(Context context, List<ListItem> items) {
        // Resource id 0 is passed because getView inflates its own layout and never uses the
        // adapter's default text view.
        super(context, 0, items);
        this.context = context;
        listTextColor = 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ContextWrapper contextWrapper = new ContextWrapper(context);

        View row = convertView;
        //only create a view for every screen once, reuse all other views
        if (row == null) {
            LayoutInflater inflater = (LayoutInflater) contextWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.icon_list_item, null);
        }
        ListItem item = getItem(position);
        ImageView imageView = (ImageView) row.findViewById(R.id.icon);
        // A recycled row may come from one without icon.
        imageView.setVisibility(View.VISIBLE);
        // Icon sources are tried in order: the cached external resource named by the item, then a
        // bitmap held by the item, else the icon is hidden.
        if(item.getIcon() != null) {
            try {
                // The cached drawable must be a BitmapDrawable; any other type, or a failed
                // lookup, ends in the catch and is only logged.
                Bitmap image = ((BitmapDrawable) ExternalResources.getInstance().drawableFromCache(item.getIcon(), getContext())).getBitmap();
                // Images one pixel wide or less are left unscaled.
                if (image.getWidth() > 1) {image = BitmapHelper.scaleImageToIconSize(image);}
                if (image != null) {imageView.setImageBitmap(image);}
            } catch (Exception e) {
                Log.e("RGC ICONMENULISTADAPTER", "Error on Image Load (" + item.getIcon() + "): ", e);
            }
        } else if(item.getBitmapIcon() != null) {
            Bitmap image = item.getBitmapIcon();
            if (image != null) {if (image.getWidth() > 1) {image = BitmapHelper.scaleImageToIconSize(image);}}
            if (image != null) {imageView.setImageBitmap(image);}
        } else {
            imageView.setVisibility(View.GONE);
        }
        if (RGCApplication.ITEM_HIGHLIGHT_PROVIDER != null) {
            RGCApplication.ITEM_HIGHLIGHT_PROVIDER.addHighlight(item, row);
        }

        ImageView marker = (ImageView) row.findViewById(R.id.marker);
        // Lock state wins over unlock state, and both win over the marked flag; the marked image
        // is only shown when LIST_ITEM_MARKER is a non-zero resource.
        if (GeneralHelper.isLocked(context,item)) {
            marker.setVisibility(View.VISIBLE);
            marker.setImageResource(R.drawable.marker_locked);
        } else if (GeneralHelper.isUnlocked(context, item)) {
            marker.setVisibility(View.VISIBLE);
            marker.setImageResource(R.drawable.marker_unlocked);
        } else if (RGCApplication.LIST_ITEM_MARKER != 0 && item.isMarked()) {
            marker.setVisibility(View.VISIBLE);
            marker.setImageResource(RGCApplication.LIST_ITEM_MARKER);
            if (RGCApplication.COUPONS_MARKER_ANIMATED) {
                // The rotation restarts each time the row is bound.
                marker.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate));
            }
        } else {
            marker.setVisibility(View.GONE);
        }


        TextView textView = (TextView) row.findViewById(R.id.text);
        textView.setText(item.getTitle());
        // Zero doubles as "unset", so a colour whose value is 0 cannot be chosen here.
        if (listTextColor != 0) {
            textView.setTextColor(listTextColor);
        } else {
            textView.setTextColor(context.getResources().getColor(RGCApplication.MENU_ITEM_TEXT_COLOR));
        }

        // Only positive ids count as set; when neither is positive the row's current background is
        // left as it is.
        if(listItemBackgroundResource > 0){
            row.setBackgroundResource(listItemBackgroundResource);
        }else if(RGCApplication.STATIC_MENU_ITEM_BACKGROUND_RES > 0){
            row.setBackgroundResource(RGCApplication.STATIC_MENU_ITEM_BACKGROUND_RES);
        }
        if (listItemBackgroundResourceArray != null){
            // Rows cycle through the array, e.g. with three entries position 4 uses index 1.
            int index = position % listItemBackgroundResourceArray.length;
            row.setBackgroundResource(listItemBackgroundResourceArray[index]);

        }

        return row;
    }

    public void removeAll(){
        super.clear();
    }

    public int getListItemBackgroundResource() {
        return listItemBackgroundResource;
    }

    public void setListItemBackgroundResource(int listItemBackgroundResource) {
        this.listItemBackgroundResource = listItemBackgroundResource;
    }

    public int[] getListItemBackgroundResourceArray() {
        return listItemBackgroundResourceArray;
    }

    public void setListItemBackgroundResourceArray(int[] listItemBackgroundResourceArray) {
        this.listItemBackgroundResourceArray = listItemBackgroundResourceArray;
    }

    public int getListTextColor() {
        return listTextColor;
    }

    public void setListTextColor(int listTextColor) {
        this.listTextColor = listTextColor;
    }
}
