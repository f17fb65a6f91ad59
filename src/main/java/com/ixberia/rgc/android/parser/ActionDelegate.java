/*
 * SAX handler for one <action> element: it picks the Action subtype from the element's xsi:type,
 * reads type-specific attributes, and gathers the text of <label>, <subject>, <url> and <body>
 * children into sbuf. Nested <target>, <shareItem> and <img> elements are handed to child
 * delegates by making them the owner's reader delegate and replaying the start event; they return
 * their results through screenHandled, shareItemHandled and imageItemHandled. When </action>
 * arrives, the finished action goes to the parent, which must implement ActionDelegateParent, and
 * the parent becomes the reader delegate again.
 */
package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.Action;
import com.ixberia.rgc.android.model.CallAction;
import com.ixberia.rgc.android.model.ImageItem;
import com.ixberia.rgc.android.model.MailAction;
import com.ixberia.rgc.android.model.Screen;
import com.ixberia.rgc.android.model.ScreenAction;
import com.ixberia.rgc.android.model.ShareAction;
import com.ixberia.rgc.android.model.ShareItem;
import com.ixberia.rgc.android.model.SharePlatform;
import com.ixberia.rgc.android.model.WebAction;

import java.util.logging.Logger;

import javax.xml.XMLConstants;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ActionDelegate extends RGCHandler implements ScreenDelegateParent, ShareItemDelegateParent, ImageItemDelegateParent {

	private final static Logger LOGGER = Logger.getLogger(ActionDelegate.class.getName());
	
	/**
	 * Stays null when xsi:type is missing or unknown, and that null is what reaches the parent at
	 * </action>.
	 */
	private Action action;
	/**
	 * Created anew at the start of each text element, so each element's value begins empty and
	 * holds only text after its start tag.
	 */
	StringBuilder sbuf;
	
	public ActionDelegate(RGCParser owner, RGCHandler parent) {
		super(owner, parent);
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		qName = skipQNameAndLocalNameIfNecessary(localName, qName);
		if (qName.equals("action")) {
			String xsiType = getAttribute(atts, XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "type", "xsi:type");
			if (xsiType != null) {
				if (xsiType.equals("CallAction")) {
					action = new CallAction();
					// The number is read as decimal digits, with an optional plus sign; a missing
					// phone attribute leaves it null.
					String phone = atts.getValue("phone");
					((CallAction) action).setPhone(phone != null ? Long.valueOf(phone) : null);
				}
				else if (xsiType.equals("MailAction")) {
					// Subject and text come later from the <subject> and <body> children.
					action = new MailAction();
					((MailAction) action).setTo(atts.getValue("to"));
				}
				else if (xsiType.equals("WebAction")) {
					// Its URL is filled in at </url>.
					action = new WebAction();
				}
				else if (xsiType.equals("ScreenAction")) {
					// Its target is filled in by screenHandled.
					action = new ScreenAction();
				}
				else if (xsiType.equals("ShareAction")) {
					action = new ShareAction();
					String platformStr = atts.getValue("platform");
					// The platform attribute must match a SharePlatform constant name exactly,
					// case included; a missing or other value leaves platform null.
					SharePlatform platform = null;
					try {
						platform = SharePlatform.valueOf(platformStr);
					} catch (IllegalArgumentException | NullPointerException e) {
						// warned below
					}
					if (platform != null) {
						((ShareAction) action).setPlatform(platform);
					}
					else {
						LOGGER.warning(String.format("<%1$s> invalid platform attr '%2$s'", qName, platformStr));						
					}
				}
				else {
					LOGGER.warning(String.format("<%1$s> invalid xsi:type attr %2$s", qName, xsiType));
				}
			}
			else {
				LOGGER.warning(String.format("<%1$s> null xsi:type attr", qName));				
			}
		}
		else if (qName.equals("label")) {
			sbuf = new StringBuilder();
		}
		else if (qName.equals("subject")) {
			sbuf = new StringBuilder();			
		}
		else if (qName.equals("url")) {
			sbuf = new StringBuilder();
		}
		else if (qName.equals("body")) {
			sbuf = new StringBuilder();
		}
		else if (qName.equals("target")) {
			// The screen delegate is chosen by the target's own xsi:type; a missing or unhandled
			// type skips the target. The owner is switched to it first, then the same start event
			// is replayed so it sees its opening tag. The result comes back through screenHandled.
			ScreenDelegate target = ScreenDelegateFactory.createScreenDelegateForType(
					getAttribute(atts, XMLConstants.W3C_XML_SCHEMA_INSTANCE_NS_URI, "type", "xsi:type"),
					getOwner(), 
					this
			);
			getOwner().setReaderDelegate(target != null ? target : new NullDelegate(getOwner(), this));
			getOwner().getReaderDelegate().startElement(uri, localName, qName, atts);
		}
		else if (qName.equals("shareItem")) {
			// Same hand-off as for target; the finished item comes back through shareItemHandled.
			ShareItemDelegate newDelegate = new ShareItemDelegate(getOwner(), this);
			getOwner().setReaderDelegate(newDelegate);
			getOwner().getReaderDelegate().startElement(uri, localName, qName, atts);
		}
		else if (qName.equals("img")) {
			// The image delegate reports back through imageItemHandled.
			ImageItemDelegate newDelegate = new ImageItemDelegate(getOwner(), this);
			getOwner().setReaderDelegate(newDelegate);
			getOwner().getReaderDelegate().startElement(uri, localName, qName, atts);
		}
		else {
			LOGGER.warning(String.format("startElement not allowed: <%1$s>", qName));
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		qName = skipQNameAndLocalNameIfNecessary(localName, qName);
		if (qName.equals("action")) {
			// inform delegate parent about new action
			((ActionDelegateParent) getParent()).actionHandled(action);
			// The parent is told first and then given back control, so events after </action> go
			// to it rather than to this finished delegate.
			getOwner().setReaderDelegate(getParent());
		}
		else if (qName.equals("label")) {
			// add label to current action
			if (action != null) {
				action.setLabel(sbuf.toString());
			}
			else {
				LOGGER.warning(String.format("<%1$s> and action is null", qName));
			}
			// Clearing the buffer stops characters() from collecting whitespace between elements.
			sbuf = null;
		} 
		else if (qName.equals("subject")) {
			// add subject to current action
			if (action != null && action instanceof MailAction) {
				((MailAction)action).setSubject(sbuf.toString());
			}
			sbuf = null;
		}
		else if (qName.equals("url")) {
			// add url to current action
			if (action != null && action instanceof WebAction) {
				((WebAction)action).setUrl(sbuf.toString());
			}
			sbuf = null;
		}
		else if (qName.equals("img")) {
			
		}
		else if (qName.equals("body")) {
			// add body to current action
			if (action != null && action instanceof MailAction) {
				((MailAction)action).setText(sbuf.toString());
			}
		}
		else {
			LOGGER.warning(String.format("endElement not allowed: %1$s", qName));
		}
	}

	@Override
	public void characters(char[] ch, int offset, int length) throws SAXException {
		if (sbuf != null) {
			sbuf.append(ch, offset, length);
		}
	}

	@Override
	public void screenHandled(Screen screen) {
		// Only a ScreenAction stores the screen; for any other action type it is logged and
		// dropped.
		if (action instanceof ScreenAction) {
			((ScreenAction)action).setTarget(screen);
		}
		else {
			LOGGER.warning(String.format("screenHandled() in unhandled type of action: %1$s", action.getClass().getSimpleName()));
		}
	}

	/**
	 * The cast requires the current action to be a ShareAction.
	 */
	@Override
	public void shareItemHandled(ShareItem shareItem) {
		((ShareAction)action).setShareItem(shareItem);		
	}

	@Override
	public void imageItemHandled(ImageItem item) {
		// Any action type takes the image; it is dropped when no action was built.
		if (action != null) {
			action.setImg(item);
		}
	}
}
