package com.ixberia.rgc.android.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.helpers.BitmapHelper;
import com.ixberia.rgc.android.model.DisplayOption;
import com.ixberia.rgc.android.model.POIScreen;
import com.ixberia.rgc.android.model.POIScreen.Poi;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the POIs of the poi screen in a GoogleMap view.
 */

public class POIScreenMapActivity extends POIScreenActivity implements GoogleMap.OnInfoWindowClickListener, OnMapReadyCallback {

    /**
     * Supplies the map marker for one POI; markers are built through
     * RGCApplication.MAPS_MARKER_PROVIDER.
     */
    public interface MapsMarkerProvider {
        public abstract MarkerOptions createMarker(final POIScreen.Poi poi);
    }

    /**
     * Draws every POI with the default Maps pin tinted to one fixed hue.
     */
    public static class ColoredMapsMarkerProvider implements MapsMarkerProvider {
        private float hue;
        public ColoredMapsMarkerProvider(final float hue) {
            this.hue = hue;
        }

        /**
         * The hue goes to BitmapDescriptorFactory.defaultMarker, which takes values from 0 up to
         * 360.
         */
        public MarkerOptions createMarker(final POIScreen.Poi poi) {
            return new MarkerOptions()
                    .position(new LatLng(poi.getLat(), poi.getLon()))
                    .title(poi.getTitle())
                    .icon(BitmapDescriptorFactory.defaultMarker(hue));
        }
    }

	// Request code for the location permission
    private static final int REQUEST_PERM_LOCATION = 123;

    private GoogleMap mMap;
	
	/**
	 * Links each marker on the map back to its POI so the info window and click handler can find
	 * the POI. It is rebuilt whenever markers are created.
	 */
	private Map<Marker,Poi> poiMap;

    @Override
    public void onMapReady(GoogleMap googleMap) {
        setUpMap(googleMap);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result can arrive before the map is ready, and grantResults is empty when the
        // request was cancelled, so both cases are ignored.
        if ( (mMap != null) && (requestCode == REQUEST_PERM_LOCATION) && (grantResults.length > 0) ) {
            mMap.setMyLocationEnabled(grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Sets up the map according to the POIScreen "poiScreen".
     */
    private void setUpMap(GoogleMap googleMap) {
        this.mMap = googleMap;

        // Without the permission, the location layer is enabled later in
        // onRequestPermissionsResult.
        if(ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
        else {
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, REQUEST_PERM_LOCATION);
        }

        // Try to get the next POI Screen Data if existing. This might be used if jump-back from POI Details to Map view. Otherwise it is just assigned the POIScreen data set from POIScreenActivity...
        acc = (RGCApplication)getApplicationContext();
        // Data handed over through the application replaces the poiScreen set by the superclass.
        if(acc.getNextActivityData() != null && acc.getNextActivityData() instanceof POIScreen) {
            poiScreen = (POIScreen) acc.getNextActivityData();
        }

        //Create the MarkerS
        createMarkers4Pois();

        //Default map coordinates if no POI is contained then:
        double lon;
        double lat;
        // One TypedValue is reused. After the zoom read it holds the default zoom, which the
        // empty-list case and the first camera move read later, so the zoom must be read last.
        TypedValue typedValue = new TypedValue();
        getResources().getValue(R.dimen.longitude, typedValue, true);
        lon = typedValue.getFloat();
        getResources().getValue(R.dimen.latitude, typedValue, true);
        lat = typedValue.getFloat();
        {
            getResources().getValue(R.dimen.zoom, typedValue, true);
        }


        // Camera target depending on the number of POIs
        CameraUpdate cameraUpdate = null;
        // A single point gives bounds with no extent, so a fixed zoom of 14 is used instead.
        if (poiScreen.getPois().size() == 1) {
            Poi poi = poiScreen.getPois().get(0);

            cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(poi.getLat(),
                    poi.getLon()), 14.0f);

            lon = poi.getLon();
            lat = poi.getLat();
        } else if(poiScreen.getPois().size() > 1) {
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();

            for(Marker marker : poiMap.keySet()) {
                boundsBuilder.include(marker.getPosition());
            }

            LatLngBounds bounds = boundsBuilder.build();

            // 50 px padding keeps edge markers away from the border. Bounds updates need the map
            // laid out, so this one only runs once the map has loaded.
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 50);

            lon = bounds.getCenter().longitude;
            lat = bounds.getCenter().latitude;
        } else {
            cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon),typedValue.getFloat());
        }

        // The immediate move uses only a centre and the default zoom, which works before layout.
        // It is refined by the animation once the map has loaded.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), typedValue.getFloat()));
        mMap.setInfoWindowAdapter(new MarkerInfoWindowAdapter());
        mMap.setOnInfoWindowClickListener(this);
        final CameraUpdate finalCameraUpdate = cameraUpdate;
        mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if(finalCameraUpdate != null) {
                    mMap.animateCamera(finalCameraUpdate);
                }
            }
        });
    }
	
	/**
	 * Needs mMap set. It replaces poiMap, so earlier marker links are dropped.
	 */
	private void createMarkers4Pois(){
		poiMap = new HashMap<Marker,Poi>();
		
		for(Poi poi : poiScreen.getPois()) {
            // Add markers to the map
            Marker marker = mMap.addMarker(
                    RGCApplication.MAPS_MARKER_PROVIDER.createMarker(poi));

			poiMap.put(marker, poi);
		}
			
	}

	/**
     * Setups GoogleMaps object if not yet done.
     */
    private void setUpMapIfNeeded() {

        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
        	((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
                    .getMapAsync(this);
        }
    }

    /**
     * The map is set up asynchronously through onMapReady. The header below is built from the
     * poiScreen present now, not the one setUpMap may swap in.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        acc = (RGCApplication) getApplicationContext();
        displayMode = DisplayOption.Type.POIMap;

        setContentView(R.layout.poi_screen_maps);
        setUpMapIfNeeded();
        loadPOIHeader(poiScreen,displayMode);

    }


    @Override
    public void onInfoWindowClick(Marker marker) {

        // The POI is handed to the details screen through the application, not through the intent.
        Poi selectedPOI = poiMap.get(marker);

        //Handle this marker inside java application:
        acc.setNextActivityData(selectedPOI);
        startActivity(new Intent(this, POIDetailsScreenActivity.class));

    }

    /**
     * This class provides the visual content of the POI information panel in Maps Mode.
     */
    public class MarkerInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Called for the default window frame because getInfoWindow returns null.
         */
        @Override
        public View getInfoContents(Marker marker) {



            //Imports the resourcelayout file for this popup
            View view = getLayoutInflater().inflate(R.layout.info_window_layout, null);

            //Get the poi...that is needed
            Poi selectedPOI = poiMap.get(marker);

            //GetViews
            ImageView ivImg = (ImageView) view.findViewById(R.id.marker_icon);
            TextView tvTitle = (TextView) view.findViewById(R.id.marker_label);

            //TODO: provide min/max height of bitmap according to poi icon = dynamic:
            Bitmap newBitmap = BitmapHelper.decodeSampleBitmapFromCacheOrResource(getResources(), selectedPOI.getLogo(), 100, 100);

            // If decoding fails, the layout's own image stays.
            if (newBitmap != null) {
                ivImg.setImageBitmap(newBitmap);
            }

            tvTitle.setText(selectedPOI.getTitle());


            return view;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            // Null keeps the default window frame and makes the map call getInfoContents.
            return null;
        }



    }

}
