package com.ixberia.rgc.android.helpers;

import java.util.Calendar;

/**
 * A simple helper class, which helps to determine which season - summer or winter 
 * - it is currently and use the corresponding resources instead another
 * season dependent.<br> 
 * Make sure you have each time one summer <b>and</b> winter resource attached but not both
 * at the same time!<br>
 * Use {@link SeasonHelper#useSeasonDependentResource(int, int)} for choosing the proper resource.
 * 
 * Uses a season initialization to define winter start.
 *
 */
public final class SeasonHelper {
	
	/**
	 * False, meaning summer, until init or setWinter is called.
	 */
	private static boolean WINTER;
	
	private SeasonHelper() { }
	
	/**
	 * Months are 1-based here. Summer runs from the summer day through the day before the winter
	 * day. The range is only detected correctly when the summer month is not later than the winter
	 * month; every month outside it counts as winter.
	 */
	public static void init(int fromWinterDay, int fromWinterMonth, 
			int fromSummerDay, int fromSummerMonth) {
		
		fromWinterMonth -= 1;//because January has to have the index 00
		fromSummerMonth -= 1;//we start months indexing from January which has the index "0"
		Calendar c = Calendar.getInstance();
		int currentMonth = c.get(Calendar.MONTH);
		if(currentMonth<=fromWinterMonth && currentMonth>=fromSummerMonth) {
			WINTER=false;
			if(currentMonth==fromWinterMonth) {
				// The winter start day itself already counts as winter.
				if(c.get(Calendar.DAY_OF_MONTH)>=fromWinterDay) WINTER = true;
			} else if(currentMonth==fromSummerMonth) {
				// Days before the summer start day are still winter.
				if(c.get(Calendar.DAY_OF_MONTH)<fromSummerDay) WINTER = true;
			}//end if
		} else {
			WINTER = true;
		}
	}//end init
	
	/**
	 * Get the proper resource id for the current season, dependent on
	 * which season is currently active. Summer by default is used!
	 * 
	 * @param summerResId
	 * @param winterResId
	 * @return
	 */
	public static int useSeasonDependentResource(int summerResId, int winterResId) {
		return WINTER ? winterResId : summerResId;
	}
	
	/**
	 * Check if it is currently winter.
	 * @return true - it is currently winter...<br>
	 * return false - summer is active.
	 */
	public static boolean isWinter() {
		return WINTER;
	}

	public static void setWinter(boolean winter) {
		WINTER = winter;
	}
}//END class SeasonHelper
