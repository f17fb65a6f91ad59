/*
 * Shows an avalanche report screen: it builds one report per region from the screen's property
 * map, shows one region at a time in a fragment that can be swapped, and shows a summary status
 * fragment above it. onCreate restores the saved position and loads the screen data, then init
 * calls extractInfosFromAppContent, which sorts each property by key prefix into the level map,
 * the per-region reports or the LawineSausageScreen text holder. Arrow taps and horizontal flings
 * call next or previous, which move currentRegionPos with wrap-around and swap the region fragment
 * with an animation. Tapping the status fragment passes the text holder on and opens
 * LawineSausageActivity.
 */
package com.ixberia.rgc.android.lawine;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.activity.ActionScreenActivity;
import com.ixberia.rgc.android.activity.ActivityStack;
import com.ixberia.rgc.android.analytics.Analyzer;
import com.ixberia.rgc.android.content.StartAppScreen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class LawineActivity extends ActionScreenActivity implements
		View.OnTouchListener, FlingGestureListener.Callback, View.OnClickListener {

	/**
	 * Splits an AT7 key into region code and the rest; only the first underscore counts.
	 */
	private static final char PREFIX_DIVIDER = '_';
	private static final String TAG = "LawineActivity";

	private static final String AT7 = "AT7";
	private static final String LLB = "LLB";
	/**
	 * Filled with the one-based position and the list size, so index 2 of 12 reports renders as
	 * 03/12.
	 */
	protected static final String REGION_POS_TEXT = "%02d/%02d";

	protected static final String AM = "AM";
	protected static final String PM = "PM";
	private LawineScreen lawineScreen;

	private StatusReportFragment statusReportFragment;
	private StatusReportScreen statusReportScreen;

	/**
	 * Rebuilt on every extract; the comparator fixes the order that reportList and all position
	 * indices follow.
	 */
	private TreeMap<String, RegionReport> regionMap;
	private TreeMap<LLBHelper.Tag, String> currentLevelMap;

	private GestureDetectorCompat gestureDetector;

	private static final String REGION_FRAGMENT_TAG = "REGION_FRAGMENT";
	private static final String CURRENT_POS_KEY = "current_pos";

	private TextView posTV;
	/**
	 * Static and also read by LawineSausageActivity; while it is null, the nav bar keeps the
	 * background from the layout.
	 */
	public static Integer NAVBAR_RES;

	private Point locationPoint;
	/**
	 * Maps each region code to its display name and array index; built once per activity instance.
	 */
	private TreeMap<String, RegionMapPair> regionNames;
	/**
	 * Collects every property that matches neither prefix; it stays null if there are none, and
	 * init then fails inside its NullPointerException catch.
	 */
	private LawineSausageScreen sausage;
	private RegionReportFragment regionReportFragment;

	/**
	 * Index into reportList; kept across recreation through the saved state.
	 */
	private int currentRegionPos;

	private ArrayList<RegionReport> reportList;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before any content is set, so it comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lawine_activity_aktuelles_screen);

		TextView navBar = (TextView) findViewById(R.id.navbarTitle);

		String font = RGCApplication.FONT_NAVBAR_ROOT_SCREEN;
		// A null or empty font name keeps the default typeface.
		if (font != null && !font.equals("")) {
			navBar.setTypeface(Typeface.createFromAsset(getAssets(), font));
		}

		if (NAVBAR_RES != null) {
			navBar.setBackgroundResource(NAVBAR_RES);
		}
		currentRegionPos = 0;
		if (savedInstanceState != null) {
			currentRegionPos = savedInstanceState.getInt(CURRENT_POS_KEY, 0);
		}

		// Must be loaded before init, which reads its properties and title.
		lawineScreen = (LawineScreen) acc.getNextActivityData();
		((TextView) findViewById(R.id.navbarTitle)).setText(lawineScreen.getTitle());

		findViewById(R.id.lawine_app_forward).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doAction(new StartAppScreen("com.ixberia.android.lawine"));
			}
		});
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Analyzer.getInstance().onActivityStart(this, lawineScreen);
	}

	/**
	 * extractInfosFromAppContent must run first, because the region fragment, the status screen
	 * and the arrow setup all read reportList, currentLevelMap and sausage.
	 */
	protected void init() {
		posTV = (TextView) findViewById(R.id.region_pos_text);

		gestureDetector = new GestureDetectorCompat(this,
				new FlingGestureListener(this));

		extractInfosFromAppContent();
		// A restored position outside the list, or an empty list, skips adding the region
		// fragment.
		if (isWithinRange(currentRegionPos)) {

			RegionReportFragment regionReportFragment = new RegionReportFragment();
			regionReportFragment.setContent(reportList.get(currentRegionPos));

			regionReportFragment.setArguments(getIntent().getExtras());
			// commitAllowingStateLoss still commits after state has been saved; an
			// IllegalStateException is only logged.
			try {
				getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.report_fragment_container,
								regionReportFragment, REGION_FRAGMENT_TAG)
						.commitAllowingStateLoss();
			} catch (IllegalStateException e) {
				Log.e(TAG, "", e);
			}

		}

		statusReportFragment = (StatusReportFragment) getSupportFragmentManager().findFragmentById(R.id.status_report_fragment);

		// A missing LLB_* property (get returns null, then toString throws), a null status
		// fragment or a null sausage all end here: the status area stays unfilled and gets no
		// click listener.
		try {
			Map<String, Object> props = lawineScreen.getProperties();

			statusReportScreen = new StatusReportScreen();
			statusReportScreen.setTitle(getString(R.string.overview));
			statusReportScreen.setDate(props.get("LLB_DATE").toString());
			statusReportScreen.setHeadLine(props.get("LLB_HEADLINE").toString());
			statusReportScreen.setLevel(props.get("LLB_LEVEL").toString());
			statusReportScreen.setLevelText(props.get("LLB_LEVEL_TEXT").toString());
			statusReportScreen.addValues(currentLevelMap, this);
			statusReportScreen.done();

			statusReportFragment.setContent(statusReportScreen);
			sausage.setStatusReportScreen(statusReportScreen);
            statusReportFragment.setOnClickListener(this);

		} catch (NullPointerException e) {
			Log.e(TAG, "", e);
		}
        View rightArrow = findViewById(R.id.arrow_right_wrapper);
        View leftArrow = findViewById(R.id.arrow_left_wrapper);

        // Navigation needs at least two regions; otherwise the arrows are removed and the label is
        // hidden with INVISIBLE, which keeps its space in the layout.
        if (reportList != null && reportList.size() > 1) {
            rightArrow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    next();
                }

            });
            leftArrow.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    previous();
                }

            });
            fillPosTextView();
        } else {
            rightArrow.setVisibility(View.GONE);
            leftArrow.setVisibility(View.GONE);
            posTV.setVisibility(View.INVISIBLE);
        }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
		// Read back in onCreate so the same region shows after recreation.
		outState.putInt(CURRENT_POS_KEY, currentRegionPos);
		super.onSaveInstanceState(outState);
	}

	protected void fillPosTextView() {
		posTV.setText(String.format(REGION_POS_TEXT, currentRegionPos + 1,
                reportList.size()));
	}

	protected void extractInfosFromAppContent() {
		if (regionNames == null) {
			regionNames = new TreeMap<String, RegionMapPair>();
			String[] regionKeys = getResources().getStringArray(
					R.array.region_codes);
			String[] names = getResources().getStringArray(
					R.array.region_names);
			for (int i = 0; i < regionKeys.length; i++) {
				regionNames.put(regionKeys[i],
						new RegionMapPair(names[i], i));
			}
		}
		// The maps are replaced on each call, but sausage is not reset, so a second call adds into
		// the same holder.
		Map<String, Object> props = lawineScreen.getProperties();
		regionMap = new TreeMap<String, RegionReport>(
				new RegionComparator());
		currentLevelMap = new TreeMap<LLBHelper.Tag, String>();

		for (Map.Entry<String, Object> entry : props.entrySet()) {
			String key = entry.getKey();

			int dividerIdx = key.indexOf(PREFIX_DIVIDER);

			if (key.startsWith(LLB)) {
				// Keys that get no tag are logged and dropped.
				LLBHelper.Tag tag = LLBHelper.getTagFor(key);
				if (tag != null) {
					currentLevelMap.put(tag, entry.getValue().toString());
				} else {
					Log.w(getClass().getSimpleName(), "Untreated Tag/key: "
							+ key);
				}
			} else if (key.startsWith(AT7)) {
				// For example, with key AT7R1_AM_OBEN, dividerIdx is 4, regionName is AT7R1,
				// dayTime is AM and valueName is OBEN. A key ending less than four characters
				// after the underscore throws StringIndexOutOfBoundsException.
				if (dividerIdx > 0) {
					String regionName = key.substring(0, dividerIdx);
					String dayTime = key.substring(dividerIdx + 1,
							dividerIdx + 1 + DAY_TIME_LENGTH);
					String valueName = key.substring(dividerIdx + 1
							+ DAY_TIME_LENGTH + 1);
					RegionReport regionReport = regionMap.get(regionName);
					if (regionReport == null) {
						regionReport = new RegionReport();
						// The code must appear in region_codes, or get returns null and
						// getRegionName throws.
						regionReport.setRegion(regionNames.get(regionName).getRegionName());
                        regionReport.setRegionCode(regionName);
						regionMap.put(regionName, regionReport);
					}
					// Any day-time part other than AM, in any case, is stored in the pm map.
					regionReport.getMap(dayTime).put(valueName, entry.getValue().toString());
				}
			} else {
				if (sausage == null) {
					// Created without a status screen; init attaches one afterwards.
					sausage = new LawineSausageScreen(null);
					sausage.setTitle(lawineScreen.getTitle());
				}

				sausage.addContent(key, entry.getValue().toString());

			}
		}
		// Frozen copy in comparator order; positions index into this list, not into the map.
		reportList = new ArrayList<LawineActivity.RegionReport>(
				regionMap.values());
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Events reach the fling detector only when there is more than one region; returning false
		// lets the view handle the touch itself.
		if (reportList != null && reportList.size() > 1) {
			return gestureDetector.onTouchEvent(event);
		} else {
			return false;
		}
	}

	/**
	 * Always false for an empty list; reportList itself must be non-null.
	 */
	private boolean isWithinRange(int position) {
		return position >= 0 && position < reportList.size();
	}

	/**
	 * Forward wraps from the last index to 0. Backward from 0 jumps to size and then decrements,
	 * so with 5 reports it lands on 4. Callers reach this only with two or more reports; with
	 * zero, the modulo would divide by zero.
	 */
	protected boolean replaceReportFragment(int in, int out, boolean forward) {
		if (forward) {
			currentRegionPos = (currentRegionPos + 1) % reportList.size();
		} else {
			if (currentRegionPos == 0) {
				currentRegionPos = reportList.size();
			}
			currentRegionPos--;
		}

		boolean inRange = isWithinRange(currentRegionPos);
		if (inRange) {

			FragmentManager fm = getSupportFragmentManager();
			if (regionReportFragment == null) {
				regionReportFragment = (RegionReportFragment) fm.findFragmentByTag(REGION_FRAGMENT_TAG);
			}
			// A fresh fragment each time; replacing it under the same tag swaps it into the
			// container.
			regionReportFragment = new RegionReportFragment();
			RegionReport regionReport = reportList.get(currentRegionPos);
			if (regionReport == null) {
				reportList.get(0);
			}
			regionReportFragment.setContent(regionReport);

			FragmentTransaction transaction = fm.beginTransaction();
			// Must be set before replace so the animations apply to that operation.
			transaction.setCustomAnimations(in, out);
			transaction.replace(R.id.report_fragment_container,
					regionReportFragment, REGION_FRAGMENT_TAG);
			// Plain commit throws IllegalStateException if it runs after the activity state was
			// saved.
			transaction.commit();
			fillPosTextView();
		}

		return inRange;
	}

	public void next() {
		// Next slides the new region in from the right, and previous slides it in from the left.
		replaceReportFragment(R.anim.in_from_right, R.anim.out_to_left, true);
	}

	public void previous() {
		replaceReportFragment(R.anim.in_from_left, R.anim.out_to_right, false);
	}

	@Override
	public void onLeftToRightGestureDetected() {
		previous();
	}

	@Override
	public void onRightToLeftGestureDetected() {
		next();
	}

	public Point getLocationPoint() {
		return locationPoint;
	}

	@Override
	public void onClick(View v) {
        // The screen is stored before the intent is built so that LawineSausageActivity can read
        // it back in onCreate.
        acc.setNextActivityData(sausage);
        makeCustomIntent(new Intent(), (ActivityStack) getParent(),
                LawineSausageActivity.class);
	}

    /**
     * Shorter codes sort first and equal lengths sort lexicographically, so R9 comes before R10,
     * which plain string order would reverse.
     */
    public static class RegionComparator implements Comparator<String> {
		@Override
		public int compare(String lhs, String rhs) {
			int result = lhs.length() - rhs.length();
			if (result == 0) {
				result = lhs.compareTo(rhs);
			}
			return result;
		}
	}

	/**
	 * Display name together with the index of the code in the parallel resource arrays.
	 */
	public static class RegionMapPair {
		private final String regionName;
		private final int regionPos;

		public RegionMapPair(String name, int pos) {
			regionName = name;
			regionPos = pos;
		}

		public String getRegionName() {
			return regionName;
		}

		public int getRegionPos() {
			return regionPos;
		}
	}

	/**
	 * Holds one region's values split into a forenoon and an afternoon map; the constants are the
	 * value names used as map keys.
	 */
	public static class RegionReport {
		public static final String TOP_LEVEL = "OBEN";
		public static final String BOTTOM_LEVEL = "UNTEN";
		public static final String TOP_HEIGHT = "OBEN_HOEHE";
		public static final String BOTTOM_HEIGHT = "UNTEN_HOEHE";
		public static final String REGION_NAME = "NAME";

		private String region;
        private String regionCode;

		private Map<String, String> am;
		private Map<String, String> pm;

		public RegionReport() {
			am = new TreeMap<String, String>();
			pm = new TreeMap<String, String>();
		}

		public String getRegion() {
			return region;
		}

		public Map<String, String> getAm() {
			return am;
		}

		public Map<String, String> getPm() {
			return pm;
		}

		/**
		 * Only AM, in any case, selects am; every other string, including typos, selects pm.
		 */
		public Map<String, String> getMap(String dayTime) {
			if (dayTime.compareToIgnoreCase(AM) == 0) {
				return am;
			} else {
				return pm;
			}
		}

		@Override
		public String toString() {
			return "AM: " + am.toString() + "; PM: " + pm.toString();
		}

		public void setRegion(String region) {
			this.region = region;
		}

        public String getRegionCode() {
            return regionCode;
        }

        public void setRegionCode(String regionCode) {
            this.regionCode = regionCode;
        }
	}

	public static class TyrolReportTags {
		public static final String DATE = "DATE";
		public static final String HEADLINE = "HEADLINE";
		public static final String LEVEL = "LEVEL";
		public static final String LEVEL_TEXT = "LEVEL_TEXT";

		public static final String PIC_AM = "PIC_AM";
		public static final String PIC_PM = "PIC_PM";
	}

    /**
     * Length of the AM or PM segment between the divider and the value name in AT7 keys.
     */
    private static final int DAY_TIME_LENGTH = 2;

    public LawineSausageScreen getSausage() {
        return sausage;
    }

    public void setSausage(LawineSausageScreen sausage) {
        this.sausage = sausage;
    }
}
