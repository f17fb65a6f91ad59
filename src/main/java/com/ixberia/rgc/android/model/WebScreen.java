package com.ixberia.rgc.android.model;

/**
 * A web page, opened in the browser.
 */
public class WebScreen extends URLScreen {

	private static final long serialVersionUID = 239930866270056154L;
}
