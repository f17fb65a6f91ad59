package com.ixberia.rgc.android.model;

/**
 * Shares the image behind url (a greeting card). It is a URLShareItem, so the parser's url element
 * fills it; callers test for it before URLShareItem.
 */
public class ImageShareItem extends URLShareItem {

	private static final long serialVersionUID = 1489720338265420917L;
}
