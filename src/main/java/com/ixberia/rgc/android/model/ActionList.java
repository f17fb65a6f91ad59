package com.ixberia.rgc.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The actions of a navbarActions or bannerActions element, in document order.
 */
public class ActionList implements Serializable {

	private static final long serialVersionUID = 2476385925093714590L;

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
}
