/*
 * Action pairing a ShareItem with the SharePlatform it is shared to; both stay null until set, and
 * the action parser sets the platform only when its attribute names a valid constant.
 */
package com.ixberia.rgc.android.model;

public class ShareAction extends Action {

	private static final long serialVersionUID = -6973271309412180901L;
	protected ShareItem shareItem;
	protected SharePlatform platform;

	public ShareAction() {
	}

	public ShareItem getShareItem() {
		return shareItem;
	}

	public void setShareItem(ShareItem shareItem) {
		this.shareItem = shareItem;
	}

	public SharePlatform getPlatform() {
		return platform;
	}

	public void setPlatform(SharePlatform platform) {
		this.platform = platform;
	}

}
