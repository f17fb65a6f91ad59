/*
 * Builds a MapPinScreen on top of URLScreenDelegate. For the screen or target element, it reads
 * integer pin coordinates only when the xsi:type is MapPinScreen; other types and elements are
 * handled by the URL screen logic.
 */
package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.MapPinScreen;

import javax.xml.XMLConstants;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MapPinScreenDelegate extends URLScreenDelegate {
	public MapPinScreenDelegate(RGCParser owner, RGCHandler parent) {
		super(owner, parent);
	}
	
	public MapPinScreen createScreen(String xsiTypeAttr) {
		return new MapPinScreen();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,	String qName, Attributes atts) throws SAXException {
		String nodeName = skipQNameAndLocalNameIfNecessary(localName, qName);
		
		if (nodeName.equals("screen") || nodeName.equals("target")) {
			initScreen(atts);
			
			// The type is read with getAttribute from the XML Schema instance namespace, with
			// "xsi:type" also passed.
			String xsiType = getAttribute(atts, XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "type", "xsi:type");
			// Only this exact type reads pinX and pinY, and both must be present integers or
			// Integer.parseInt throws.
			if ((xsiType != null) && (xsiType.equals("MapPinScreen"))) {
				((MapPinScreen)getScreen()).setPinX(Integer.parseInt(atts.getValue("pinX")));

				((MapPinScreen)getScreen()).setPinY(Integer.parseInt(atts.getValue("pinY")));
			}
			else {
				super.startElement(namespaceURI, localName, nodeName, atts);
			}
		}
		else {
			super.startElement(namespaceURI, localName, nodeName, atts);
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		String nodeName = skipQNameAndLocalNameIfNecessary(localName, qName);
		// Closing the screen or target completes the screen through finishScreen.
		if (nodeName.equals("screen") || nodeName.equals("target")) {
			finishScreen();
		}
		else {
			super.endElement(namespaceURI, localName, nodeName);
		}
	}
}
