package com.ixberia.rgc.android.model;

/**
 * A screen of a type the framework does not know. It carries only the common screen data (title,
 * layoutKey, properties); the application handles it (SCREEN_HANDLER, handleCustomScreen).
 */
public class CustomScreen extends Screen {

	private static final long serialVersionUID = -4730958131283716446L;
}
