/*
 * Screen delegate for BannerTextScreen: it creates the screen at <screen> or <target>, passes
 * <img> to an ImageItemDelegate whose result becomes the screen image, and gathers <htmlText>
 * content into sbuf, wrapping it in an HtmlText at the closing tag. A <button> is handed to a
 * MenuItemDelegate with this delegate as its parent; all other elements go to the ScreenDelegate
 * superclass.
 */
package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.BannerTextScreen;
import com.ixberia.rgc.android.model.HtmlText;
import com.ixberia.rgc.android.model.ImageItem;

import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class BannerTextScreenDelegate extends ScreenDelegate<BannerTextScreen> implements ImageItemDelegateParent {

	private static final Logger LOGGER = Logger.getLogger(BannerTextScreenDelegate.class.getName());
	
	public BannerTextScreenDelegate(RGCParser owner, RGCHandler parent) {
		super(owner, parent);
	}

	@Override
	public BannerTextScreen createScreen(String type) {
		// Only BannerTextScreen is accepted; any other type returns null after a warning.
		if (type.equals("BannerTextScreen")) {
			return new BannerTextScreen();
		}
		else {
			LOGGER.warning(String.format("invalid xsi:type attr %1$s", type));
			return null;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		qName = skipQNameAndLocalNameIfNecessary(localName, qName);

		if (qName.equals("screen") || qName.equals("target")) {
			initScreen(atts);
		}
		else if (qName.equals("img")) {
			ImageItemDelegate newDelegate = new ImageItemDelegate(getOwner(), this);
			getOwner().setReaderDelegate(newDelegate);
			getOwner().getReaderDelegate().startElement(uri, localName, qName, atts);
		}
		else if (qName.equals("htmlText")) {
			sbuf = new StringBuilder();
		}
		else if (qName.equals("button")) {
			// The owner is switched first and the start event replayed, so the menu item delegate
			// sees the <button> tag itself.
			MenuItemDelegate target = new MenuItemDelegate(getOwner(), this);
			getOwner().setReaderDelegate(target);
			getOwner().getReaderDelegate().startElement(uri, localName, qName, atts);
		}
		else {
			super.startElement(uri, localName, qName, atts);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		qName = skipQNameAndLocalNameIfNecessary(localName, qName);
		
		if (qName.equals("screen") || qName.equals("target")) {
			finishScreen();
		}
		else if (qName.equals("htmlText")) {
			// A later <htmlText> replaces the earlier one rather than adding to it.
			HtmlText htmlText = new HtmlText();
			htmlText.setValue(sbuf.toString());
			sbuf = null;
			getScreen().setHtmlText(htmlText);
		}
		else {
			super.endElement(uri, localName, qName);
		}
	}

	@Override
	public void imageItemHandled(ImageItem item) {
		// attach image to banner screen
		getScreen().setImg(item);
	}
}
