package com.ixberia.rgc.android.model;

/**
 * The registration status of the device's user, as sent in a register response.
 */
public enum RegistrationStatus {
	NOT_REGISTERED,
	BASIC,
	FULL
}
