package com.ixberia.rgc.android.model;

/**
 * How a menu screen lists its items; the names match the style attribute.
 */
public enum MenuStyle {
	PLAIN,
	GROUPED
}
