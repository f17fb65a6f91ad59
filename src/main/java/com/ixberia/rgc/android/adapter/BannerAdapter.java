/*
 * Fills a list with banner rows built from ListItem objects. Each row shows the item's title and
 * an image read from ExternalResources' cache. The image URL is the item's own banner, or else the
 * image of its target screen when that screen is a BannerTextScreen. Inflated rows are reused
 * through a ViewHolder stored in the view's tag.
 */
package com.ixberia.rgc.android.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.content.ListItem;
import com.ixberia.rgc.android.model.BannerTextScreen;
import com.ixberia.rgc.android.model.ImageItem;
import com.ixberia.rgc.android.synch.ExternalResources;

import java.util.List;

public class BannerAdapter extends BaseAdapter {
	/**
	 * The view-type values must stay within 0 to getViewTypeCount()-1, as the list's view recycler
	 * requires.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_AD = 1;
	
	/**
	 * The caller's list is used directly without a copy, so addItem and outside changes both show
	 * in getCount and getItem.
	 */
	private List<ListItem> mData;
	private Context context;
	
	private LayoutInflater mInflater;
	
	public BannerAdapter(Context context, List<ListItem> data) {
		mInflater = LayoutInflater.from(context);
		this.context = context;
		mData = data;
	}
	
	/**
	 * The list is not notified here; the caller must call notifyDataSetChanged for the new row to
	 * appear.
	 */
	public void addItem(ListItem item) {
		mData.add(item);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public ListItem getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change when items are inserted before a row.
		return position;
	}

	/**
	 * Caches the child views of a row so that a reused row needs no findViewById; for an ad row
	 * the image is the row's root view itself.
	 */
	private static final class ViewHolder {
        public TextView text;
        public ImageView image;
	}
	
	@Override
	public int getItemViewType(int position) {
		return TYPE_ITEM;
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		int type = getItemViewType(position);
		int layout = -1;
		
		// A new row is inflated only when no recycled one is passed in. Its holder is then kept in
		// the tag, which the else branch reads back.
		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
				case TYPE_ITEM:
					layout = R.layout.list_item_banner;
				break;
				case TYPE_AD:
					layout = R.layout.list_item_banner_ad;
				break;
			}
			convertView = mInflater.inflate(layout, null);
			
			switch (type) {
				case TYPE_ITEM:
					holder.text = (TextView)convertView.findViewById(R.id.text);
					holder.image = (ImageView)convertView.findViewById(R.id.image);
				break;
				case TYPE_AD:
					holder.image = (ImageView)convertView;
				break;
			}
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		final ListItem item = getItem(position);
		switch (type) {
		case TYPE_ITEM:
			holder.text.setText(item.getTitle());
			String banner = item.getBanner();
			
			
			// Falls back to the target screen's image when the item has no banner of its own;
			// instanceof is also false for null.
			if (banner == null && item.getTargetScreen() != null 
					&& item.getTargetScreen() instanceof BannerTextScreen) {
	        	ImageItem img = ((BannerTextScreen)item.getTargetScreen())
	        				.getImg();

	        	if (img != null) {
	        		banner = img.getUrl();
	        	}
			}
			
			// A recycled row drops the image of the row it showed before.
			holder.image.setImageDrawable(null);
			// A cache read that throws only logs a warning, and the row is left with no image.
			if (banner != null) {
				try {
					holder.image.setImageDrawable(
							ExternalResources.getInstance().drawableFromCache(banner, context));
				} catch (Exception e) {
					Log.w("FAIL", e);
				}
			}
			
			break;
		case TYPE_AD:
			// Ad rows load their image from the item's banner with no fallback and no try block.
			holder.image.setImageDrawable(ExternalResources.getInstance()
							.drawableFromCache(item.getBanner(), context));
			break;
		}
		
		return convertView;
	}

	
}
