package com.ixberia.rgc.android.content;

import com.ixberia.rgc.android.model.Action;

/**
 * An action that adds a contact to the address book: name, phone number, e-mail address and a
 * drawable resource as photo.
 */
public class ContactAction extends Action {

	private static final long serialVersionUID = -2569931512848591881L;

	protected String name;
	/**
	 * Stored as a number like CallAction's phone; the plus sign is added when it is used.
	 */
	protected Long phone;
	protected String email;
	/**
	 * Drawable resource id of the contact photo.
	 */
	protected int icon;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Long getPhone() {
		return phone;
	}

	public void setPhone(Long phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}
}
