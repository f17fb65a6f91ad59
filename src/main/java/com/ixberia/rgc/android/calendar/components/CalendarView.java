/*
 * Builds a vertical calendar widget: an optional slide handle above a container that holds the
 * month navigation row, a seven-column weekday header and a seven-column day grid fed by a
 * CalendarAdapter. The previous and next arrows step the adapter's month and refresh the month
 * label from it. slideUp and slideDown animate the container out of and into view, and
 * isCalendarVisible reads its visibility. Day clicks go to a CalendarOnClickListener set on the
 * grid.
 */
package com.ixberia.rgc.android.calendar.components;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.calendar.CalendarAdapter;
import com.ixberia.rgc.android.calendar.CalendarOnClickListener;

public class CalendarView extends LinearLayout {
	
	/**
	 * Duration of both slide animations in milliseconds.
	 */
	private static int ANIMATION_TIME = 400;
	
	private LinearLayout container;
	private GridView grid;
	private ImageView slide;
	
	private TextView month;
	
	
	public CalendarView(Context context) {
		this(context, null);
	}
	
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);
		
		// The slide handle stays GONE until setSlideClickListener makes it visible.
		slide = new ImageView(context);
    	slide.setImageResource(R.drawable.calendar_slide_up);
    	slide.setBackgroundResource(R.color.calendar_slider_bg);
    	slide.setVisibility(View.GONE);
    	this.addView(slide);
		
		// Only this container is animated and hidden, so the slide handle stays on screen while
		// the calendar is collapsed.
		container = new LinearLayout(context);
    	container.setOrientation(LinearLayout.VERTICAL);
    	
    	LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	layout.setMargins(0, 0, 0, 0);
    	container.setPadding(0, 0, 0, 0);
    	container.setLayoutParams(layout);
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View top = inflater.inflate(R.layout.calendar_navigation, null);
        
        ImageView next = (ImageView)top.findViewById(R.id.image_next);
        ImageView prev = (ImageView)top.findViewById(R.id.image_prev);
    	
    	month = (TextView)top.findViewById(R.id.text_month);
        
        container.addView(top);
        
        GridView header = new GridView(context);
        
        header.setNumColumns(7);
        header.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // The empty selector keeps taps on weekday names from showing a highlight.
        header.setSelector(new StateListDrawable());
        
        // Top 7 calendar day names
        container.addView(header);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, R.layout.calendar_header_item, R.id.header, context.getResources().getStringArray(R.array.weekdays_short));
        header.setAdapter(arrayAdapter);
        
        // Create Grid View
        grid = new GridView(context);
    	grid.setNumColumns(7);
    	grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    	// An empty StateListDrawable replaces the default selector, so the grid draws no selection
    	// of its own; selected days show through the backgrounds set by CalendarOnClickListener.
    	grid.setSelector(new StateListDrawable());
    	
    	// Add layout params
    	container.addView(grid, layout);
        this.addView(container);
        
        next.setOnClickListener(new OnClickListener(){
        	
        	@Override
			public void onClick(View view) {
				next();
        	}
        });
        
        prev.setOnClickListener(new OnClickListener(){
			
        	@Override
			public void onClick(View view) {
				previous();
        	}
        	
        });
		
	}
	
	public CalendarAdapter getAdapter() {
		return (CalendarAdapter) grid.getAdapter();
	}
	
	public void setSlideClickListener(OnClickListener listener) {
		slide.setVisibility(View.VISIBLE);
		slide.setOnClickListener(listener);
	}
	
	public void setOnItemClickListener(CalendarOnClickListener listener){
		grid.setOnItemClickListener(listener);
	}
	
	/**
	 * Does nothing unless the grid's adapter is a CalendarAdapter; the label is read after
	 * setNextMonth so it names the new month.
	 */
	protected void next() {
		ListAdapter lAdapter = grid.getAdapter();
		if((lAdapter != null) && (lAdapter instanceof CalendarAdapter)) {
			CalendarAdapter adapter = (CalendarAdapter)lAdapter;
			adapter.setNextMonth();
			month.setText(adapter.getMonthString());
			month.setText(adapter.getMonthString());
		}
	}
	
	/**
	 * Mirror of next for the previous month.
	 */
	protected void previous() {
		ListAdapter lAdapter = grid.getAdapter();
		if((lAdapter != null) && (lAdapter instanceof CalendarAdapter)) {
			CalendarAdapter adapter = (CalendarAdapter)lAdapter;
			adapter.setPreviousMonth();
			month.setText(adapter.getMonthString());
			month.setText(adapter.getMonthString());
		}
	}
	
	/**
	 * adapter must not be null, since its month string is read at once to fill the label.
	 */
	public void setAdapter(CalendarAdapter adapter) {
		grid.setAdapter(adapter);
		month.setText(adapter.getMonthString());
	}
	
	/**
	 * Moves the container from one full own height above its place down into it, making it visible
	 * when the animation starts; the handle switches to the calendar_slide_up image.
	 */
	public void slideDown (Context context) { 
		setLayoutAnim_slidedown(container, context);
		slide.setImageResource(R.drawable.calendar_slide_up);
	}
	
	/**
	 * Moves the container up by its own height and sets it GONE only when the animation ends, so
	 * isCalendarVisible still returns true while it slides.
	 */
	public void slideUp(Context context) {
		setLayoutAnim_slideup(container, context);
		slide.setImageResource(R.drawable.calendar_slide_down);
	}
	
	private void setLayoutAnim_slidedown(final ViewGroup panel, Context context) {

	    Animation animation = new TranslateAnimation(
	            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 
	            0.0f, Animation.RELATIVE_TO_SELF, -1f, 
	            Animation.RELATIVE_TO_SELF, 0.0f
	    );
	    animation.setDuration(ANIMATION_TIME);
	    animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				panel.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {}
		});
	    
	    panel.startAnimation(animation);
	}

	private void setLayoutAnim_slideup(final ViewGroup panel, Context context) {

	    Animation animation = new TranslateAnimation(
	            Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 
	            0.0f, Animation.RELATIVE_TO_SELF, 0.0f, 
	            Animation.RELATIVE_TO_SELF, -1f
	    );
	    animation.setDuration(ANIMATION_TIME);
	    animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {}
			
			@Override
			public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				panel.setVisibility(View.GONE);
			}
		});

	    panel.startAnimation(animation);
	}
	
	/**
	 * The cast holds because the grid's listener is only set through setOnItemClickListener;
	 * returns null when none was set.
	 */
	public CalendarOnClickListener getOnItemClickListener() {
		return (CalendarOnClickListener)grid.getOnItemClickListener();
	}
	
	public boolean isCalendarVisible() {
		return (container.getVisibility() == View.VISIBLE ? true : false);
	}

}
