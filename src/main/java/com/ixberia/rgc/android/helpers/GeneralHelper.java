package com.ixberia.rgc.android.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.google.android.maps.GeoPoint;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.content.ListItem;
import com.ixberia.rgc.android.content.RestrictedListItem;
import com.ixberia.rgc.android.model.CategoryDeclaration;
import com.ixberia.rgc.android.model.Content;
import com.ixberia.rgc.android.model.DisplayOption;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.POIScreen;
import com.ixberia.rgc.android.model.Screen;
import com.ixberia.rgc.android.model.TaggedMenuItem;
import com.ixberia.rgc.android.synch.PersistentStorageSettings;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * A set of general helper methods.
 */
public class GeneralHelper {

	/**
	 * Leading and trailing separators let this sit between the external storage root and the
	 * package name, giving "<root>/Android/obb/<package>/".
	 */
	public static final String EXP_PATH = File.separator + "Android"
			+ File.separator + "obb" + File.separator;
	
	private static String MYSQL_DATE_FORMAT = "yyyy-MM-dd";
	private static String FB_DATE_FORMAT = "MM/dd/yyyy";
	private static String HUMAN_DATE_FORMAT = "dd.MM.yyyy";
	/**
	 * Preferences key holding the unlock codes of unlocked menu items, joined by ";".
	 */
	private static String UNLOCKED_MIS = "unlockedMis";

	/**
	 * Get entry from a 2D map by item number. Lists belonging to the first level keys are numbered
	 * one by one - all at once.
	 * 
	 * @param listItemMap
	 * @param itemNumber
	 * @return
	 */
	public static ListItem getItemFromMap(Map<String, List<ListItem>> listItemMap,
			int itemNumber) {
		
		int i = 0;
		
		for (String main : listItemMap.keySet()) {
			i++;
			
			for (ListItem item : listItemMap.get(main)) {
				
				if (i == itemNumber) {
					return item;
				}
				
				i++;
			}
		}
		
		return null;
	}

	/**
	 * Generate Date object from a given date string.
	 * 
	 * @param dateString
	 * @return the date object stored in the given date string. Returns null in case of an error.
	 */
	public static Date getDateFromDateString(String dateString, String dateFormatString) {
		Date d = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat(dateFormatString);
		
		try {
			d = dateFormat.parse(dateString);
		}
		catch (ParseException pe) {
			pe.printStackTrace();
		}
		
		return d;
	}

	public static Date getDateFromHumanDateString(String dateString) { 
		return getDateFromDateString(dateString, HUMAN_DATE_FORMAT);
	}
	
//fb
	public static Date getDateFromFacebookDateString(String dateString) { 
		return getDateFromDateString(dateString, FB_DATE_FORMAT);
	}
//mysql	
	public static Date getDateFromMySQLDateString(String dateString) { 
		return getDateFromDateString(dateString, MYSQL_DATE_FORMAT);
	}
	
	/**
	 * Generate date string from date using the given format.
	 * 
	 * @param d
	 * @param dateStringFormat
	 * @return
	 */
	public static String getDateStringFromDate(Date date, String dateStringFormat) {
		
		SimpleDateFormat sdf;
		
		try {
			sdf = new SimpleDateFormat(dateStringFormat);
			return sdf.format(date);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		return "";
	}
	
	/**
	 * An unparsable input date yields a null Date, which the formatter turns into "".
	 */
	public static String convertDateStringToOtherDateString(String dateString, String oldDateFormatStr, String newDateFormatStr) {
		Date d = getDateFromDateString(dateString, oldDateFormatStr);
		return getDateStringFromDate(d, newDateFormatStr);
	}

	public static String getHumanDateStringFromMySQLDateString(String dateString) {
		return convertDateStringToOtherDateString(dateString, MYSQL_DATE_FORMAT, HUMAN_DATE_FORMAT);
	}
	
	public static String getHumanDateStringFromFacebookDateString(String dateString) {
		return convertDateStringToOtherDateString(dateString, FB_DATE_FORMAT, HUMAN_DATE_FORMAT);
	}
	
	/**
	 * Create a new {@link MenuItem} referring target of the given content (i.e. 
	 * {@link Content#getScreen()}).
	 * 
	 * @param appContent
	 * @param imageResId number used for the local image reference of the new menu item
	 * @return a new {@link MenuItem}.
	 */
	public static MenuItem getTmiFromContent(Content appContent,
			int imageResId) {

		TaggedMenuItem tmi = new TaggedMenuItem();
		
		try {
			Screen screen = appContent.getScreen();
			tmi.setLabel(screen.getTitle());
			tmi.setTarget(screen);
			tmi.setImg("local://" + imageResId);
		}
		catch (Exception e) {
			tmi.setLabel("");
			Log.w("RGC GeneralHelper", "No AppContent found!");
		}

		return tmi;
	}

	/**
	 * Escape some characters, that can't be rendered by the Android API, as
	 * HTML entities.
	 * 
	 * @param text
	 * @return Transcoded string
	 */
	public static String escapeTextForAndroid(String text) {
		return text.replaceAll("Ü", "&Uuml;").replaceAll("ü", "&uuml;")
				.replaceAll("Ö", "&Ouml;").replaceAll("ö", "&ouml;")
				.replaceAll("Ä", "&Auml;").replaceAll("ä", "&auml;")
				.replaceAll("ß", "&szlig;").replaceAll("°", "&deg;")
				.replaceAll("€", "&euro;");
	}


	/**
	 * Build a list of {@link ListItem} from a MI screen, which is grouped by
	 * the display option.
	 * 
	 * @param screen
	 *            A MI screen
	 * @param displayOption
	 *            One of {@link DisplayOption.Type}
	 * @return A grouped hash map containing the MI items.
	 */
	public static Map<String, List<ListItem>> getGroupedList(MenuScreen screen,
			DisplayOption displayOption) {

		Map<String, List<ListItem>> items = new LinkedHashMap<String, List<ListItem>>();

		switch (displayOption.getType()) {

			case Alphabetic:
				items = groupAlphabetical(screen.getMenuItems());
				break;
	
			case Categorized:
				items = groupCategorized(screen);
				break;
	
			default:
		}

		return items;
	}

	/**
	 * Group {@link MenuItem}s by the categories referenced by the
	 * {@link MenuItem} objects.
	 * 
	 * @param mscreen
	 *            A MI screen
	 * @return A grouped hash map containing the MI items.
	 */
	private static Map<String, List<ListItem>> groupCategorized(MenuScreen mscreen) {

		Map<String, CategoryDeclaration> cats = mscreen.getCategories();
		Map<String, List<ListItem>> items = new LinkedHashMap<String, List<ListItem>>();

		// Pre-seeding from getCategoriesOrder fixes the group order and keeps categories with no
		// items as empty groups.
		for (CategoryDeclaration categoryDeclaration : mscreen.getCategoriesOrder())
			items.put(categoryDeclaration.getLabel(), new LinkedList<ListItem>());

		for (MenuItem menuItem : mscreen.getMenuItems()) {
			
			// An item with several tags is added once per tag, as a separate ListItem, and the
			// marker is asked again each time.
			for (String tag : ((TaggedMenuItem) menuItem).getCategoryTags()) {
				
				// Convert tag to cat label
				String categoryLabel = cats.get(tag).getLabel();

				// Add item to new or existing list
				boolean unlocked = false; 
				if (RGCApplication.ITEM_MARKER != null) {
					unlocked = RGCApplication.ITEM_MARKER.markMenuItem(menuItem);
				}

				ListItem listItem = new ListItem(menuItem, unlocked);
				
				if (!items.containsKey(categoryLabel)) {
					
					List<ListItem> tmiList = new LinkedList<ListItem>();
					tmiList.add(listItem);
					items.put(categoryLabel, tmiList);
				}
				else {
					List<ListItem> tmiList = items.get(categoryLabel);
					tmiList.add(listItem);
					items.put(categoryLabel, tmiList);
				}
			}
		}

		return items;
	}

	/**
	 * Group {@link MenuItem}s by initial alphabetical character of the
	 * {@link MenuItem} labels.
	 * 
	 * @param menuItems
	 *            List of {@link MenuItem}s potentially from several MI screens.
	 * @return A grouped hash map containing the MI items.
	 */
	private static Map<String, List<ListItem>> groupAlphabetical(List<MenuItem> menuItems) {

		// Sorted map
		SortedMap<String, List<ListItem>> items = new TreeMap<String, List<ListItem>>();
		
		for (MenuItem menuItem : menuItems) {

			// Compose group title
			String label = menuItem.getLabel();
			// Labels must be non-empty, or substring throws. The head is upper-cased with the
			// default locale, so "apple" and "Avocado" share group "A".
			String labelHead = label.substring(0, 1);
			labelHead = labelHead.toUpperCase();

			// Add item to new or existing list
			boolean unlocked = false; 
			
			if (RGCApplication.ITEM_MARKER != null) {
				unlocked = RGCApplication.ITEM_MARKER.markMenuItem(menuItem);
			}

			ListItem listItem = new ListItem(menuItem, unlocked);
			
			if (!items.containsKey(labelHead)) {
				List<ListItem> tmiList = new LinkedList<ListItem>();
				tmiList.add(listItem);
				items.put(labelHead, tmiList);
			}
			else {

				List<ListItem> tmiList = items.get(labelHead);
				tmiList.add(listItem);
				items.put(labelHead, tmiList);
			}

		}

		return items;
	}



	/**
	 * Transform milliseconds to minutes:seconds string.
	 * 
	 * @param millis
	 * @return A proper time string.
	 */
	public static String formatMillisToTimeString(long millis) {
		
		int min = (int) (millis / 60000);
		int sec = (int) (millis % 60000 / 1000);

		String minutes = ((min < 10) ? "0" + min : "" + min);
		String seconds = ((sec < 10) ? "0" + sec : "" + sec);

		return minutes + ":" + seconds;
	}
	
	/**
	 * Midnight at the start of today in the device's default time zone.
	 */
	public static Date getTodayMidnight() {
		
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		
		return cal.getTime();
	}
	
	/**
	 * Get current day midnight date plus specified number of days.
	 * 
	 * @param days (int) - number of days to add or subtract
	 * @return
	 */
    public static Date getDaysFromTodayMidnight(int days) {
        
        Calendar cal = new GregorianCalendar();
        cal.setTime(GeneralHelper.getTodayMidnight());
        cal.add(Calendar.DATE, days);
        
        return cal.getTime();
    }

	/**
	 * Calculate the shortest distance between a given geographical point and an
	 * observer.
	 * 
	 * @param observer
	 *            The location of the user.
	 * @param poiLat
	 *            Latitude of the other point.
	 * @param poiLong
	 *            Longitude of the other point.
	 * @return Distance in meters.
	 */
	public static float getDistanceToPlace(Location observer, double poiLat,
			double poiLong) {
		Location poi = new Location("");
		poi.setLatitude(poiLat);
		poi.setLongitude(poiLong);

		return observer.distanceTo(poi);
	}

	/**
	 * Calculate the shortest distance between a given geographical point and an
	 * observer.
	 * 
	 * @param observer
	 *            The location of the user.
	 * @param poiLat
	 *            Latitude of the other point.
	 * @param poiLong
	 *            Longitude of the other point.
	 * @return Distance in kilometers as text, e.g. "3 km".
	 */
	public static String getDistanceToPlaceInKm(Location observer,
			double poiLat, double poiLong) {
		float distanceM = getDistanceToPlace(observer, poiLat, poiLong);

		// Distance in km rounded to the nearest integer
		return (Math.round(distanceM / 1000)) + " km";
	}

	/**
	 * Latitude span for an area containing a list of places. Used to set proper
	 * map zoom.
	 * 
	 * @param pois
	 *            A list of points of interest (places).
	 * @return Latitude span in "E6".
	 */
	public static int getLatSpanE6(List<POIScreen.Poi> pois) {
		double maxLat = pois.get(0).getLat();
		double minLat = pois.get(0).getLat();

		for (POIScreen.Poi p : pois) {
			if (p.getLat() < minLat) {
				minLat = p.getLat();
			}
			else if (p.getLat() > maxLat) {
				maxLat = p.getLat();
			}
		}

		return (int) ((maxLat - minLat) * 1000000);
	}

	/**
	 * Latitude span for an area containing a list of places. Used to set proper
	 * map zoom.
	 * 
	 * @param s
	 *            A POI screen containing the places.
	 * @return Latitude span in "E6".
	 */
	public static int getLatSpanE6(POIScreen s) {
		return getLatSpanE6(s.getPois());
	}

	/**
	 * Longitude span for an area containing a list of places. Used to set
	 * proper map zoom.
	 * 
	 * @param pois
	 *            A list of points of interest (places).
	 * @return Longitude span in "E6".
	 */
	public static int getLonSpanE6(List<POIScreen.Poi> pois) {
		double maxLon = pois.get(0).getLon();
		double minLon = pois.get(0).getLon();

		for (POIScreen.Poi p : pois) {
			if (p.getLon() < minLon) {
				minLon = p.getLon();
			}
			else if (p.getLon() > maxLon) {
				maxLon = p.getLon();
			}
		}

		return (int) ((maxLon - minLon) * 1000000);
	}

	/**
	 * Longitude span for an area containing a list of places. Used to set
	 * proper map zoom.
	 * 
	 * @param s
	 *            A POI screen containing the places.
	 * @return Longitude span in "E6".
	 */
	public static int getLonSpanE6(POIScreen s) {
		return getLonSpanE6(s.getPois());
	}

	/**
	 * Zoom level for a given distance. Used to set a proper map zoom level from
	 * a given distance.
	 * 
	 * @param distance
	 * @return
	 */
	public static byte getZoomLevelFromDistance(double distance) {
		byte result = (byte) Math.round((Math.log(40075 / distance) / Math
				.log(2)) + 1);

		if (result > 21) {
			result = 21;
		}
		
		if (result < 1) {
			result = 1;
		}

		return result;
	}

	/**
	 * Calculate map center from a list of coordinates.
	 * 
	 * @param pois
	 * @return
	 */
	public static GeoPoint getMapCenterOfPOIs(List<POIScreen.Poi> pois) {

		double maxLat = pois.get(0).getLat();
		double minLat = pois.get(0).getLat();
		double maxLon = pois.get(0).getLon();
		double minLon = pois.get(0).getLon();
		double centerLon = 0;
		double centerLat = 0;

		for (POIScreen.Poi p : pois) {

			if (p.getLat() < minLat)
				minLat = p.getLat();
			else if (p.getLat() > maxLat)
				maxLat = p.getLat();

			if (p.getLon() > maxLon)
				maxLon = p.getLon();
			else if (p.getLon() < minLon)
				minLon = p.getLon();

			centerLon = (maxLon + minLon) / 2;
			centerLat = (minLat + maxLat) / 2;
		}

		return new GeoPoint((int)(centerLat * 1000000),
				(int)(centerLon * 1000000));
	}

	/**
	 * Calculate map center from a {@link POIScreen}.
	 * 
	 * @param s
	 * @return
	 */
	public static GeoPoint getMapCenterOfPOIScreen(POIScreen s) {
		return getMapCenterOfPOIs(s.getPois());
	}

	/**
	 * Sort display options of a {@link MenuScreen} to match display order of
	 * the {@link RGCApplication#DISPLAY_OPTION_ORDER} list.
	 * 
	 * @param displayOptions
	 * @return Ordered list of {@link DisplayOption} objects.
	 */
	public static List<DisplayOption> sortDisplayOptions(
			List<DisplayOption> displayOptions) {
		
		List<DisplayOption> dispOpts = new LinkedList<DisplayOption>();

		for (DisplayOption.Type t : RGCApplication.DISPLAY_OPTION_ORDER) {

			for (DisplayOption d : displayOptions) {
				if (t.equals(d.getType())) {
					dispOpts.add(d);
				}
			}
		}

		return dispOpts;
	}

	/**
	 * Stretches an image to the screen width and uses it as background of a
	 * menu banner.
	 * 
	 * @param bg View, where to set the back ground to
	 * @param drawableResId Resource id of the image you want to use as a back ground
	 * @param res Resources
	 * @param windowManager Window manager (unused)
	 */
	public static void scaleRootMenuBanner(ViewGroup bg, int drawableResId, 
			Resources res, WindowManager windowManager) {

		// Get stretched bitmap for screen size
		BitmapDrawable bd = ((BitmapDrawable) res
				.getDrawable(drawableResId));
		Bitmap bm = bd.getBitmap();
		int width = SystemHelper.getScreenDimensions(bg.getContext()).first;
		Bitmap cropped = BitmapHelper.stretchBitmapToScreenWidth(bm, width);

		// Set bitmap as background of the banner and show it
		if (cropped != null) { 
			bg.setBackgroundDrawable(new BitmapDrawable(cropped));
			bg.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Group list of POIs by the POI distances. Optionally it will neglect POIs
	 * which is distance is beyond a certain limit.
	 * 
	 * @param poiList
	 *            List of POIs
	 * @param observer
	 *            Location an POI distances are related to
	 * @param limit
	 *            Limit in meters as integer. Set to 0 to get full list.
	 * @return A map of all POIs or only the POIs within the given limit,
	 *         grouped together by their distance from the observer.
	 */
	public static Map<Float, List<POIScreen.Poi>> getPOIsDistanceGrouped(List<POIScreen.Poi> poiList,
			Location observer, int limit) {

		SortedMap<Float, List<POIScreen.Poi>> poisDistMap = new TreeMap<Float, List<POIScreen.Poi>>();

		for (POIScreen.Poi p : poiList) {

			float distance = GeneralHelper.getDistanceToPlace(
					observer, p.getLat(), p.getLon());

			if ((limit <= 0) || (distance <= limit)) {
				
				if (poisDistMap.containsKey(distance)) {
					
					List<POIScreen.Poi> tempList = poisDistMap.get(distance);
					tempList.add(p);
					poisDistMap.put(distance, tempList);
				}
				else {

					List<POIScreen.Poi> tempList = new LinkedList<POIScreen.Poi>();
					tempList.add(p);
					poisDistMap.put(distance, tempList);
				}
			}
		}

		return poisDistMap;
	}

	/**
	 * See {@link #getPOIsDistanceGrouped(List, Location, int)}. Neglects POI
	 * distance limit.
	 * 
	 * @param poiList
	 * @param observer
	 */
	public static Map<Float, List<POIScreen.Poi>> getPOIsDistanceGrouped(List<POIScreen.Poi> poiList,
			Location observer) {
		return getPOIsDistanceGrouped(poiList, observer, 0);
	}

	/**
	 * Get ordered list of POIs by their distances. Optionally it will neglect
	 * POIs which is distance is beyond a certain limit or remove POIs beyond a
	 * high count number.
	 * 
	 * @param poiList
	 *            List of POIs
	 * @param observer
	 *            Location an POI distances are related to
	 * @param maxDistanceLimit
	 *            Limit in meters as integer. Set to 0 to get full list.
	 * @param maxCount
	 *            Maximum number of POIs. See above. Set to 0 to get full list.
	 * @return
	 */
	public static List<POIScreen.Poi> getPOIsDistanceSorted(List<POIScreen.Poi> poiList,
			Location observer, int maxDistanceLimit, int maxCount) {
		
		// Get just POIs, which fulfill the distance limit
		Map<Float, List<POIScreen.Poi>> m = getPOIsDistanceGrouped(poiList, observer,
				maxDistanceLimit);

		List<POIScreen.Poi> pois = new LinkedList<POIScreen.Poi>();

		// Sort results by distance
		for (Float i : m.keySet()) {
			pois.addAll(m.get(i));
		}

		// Apply the POI max count limit
		if (maxCount > 0) {
			
			int end;
			
			if (maxCount > pois.size()) {
				end = pois.size();
			}
			else {
				end = maxCount;
			}
			
			List<POIScreen.Poi> endList = new LinkedList<POIScreen.Poi>();
			
			for (int j = 0; j < end; j++) {
				endList.add(pois.get(j));
			}
			
			pois = endList;
		}
		
		return pois;
	}

	/**
	 * Same as for {@link #getPOIsDistanceSorted(List, Location, int, int)}.
	 * Neglects max count limit.
	 * 
	 * @param poiList
	 * @param observer
	 * @param maxDistanceLimit
	 * @return Ordered list of POIs
	 */
	public static List<POIScreen.Poi> getPOIsDistanceSorted(List<POIScreen.Poi> poiList,
			Location observer, int maxDistanceLimit) {
		return getPOIsDistanceSorted(poiList, observer, maxDistanceLimit, 0);
	}

	/**
	 * Same as for {@link #getPOIsDistanceSorted(List, Location, int, int)}.
	 * Neglects both, the max distance limit and max count.
	 * 
	 * @param poiList
	 * @param observer
	 * @return Ordered list of POIs
	 */
	public static List<POIScreen.Poi> getPOIsDistanceSorted(List<POIScreen.Poi> poiList,
			Location observer) {
		return getPOIsDistanceSorted(poiList, observer, 0);
	}

	/**
	 * Converts a {@link Location} object to a {@link GeoPoint} with the
	 * according coordinates.
	 * 
	 * @param location
	 * @return
	 */
	public static GeoPoint locationToGeoPoint(Location location) {
		int lat = (int) (location.getLatitude() * 1E6);
		int lon = (int) (location.getLongitude() * 1E6);

		return new GeoPoint(lat, lon);
	}
	
	/**
	 * Get app dir on the external storage.
	 * @return App folder e.g. for saving user uploaded pictures
	 */
	public static String getAppDir() {
		return PersistentStorageSettings.getInstance().getAppDirName();
	}
	
	/**
	 * Get app dir on the sdcard.
	 * @return App folder on external storage
	 */
	public static File getAppDirFile() {
		File baseDir = Environment.getExternalStorageDirectory();
		return new File(baseDir, getAppDir());
	}
	
	/**
	 * Get file inside the app dir where to save a picture.
	 *  
	 * @param fileName
	 * @return File where the picture will be saved later an if necessary shared by the app.
	 */
	public static File getSavePath(String fileName) {
		return new File(getAppDirFile(), fileName);
	}
	
	public static Map<String, File> collectUserUploadFiles() {
		return new HashMap<String, File>();
	}
	
	/**
	 * Get if a menu item should be locked or not.
	 * 
	 * @param context
	 * @param listItem
	 * @return true if the given RestrictedListItem will be locked - otherwise false.
	 */
	public static boolean isLocked(Context context, ListItem listItem) {
		if (listItem instanceof RestrictedListItem) {
			RestrictedListItem item = (RestrictedListItem) listItem;
			String unlockedItems = context.getSharedPreferences(
					RGCApplication.PREFERENCES, Context.MODE_PRIVATE).getString(UNLOCKED_MIS,"");
			
			// Codes are compared after trimming, so spaces around a ";"-separated entry do not
			// matter. The empty entries produced by the leading ";" never match a non-empty code.
			String[] parts = unlockedItems.split(";");
			for (String s : parts) {
				if (s.trim().equals(item.getUnlockCode().trim())) return false;
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * Get if a menu item is already unlocked.
	 * 
	 * @param context
	 * @param listItem
	 * @return 
	 */
	public static boolean isUnlocked(Context context, ListItem listItem) {
		if (listItem instanceof RestrictedListItem) {
			RestrictedListItem item = (RestrictedListItem) listItem;
			String unlockedItems = context.getSharedPreferences(
					RGCApplication.PREFERENCES, Context.MODE_PRIVATE).getString(UNLOCKED_MIS,"");
			
			String[] parts = unlockedItems.split(";");
			for (String s : parts) {
				if (s.trim().equals(item.getUnlockCode().trim())) 
					return true;
			}
			
			return false;
		}
		return false;
	}
	
	
	/**
	 * The list item must be a RestrictedListItem, or the cast throws. The code is appended without
	 * checking for duplicates. The ";" default makes the first write ";code;", so every stored
	 * code is wrapped in separators. commit writes synchronously.
	 */
	public static void unlockMenuItem(Context context, ListItem listItem) {
		RestrictedListItem item = (RestrictedListItem) listItem;
		SharedPreferences prefs = context.getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		String unlockedMis = prefs.getString(UNLOCKED_MIS, ";")+item.getUnlockCode()+";";
		editor.putString(UNLOCKED_MIS, unlockedMis);
		editor.commit();
	}
	
	/**
	 * Gets current application version name (as defined in the manifest).
	 * @param context
	 * @return a version name defined in the manifest
	 */
	public static String getAppVersionName(Context context) {
		String versionName = "";
		try {
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * Get the date string for the last sync.
	 * 
	 * @return
	 */
	public static String getLastSyncDateString() {
		
		File baseDir = Environment.getExternalStorageDirectory();
		File srMergedFile = new File(baseDir, PersistentStorageSettings.getInstance().getAppDirName() + "/srMerged.xml");

		return new SimpleDateFormat("dd.MM.yy HH:mm").format(srMergedFile.lastModified());
	}
	
	/**
	 * The screen must be a MenuScreen. Items are collected first and removed afterwards, because
	 * removing while iterating the same list would throw ConcurrentModificationException.
	 */
	public static void filterTMIsByDate(Content screenContent) throws NullPointerException {

		MenuScreen mscreen = (MenuScreen) screenContent.getScreen();
		List<MenuItem> tmisToBeRemoved = new LinkedList<MenuItem>();
		Log.d("RGC FILTER TEST","#tmis before: "+mscreen.getMenuItems().size());
		
		for (MenuItem menuItem : mscreen.getMenuItems()) {
			
			if (!showToday(menuItem)) tmisToBeRemoved.add(menuItem);
		}
		
		mscreen.getMenuItems().removeAll(tmisToBeRemoved);
		
		Log.d("RGC FILTER TEST","#tmis after: "+mscreen.getMenuItems().size());
		
	}//filterTMIsByDate
	
	/**
	 * Get if the MI item, which is reached by the target menu item is still valid
	 * for today.
	 *  
	 * @param mi - Menu item, which target refers a MI screen
	 * @return
	 */
	private static boolean showToday(MenuItem mi) {
		//Only taggedMenuItems can be date validated
		if (mi instanceof TaggedMenuItem) {
			TaggedMenuItem tmi = (TaggedMenuItem) mi;
			/** We don't care about time, this is why we use short "yyyyMMdd" instead long ISO8601DATEFORMAT */
			SimpleDateFormat iso8601DateFormat = 
					new SimpleDateFormat("yyyy"+"MM"+"dd", Locale.GERMAN);

			// A yyyyMMdd string parsed as an int compares in the same order as the calendar dates.
			String todayStr = iso8601DateFormat.format(new Date());
			
			// replace hyphen from validTo or validFrom and convert tmiValidTo to int
			int today = Integer.parseInt(todayStr);
			
			// validTo and validFrom must print as year-month-day with hyphens, so that removing
			// the hyphens leaves a parseable yyyyMMdd number. Both bounds are inclusive.
			int tmiValidTo = Integer.parseInt(tmi.getValidTo().toString().replaceAll("-", ""));
			int tmiValidFrom = Integer.parseInt(tmi.getValidFrom().toString().replaceAll("-", ""));
			//MI valid period encloses the current date
			if((tmiValidFrom<=today)&&(tmiValidTo>=today)) {
				return true;
			}
			return false;
		}
		
		return true;
	}//showToday
	
	/**
	 * Get name for a zip file containing the expansion files of a specific version.
	 * It will have the following pattern:
	 * 
	 * 	'main/patch.<version>.<package_name>.obb'
	 * 
	 * @param context
	 * @param isMainExpansionFile
	 * @return
	 */
	public static String generateExpansionFileName4CurrentVersion(Context context, boolean isMainExpansionFile) {
		String fileName = null;
		int version = -1;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			fileName = getExpansionFileSavePath(context) + (isMainExpansionFile ? "main" : "patch") +
					"." + version + "." + context.getPackageName() + ".obb";
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		return fileName;
	}
	
	/**
	 * Get save path for the expansion files.
	 * 
	 * The base directory is as follow:
	 * 		<external storage root>/Android/obb/<package_name>/
	 * 
	 * @param context
	 * @return Path with trailing File.separator to store expansion files
	 */
	public static String getExpansionFileSavePath(Context context) {
		return android.os.Environment.getExternalStorageDirectory().toString() +
				EXP_PATH + context.getPackageName() + File.separator;
	}
	
	/**
	 * Get any expansion files of any version (main and patch).
	 * 
	 * @param context
	 * @return Array of File objects pointing to the expansion files
	 */
	public static File[] getExpansionFiles(Context context) {
		String path = getExpansionFileSavePath(context);
		File dir = new File(path);	
		
		if (dir.exists() && dir.isDirectory()) {
			return dir.listFiles();
		}
		return null;
	}
	
	/**
	 * A zero-length file counts as absent.
	 */
	public static boolean doesFileExist(File file) {
		return (file.exists() && file.isFile() && (file.length() > 0));
	}
	
	
	public static boolean isNewCoupon(Screen screen) {
		return false;
	}

}
