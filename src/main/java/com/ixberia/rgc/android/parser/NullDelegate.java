/*
 * Skips a whole subtree by counting nested elements, then returns reading control to its parent.
 * The first start event pushed must be the subtree's own root. For example, target, then a, then
 * /a, then /target moves the depth 1, 2, 1, 0, and at 0 the parent resumes.
 */
package com.ixberia.rgc.android.parser;

import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NullDelegate extends  RGCHandler {
	private Stack<String> elementNames = new Stack<String>();
	
	public NullDelegate(RGCParser owner, RGCHandler parent) {
		super(owner, parent);
	}
	
	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		// Any element is counted, whatever its name or attributes, and character data is not used.
		elementNames.push(qName);
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		elementNames.pop();
		if (elementNames.isEmpty()) {
			getOwner().setReaderDelegate(getParent());
		}
	}	
}
