/*
 * A URL screen whose url names a YouTube video.
 */
package com.ixberia.rgc.android.model;

/**
 * A YouTube video.
 */
public class YoutubeScreen extends URLScreen {

	private static final long serialVersionUID = 756307055907582009L;
}
