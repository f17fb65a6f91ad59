package com.ixberia.rgc.android.model;

/**
 * Which dated menu items a menu screen shows; the names match the validityFilter attribute.
 */
public enum ValidityFilter {
	ALL,
	CURR_OR_FUTURE,
	CURR
}
