/*
 * Parses one shareItem element: the xsi:type picks a URL, image or text item, and title, url and
 * text elements collect into sbuf through characters until their end tags assign them. On the
 * shareItem end tag, the item goes to the parent, which must implement ShareItemDelegateParent,
 * and the parent becomes the content handler again.
 */
package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.ImageShareItem;
import com.ixberia.rgc.android.model.ShareItem;
import com.ixberia.rgc.android.model.TextShareItem;
import com.ixberia.rgc.android.model.URLShareItem;

import java.util.logging.Logger;

import javax.xml.XMLConstants;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ShareItemDelegate extends RGCHandler {
	
	private static Logger LOGGER = Logger.getLogger(ShareItemDelegate.class.getName());
	
	/**
	 * A type other than the three leaves this field unchanged, which is null on a new delegate;
	 * the setters below then skip it, and the parent receives it as it is.
	 */
	private ShareItem shareItem;
	
	protected StringBuilder sbuf;

	public ShareItemDelegate(RGCParser owner, RGCHandler parent) {
		super(owner, parent);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		String currElm = skipQNameAndLocalNameIfNecessary(localName, qName);
		if (currElm.equals("shareItem")) {
			String type = getAttribute(attributes, 
					XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "type", "xsi:type");
			if (type.equals("URLShareItem")) {
				this.shareItem = new URLShareItem();
			} else if (type.equals("ImageShareItem")) {
				this.shareItem = new ImageShareItem();
			} else if (type.equals("TextShareItem")) {
				this.shareItem = new TextShareItem();
			} else {
				LOGGER.warning(String.format("invalid xsi:type attr %1$s", type));
			}
		} else if (currElm.equals("title")) {
			sbuf = new StringBuilder();
		} else if (currElm.equals("url")) {
			sbuf = new StringBuilder();
		} else if (currElm.equals("text")) {
			sbuf = new StringBuilder();
		} else {
			LOGGER.warning(String.format("startElement not allowed: %1$s", currElm));
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		String currElm = skipQNameAndLocalNameIfNecessary(localName, qName);
		if (currElm.equals("shareItem")) {
			((ShareItemDelegateParent)getParent()).shareItemHandled(shareItem);
			getOwner().setReaderDelegate(getParent());
		} else if (currElm.equals("title")) {
			if (this.shareItem != null) {
				this.shareItem.setTitle(sbuf.toString());
			}
			sbuf = null;
		} else if (currElm.equals("url")) {
			// url is kept only on a URLShareItem and text only on a TextShareItem; for example a
			// url inside an ImageShareItem is collected and then dropped.
			if (this.shareItem != null && this.shareItem instanceof URLShareItem) {
				((URLShareItem)this.shareItem).setUrl(sbuf.toString());
			}
			sbuf = null;
		} else if (currElm.equals("text")) {
			if (this.shareItem != null && this.shareItem instanceof TextShareItem) {
				((TextShareItem)this.shareItem).setText(sbuf.toString());
			}
			sbuf = null;
		} else {
			LOGGER.warning(String.format("endElement not allowed: %1$s", currElm));
		}
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Text outside title, url or text elements is ignored because sbuf is null there; SAX may
		// deliver one text node in several chunks, hence the append.
		if (sbuf != null) {
			sbuf.append(ch, start, length);
		}
	}

}
