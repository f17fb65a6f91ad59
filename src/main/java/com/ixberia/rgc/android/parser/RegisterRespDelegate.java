/*
 * Root handler for a registration response. It reads the client number and status from the
 * registerResp element into a RegisterResp created in the constructor. On every end tag it hands
 * that object to the parser, whose parseRegisterRespFromStream returns it.
 */
package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.RegisterResp;
import com.ixberia.rgc.android.model.RegistrationStatus;

import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class RegisterRespDelegate extends RGCHandler {

	private static Logger LOGGER = Logger.getLogger(RegisterRespDelegate.class.getName());

	private RegisterResp registerResp;

	public RegisterRespDelegate(RGCParser owner, RGCHandler parent) {
		super(owner, parent);
		this.registerResp = new RegisterResp();
	}
	
	public RegisterResp getRegisterResp() {
		return registerResp;
	}
	
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		String currElm = skipQNameAndLocalNameIfNecessary(localName, qName);
		if (currElm.equals("registerResp")) {
			String clientAt = attributes.getValue("client");
			// For example client="42" gives 42; a missing or non-numeric value makes parseInt
			// throw NumberFormatException, which ends the parse.
			this.registerResp.setClient(Integer.parseInt(clientAt));
			String statusAt = attributes.getValue("status");
			if (statusAt.equals("NOT_REGISTERED")) {
				this.registerResp.setStatus(RegistrationStatus.NOT_REGISTERED);
			} else if (statusAt.equals("BASIC")) {
				this.registerResp.setStatus(RegistrationStatus.BASIC);
			} else if (statusAt.equals("FULL")) {
				this.registerResp.setStatus(RegistrationStatus.FULL);
			} else {
				// An unknown status leaves the status unset but keeps the client already read.
				LOGGER.warning("unhandled type of status " + statusAt);
			}
		} else {
			LOGGER.warning("startElement not allowed: " + currElm);
		}
	}
	
	public void endElement(String uri, String localName, String qName) throws SAXException {
		skipQNameAndLocalNameIfNecessary(localName, qName);
		// Runs for any closing tag and stores the same object each time.
		getOwner().setRegisterResp(this.registerResp);
	}
	
}
