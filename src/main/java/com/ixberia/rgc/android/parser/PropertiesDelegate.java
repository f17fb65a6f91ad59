/*
 * Collects a properties element into a map of string values and nested screens, then returns
 * control to the delegate that installed it. property elements give text values gathered by
 * characters. screenProperty elements wrap a screen element, which a delegate from
 * ScreenDelegateFactory parses; that delegate reports through screenHandled before the
 * screenProperty end tag stores the screen. On the properties end tag, the map goes to the parent
 * via propertiesParsed.
 */
package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.Screen;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.XMLConstants;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class PropertiesDelegate extends RGCHandler implements ScreenDelegateParent {

	private static final String EL_PROPERTY = "property";
	private static final String EL_PROPERTIES = "properties";
	private static final String EL_SCREEN = "screen";
	private static final String EL_SCREEN_PROPERTY = "screenProperty";

	private static final String AT_KEY = "key";

	private static Logger LOGGER = Logger.getLogger(PropertiesDelegate.class.getName());
	
	private Map<String, Object> props;
	private String currKey;
	/**
	 * Non-null only inside a property element, so characters elsewhere, including text inside
	 * screenProperty, is ignored.
	 */
	private StringBuilder textBuffer;
	private Screen currScreen;
	
	public PropertiesDelegate(RGCParser owner, RGCHandler parent) {
		super(owner, parent);
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		String currElm = skipQNameAndLocalNameIfNecessary(localName, qName);
		if (currElm.equals(EL_PROPERTIES)) {
			props = new HashMap<String, Object>();
		} else if (currElm.equals(EL_PROPERTY)) {
			// A property without a key is stored under null, which HashMap accepts; a repeated key
			// keeps the last value.
			currKey = attributes.getValue(AT_KEY);
			textBuffer = new StringBuilder();
		} else if (currElm.equals(EL_SCREEN_PROPERTY)) {
			currKey = attributes.getValue(AT_KEY);
			currScreen = null;
		} else if (currElm.equals(EL_SCREEN)) {
			// The screen delegate gets this object as parent, so its finishScreen calls
			// screenHandled here and reinstalls this delegate.
			ScreenDelegate<? extends Screen> screenDelegate = ScreenDelegateFactory.createScreenDelegateForType(
					getAttribute(attributes, XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "type", "xsi:type"),
					getOwner(), this);
			getOwner().setReaderDelegate(screenDelegate);
			getOwner().getReaderDelegate().startElement(uri, localName, currElm, attributes);
		} else {
			LOGGER.warning("start element not allowed: " + currElm);
		}
	}
	
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String currElm = skipQNameAndLocalNameIfNecessary(localName, qName);
		if (currElm.equals(EL_PROPERTIES)) {
			// The map is captured and the field cleared, and the parent is reinstalled before it
			// is notified. Later events, and anything the parent does in the callback, therefore
			// run with the parent as content handler.
			Map<String, Object> capProps = props;
			props = null;
			getOwner().setReaderDelegate(getParent());
			// notify parent
			if (getParent() instanceof PropertiesDelegateParent) {
				PropertiesDelegateParent parent = (PropertiesDelegateParent) getParent();
				parent.propertiesParsed(capProps);
			} else {
				LOGGER.warning("parent does not implement " + PropertiesDelegateParent.class);
			}
		} else if (currElm.equals(EL_PROPERTY)) {
			props.put(currKey, textBuffer.toString());
			textBuffer = null;
			currKey = null;
		} else if (currElm.equals(EL_SCREEN_PROPERTY)) {
			// currScreen stays null when the screenProperty had no screen, or its delegate did not
			// report one, so nothing is stored for that key.
			if (currScreen != null) {
				props.put(currKey, currScreen);
			} else {
				LOGGER.warning("cannot set screen for screen property as it is null.");
			}
			textBuffer = null;
			currKey = null;
			currScreen = null;
		} else {
			LOGGER.warning("endElement not allowed: " + currElm);
		}
	}

	@Override
	public void screenHandled(Screen screen) {
		currScreen = screen;
	}
	
	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		if (textBuffer != null) {
			textBuffer.append(ch, start, length);
		}
	}
	
}
