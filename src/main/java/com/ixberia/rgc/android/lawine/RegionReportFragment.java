/*
 * Displays one region's report as top and bottom alert levels, using mountain images, arrow labels
 * and a height line, with a forenoon/afternoon switch. setContent has to be called before the
 * fragment is created, because onCreate compares the AM and PM levels of regionReport and hides
 * the switch when they match. setValues picks the am or pm map, parses the levels and fills the
 * views; any failure shows the nv placeholder and a toast.
 */
package com.ixberia.rgc.android.lawine;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ixberia.rgc.android.R;

import java.util.Map;

public class RegionReportFragment extends Fragment implements
		RadioGroup.OnCheckedChangeListener {

	private RadioGroup dayTime;
	private RadioButton afternoon;
	private boolean isAfternoon;
	private boolean isSame;
	private TextView regionName;
	private ImageView mountainTop;
	private ImageView mountainBottom;
	private TextView arrowTop;
	private TextView arrowBottom;
	private TextView metersTop;
	private TextView metersBottom;
	private LawineActivity.RegionReport regionReport;
	private ImageView currentPos;
	protected static final String AM = "AM";
	protected static final String PM = "PM";

	protected static final String REGION_POS_TEXT = "%02d/%02d";
	private static final String CURRENT_POS_KEY = "current_pos";
	private static final int DAY_TIME_LENGTH = 2;
	private static final String TYROL_PREFIX = "LLB";
	private static final String REGION_FRAGMENT_TAG = "REGION_FRAGMENT";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept with its report when the activity is recreated (rotation), so this runs only once.
		setRetainInstance(true);

		// A null regionReport, or either map lacking OBEN or UNTEN, throws a NullPointerException
		// here.
		Map<String, String> pm = regionReport.getPm();
		Map<String, String> am = regionReport.getAm();

		// True only when both OBEN and UNTEN are equal between AM and PM; it is computed once per
		// fragment.
		isSame = pm.get(LawineActivity.RegionReport.TOP_LEVEL).toString()
				.equals(am.get(LawineActivity.RegionReport.TOP_LEVEL).toString())
				&& pm.get(LawineActivity.RegionReport.BOTTOM_LEVEL).toString()
						.equals(am.get(LawineActivity.RegionReport.BOTTOM_LEVEL).toString());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_region_report,
				container, false);

		dayTime = (RadioGroup) view.findViewById(R.id.radioGroup);
		afternoon = (RadioButton) view.findViewById(R.id.afternoon);
		// Takes the initial half from the layout's checked state, so isAfternoon matches the radio
		// buttons before any listener fires.
		isAfternoon = afternoon.isChecked();
		regionName = (TextView) view.findViewById(R.id.region_name);

		mountainTop = (ImageView) view.findViewById(R.id.mountain_top);
		mountainBottom = (ImageView) view.findViewById(R.id.mountain_bottom);
		arrowTop = (TextView) view.findViewById(R.id.arrow_top);
		arrowBottom = (TextView) view.findViewById(R.id.arrow_bottom);
		metersTop = (TextView) view.findViewById(R.id.meters_top);
		metersBottom = (TextView) view.findViewById(R.id.meters_bottom);

		// With identical halves no listener is set, so switching is impossible.
		if (isSame) {
			dayTime.setVisibility(View.INVISIBLE);
		} else {
			dayTime.setOnCheckedChangeListener(this);
		}

		if (regionReport != null) {
			setValues(afternoon.isChecked());
		}
		// When LawineActivity hosts the fragment, touches go to the activity's fling handling,
		// which switches regions.
		if (getActivity() instanceof LawineActivity) {
			view.setOnTouchListener((LawineActivity) getActivity());
		}
		return view;
	}

	/**
	 * Levels outside 1..5 become 0 and are then used as array indices, so each level array needs
	 * at least six entries. getResourceId falls back to the level-0 drawables when an entry has no
	 * resource.
	 */
	protected void setAlertLevel(int topLevel, int bottomLevel) {
		topLevel = checkLevel(topLevel);
		bottomLevel = checkLevel(bottomLevel);

		Resources resources = getResources();
		String[] levelTitles = resources
				.getStringArray(R.array.alarm_level_titles);
		TypedArray arrowArrays = resources
				.obtainTypedArray(R.array.alarm_level_arrows);
		TypedArray topArrays = resources
				.obtainTypedArray(R.array.mountain_top_icons);
		TypedArray bottomArrays = resources
				.obtainTypedArray(R.array.mountain_bottom_icons);
		mountainTop.setImageResource(topArrays.getResourceId(topLevel,
				R.drawable.berg_top_0));
		mountainBottom.setImageResource(bottomArrays.getResourceId(bottomLevel,
				R.drawable.berg_bottom_0));

		int topTextColor = getLevelArrowTextColor(topLevel, resources);
		int bottomTextColor = getLevelArrowTextColor(bottomLevel, resources);
		arrowTop.setBackgroundResource(arrowArrays.getResourceId(topLevel,
				R.drawable.pfeil_0));
		arrowTop.setText(levelTitles[topLevel]);
		arrowTop.setTextColor(topTextColor);

		arrowBottom.setBackgroundResource(arrowArrays.getResourceId(
				bottomLevel, R.drawable.pfeil_0));
		arrowBottom.setText(levelTitles[bottomLevel]);
		arrowBottom.setTextColor(bottomTextColor);
		// The TypedArrays are recycled once their ids have been read, as the resources API
		// requires.
		arrowArrays.recycle();
		bottomArrays.recycle();
		topArrays.recycle();
	}

	private int getLevelArrowTextColor(int level, Resources resources) {
		// Level 5 gets white text and every other level gets black.
		return resources.getColor(level == 5 ? android.R.color.white : android.R.color.black);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		boolean wasAfternoon = isAfternoon;
		if (checkedId == R.id.forenoon) {
			isAfternoon = false;
		} else {
			isAfternoon = true;
		}
		// Re-renders only when the selected half actually changes.
		if (isAfternoon != wasAfternoon) {
			setValues(isAfternoon);
		}
	}

	/**
	 * Before onCreateView, regionName is null and the report is only stored; after it, the views
	 * refresh for the currently selected half.
	 */
	public void setContent(LawineActivity.RegionReport regionReport) {
		this.regionReport = regionReport;
		if (regionName != null) {
			setValues(isAfternoon);
		}
	}

	/**
	 * A missing level key makes parseInt throw NumberFormatException, which the catch turns into
	 * the placeholder view. Only TOP_HEIGHT is read, so with 2000 both lines get 2000 after their
	 * above and below prefixes.
	 */
	private void setValues(boolean isAfternoon) {
		try {
			Map<String, String> requestedDayTime;
			if (isAfternoon) {
				requestedDayTime = regionReport.getPm();
			} else {
				requestedDayTime = regionReport.getAm();
			}

			regionName.setText(regionReport.getRegion());
			setAlertLevel(
					Integer.parseInt(requestedDayTime.get(LawineActivity.RegionReport.TOP_LEVEL)),
					Integer.parseInt(requestedDayTime.get(LawineActivity.RegionReport.BOTTOM_LEVEL)));
			setHeight(requestedDayTime.get(LawineActivity.RegionReport.TOP_HEIGHT));
		} catch (Exception e) {
			clean();
			Toast.makeText(getActivity(), R.string.errorLoadingData,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Resets the view to level 0 images and puts the nv string on both height lines.
	 */
	private void clean() {
		String nv = getString(R.string.nv);
		setAlertLevel(0, 0);
		metersTop.setText(nv);
		metersBottom.setText(nv);
	}

	private void setHeight(String height) {
		String above = getString(R.string.above_);
		String below = getString(R.string.below_);
		metersTop.setText(above + height);
		metersBottom.setText(below + height);
	}

	/**
	 * Passes 1 through 5 unchanged; any other value, such as 0, 6 or a negative number, maps to 0.
	 */
	protected int checkLevel(int level) {
		switch (level) {
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			return level;
		}
		return 0;
	}
}
