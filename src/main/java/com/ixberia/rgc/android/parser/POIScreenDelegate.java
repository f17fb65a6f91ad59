/*
 * Builds a POIScreen from a screen or target element: map center and delta, a list of POIs with
 * their text fields and altitude, display options and a link attribute. Properties and an amend
 * menu are handed off to child delegates. currPoi is set between a poi's start and end tags, and
 * the text and properties callbacks use it to decide whether a value belongs to that POI or to the
 * screen. Text elements reuse the inherited sbuf, which characters in ScreenDelegate fills until
 * endElement reads and clears it. Elements not matched here fall through to ScreenDelegate, which
 * handles the title start, action lists and warnings.
 */
package com.ixberia.rgc.android.parser;

import com.ixberia.rgc.android.model.DisplayOption;
import com.ixberia.rgc.android.model.GeoPoint2D;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.POIScreen;
import com.ixberia.rgc.android.model.Screen;

import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class POIScreenDelegate extends ScreenDelegate<POIScreen> implements ScreenDelegateParent, PropertiesDelegateParent {
	
	/**
	 * The POI whose start tag came last and whose end tag has not yet arrived; null outside any
	 * poi.
	 */
	private POIScreen.Poi currPoi;
	
	public POIScreenDelegate(RGCParser owner, RGCHandler parent) {
		super(owner, parent);
	}
	
	@Override
	public POIScreen createScreen(String type) {
		return new POIScreen();
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		String currElm = skipQNameAndLocalNameIfNecessary(localName, qName);
		if (currElm.equals("screen") || currElm.equals("target")) {
			initScreen(attributes);
		} else if (currElm.equals("mapsAppLink")) {
			POIScreen.MapsAppLink mapsAppLink = new POIScreen.MapsAppLink();
			mapsAppLink.setGoogleCID(attributes.getValue("googleCID"));
			getScreen().setMapsAppLink(mapsAppLink);
		} else if (currElm.equals("center")) {
			GeoPoint2D center = new GeoPoint2D();
			handleGeoPoint2D(center, attributes);
			getScreen().setCenter(center);
		} else if (currElm.equals("delta")) {
			GeoPoint2D delta = new GeoPoint2D();
			handleGeoPoint2D(delta, attributes);
			getScreen().setDelta(delta);
		} else if (currElm.equals("poi")) {
			// Poi can be passed to handleGeoPoint2D, so it carries its own lat and lon. It is
			// added to the list at once, so later child elements fill an object that is already in
			// the screen.
			currPoi = new POIScreen.Poi();
			handleGeoPoint2D(currPoi, attributes);
			getScreen().getPois().add(currPoi);
		} else if (currElm.equals("subtitle")) {
			// subtitle, description, thumb, logo and altitude only start text collection here;
			// endElement assigns their values, and only inside a poi.
			sbuf = new StringBuilder();
		} else if (currElm.equals("description")) {
			sbuf = new StringBuilder();
		} else if (currElm.equals("thumb")) {
			sbuf = new StringBuilder();
		} else if (currElm.equals("logo")) {
			sbuf = new StringBuilder();
		} else if (currElm.equals("altitude")) {
			sbuf = new StringBuilder();
		} else if (currElm.equals("amendMenu")) {
			// The child delegate is installed and then receives this same start event, so it sees
			// its own opening element; it reports back through screenHandled because this delegate
			// is its parent.
			MenuScreenDelegate delegate = new MenuScreenDelegate(getOwner(), this);
			getOwner().setReaderDelegate(delegate);
			getOwner().getReaderDelegate().startElement(uri, localName, currElm, attributes);
		} else if (currElm.equals("displayOption")) {
			DisplayOption displayOption = new DisplayOption();
			displayOption.setLabel(attributes.getValue("label"));
			String type = attributes.getValue("type");
			// A missing type, or a value other than the three below, leaves the option's type
			// unset, but the option is still added; for example type="POI_MAP" gives POIMap.
			if (type != null) {
				if (type.equals("POI_AR")) {
					displayOption.setType(DisplayOption.Type.POIAR);
				} else if (type.equals("POI_MAP")) {
					displayOption.setType(DisplayOption.Type.POIMap);
				} else if (type.equals("POI_LIST")) {
					displayOption.setType(DisplayOption.Type.POIList);
				}
			}
			getScreen().getDisplayOptions().add(displayOption);
		} else if (currElm.equals("properties")) {
			// Same hand-off as amendMenu; the result comes back through propertiesParsed below,
			// which routes it by currPoi.
			PropertiesDelegate delegate = new PropertiesDelegate(getOwner(), this);
			getOwner().setReaderDelegate(delegate);
			getOwner().getReaderDelegate().startElement(uri, localName, currElm, attributes);
		} else {
			super.startElement(uri, localName, currElm, attributes);
		}
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String currElm = skipQNameAndLocalNameIfNecessary(localName, qName);
		if (currElm.equals("screen") || currElm.equals("target")) {
			finishScreen();
		} else if (currElm.equals("poi")) {
			currPoi = null;
		} else if (currElm.equals("mapsAppLink")) {
			// ok
		} else if (currElm.equals("center")) {
			// ok
		} else if (currElm.equals("delta")) {
			// ok
		} else if (currElm.equals("title")) {
			// A title outside any poi names the screen and replaces any title attribute read by
			// initScreen; inside a poi it names that POI.
			if (currPoi == null) {
				getScreen().setTitle(sbuf.toString());
			} else {
				currPoi.setTitle(sbuf.toString());
			}
			sbuf = null;
		} else if (currElm.equals("subtitle")) {
			// Outside a poi, these texts are collected and then dropped.
			if (currPoi != null) {
				currPoi.setSubtitle(sbuf.toString());
			}
			sbuf = null;
		} else if (currElm.equals("description")) {
			if (currPoi != null) {
				currPoi.setDescription(sbuf.toString());
			}
			sbuf = null;
		} else if (currElm.equals("thumb")) {
			if (currPoi != null) {
				currPoi.setThumb(sbuf.toString());
			}
			sbuf = null;
		} else if (currElm.equals("logo")) {
			if (currPoi != null) {
				currPoi.setLogo(sbuf.toString());
			}
			sbuf = null;
		} else if (currElm.equals("altitude")) {
			if (currPoi != null) {
				try {
					// For example "1250.5" gives 1250.5; empty or non-numeric text such as "high"
					// sets altitude to null and logs the raw string instead of ending the parse.
					currPoi.setAltitude(Double.parseDouble(sbuf.toString()));
				} catch (NumberFormatException e) {
					currPoi.setAltitude(null);
					System.err.println(this.getClass().getName() + ": Cannot parse altitude from string: '" + sbuf.toString()  + "'.");
				}
			}
			sbuf = null;
		} else if (currElm.equals("amendMenu")) {
			// ok
		} else if (currElm.equals("properties")) {
			// ok
		} else {
			super.endElement(uri, localName, currElm);
		}
	}
	
	private void handleGeoPoint2D(GeoPoint2D geoPoint2D, Attributes attributes) {
		// Both attributes are required: a missing one reaches Double.parseDouble as null and a
		// non-numeric one throws NumberFormatException, and neither is caught, so the exception
		// leaves startElement. For example lat="40.42" gives 40.42.
		geoPoint2D.setLat(Double.parseDouble(attributes.getValue("lat")));
		geoPoint2D.setLon(Double.parseDouble(attributes.getValue("lon")));
	}

	@Override
	public void screenHandled(Screen screen) {
		// The menu parsed by the amendMenu child is attached to the current POI, so currPoi must
		// be set when that child finishes.
		currPoi.setAmendMenu((MenuScreen) screen);
	}

	@Override
	public void propertiesParsed(Map<String, Object> properties) {
		// Inside a poi, properties go to the current poi and replace its existing entries;
		// outside one they go to the screen, as in the superclass.
		if (currPoi == null) {
			super.propertiesParsed(properties);
		} else {
			currPoi.getProperties().clear();
			currPoi.getProperties().putAll(properties);
		}
	}

}
