package com.ixberia.rgc.android.synch;

/**
 * Type of an external resource, as ExternalResources.getMimeTypeForResource derives it from the
 * URL extension.
 */
public enum MimeType {
	PNG, JPEG, PDF
}
