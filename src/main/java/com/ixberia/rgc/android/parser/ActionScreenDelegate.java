/*
 * Screen delegate for ActionScreen: the screen is created at <screen> or <target> and finished at
 * its closing tag, both through the inherited ScreenDelegate steps. Nested <action> elements are
 * parsed by an ActionDelegate and appended through actionHandled, while an inline <mailAction> is
 * built here, with its subject and label text applied to the most recent one; other elements go to
 * the superclass.
 */
package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.Action;
import com.ixberia.rgc.android.model.ActionScreen;
import com.ixberia.rgc.android.model.MailAction;

import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class ActionScreenDelegate extends ScreenDelegate<ActionScreen> implements ActionDelegateParent {

	private static final Logger LOGGER = Logger.getLogger(ActionScreenDelegate.class.getName());
	
	private MailAction mailAction;
	
	public ActionScreenDelegate(RGCParser owner, RGCHandler parent) {
		super(owner, parent);
	}

	@Override
	public ActionScreen createScreen(String type) {
		// Only the type name ActionScreen is accepted; any other yields null after a warning.
		if (type.equals("ActionScreen")) {
			return new ActionScreen();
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
		else if (qName.equals("action")) {
			ActionDelegate newDelegate = new ActionDelegate(getOwner(), this);
			getOwner().setReaderDelegate(newDelegate);
			getOwner().getReaderDelegate().startElement(uri, localName, qName, atts);
		}
		else if (qName.equals("mailAction")) {
			// Added to the screen at its start tag, so the subject and label set later show on the
			// same object in the list.
			mailAction = new MailAction();
			mailAction.setTo(atts.getValue("to"));
			// add Action to screen
			getScreen().getActions().add(mailAction);
		}
		else if (qName.equals("subject")) {
			sbuf = new StringBuilder();
		}
		else if (qName.equals("url")) {
			sbuf = new StringBuilder();
		}
		else if (qName.equals("label")) {
			sbuf = new StringBuilder();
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
		else if (qName.equals("subject")) {
			// Applies to the last <mailAction> opened, so it requires one to have been opened
			// before it.
			mailAction.setSubject(sbuf.toString());
			sbuf = null;
		}
		else if (qName.equals("label")) {
			mailAction.setLabel(sbuf.toString());
			sbuf = null;
		}
		else {
			super.endElement(uri, localName, qName);
		}
	}

	@Override
	public void actionHandled(Action action) {
		// Appends in document order, alongside any mailActions already added.
		getScreen().getActions().add(action);
	}
	

}
