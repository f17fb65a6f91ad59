/*
 * Describes a map screen with a center and a delta point, a list of pins and an optional link
 * carrying a Google CID. Each pin is a Poi, which extends GeoPoint2D with a title and a subtitle,
 * so a pin is itself a point.
 */
package com.ixberia.rgc.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A Google Maps Pin Screen
 * 
 */
public class GoogleMapsPinScreen extends Screen {

    private static final long serialVersionUID = 5285071994045539901L;

    protected GeoPoint2D center;
    protected GeoPoint2D delta;
    protected List<Poi> pois;
    protected MapsAppLink mapsAppLink;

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

    public List<Poi> getPois() {
        // Created on first call and returned live, so callers add pins straight to this list; the
        // getter never returns null.
        if (pois == null) {
            pois = new ArrayList<GoogleMapsPinScreen.Poi>();
        }
        return pois;
    }

    /**
     * This Poi and the MapsAppLink below are separate types from the same-named nested classes in
     * POIScreen, and the two cannot be swapped.
     */
    public static class Poi extends GeoPoint2D {
        private static final long serialVersionUID = 4342526031107605669L;

        protected String title;
        protected String subtitle;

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
    }

    public static class MapsAppLink implements Serializable {

        private static final long serialVersionUID = -9057660804899168929L;

        protected String googleCID;

        public String getGoogleCID() {
            return googleCID;
        }

        public void setGoogleCID(String googleCID) {
            this.googleCID = googleCID;
        }
    }
}
