package com.ixberia.rgc.android.content;

import com.ixberia.rgc.android.model.Action;

/**
 * An action that synchronizes one content again (contentId) and shows the updated screen.
 */
public class RefreshAction extends Action {

	private static final long serialVersionUID = 396729932253447634L;

	/**
	 * Connector id of the content to refresh.
	 */
	protected String contentId;

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}
}
