package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.Screen;

import java.util.logging.Logger;

public class ScreenDelegateFactory {
	
	private static final Logger LOGGER = Logger.getLogger(ScreenDelegateFactory.class.getName());
	
	/**
	 * Maps an xsi:type value to a delegate, with several types sharing one. Returns null for a
	 * null or unknown type, and callers install the result as the content handler (a target's
	 * callers install a NullDelegate in place of null).
	 */
	static ScreenDelegate<? extends Screen> createScreenDelegateForType(String type, 
			RGCParser owner, RGCHandler parent) {

		ScreenDelegate<? extends Screen> returnValue = null;
		
		if (type == null) {
			LOGGER.warning("type is null");
		} else if (type.equals("MenuScreen") || type.equals("SocketMenuScreen") ||
				type.equals("GalleryScreen")) {
			returnValue = new MenuScreenDelegate(owner, parent);
		} else if (type.equals("PDFScreen") || type.equals("ImageScreen") ||
				type.equals("WebScreen") || type.equals("YoutubeScreen")) {
			returnValue = new URLScreenDelegate(owner, parent);
		} else if (type.equals("MapPinScreen")) {
			returnValue = new MapPinScreenDelegate(owner, parent);
		} else if (type.equals("GoogleMapsPinScreen")) {
			returnValue = new GoogleMapsPinScreenDelegate(owner, parent);
		} else if (type.equals("POIScreen")) {
			returnValue = new POIScreenDelegate(owner, parent);
		} else if (type.equals("CouponScreen")) {
			returnValue = new CouponScreenDelegate(owner, parent);
		} else if (type.equals("BannerTextScreen")) {
			returnValue = new BannerTextScreenDelegate(owner, parent);
		} else if (type.equals("ActionScreen")) {
			returnValue = new ActionScreenDelegate(owner, parent);
		} else if (type.equals("CustomScreen")) {
			returnValue = new CustomScreenDelegate(owner, parent);
		} else {
			LOGGER.warning(String.format("unhandled type of screen %1$s.", 
					type));
		}		

		return returnValue;
	}

}
