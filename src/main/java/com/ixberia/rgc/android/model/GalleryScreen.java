package com.ixberia.rgc.android.model;

/**
 * A menu screen whose items lead to images, shown as a gallery.
 */
public class GalleryScreen extends MenuScreen {

	private static final long serialVersionUID = -6458390011263837719L;
}
