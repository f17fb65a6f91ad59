/*
 * Tab host with five tabs. A tab change slides the views in the direction of the change, and the
 * selected tab is highlighted. oldTab and oldView are inherited fields that hold the previously
 * shown tab between changes.
 */
package com.ixberia.iom.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ixberia.iom.R;
import com.ixberia.rgc.android.activity.AbstractTabHostActivity;
import com.ixberia.rgc.android.helpers.TransitionAnimationHelper;

public class TabHostActivity extends AbstractTabHostActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// add tabs to the tabhost
		addTab("tabone", 0, R.string.tabTitleOne, R.drawable.sales_icon);
		addTab("tabtwo", 1, R.string.tabTitleTwo, R.drawable.news_icon);
		addTab("tabthree", 2, R.string.tabTitleThree, R.drawable.iom_icon);
		addTab("tabfour", 3, R.string.tabTitleFour, R.drawable.trainerpool_icon);
		addTab("tabfive", 4, R.string.tabTitleFive, R.drawable.support_icon);
		
		// activate first tab 
		tabHost.setCurrentTab(0);
		
		// set listener
		tabHost.setOnTabChangedListener(this);
		
		// set tabbar background color
		tabHost.getTabWidget().setBackgroundColor(getResources().getColor(R.color.TABBAR_BACKGROUND_COLOR)); 
		// The listener is set only after the first tab is selected, so that selection fires no
		// change; oldTab and oldView are seeded here instead.
		oldTab = tabHost.getCurrentTab();
		oldView = tabHost.getCurrentView();
		setTabColors();
	}

	@Override
	public void onTabChanged(String tabId) {
		View target = tabHost.getCurrentView();
		
		// Going from tab 1 to tab 3, the new view enters from the right and the old one leaves to
		// the left. Going to a lower index, or to the same one, takes the else branch.
		if (oldTab < tabHost.getCurrentTab()) {
			// slide to the left
			
			target.setAnimation(TransitionAnimationHelper.inFromRightAnimation());
			oldView.setAnimation(TransitionAnimationHelper.outToLeftAnimation());
		} else {
			// slide to the right
			
			target.setAnimation(TransitionAnimationHelper.inFromLeftAnimation());
			oldView.setAnimation(TransitionAnimationHelper.outToRightAnimation());
		}
		
		// The current tab is recorded so the next change can compare against it.
		oldTab = tabHost.getCurrentTab();
		oldView = tabHost.getCurrentView();
		setTabColors();
	}

	/**
	 * The selected tab gets the TABBAR_TEXT_LO_COLOR background and the others get
	 * TABBAR_BACKGROUND_COLOR. The text color is TABBAR_TEXT_HI_COLOR in both branches, so only
	 * the background differs.
	 */
	private void setTabColors() {

		for (int t = 0; t < getTabWidget().getChildCount(); t++) {
			View tab = getTabWidget().getChildAt(t);
			TextView tv = ((TextView) tab.findViewById(android.R.id.title));

			if (tabHost.getCurrentTab() == t) {
				tab.setBackgroundResource(R.color.TABBAR_TEXT_LO_COLOR);
				tv.setTextColor(res.getColor(R.color.TABBAR_TEXT_HI_COLOR));
			} else {
				tab.setBackgroundResource(R.color.TABBAR_BACKGROUND_COLOR);
				tv.setTextColor(res.getColor(R.color.TABBAR_TEXT_HI_COLOR));
			}
		}
	}
	
}
