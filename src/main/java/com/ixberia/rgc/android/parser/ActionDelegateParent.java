package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.Action;

/**
 * Parent of an ActionDelegate; it receives each action at its closing tag. The action is null when
 * its xsi:type was missing or unknown.
 */
public interface ActionDelegateParent {

	public void actionHandled(Action action);
}
