package com.ixberia.rgc.android.model;

import java.io.Serializable;

/**
 * One way to show a menu or POI screen, offered as a filter button with the given label.
 */
public class DisplayOption implements Serializable {

	private static final long serialVersionUID = 3589128744526306513L;

	/**
	 * The XML names CATS, SIMPLE, ALPHA and CALENDAR map to the first four; the POI types are used
	 * by the POI screens.
	 */
	public enum Type {
		Categorized,
		Simple,
		Alphabetic,
		Calendar,
		POIAR,
		POIMap,
		POIList
	}

	protected String label;
	protected Type type;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}
}
