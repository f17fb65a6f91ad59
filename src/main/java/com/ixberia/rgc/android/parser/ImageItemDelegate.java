/*
 * Reads one img element into an ImageItem, taking its url child's text as the address. When img
 * closes, the item goes to the parent through ImageItemDelegateParent and reading control returns
 * to the parent. Any other element is logged and ignored.
 */
package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.ImageItem;

import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ImageItemDelegate extends RGCHandler {
	private static Logger LOGGER = Logger.getLogger(ScreenDelegate.class.getName());
	
	private ImageItem imageItem;
	/**
	 * Non-null only while inside url, so characters outside url are dropped.
	 */
	StringBuilder sbuf;
	
	public ImageItemDelegate(RGCParser owner, RGCHandler parent) {
		super(owner, parent);
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,	String qName, Attributes atts) throws SAXException {
		String nodeName = skipQNameAndLocalNameIfNecessary(localName, qName);
		
		if (nodeName.equals("img")) {
			imageItem = new ImageItem();
		}
		else if (nodeName.equals("url")) {
			sbuf = new StringBuilder();
		}
		else {
			LOGGER.warning(String.format("startElement not allowed: %1$s", nodeName));
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		String nodeName = skipQNameAndLocalNameIfNecessary(localName, qName);
		if (nodeName.equals("img")) {
			((ImageItemDelegateParent)getParent()).imageItemHandled(imageItem);
			imageItem = null;
			getOwner().setReaderDelegate(getParent());
		}
		else if (nodeName.equals("url")) {
			// Expects an img to have opened first, since the text is stored on the current item.
			imageItem.setUrl(sbuf.toString());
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
	
}
