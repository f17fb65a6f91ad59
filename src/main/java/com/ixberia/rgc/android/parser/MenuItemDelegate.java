/*
 * Reads one menu item, or a button when opened with a button element, collecting label, category
 * and img text and handing target and properties elements to child delegates. A child delegate
 * reports back through screenHandled or propertiesParsed, which write into the current item. When
 * the item closes, it is stored in the parent screen and reading control returns to the parent.
 */
package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.Button;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.Screen;

import java.util.Map;
import java.util.logging.Logger;

import javax.xml.XMLConstants;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MenuItemDelegate extends RGCHandler implements ScreenDelegateParent, PropertiesDelegateParent {
	private static Logger LOGGER = Logger.getLogger(MenuItemDelegate.class.getName());

	public MenuItem getMenuItem() {
		return menuItem;
	}
	/**
	 * Non-null only inside label, category or img; text arriving elsewhere is dropped.
	 */
	protected StringBuilder sbuf;
	private MenuItem menuItem;
	
	public MenuItemDelegate(RGCParser owner, RGCHandler parent) {
		super(owner, parent);
	}
	
	/**
	 * Kept separate so a subclass can return its own MenuItem kind.
	 */
	public MenuItem createMenuItem() {
		return new MenuItem();
	}
	
	/**
	 * The attributes are not read here.
	 */
	void initMenuItem(Attributes atts) {
		menuItem = createMenuItem();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,	String qName, Attributes atts) throws SAXException {
		String nodeName = skipQNameAndLocalNameIfNecessary(localName, qName);
		
		// The exact class check keeps subclasses from reaching this branch, so they must handle
		// menuItem themselves.
		if (getClass() == MenuItemDelegate.class && (nodeName.equals("menuItem"))) {
			initMenuItem(atts);
		}
		else if (nodeName.equals("button")) {
			// A button replaces any current item with a Button, which the button end then casts
			// back.
			menuItem = new Button();
		}
		else if (nodeName.equals("label")) {
			sbuf = new StringBuilder();
		}
		else if (nodeName.equals("category")) {
			sbuf = new StringBuilder();
		}
		else if (nodeName.equals("img")) {
			sbuf = new StringBuilder();
		}
		else if (nodeName.equals("target")) {
			String xsiTypeAttr = getAttribute(atts, XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "type", "xsi:type");
			ScreenDelegate screenDelegate = ScreenDelegateFactory.createScreenDelegateForType(xsiTypeAttr, getOwner(), this);
			// A missing or unhandled type skips the target, and the item keeps no target.
			getOwner().setReaderDelegate(screenDelegate != null ? screenDelegate : new NullDelegate(getOwner(), this));
			// The chosen delegate receives the same start event, so it sees the target element and
			// its attributes.
			getOwner().getReaderDelegate().startElement(namespaceURI, localName, nodeName, atts);
		}
		else if (nodeName.equals("properties")) {
			PropertiesDelegate propertiesDelegate = new PropertiesDelegate(getOwner(), this);
			getOwner().setReaderDelegate(propertiesDelegate);
			// The properties delegate also gets the opening element, and reports the result to
			// propertiesParsed.
			getOwner().getReaderDelegate().startElement(namespaceURI, localName, nodeName, atts);
		}					
		else {
			LOGGER.warning(String.format("startElement not allowed: %1$s", nodeName));
		}
	}
	
	void finishMenuItem() {
		// The parent must be a MenuScreenDelegate here, or the cast fails.
		MenuScreen menuScreen = ((MenuScreenDelegate)getParent()).getScreen();
		menuScreen.getMenuItems().add(menuItem);
		menuItem = null;
		getOwner().setReaderDelegate(getParent());
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		String nodeName = skipQNameAndLocalNameIfNecessary(localName, qName);
		
		if (getClass() == MenuItemDelegate.class && (nodeName.equals("menuItem"))) {
			finishMenuItem();
		}
		else if (nodeName.equals("button")) {
			((BannerTextScreenDelegate)getParent()).getScreen().setButton((Button)menuItem);
			menuItem = null;
			getOwner().setReaderDelegate(getParent());
		}
		else if (nodeName.equals("label")) {
			menuItem.setLabel(sbuf.toString());
			sbuf = null;
		}
		else if (nodeName.equals("category")) {
			menuItem.setCategory(sbuf.toString());
			sbuf = null;
		}
		else if (nodeName.equals("img")) {
			menuItem.setImg(sbuf.toString());
			sbuf = null;
		}
		else {
			LOGGER.warning(String.format("endElement not allowed: %1$s", nodeName));
		}
	}
	
	@Override
	public void characters(char[] chars, int start, int length)	throws SAXException {
		if (sbuf != null) {
			sbuf.append(chars, start, length);
		}
	}

	@Override
	public void screenHandled(Screen screen) {
		// Runs when the target's delegate finishes, so the current item must still be set.
		menuItem.setTarget(screen);
	}

	@Override
	public void propertiesParsed(Map<String, Object> properties) {
		// Clearing first makes the parsed map replace, not merge with, any properties already on
		// the item.
		menuItem.getProperties().clear();
		menuItem.getProperties().putAll(properties);
	}
}
