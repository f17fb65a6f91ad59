package com.ixberia.rgc.android.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.helpers.GeneralHelper;
import com.ixberia.rgc.android.model.POIScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class POIOverlayTest {

    @Test
    public void showsAMarkerPerPoiOnTheMapAndReportsTheTappedOne() {
        Application app = RuntimeEnvironment.getApplication();
        LinearLayout markerLayout = new LinearLayout(app);
        ImageView thumb = new ImageView(app);
        thumb.setId(R.id.thumb);
        TextView text = new TextView(app);
        text.setId(R.id.text);
        markerLayout.addView(thumb);
        markerLayout.addView(text);
        List<POIScreen.Poi> pois = Arrays.asList(poi("München", 48.14, 11.58), poi("Zentrale Sydney", -33.87, 151.21));
        final List<POIScreen.Poi> tapped = new ArrayList<>();

        POIOverlay overlay = new POIOverlay(app, app.getDrawable(R.drawable.marker), pois,
                new POIOverlayOnTabListener() {
                    @Override
                    public void onPoiTap(POIScreen.Poi poi) {
                        tapped.add(poi);
                    }
                }, markerLayout);

        assertEquals(2, overlay.size());
        // long titles are cut to 9 characters on the marker
        assertEquals("Zentrale ...", text.getText().toString());
        POIOverlayItem item = overlay.createItem(0);
        assertEquals(48140000, item.getPoint().getLatitudeE6());
        Rect bounds = item.getMarker(0).getBounds();
        assertEquals(0, bounds.bottom);
        assertEquals(-bounds.left, bounds.right);

        MapView map = new MapView(app, null);
        map.layout(0, 0, 720, 720);
        Bitmap shot = Bitmap.createBitmap(720, 720, Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(shot), map, true);
        // München lies at (383, 250) on this map: the marker stands above its point
        assertNotEquals(0, shot.getPixel(383, 245) >>> 24);
        assertEquals(0, shot.getPixel(383, 255) >>> 24);
        assertNotEquals(0, shot.getPixel(662, 427) >>> 24);
        assertEquals(0, shot.getPixel(20, 20) >>> 24);

        overlay.onTap(1);
        assertSame(pois.get(1), tapped.get(0));

        // the map spans the places: max - min in microdegrees
        assertEquals(82010000, GeneralHelper.getLatSpanE6(pois), 1);
        assertEquals(139630000, GeneralHelper.getLonSpanE6(pois), 1);
    }

    private static POIScreen.Poi poi(String title, double lat, double lon) {
        POIScreen.Poi poi = new POIScreen.Poi();
        poi.setTitle(title);
        poi.setLat(lat);
        poi.setLon(lon);
        poi.setThumb("local://icon.png");
        return poi;
    }
}
