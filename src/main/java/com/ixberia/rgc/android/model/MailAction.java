package com.ixberia.rgc.android.model;

/**
 * An action to write an e-mail to a recipient, with subject and text.
 */
public class MailAction extends Action {

	private static final long serialVersionUID = 8296419376316728203L;

	protected String to;
	protected String subject;
	protected String text;

	public String getTo() {
		return to;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
