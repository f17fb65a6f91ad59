package com.ixberia.rgc.android.model;

import java.io.Serializable;

/**
 * The answer of the register service: the client (user) id and the registration status.
 */
public class RegisterResp implements Serializable {

	private static final long serialVersionUID = -7113950400539071402L;

	protected int client;
	protected RegistrationStatus status;

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}

	public void setStatus(RegistrationStatus status) {
		this.status = status;
	}
}
