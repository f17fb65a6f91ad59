/*
 * Has no fields of its own, so only its type tells which screen to open.
 */
package com.ixberia.rgc.android.content;

import com.ixberia.rgc.android.model.Screen;

/**
 * Opens the application's settings (RGCApplication.SETTINGS_CLASS).
 */
public class SettingsScreen extends Screen {

	private static final long serialVersionUID = 7049549915886286333L;
}
