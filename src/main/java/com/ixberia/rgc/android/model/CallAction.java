package com.ixberia.rgc.android.model;

/**
 * An action to make a phone call.
 * 
 */
public class CallAction extends Action {

    private static final long serialVersionUID = -6193826926770072663L;

    /**
     * Stored as a number, so leading zeros and a plus sign cannot be kept. It is null when unset.
     */
    protected Long phone;

	public Long getPhone() {
		return phone;
	}

	public void setPhone(Long phone) {
		this.phone = phone;
	}
}
