package com.ixberia.rgc.android.model;

/**
 * Where a share action shares its item; the names match the platform attribute.
 */
public enum SharePlatform {
	EMAIL,
	FACEBOOK,
	TWITTER
}
