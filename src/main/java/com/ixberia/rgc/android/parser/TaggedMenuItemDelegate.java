/*
 * Parses a tagged menu item. The menuItem element initialises the item. The validFrom, validTo and
 * tag elements collect their text in the inherited sbuf buffer, which is stored on the item at the
 * matching end element. The target element hands parsing to a screen delegate. Each tag's tagType
 * attribute is saved at its start and decides at its end whether the text becomes a filter tag, a
 * category tag or the visibility mode. All other elements go to MenuItemDelegate.
 */
package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.TaggedMenuItem;

import java.util.logging.Logger;

import javax.xml.XMLConstants;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class TaggedMenuItemDelegate extends MenuItemDelegate {

    private static Logger LOGGER = Logger.getLogger(TaggedMenuItemDelegate.class.getName());

    /**
     * Holds the tagType of the tag element now open. It is null outside a tag and when the
     * attribute is absent.
     */
    private String tagTypeStr;

    public TaggedMenuItemDelegate(RGCParser owner, RGCHandler parent) {
        super(owner, parent);
    }

    @Override
    public MenuItem createMenuItem() {
        // Supplies TaggedMenuItem as the item type, which the TaggedMenuItem casts in endElement
        // depend on.
        return new TaggedMenuItem();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
        String name = super.skipQNameAndLocalNameIfNecessary(localName, qName);

        if (name.equals("menuItem")) {
            initMenuItem(attr);
        } else if (name.equals("validFrom") || name.equals("validTo") || name.equals("tag")) {
            // A fresh buffer for each text element keeps text from the previous element out of
            // this one.
            super.sbuf = new StringBuilder();
            if (name.equals("tag")) {
                this.tagTypeStr = attr.getValue("tagType");
            }
        } else if (name.equals("target")) {
            String xsiType = getAttribute(attr, XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "type", "xsi:type");
            // xsi:type picks the screen delegate; a missing or unhandled type skips the target. The
            // replayed start event lets it initialise from the target element's attributes.
            ScreenDelegate screenDelegate = ScreenDelegateFactory.createScreenDelegateForType(xsiType, getOwner(), this);
            getOwner().setReaderDelegate(screenDelegate != null ? screenDelegate : new NullDelegate(getOwner(), this));
            getOwner().getReaderDelegate().startElement(uri, localName, name, attr);
        } else {
            // Passes on the name returned by skipQNameAndLocalNameIfNecessary, not the raw qName.
            super.startElement(uri, localName, name, attr);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String name = super.skipQNameAndLocalNameIfNecessary(localName, qName);

        if (name.equals("menuItem")) {
            finishMenuItem();
        } else if (name.equals("validFrom")) {
            ((TaggedMenuItem) getMenuItem()).setValidFrom(super.sbuf.toString());
            super.sbuf = null;
        } else if (name.equals("validTo")) {
            ((TaggedMenuItem) getMenuItem()).setValidTo(super.sbuf.toString());
            super.sbuf = null;
        } else if (name.equals("tag")) {
            // With no tagType the tag text is dropped. The same happens for any type other than
            // FILTER, CATEGORY or VISIBILITY.
            if (tagTypeStr != null) {
                if (tagTypeStr.equals("FILTER")) {
                    ((TaggedMenuItem) getMenuItem()).getFilterTags().add(super.sbuf.toString());

                } else if (tagTypeStr.equals("CATEGORY")) {
                    ((TaggedMenuItem) getMenuItem()).getCategoryTags().add(super.sbuf.toString());
                } else if (tagTypeStr.equals("VISIBILITY")) {
                    // Example: tag text NOT_HOTEL gives SHOW_OUT_OF_HOUSE_ONLY, ONLY_HOTEL gives
                    // SHOW_IN_HOUSE_ONLY, and any other text gives ALWAYS.
                    if (super.sbuf.toString().equals("NOT_HOTEL")) {
                        ((TaggedMenuItem) getMenuItem()).setVisibility(TaggedMenuItem.VisibilityMode.SHOW_OUT_OF_HOUSE_ONLY);
                    } else if (super.sbuf.toString().equals("ONLY_HOTEL")) {
                        ((TaggedMenuItem) getMenuItem()).setVisibility(TaggedMenuItem.VisibilityMode.SHOW_IN_HOUSE_ONLY);
                    } else {
                        ((TaggedMenuItem) getMenuItem()).setVisibility(TaggedMenuItem.VisibilityMode.ALWAYS);
                    }
                }
            }

            // Both are cleared after every tag, whatever its type, so one tag's type or text
            // cannot carry into the next.
            super.sbuf = null;
            tagTypeStr = null;
        } else {
            super.endElement(uri, localName, name);
        }
    }
}
