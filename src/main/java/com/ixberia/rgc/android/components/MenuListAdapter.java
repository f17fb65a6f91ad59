/*
 * Binds ListItem objects to plain list rows with a title and a marker, reusing recycled rows.
 * getView sets marker visibility, title, text colour and background in that order, reading the
 * fields the setters change, so setter changes show on the next redraw.
 */
package com.ixberia.rgc.android.components;

import android.content.Context;
import android.content.ContextWrapper;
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

import java.util.ArrayList;

/**
 * this class is used for the views of menu list items without icons
 */
public class MenuListAdapter extends ArrayAdapter<ListItem> {

	private Context context;

	/**
	 * Unlike IconMenuListAdapter, this holds a colour resource id resolved on each bind; zero or
	 * negative leaves the layout's colour.
	 */
	private int listTextColor;

	private int listItemBackgroundResource;
	
	private int[] listItemBackgroundResourceArray;


	/**
	 * textViewResourceId only reaches ArrayAdapter; getView inflates action_list_item itself.
	 */
	public MenuListAdapter(Context context, int textViewResourceId, ArrayList<ListItem> items) {
		super(context, textViewResourceId, items);
		this.context = context;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ContextWrapper contextWrapper = new ContextWrapper(context);

		View row = convertView;
		//only create a view for every screen once, reuse all other views
		if (row == null) {
			LayoutInflater inflater = (LayoutInflater) contextWrapper.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			row = inflater.inflate(R.layout.action_list_item, null);
		}
		ImageView marker = (ImageView) row.findViewById(R.id.marker);
		ListItem item = getItem(position);
		// The marker image comes from the layout; only its visibility and animation change here,
		// and the rotation restarts on every bind.
		if (item.isMarked()) {
			marker.setVisibility(View.VISIBLE);
			if (RGCApplication.COUPONS_MARKER_ANIMATED) {
				marker.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate));
			}
		} else {
			marker.setVisibility(View.GONE);
		}
		TextView textView = (TextView) row.findViewById(R.id.text);
		textView.setText(item.getTitle());
		if(listTextColor > 0){
			textView.setTextColor(context.getResources().getColor(listTextColor));
		}
		if(listItemBackgroundResource > 0){
			row.setBackgroundResource(listItemBackgroundResource);
		}else if (RGCApplication.DYNAMIC_MENU_ITEM_BACKGROUND_RES > 0){
			row.setBackgroundResource(RGCApplication.DYNAMIC_MENU_ITEM_BACKGROUND_RES);
		}
		// The entry at the row's own position is used when positive; otherwise the entry at
		// position modulo length, if positive, e.g. five entries and position 7 use index 2. A
		// zero entry keeps the background chosen above.
		if (listItemBackgroundResourceArray != null){
			if(position < listItemBackgroundResourceArray.length && listItemBackgroundResourceArray[position] > 0){
				row.setBackgroundResource(listItemBackgroundResourceArray[position]);
			}else if(listItemBackgroundResourceArray[position % listItemBackgroundResourceArray.length] > 0){
				row.setBackgroundResource(listItemBackgroundResourceArray[position % listItemBackgroundResourceArray.length]);
			}
		}

		return row;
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
