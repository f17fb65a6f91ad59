/*
 * Base for every delegate: it holds the parser whose content handler it swaps and the delegate to
 * return to when done, plus two helpers for element names and attributes.
 */
package com.ixberia.rgc.android.parser;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class RGCHandler extends DefaultHandler {
	
	private RGCParser owner;
	private RGCHandler parent;
	
	public RGCHandler(RGCParser owner, RGCHandler parent) {
		this.owner = owner;
		this.parent = parent;
	}

	public RGCParser getOwner() {
		return owner;
	}

	public RGCHandler getParent() {
		return parent;
	}
	
	static String skipQNameAndLocalNameIfNecessary(String localName, String qName) {
		// Prefers the qualified name; for example qName "" with localName "poi" gives "poi".
		if (!qName.equals("")) {
			return qName;
		} else {
			return localName;
		}
	}

	static String getAttribute(Attributes attrs, 
			String namespaceUri, String localName, String qName) {
		
		String returnValue;
		
		returnValue = attrs.getValue(qName);
		// Tries the prefixed name first; when that is absent or empty, for example no "xsi:type"
		// attribute, it looks up namespace URI plus local name.
		if ((returnValue == null) || returnValue.equals("")) {
			returnValue = attrs.getValue(namespaceUri, localName);
		}
		
		return returnValue;
	}

}
