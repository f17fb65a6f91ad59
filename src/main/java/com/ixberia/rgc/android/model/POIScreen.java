/*
 * Describes a map screen with a center and a delta point, a list of points of interest, an
 * optional Google CID link and display options. Each Poi extends GeoPoint2D with title, subtitle
 * and description, thumb and logo strings, an optional altitude, an optional nested MenuScreen and
 * a free-form property map. The pin list and the display options are created on first access and
 * returned live for callers to fill.
 */
package com.ixberia.rgc.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * (Point of Interest) Screen for Google Maps
 * 
 */
public class POIScreen extends Screen {

	private static final long serialVersionUID = -2800062876479840595L;

	protected GeoPoint2D center;
	protected GeoPoint2D delta;
	protected List<Poi> pois;
	protected MapsAppLink mapsAppLink;
	/**
	 * Private with no setter, so getDisplayOptions is the only way to reach it; that getter
	 * creates it as a Vector on first call.
	 */
	private List<DisplayOption> displayOptions;

	public MapsAppLink getMapsAppLink() {
		return mapsAppLink;
	}

	public void setMapsAppLink(MapsAppLink mapsAppLink) {
		this.mapsAppLink = mapsAppLink;
	}

	public GeoPoint2D getCenter() {
		return center;
	}

	public void setCenter(GeoPoint2D center) {
		this.center = center;
	}

	public GeoPoint2D getDelta() {
		return delta;
	}

	public void setDelta(GeoPoint2D delta) {
		this.delta = delta;
	}

	/**
	 * This getter never returns null and gives back the same list on each call.
	 */
	public List<Poi> getPois() {
		if (pois == null) {
			pois = new ArrayList<POIScreen.Poi>();
		}
		return pois;
	}

	public List<DisplayOption> getDisplayOptions() {
		if (displayOptions == null) {
			displayOptions = new Vector<DisplayOption>();
		}
		return displayOptions;
	}

	public static class Poi extends GeoPoint2D {

		private static final long serialVersionUID = -4589329804249238080L;

		protected String title;
		protected String subtitle;
		protected String description;
		protected String thumb;
		protected String logo;		
		/**
		 * Boxed, so it stays null until an altitude is set.
		 */
		protected Double altitude;
		protected MenuScreen amendMenu;
		/**
		 * Created together with the Poi, so getProperties never returns null; keys are strings and
		 * values may be any object, with no fixed set of keys here.
		 */
		private Map<String, Object> properties = new HashMap<String, Object>();		
		
		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getSubtitle() {
			return subtitle;
		}

		public void setSubtitle(String subtitle) {
			this.subtitle = subtitle;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getThumb() {
			return thumb;
		}

		public void setThumb(String thumb) {
			this.thumb = thumb;
		}

		public String getLogo() {
			return logo;
		}

		public void setLogo(String logo) {
			this.logo = logo;
		}
		
		public Double getAltitude() {
			return altitude;
		}
		
		public void setAltitude(Double altitude) {
			this.altitude = altitude;
		}

		public MenuScreen getAmendMenu() {
			return amendMenu;
		}

		public void setAmendMenu(MenuScreen amendMenu) {
			this.amendMenu = amendMenu;
		}

		/**
		 * @return the properties
		 */
		public Map<String, Object> getProperties() {
			return properties;
		}
	}

	public static class MapsAppLink implements Serializable {

		private static final long serialVersionUID = 3727440846790470816L;

		protected String googleCID;

		public String getGoogleCID() {
			return googleCID;
		}

		public void setGoogleCID(String googleCID) {
			this.googleCID = googleCID;
		}
	}
}
