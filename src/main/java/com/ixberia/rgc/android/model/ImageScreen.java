/*
 * A URL screen whose url names one image.
 */
package com.ixberia.rgc.android.model;

/**
 * A single image.
 */
public class ImageScreen extends URLScreen {

	private static final long serialVersionUID = 1099587844617294724L;
}
