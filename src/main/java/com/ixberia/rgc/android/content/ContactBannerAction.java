package com.ixberia.rgc.android.content;

import com.ixberia.rgc.android.model.WebAction;

/**
 * A banner action that makes the banner itself a link: a tap opens url as a web screen.
 */
public class ContactBannerAction extends WebAction {

	private static final long serialVersionUID = 8714428790266993941L;
}
