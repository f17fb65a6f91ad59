/*
 * Parses URL-based screens. createScreen picks the URLScreen subclass from the xsi:type value, and
 * the screen or target element opens and closes the screen through ScreenDelegate's initScreen and
 * finishScreen. The url child's text is collected in sbuf and set as the screen's URL at its end
 * tag. Other elements go to ScreenDelegate.
 */
package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.ImageScreen;
import com.ixberia.rgc.android.model.PDFScreen;
import com.ixberia.rgc.android.model.URLScreen;
import com.ixberia.rgc.android.model.WebScreen;
import com.ixberia.rgc.android.model.YoutubeScreen;

import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class URLScreenDelegate extends ScreenDelegate<URLScreen> {

    private static Logger LOGGER = Logger.getLogger(URLScreenDelegate.class.getName());

    public URLScreenDelegate(RGCParser owner, RGCHandler parent) {
        super(owner, parent);
    }

    @Override
    public URLScreen createScreen(String xsiType) {
        // Any type other than the four listed is logged and yields null.
        URLScreen screen = null;
        if (xsiType.equals("PDFScreen")) {
            screen = new PDFScreen();
        } else if (xsiType.equals("ImageScreen")) {
            screen = new ImageScreen();
        } else if (xsiType.equals("WebScreen")) {
            screen = new WebScreen();
        } else if (xsiType.equals("YoutubeScreen")) {
            screen = new YoutubeScreen();
        } else {
            LOGGER.warning(String.format("invalid xsi:type attr %1$s", xsiType));
        }
        return screen;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attr) throws SAXException {
        String name = super.skipQNameAndLocalNameIfNecessary(localName, qName);

        // target is accepted as well as screen because a menu item delegate replays its target
        // start element to the screen delegate it installs.
        if (name.equals("screen") || name.equals("target")) {
            super.initScreen(attr);
        } else if (name.equals("url")) {
            // A new buffer for each url element keeps earlier text out of the URL.
            sbuf = new StringBuilder();
        } else {
            super.startElement(uri, localName, name, attr);
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        String name = super.skipQNameAndLocalNameIfNecessary(localName, qName);

        if (name.equals("screen") || name.equals("target")) {
            super.finishScreen();
        } else if (name.equals("url")) {
            getScreen().setUrl(sbuf.toString());
            sbuf = null;
        } else {
            super.endElement(uri, localName, name);
        }
    }
}
