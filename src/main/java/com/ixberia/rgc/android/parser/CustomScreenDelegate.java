/*
 * Builds a CustomScreen that takes no content of its own. When the enclosing screen or target
 * element closes, it reports the screen to its parent and gives reading control back to that
 * parent; every other end tag goes to ScreenDelegate.
 */
package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.CustomScreen;

import org.xml.sax.SAXException;

public class CustomScreenDelegate extends ScreenDelegate<CustomScreen> {
	public CustomScreenDelegate(RGCParser owner, RGCHandler parent) {
		super(owner, parent);
	}
	
	public CustomScreen createScreen(String xsiTypeAttr) {
		return new CustomScreen();
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		String nodeName = skipQNameAndLocalNameIfNecessary(localName, qName);
		// The parent must implement ScreenDelegateParent, and control must return to it so the
		// elements that follow reach it.
		if (nodeName.equals("screen") || nodeName.equals("target")) {
			((ScreenDelegateParent)getParent()).screenHandled(getScreen());
			getOwner().setReaderDelegate(getParent());
		}
		else {
			super.endElement(namespaceURI, localName, nodeName);
		}
	}
}
