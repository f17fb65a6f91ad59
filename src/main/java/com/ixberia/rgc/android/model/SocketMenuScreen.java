package com.ixberia.rgc.android.model;

/**
 * A menu screen delivered as xsi:type SocketMenuScreen; it is read and shown like a menu screen.
 */
public class SocketMenuScreen extends MenuScreen {

	private static final long serialVersionUID = 8730245104386953392L;
}
