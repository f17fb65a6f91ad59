/*
 * SAX handler for <navbarActions> and <bannerActions> lists: each nested <action> goes to a new
 * ActionDelegate, whose result is appended through actionHandled, and the closing list tag hands
 * the list to the parent, which must implement ActionListDelegateParent, before returning control
 * to it.
 */
package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.Action;
import com.ixberia.rgc.android.model.ActionList;

import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ActionListDelegate extends RGCHandler implements ActionDelegateParent {

	private static final Logger LOGGER = Logger.getLogger(ActionListDelegate.class.getName());

	private ActionList navbarActions;
	private ActionList bannerActions;
	
	public ActionListDelegate(RGCParser owner, RGCHandler parent) {
		super(owner, parent);
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		qName = skipQNameAndLocalNameIfNecessary(localName, qName);
		if (qName.equals("navbarActions")) {
			navbarActions = new ActionList();
		} 
		else if (qName.equals("bannerActions")) {
			bannerActions = new ActionList();
		} 
		else if (qName.equals("action")) {
			// A new ActionDelegate per action, so no state carries over from the previous one; the
			// start event is replayed so it sees the <action> tag itself.
			getOwner().setReaderDelegate(new ActionDelegate(getOwner(), this));
			getOwner().getReaderDelegate().startElement(uri, localName, qName, atts);
		}
		else {		
			LOGGER.warning(String.format("startElement not allowed: %1$s", qName));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		qName = skipQNameAndLocalNameIfNecessary(localName, qName);
		if (qName.equals("navbarActions")) {
			((ActionListDelegateParent) getParent()).navbarActionsHandled(navbarActions);
			getOwner().setReaderDelegate(getParent());
			// Cleared after delivery so later actions are not added to a list already handed over.
			navbarActions = null;
		}
		else if (qName.equals("bannerActions")) {
			((ActionListDelegateParent) getParent()).bannerActionsHandled(bannerActions);
			getOwner().setReaderDelegate(getParent());
			bannerActions = null;
		}
		else {
			LOGGER.warning(String.format("endElement not allowed: %1$s", qName));
		}
	}

	@Override
	public void actionHandled(Action action) {
		// Adds to every open list; if both were open at once, the same action would land in both.
		if (navbarActions != null) {
			navbarActions.getActions().add(action);
		}
		if (bannerActions != null) {
			bannerActions.getActions().add(action);
		}
	}
}
