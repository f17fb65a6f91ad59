/*
 * Holds the configuration of a reservation form as plain fields with getters and setters and no
 * logic of its own. The screen that renders and sends the form reads these values back.
 */
package com.ixberia.rgc.android.content;

import com.ixberia.rgc.android.model.Screen;

/**
 * A reservation form that is sent by mail to recipientEmail. The titles and hints replace the
 * default texts of the form when they are set.
 */
public class ReservationScreen extends Screen {

	/**
	 * Used only by Java serialization; changing it makes instances serialized earlier unreadable.
	 */
	private static final long serialVersionUID = 422933144569768949L;

	protected String recipientEmail;
	protected String reservationType;
	protected String sectionOneTitle;
	/**
	 * The start and end fields each have a title and a hint, and each of the four values may be
	 * left unset on its own.
	 */
	protected String startTitle;
	protected String startHint;
	protected String endTitle;
	protected String endHint;

	public String getRecipientEmail() {
		return recipientEmail;
	}

	public void setRecipientEmail(String recipientEmail) {
		this.recipientEmail = recipientEmail;
	}

	public String getReservationType() {
		return reservationType;
	}

	public void setReservationType(String reservationType) {
		this.reservationType = reservationType;
	}

	public String getSectionOneTitle() {
		return sectionOneTitle;
	}

	public void setSectionOneTitle(String sectionOneTitle) {
		this.sectionOneTitle = sectionOneTitle;
	}

	public String getStartTitle() {
		return startTitle;
	}

	public void setStartTitle(String startTitle) {
		this.startTitle = startTitle;
	}

	public String getStartHint() {
		return startHint;
	}

	public void setStartHint(String startHint) {
		this.startHint = startHint;
	}

	public String getEndTitle() {
		return endTitle;
	}

	public void setEndTitle(String endTitle) {
		this.endTitle = endTitle;
	}

	public String getEndHint() {
		return endHint;
	}

	public void setEndHint(String endHint) {
		this.endHint = endHint;
	}
}
