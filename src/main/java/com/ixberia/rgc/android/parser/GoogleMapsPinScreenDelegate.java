/*
 * Builds a GoogleMapsPinScreen from SAX events: a maps link, a center point, a delta, and a list
 * of points of interest, each with an optional title and subtitle. The currPoi field records
 * whether the parser is inside a poi, which decides whether a title belongs to that poi or to the
 * screen. Text for title and subtitle is gathered in the inherited sbuf.
 */
package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.GeoPoint2D;
import com.ixberia.rgc.android.model.GoogleMapsPinScreen;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class GoogleMapsPinScreenDelegate extends ScreenDelegate<GoogleMapsPinScreen> {
	/**
	 * Non-null only between a poi start and its end; title and subtitle ends check it.
	 */
	private GoogleMapsPinScreen.Poi currPoi;
	
	public GoogleMapsPinScreenDelegate(RGCParser owner, RGCHandler parent) {
		super(owner, parent);
	}
	
	public GoogleMapsPinScreen createScreen(String xsiTypeAttr) {
		return new GoogleMapsPinScreen();
	}
	
	@Override
	public void startElement(String namespaceURI, String localName,	String qName, Attributes atts) throws SAXException {
		String nodeName = skipQNameAndLocalNameIfNecessary(localName, qName);				
		
		if (nodeName.equals("screen") || nodeName.equals("target")) {
			initScreen(atts);
		}
		else if (nodeName.equals("mapsAppLink")) {
			GoogleMapsPinScreen.MapsAppLink mapsAppLink = new GoogleMapsPinScreen.MapsAppLink();
			mapsAppLink.setGoogleCID(atts.getValue("googleCID"));
			getScreen().setMapsAppLink(mapsAppLink);
		}
		else if (nodeName.equals("center")) {
			GeoPoint2D center = new GeoPoint2D();
			handleGeoPoint2D(center, atts);
			getScreen().setCenter(center);
		}
		else if (nodeName.equals("delta")) {
			GeoPoint2D delta = new GeoPoint2D();
			handleGeoPoint2D(delta, atts);
			getScreen().setDelta(delta);
		}
		else if (nodeName.equals("poi")) {
			currPoi = new GoogleMapsPinScreen.Poi();
			// The poi is added to the screen's list at its start, so later title and subtitle text
			// still reaches the same object.
			handleGeoPoint2D(currPoi, atts);
			getScreen().getPois().add(currPoi);
		}
		else if (nodeName.equals("subtitle")) {
			sbuf = new StringBuilder();
		}
		else {
			super.startElement(namespaceURI, localName, nodeName, atts);
		}
	}
	
	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		String nodeName = skipQNameAndLocalNameIfNecessary(localName, qName);
		if (nodeName.equals("screen") || nodeName.equals("target")) {
			finishScreen();
		}
		else if (nodeName.equals("mapsAppLink")) {
			// do nothing
		}
		else if (nodeName.equals("center")) {
			// do nothing
		}
		else if (nodeName.equals("delta")) {
			// do nothing
		}
		else if (nodeName.equals("poi")) {
			currPoi = null;
		}
		else if (nodeName.equals("title")) {
			// A title outside any poi names the screen itself; one inside a poi names only that
			// poi.
			if (currPoi == null) {
				getScreen().setTitle(sbuf.toString());
			}
			else {
				currPoi.setTitle(sbuf.toString());
			}
			sbuf = null;
		}
		else if (nodeName.equals("subtitle")) {
			// A subtitle outside a poi is read and then discarded.
			if (currPoi != null) {
				currPoi.setSubtitle(sbuf.toString());
			}
			sbuf = null;
		}
		else {
			super.endElement(namespaceURI, localName, nodeName);
		}
	}
	
	/**
	 * Both lat and lon are required: a missing attribute makes Double.parseDouble throw
	 * NullPointerException, and non-numeric text throws NumberFormatException.
	 */
	private void handleGeoPoint2D(GeoPoint2D point, Attributes atts) {
		point.setLat(Double.parseDouble(atts.getValue("lat")));
		point.setLon(Double.parseDouble(atts.getValue("lon")));
	}
}
