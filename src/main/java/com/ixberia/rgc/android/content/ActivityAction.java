package com.ixberia.rgc.android.content;

import com.ixberia.rgc.android.model.Action;

/**
 * An action that starts an activity of the app.
 */
public class ActivityAction extends Action {

	private static final long serialVersionUID = 3200574980395437009L;

	protected Class<?> activityClass;

	public Class<?> getActivityClass() {
		return activityClass;
	}

	public void setActivityClass(Class<?> activityClass) {
		this.activityClass = activityClass;
	}
}
