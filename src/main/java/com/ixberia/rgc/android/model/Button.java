package com.ixberia.rgc.android.model;

/**
 * The button of a banner text screen. It is read like a menu item: label, image and target.
 */
public class Button extends MenuItem {

	private static final long serialVersionUID = 4023960743950224469L;
}
