package com.ixberia.rgc.android.content;

import com.ixberia.rgc.android.model.Screen;

/**
 * A contact form that is sent by mail to receiverMailAddress with the given subject; emailReference
 * heads the mail body.
 */
public class ContactScreen extends Screen {

	private static final long serialVersionUID = -5298274257818933067L;

	protected String receiverMailAddress;
	protected String subject;
	protected String emailReference;

	public String getReceiverMailAddress() {
		return receiverMailAddress;
	}

	public void setReceiverMailAddress(String receiverMailAddress) {
		this.receiverMailAddress = receiverMailAddress;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getEmailReference() {
		return emailReference;
	}

	public void setEmailReference(String emailReference) {
		this.emailReference = emailReference;
	}
}
