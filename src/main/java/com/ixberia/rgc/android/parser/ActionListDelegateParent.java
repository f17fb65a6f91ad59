package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.ActionList;

/**
 * Parent of an ActionListDelegate; it receives the navbar or banner action list.
 */
public interface ActionListDelegateParent {

	public void navbarActionsHandled(ActionList actions);

	public void bannerActionsHandled(ActionList actions);
}
