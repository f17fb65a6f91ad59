package com.ixberia.rgc.android.calendar;

import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.model.TaggedMenuItem;

import java.util.Collection;

/**
 * Highlights the tapped day and sends its events to handleEvents or handleNoEventsFound. At most
 * one cell is highlighted at a time.
 */
public abstract class CalendarOnClickListener implements AdapterView.OnItemClickListener{
	
	/**
	 * The one highlighted cell, or null when nothing is selected.
	 */
	private View previousView;
		
	/**
	 * updates the cell to which the parameter "view" refers. 
	 * The selected view is changed so that it becomes visible to the user. 
	 * Also any previously selected view will be unselected.
	 */
	protected void setSelected (View view, int position) {
		if (previousView != null) {
			previousView.setBackgroundResource(R.drawable.calendar_bg);
		}
		previousView = view;
		view.setBackgroundResource(R.drawable.calendar_bg_selected);
	}
	
	public void unselect() {
		if (previousView != null)
			previousView.setBackgroundResource(R.drawable.calendar_bg);
		previousView = null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on grids with any other adapter are ignored, and nothing is highlighted.
		Adapter adapter = parent.getAdapter();
		if (adapter instanceof CalendarAdapter) {
			setSelected (view, position);
			
			Collection<TaggedMenuItem> events = ((CalendarAdapter)adapter).getEventForItemPos(position) ;
			// A null and an empty collection both count as no events.
			if (events != null && !events.isEmpty()) {
				handleEvents(events);
			} else {
				handleNoEventsFound();
			}
		}
	}
	
	/**
	 * Called, when the user selected a date, for which no events are registered.
	 */
	protected abstract void handleNoEventsFound();

	/**
	 * called when the user selected a day with at least one event in the calendar. 
	 * The <b>events</b> collection marks all events related to the selected date.
	 */
	protected abstract void handleEvents(Collection<TaggedMenuItem> events);

}
