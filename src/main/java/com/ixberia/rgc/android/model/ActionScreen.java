package com.ixberia.rgc.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen that offers a list of actions.
 */
public class ActionScreen extends Screen {

	private static final long serialVersionUID = 6938147552180335317L;

	protected List<Action> actions;

	/**
	 * Created on first access, so this never returns null and callers add to it directly.
	 */
	public List<Action> getActions() {
		if (actions == null) {
			actions = new ArrayList<Action>();
		}
		return actions;
	}

	/**
	 * Appends the action to getActions().
	 */
	public void addAction(Action action) {
		getActions().add(action);
	}
}
