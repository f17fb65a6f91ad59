/*
 * SAX handler for one <content> element: it reads the version and connector id attributes from the
 * commons namespace, passes the nested <screen> to a delegate chosen by its xsi:type, and keeps
 * the screen reported back through screenHandled. At </content> it stores the content in the
 * parent's SynchResp, keyed by connector id, and returns control to the parent, which must be a
 * SynchRespDelegate.
 */
package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.Content;
import com.ixberia.rgc.android.model.Screen;

import java.util.logging.Logger;

import javax.xml.XMLConstants;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

public class ContentDelegate extends RGCHandler implements ContentHandler, ScreenDelegateParent {

	private static final Logger LOGGER = Logger.getLogger(ContentDelegate.class.getName());

	private Content content;
	
	public ContentDelegate(RGCParser owner, RGCHandler parent) {
		super(owner, parent);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		qName = skipQNameAndLocalNameIfNecessary(localName, qName);

		if (qName.equals("content")) {
			content = new Content();
			String version = getAttribute(atts, "http://www.m-pulso.com/RGC/Commons", "version", "commons:version");
			// Integer.valueOf throws NumberFormatException when the version attribute is missing
			// or not a decimal integer, for example "2a".
			content.setVersion(Integer.valueOf(version));
			content.setConnectorId(getAttribute(atts, "http://www.m-pulso.com/RGC/Commons", "connectorId", "commons:connectorId"));
		}	
		else if (qName.equals("screen")) {
			ScreenDelegate screenDelegate = ScreenDelegateFactory.createScreenDelegateForType(
					getAttribute(atts, XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "type", "xsi:type"), 
					getOwner(), 
					this
			);
			getOwner().setReaderDelegate(screenDelegate);
			getOwner().getReaderDelegate().startElement(uri, localName, qName, atts);
		} 
		else {
			LOGGER.warning(String.format("startElement not allowed: %1$s", qName));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		qName = skipQNameAndLocalNameIfNecessary(localName, qName);
		
		if (qName.equals("content")) {
			((SynchRespDelegate) getParent()).getSynchResp().getContents().put(content.getConnectorId(), content);
			content = null;
			getOwner().setReaderDelegate(getParent());
		}
		else {
			LOGGER.warning(String.format("endElement not allowed: %1$s", qName));
		}
	}

	@Override
	public void screenHandled(Screen screen) {
		// add screen object to content
		if (content != null) {
			content.setScreen(screen);
		}
	}
}
