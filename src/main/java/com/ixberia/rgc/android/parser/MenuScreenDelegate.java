/*
 * Builds a MenuScreen, or its SocketMenuScreen or GalleryScreen variants, from SAX events. Screen
 * attributes are read at the opening screen, target or amendMenu element. Category declarations
 * and display options are built on the spot. img and menuItem elements are handed to child
 * delegates, which return reading control when their element ends. The image reaches the screen
 * through imageItemHandled.
 */
package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.CategoryDeclaration;
import com.ixberia.rgc.android.model.DisplayOption;
import com.ixberia.rgc.android.model.GalleryScreen;
import com.ixberia.rgc.android.model.ImageItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.MenuStyle;
import com.ixberia.rgc.android.model.SocketMenuScreen;
import com.ixberia.rgc.android.model.ValidityFilter;

import java.util.logging.Logger;

import javax.xml.XMLConstants;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MenuScreenDelegate extends ScreenDelegate<MenuScreen> implements ImageItemDelegateParent {
	private static Logger LOGGER = Logger.getLogger(MenuScreenDelegate.class.getName());
	
	public MenuScreenDelegate(RGCParser owner, RGCHandler parent) {
		super(owner, parent);
	}
	
	/**
	 * Unlike CouponScreenDelegate, an unknown type is logged and falls back to a plain MenuScreen
	 * instead of null.
	 */
	@Override
	public MenuScreen createScreen(String xsiTypeAttr) {
		if (xsiTypeAttr.equals("MenuScreen")) {
			return new MenuScreen();
		}
		if (xsiTypeAttr.equals("SocketMenuScreen")) {
			return new SocketMenuScreen();
		}
		if (xsiTypeAttr.equals("GalleryScreen")) {
			return new GalleryScreen();
		}
		LOGGER.warning(String.format("invalid xsi:type attr %1$s", xsiTypeAttr));
		return new MenuScreen();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,	String qName, Attributes atts) throws SAXException {
		String nodeName = skipQNameAndLocalNameIfNecessary(localName, qName);
		
		if (nodeName.equals("screen") || nodeName.equals("target") || nodeName.equals("amendMenu")) {
			if (nodeName.equals("amendMenu")) {
				// amendMenu uses initMenuScreen rather than initScreen; the attribute reading
				// below applies to both.
				initMenuScreen(atts);
			} else {
				initScreen(atts);
			}
			String menuStyle = atts.getValue("style");
			if (menuStyle != null) {
				// Enum.valueOf throws IllegalArgumentException if the text matches no MenuStyle
				// constant exactly; validityFilter behaves the same.
				getScreen().setStyle(MenuStyle.valueOf(menuStyle));
			}
			String validityFilter = atts.getValue("validityFilter");
			if (validityFilter != null) {
				getScreen().setValidityFilter(ValidityFilter.valueOf(validityFilter));
			}
			String considerInhouseMode = atts.getValue("considerInHouseMode");
			if (considerInhouseMode != null) {
				// Boolean.valueOf gives true only for "true" in any letter case, whereas
				// showCategories below needs exactly "true".
				getScreen().setConsiderInhouseMode(Boolean.valueOf(considerInhouseMode));
			}
			String showCategories = atts.getValue("showCategories");
			getScreen().setShowCategories(showCategories != null && showCategories.equals("true"));
		}
		else if (nodeName.equals("category")) {
			CategoryDeclaration categoryDeclaration = new CategoryDeclaration();
			
			categoryDeclaration.setKey(atts.getValue("key"));
			
			categoryDeclaration.setLabel(atts.getValue("label"));
			
			String scramble = atts.getValue("scramble");
			categoryDeclaration.setScramble(scramble != null && scramble.equals("true"));
			
			// Categories are keyed by key and also listed in document order; a repeated key
			// replaces the map entry while the order list keeps both declarations.
			getScreen().getCategories().put(categoryDeclaration.getKey(), categoryDeclaration);
			getScreen().getCategoriesOrder().add(categoryDeclaration);
		}
		else if (nodeName.equals("img")) {
			ImageItemDelegate imageItemDelegate = new ImageItemDelegate(getOwner(), this);
			getOwner().setReaderDelegate(imageItemDelegate);		
			// The image delegate receives the img start itself, so it creates its ImageItem before
			// any url text arrives.
			getOwner().getReaderDelegate().startElement(namespaceURI, localName, nodeName, atts);
		}
		else if (nodeName.equals("displayOption")) {
			DisplayOption displayOption = new DisplayOption();			
			displayOption.setLabel(atts.getValue("label"));
			String type = atts.getValue("type");
			if (type != null) {
				// Unrecognized or absent type values leave the option's type at its default.
				if (type.equals("CATS")) {
					displayOption.setType(DisplayOption.Type.Categorized);
				}
				else if (type.equals("SIMPLE")) {
					displayOption.setType(DisplayOption.Type.Simple);
				}
				else if (type.equals("ALPHA")) {
					displayOption.setType(DisplayOption.Type.Alphabetic);
				}
				else if (type.equals("CALENDAR")) {
					displayOption.setType(DisplayOption.Type.Calendar);
				}
			}
			getScreen().getDisplayOptions().add(displayOption);
		}
		else if (nodeName.equals("menuItem")) {
			String xsiType = getAttribute(atts, XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "type", "xsi:type");			
			// Only an exact "TaggedMenuItem" type selects the tagged delegate; an absent or other
			// type uses MenuItemDelegate.
			if (xsiType != null && xsiType.equals("TaggedMenuItem")) {
				TaggedMenuItemDelegate taggedMenuItemDelegate = new TaggedMenuItemDelegate(getOwner(), this);
				getOwner().setReaderDelegate(taggedMenuItemDelegate);		
				getOwner().getReaderDelegate().startElement(namespaceURI, localName, nodeName, atts);
			}
			else {
				MenuItemDelegate menuItemDelegate = new MenuItemDelegate(getOwner(), this);
				getOwner().setReaderDelegate(menuItemDelegate);		
				getOwner().getReaderDelegate().startElement(namespaceURI, localName, nodeName, atts);
			}
		}
		else {
			super.startElement(namespaceURI, localName, nodeName, atts);
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		String nodeName = skipQNameAndLocalNameIfNecessary(localName, qName);
		
		if (nodeName.equals("screen") || nodeName.equals("target") || nodeName.equals("amendMenu")) {
			// Ends of screen, target and amendMenu all complete the screen the same way.
			finishScreen();
		}
		else if (nodeName.equals("category")) {
			// do nothing
		}
		else if (nodeName.equals("img")) {
			// do nothing
		}
		else if (nodeName.equals("displayOption")) {
			// do nothing
		}
		else if (nodeName.equals("menuItem")) {
			// do nothing
		}
		else {
			super.endElement(namespaceURI, localName, nodeName);
		}
	}
	
	@Override
	public void imageItemHandled(ImageItem imageItem) {
		getScreen().setImg(imageItem);
	}
}
