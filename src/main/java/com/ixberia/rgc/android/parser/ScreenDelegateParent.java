package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.Screen;

/**
 * Parent of a screen delegate; it receives the finished screen before reading returns to it.
 */
public interface ScreenDelegateParent {

	public void screenHandled(Screen screen);
}
