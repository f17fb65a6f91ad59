package com.ixberia.rgc.android.screen;

import com.ixberia.rgc.android.model.Screen;

/**
 * Opens SyncActivity, which synchronizes the contents now.
 */
public class SyncScreen extends Screen {

	private static final long serialVersionUID = 5218562756942053740L;
}
