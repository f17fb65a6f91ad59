/*
 * Forwards app and screen lifecycle events to a single pluggable AnalyticsInterface held by a
 * process-wide singleton. init sets the tracker and reports the application start. Until then, or
 * when null is passed, every call does nothing. Screen-based calls build a readable name from the
 * screen's title and an optional ANALYZER_ADDITION property before passing it to the tracker.
 */
package com.ixberia.rgc.android.analytics;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ixberia.rgc.android.model.Screen;
import com.ixberia.rgc.android.model.URLScreen;

public class Analyzer {
	
	/**
	 * Key in a screen's properties whose value is put in square brackets after the screen title in
	 * tracked names.
	 */
	public static final String ANALYZER_ADDITION = "ANALYZER_ADDITION";
	
	public enum AnalyzerType {
		NONE,
		GOOGLE_ANALYTICS
	}
	
	private static final Analyzer INSTANCE = new Analyzer();
	
	private AnalyticsInterface tracker;
	
	public static Analyzer getInstance() {
        return INSTANCE;
    }
	
	public void init(Application app, AnalyticsInterface analytics) {
		tracker = analytics;
		if (tracker != null) {
			tracker.onApplicationStart(app);
		}
	}
	
	public void onActivityStart(Activity activity) {
		// The cast selects the String overload, so the tracker receives a null screen name.
		onActivityStart(activity, (String)null);
	}
	
	/**
	 * Builds the name as the title plus the bracketed addition. For example, the title "News" and
	 * the addition "Home" give "News [Home]". A screen with neither gives "" and not null.
	 */
	public void onActivityStart(Activity activity, @Nullable Screen screen) {
		String addition = null;
		if (screen != null) {
			StringBuilder sb = new StringBuilder();
			String screenAddition = (String)screen.getProperties().get(ANALYZER_ADDITION);
			
			if (screen.getTitle() != null) {
				sb.append(screen.getTitle());
			}
			
			sb.append(createAdditionString(screenAddition));
			addition = sb.toString();
		}
		onActivityStart(activity, addition);
	}

	@NonNull
	private String createAdditionString(String screenAddition) {
		// A null addition gives an empty string, so callers can append the result without
		// checking.
		return screenAddition != null ? " ["+screenAddition+"]" : "";
	}
	
	public void onActivityStart(Activity activity, @Nullable String screenName) {
		if (tracker != null) {
			tracker.onActivityStart(activity, screenName);
		}
	}
	
	public void onActivityStop(Activity activity) {
		if (tracker != null) {
			tracker.onActivityStop(activity);
		}
	}
	
	/**
	 * The name is the screen's simple class name, then ": ", the title and the addition, as in
	 * "URLScreen: Shop [x]". A null title appears as the text "null".
	 */
	public void openExternal(URLScreen screen) {
		if (tracker != null && screen != null) {
			tracker.openExternal(
					screen.getClass().getSimpleName() + ": "+screen.getTitle()+
					createAdditionString((String)screen.getProperties().get(ANALYZER_ADDITION)));
		}
	}
	
	public interface AnalyticsInterface {
		void onApplicationStart(Application app);
		void onActivityStart(Activity activity, @Nullable String screenName);
		void onActivityStop(Activity activity);
		void openExternal(String url);
	}

}
