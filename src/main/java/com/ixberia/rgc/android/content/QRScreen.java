package com.ixberia.rgc.android.content;

import com.ixberia.rgc.android.model.Screen;

/**
 * Shows a QR code image (a drawable resource) with a text, and offers to recommend the app by mail.
 */
public class QRScreen extends Screen {

	private static final long serialVersionUID = 7059345392864656933L;

	protected String text;
	/**
	 * Drawable resource id of the QR code image.
	 */
	protected int qrRid;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getQrRid() {
		return qrRid;
	}

	public void setQrRid(int qrRid) {
		this.qrRid = qrRid;
	}
}
