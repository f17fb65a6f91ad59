/*
 * Base for delegates that each build one Screen subtype. When the screen or target element opens,
 * initScreen creates the screen through the subclass's createScreen. Text elements collect into
 * sbuf via characters. navbarActions, bannerActions and properties go to child delegates that call
 * back the handled or parsed methods here. Subclasses call finishScreen on the closing tag to give
 * the screen to the parent and reinstall it; every callback that uses screen needs initScreen or
 * initMenuScreen to have run first.
 */
package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.ActionList;
import com.ixberia.rgc.android.model.Screen;

import java.util.Map;
import java.util.logging.Logger;

import javax.xml.XMLConstants;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public abstract class ScreenDelegate<T extends Screen> extends RGCHandler implements ActionListDelegateParent, PropertiesDelegateParent {
	
	private static Logger LOGGER = Logger.getLogger(ScreenDelegate.class.getName());
	
	private T screen;
	/**
	 * Non-null only between a text element's start and end tags; shared with subclasses, which
	 * start and read it for their own elements.
	 */
	protected StringBuilder sbuf;
	
	public abstract T createScreen(String type);
	
	public ScreenDelegate(RGCParser owner, RGCHandler parent) {
		super(owner, parent);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		String currElm = skipQNameAndLocalNameIfNecessary(localName, qName);
		if (currElm.equals("title")) {
			sbuf = new StringBuilder();
		} else if (currElm.equals("navbarActions")) {
			getOwner().setReaderDelegate(new ActionListDelegate(getOwner(), this));
			getOwner().getReaderDelegate().startElement(uri, localName, currElm, attributes);
		} else if (currElm.equals("bannerActions")) {
			getOwner().setReaderDelegate(new ActionListDelegate(getOwner(), this));
			getOwner().getReaderDelegate().startElement(uri, localName, currElm, attributes);
		} else if (currElm.equals("properties")) {
			getOwner().setReaderDelegate(new PropertiesDelegate(getOwner(), this));
			getOwner().getReaderDelegate().startElement(uri, localName, currElm, attributes);
		} else if (currElm.equals("screen") || currElm.equals("target")) {
			initScreen(attributes);
		} else {
			LOGGER.warning(String.format("startElement not allowed: %1$s, this: %2$s", 
					currElm, this));
		}
	}

	void initScreen(Attributes attributes) {
		this.screen = createScreen(getAttribute(attributes, 
				XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "type", "xsi:type"));
		this.screen.setTitle(getAttribute(attributes, 
				"http://www.m-pulso.com/RGC/Commons", "title", "commons:title"));
		
		screen.setLayoutKey(attributes.getValue("layoutKey"));
	}

	void initMenuScreen(Attributes attributes) {
		// Uses a fixed type and reads no layoutKey, unlike initScreen.
		this.screen = createScreen("MenuScreen");
		this.screen.setTitle(getAttribute(attributes, 
				"http://www.m-pulso.com/RGC/Commons", "title", "commons:title"));
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		String currElm = skipQNameAndLocalNameIfNecessary(localName, qName);
		if (currElm.equals("title")) {
			screen.setTitle(sbuf.toString());
			sbuf = null;
		} else if (!currElm.equals("displayOption")) {
			LOGGER.warning(String.format("endElement not allowed: %1$s, this: %2$s", currElm, this));
		}
	}

	void finishScreen() {
		((ScreenDelegateParent)getParent()).screenHandled(screen);
		screen = null;
		getOwner().setReaderDelegate(getParent());
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// SAX may split one text node over several calls, so the chunks are appended.
		if (sbuf != null) {
			sbuf.append(ch, start, length);
		}
	}

	public T getScreen() {
		return screen;
	}

	@Override
	public void navbarActionsHandled(ActionList actions) {
		screen.setNavbarActions(actions);
	}

	@Override
	public void bannerActionsHandled(ActionList actions) {
		screen.setBannerActions(actions);
	}

	@Override
	public void propertiesParsed(Map<String, Object> properties) {
		// Replaces the existing entries rather than merging into them.
		screen.getProperties().clear();
		screen.getProperties().putAll(properties);
	}
	
}
