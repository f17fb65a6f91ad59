/*
 * Menu item extended with a validity range, filter and category tag lists and a visibility mode;
 * the range bounds are kept as strings and are not parsed here.
 */
package com.ixberia.rgc.android.model;

import java.util.ArrayList;
import java.util.List;

public class TaggedMenuItem extends MenuItem {
	private static final long serialVersionUID = 7379044657203081438L;

	public enum VisibilityMode {
		ALWAYS, 
		SHOW_IN_HOUSE_ONLY, 
		SHOW_OUT_OF_HOUSE_ONLY
	}
	
	private String validFrom;
	private String validTo;
	private List<String> filterTags;
	private List<String> categoryTags;
	/**
	 * Starts as ALWAYS, so an item whose visibility is never set counts as ALWAYS; a later
	 * setVisibility(null) replaces it with null.
	 */
	private VisibilityMode visibility = VisibilityMode.ALWAYS;

	// getter and setter
	public String getValidFrom() {
		return validFrom;
	}

	public void setValidFrom(String validFrom) {
		this.validFrom = validFrom;
	}

	public String getValidTo() {
		return validTo;
	}

	public void setValidTo(String validTo) {
		this.validTo = validTo;
	}
	
	/**
	 * Both tag getters create an empty list on the first call and return the live list, so tags
	 * are added by modifying it; there is no setter for either.
	 */
	public List<String> getFilterTags() {
		if (filterTags == null) {
			filterTags = new ArrayList<String>();
		}
		return filterTags;
	}
	
	public List<String> getCategoryTags() {
		if (categoryTags == null) {
			categoryTags = new ArrayList<String>();
		}
		return categoryTags;
	}

	public VisibilityMode getVisibility() {
		return visibility;
	}

	public void setVisibility(VisibilityMode visibility) {
		this.visibility = visibility;
	}
}
