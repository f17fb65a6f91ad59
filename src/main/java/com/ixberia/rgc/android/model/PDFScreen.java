package com.ixberia.rgc.android.model;

/**
 * A PDF document, opened from the cache in a PDF viewer.
 */
public class PDFScreen extends URLScreen {

	private static final long serialVersionUID = 551578549638605332L;
}
