/*
 * Checks the content screens on a simulated phone. Most tests open the tab screens with Tabs.open
 * and tap through labels. Others give a built model object to RGCApplication.setNextActivityData
 * and launch the activity directly. Results are read from views found with Tabs.view, from the
 * intents returned by Tabs.sent and from shared preferences. Several tests set static fields of
 * RGCApplication, such as COUPON_OBSERVER, DEFAULT_BANNER and COUPON_VALIDITY, before a screen
 * reads them. Each test assigns phone, which the @After method closes.
 */
package com.ixberia.rgc.android.activity;

import static com.ixberia.rgc.android.activity.Tabs.assertShows;
import static com.ixberia.rgc.android.activity.Tabs.sent;
import static com.ixberia.rgc.android.activity.Tabs.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.github.barteksc.pdfviewer.PDFView;
import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.content.ContactBannerAction;
import com.ixberia.rgc.android.model.ActionList;
import com.ixberia.rgc.android.model.BannerTextScreen;
import com.ixberia.rgc.android.model.Coupon;
import com.ixberia.rgc.android.model.CouponScreen;
import com.ixberia.rgc.android.model.HtmlText;
import com.ixberia.rgc.android.model.ImageItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.PDFScreen;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Issue 10, points 1, 2 and 4: banner text, coupon, web, PDF, YouTube, image and map screens. */
@RunWith(RobolectricTestRunner.class)
public class ContentScreensTest {

    /**
     * Base URL of the stub server's resources; a screen that opens a page sends this prefix
     * followed by the file name.
     */
    private static final String RES = "http://localhost:8089/rgc/res/";
    private Phone phone;

    @After
    public void close() {
        phone.close();
    }

    @Test
    public void bannerTextScreenShowsBannerTextButtonAndActions() throws Exception {
        phone = Tabs.open();
        phone.tap("News").tap("Neues Trainingskonzept");
        assertShows(phone, "[navbarTitle] Neues Trainingskonzept", "[detailsButtonBTS] Mehr zum Konzept");
        // The banner must be visible and hold a drawable.
        ImageView banner = view(phone, R.id.banner_banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertNotNull(banner.getDrawable());
        // The text reaches the WebView as HTML data, so the last loadDataWithBaseURL call holds
        // it.
        String html = shadowOf((WebView) view(phone, R.id.textBTS)).getLastLoadDataWithBaseURL().data;
        // Masking with 0xFFFFFF drops the alpha byte, so %06X prints exactly six hex digits: a
        // colour of 0xFF336699 becomes "336699" in the body style.
        int color = phone.app().getResources().getColor(R.color.APP_TEXT_COLOR) & 0xFFFFFF;
        assertTrue(html, html.contains(String.format("<body style=color:#%06X><h2>Modular, praxisnah, messbar</h2>", color)));

        phone.tap("Mehr zum Konzept");
        // The details button sends an intent whose data is the page's URL.
        assertEquals(RES + "konzept-news.html", sent(phone).getDataString());
        ViewGroup actions = view(phone, R.id.bannerActionsLayout);
        // Two banner actions are expected, and the first one opens a screen titled Hintergrund.
        assertEquals(2, actions.getChildCount());
        actions.getChildAt(0).performClick();
        phone.settle();
        assertShows(phone, "[navbarTitle] Hintergrund");
    }

    @Test
    public void extendedBannerTextScreenPlaysItsVideo() throws Exception {
        phone = Tabs.open();
        phone.tap("Das Verkaufsgespräch");
        // This menu entry opens the extended banner text screen, which shows the video id.
        assertEquals(ExtendedBannerTextScreenActivity.class, phone.shown().getClass());
        assertShows(phone, "iomVerkauf01", "[detailsButtonBTS] Video auf YouTube ansehen");
        phone.tap("Video auf YouTube ansehen");
        assertEquals("https://www.youtube.com/watch?v=iomVerkauf01", sent(phone).getDataString());

        // the fallback player, as onInitializationFailure starts it
        phone.launch(new Intent(phone.app(), YoutubeActivity.class)
                .putExtra(YoutubeActivity.PROPERTY_KEY_VIDEO, "https://www.youtube.com/watch?v=iomVerkauf01"));
        // Launched directly with only the video URL as an extra, the activity still shows the id.
        assertEquals(YoutubeActivity.class, phone.shown().getClass());
        assertShows(phone, "iomVerkauf01");
    }

    @Test
    public void contactBannerLinksAndMissingBannerFallsBack() throws Exception {
        phone = new Phone();
        RGCApplication acc = (RGCApplication) phone.app();
        BannerTextScreen bts = bannerTextScreen("local://" + R.drawable.banner_news);
        ContactBannerAction contact = new ContactBannerAction();
        contact.setUrl("http://localhost:8089/kontakt.html");
        bts.setBannerActions(new ActionList());
        bts.getBannerActions().getActions().add(contact);
        acc.setNextActivityData(bts);
        phone.launch(new Intent(acc, ExtendedBannerTextScreenActivity.class));
        ImageView banner = view(phone, R.id.banner_banner);
        assertNotNull(banner.getDrawable());
        // Tapping the banner follows the contact action's URL.
        banner.performClick();
        phone.settle();
        assertEquals("http://localhost:8089/kontakt.html", sent(phone).getDataString());

        // A remote banner that is not in the cache hides the banner view.
        acc.setNextActivityData(bannerTextScreen(RES + "not-cached.png"));
        phone.launch(new Intent(acc, ExtendedBannerTextScreenActivity.class));
        assertEquals(View.GONE, view(phone, R.id.banner_banner).getVisibility());
        // With DEFAULT_BANNER set, the same uncached banner leaves the view visible.
        RGCApplication.DEFAULT_BANNER = R.drawable.banner_sales;
        acc.setNextActivityData(bannerTextScreen(RES + "not-cached.png"));
        phone.launch(new Intent(acc, ExtendedBannerTextScreenActivity.class));
        assertEquals(View.VISIBLE, view(phone, R.id.banner_banner).getVisibility());
    }

    @Test
    public void couponRedeemsOnceOrOftenAndShares() throws Exception {
        final List<Coupon> seen = new ArrayList<>();
        // Each shown coupon goes to this observer, so the first entry belongs to the screen opened
        // next.
        RGCApplication.COUPON_OBSERVER = seen::add;
        phone = Tabs.open();
        phone.tap("Aktion des Monats");
        assertEquals(501, seen.get(0).getDbId());
        // A use-once coupon asks for confirmation before it is redeemed.
        phone.tap("Einlösen");
        assertShows(phone, "Dieser Gutschein kann nur einmal eingelöst werden.");
        phone.tap("Ja");
        // After confirming, the countdown starts at five minutes and the button is disabled.
        assertShows(phone, "[countdown] Noch gültig: 05:00", "[einloesenButton] Eingelöst");
        assertFalse(view(phone, R.id.einloesenButton).isEnabled());
        // the button is on screen above the tab bar, not laid out below it
        Rect shown = new Rect();
        assertTrue(view(phone, R.id.einloesenButton).getGlobalVisibleRect(shown));
        // The visible rectangle is as tall as the button, so no part of it is cut off.
        assertEquals(view(phone, R.id.einloesenButton).getHeight(), shown.height());
        phone.waitSeconds(2.2);
        // Only the prefix is matched after 2.2 seconds, so both 04:57 and 04:58 pass.
        assertShows(phone, "[countdown] Noch gültig: 04:5");
        // Redeemed ids are stored as one string, with a comma before each id.
        assertEquals(",501", phone.app().getSharedPreferences(RGCApplication.PREFERENCES, 0).getString("couponIds", null));

        // The navbar action button opens the share choices.
        view(phone, R.id.navbarActionButton).performClick();
        phone.settle();
        assertShows(phone, "Per E-Mail teilen", "Auf Twitter teilen");
        phone.tap("Per E-Mail teilen");
        assertEquals("Aktion des Monats der IOM Akademie", sent(phone).getStringExtra(Intent.EXTRA_SUBJECT));

        // This coupon asks with a different text, leaves its button enabled and keeps the
        // countdown hidden.
        phone.back().tap("Stammkundengutschein").tap("Einlösen");
        assertShows(phone, "Zeigen Sie diesen Gutschein beim Bezahlen vor.");
        phone.tap("Ja");
        assertTrue(view(phone, R.id.einloesenButton).isEnabled());
        assertEquals(View.GONE, view(phone, R.id.countdown).getVisibility());

        // coming back, the coupon used once stays used
        phone.back().tap("Aktion des Monats");
        // Reopened, the coupon redeemed earlier still shows as redeemed.
        assertShows(phone, "[einloesenButton] Eingelöst");
        assertFalse(view(phone, R.id.einloesenButton).isEnabled());
    }

    @Test
    public void couponUsedIdsMatchExactlyAndValidityHidesTheButton() throws Exception {
        phone = new Phone();
        RGCApplication acc = (RGCApplication) phone.app();
        // ",40,5" holds ids 40 and 5. Coupon 4 must stay redeemable and coupon 40 must not, so the
        // stored list is matched by whole ids, not by a substring of 40.
        acc.getSharedPreferences(RGCApplication.PREFERENCES, 0).edit().putString("couponIds", ",40,5").commit();
        CouponScreen coupon = couponScreen(4);
        acc.setNextActivityData(coupon);
        phone.launch(new Intent(acc, CouponScreenActivity.class));
        assertTrue(view(phone, R.id.einloesenButton).isEnabled());
        acc.setNextActivityData(couponScreen(40));
        phone.launch(new Intent(acc, CouponScreenActivity.class));
        assertFalse(view(phone, R.id.einloesenButton).isEnabled());

        // COUPON_VALIDITY is keyed by the screen's hashCode. With the same screen object, a date
        // far ahead hides the button and a past date shows it.
        RGCApplication.COUPON_VALIDITY = new HashMap<>();
        RGCApplication.COUPON_VALIDITY.put(coupon.hashCode(), "2999-01-01");
        acc.setNextActivityData(coupon);
        phone.launch(new Intent(acc, CouponScreenActivity.class));
        assertEquals(View.GONE, view(phone, R.id.einloesenButton).getVisibility());
        RGCApplication.COUPON_VALIDITY.put(coupon.hashCode(), "2000-01-01");
        acc.setNextActivityData(coupon);
        phone.launch(new Intent(acc, CouponScreenActivity.class));
        assertEquals(View.VISIBLE, view(phone, R.id.einloesenButton).getVisibility());
    }

    @Test
    public void webPdfYoutubeAndMapScreens() throws Exception {
        phone = Tabs.open();
        phone.tap("Preisliste 2025");
        Intent pdf = sent(phone);
        assertEquals("application/pdf", pdf.getType());
        // The price list goes out as a PDF intent that grants read permission on its content URI.
        assertTrue((pdf.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = phone.app().getContentResolver().openInputStream(pdf.getData())) {
            // The first four bytes read through the content resolver must be %PDF, the PDF file
            // header.
            assertEquals("%PDF", new String(new byte[] {(byte) in.read(), (byte) in.read(), (byte) in.read(), (byte) in.read()}));
        }
        phone.tap("Produktvideo");
        assertEquals("https://www.youtube.com/watch?v=iomDemo2025", sent(phone).getDataString());

        phone.tap("News").tap("IOM im Web");
        assertEquals(RES + "iom-info.html", sent(phone).getDataString());
        phone.tap("IOM Zentrale");
        // The map entry sends a maps query with the pin's coordinates.
        assertEquals("https://maps.google.com/maps?q=48.1372,11.5756", sent(phone).getDataString());
        phone.tap("Anfahrt zur Zentrale");
        assertEquals(MapPinScreenActivity.class, phone.shown().getClass());
        // After 1.2 seconds the map pin screen's image has a scale of 1.8.
        phone.waitSeconds(1.2);
        assertEquals(1.8f, ((ImageViewTouch) view(phone, R.id.imageView1)).getScale(), 0.01f);

        // PDFActivity shows a PDFScreen handed to it
        PDFScreen screen = (PDFScreen) ((MenuScreen) Tabs.screen(phone, "SALES")).getMenuItems().get(0).getTarget();
        ((RGCApplication) phone.app()).setNextActivityData(screen);
        phone.launch(new Intent(phone.app(), PDFActivity.class));
        assertEquals(1, ((PDFView) view(phone, R.id.pdfView)).getPageCount());
    }

    @Test
    public void pdfAndMapPinScreensWithoutTheirScreenClose() {
        phone = new Phone();
        ((RGCApplication) phone.app()).setNextActivityData(null);
        phone.launch(new Intent(phone.app(), PDFActivity.class));
        phone.launch(new Intent(phone.app(), MapPinScreenActivity.class));
        assertNull(phone.current());
    }

    @Test
    public void imageScreenSwipesAndZooms() throws Exception {
        phone = Tabs.open();
        phone.tap("News").tap("Bildergalerie");
        AdapterView<?> grid = view(phone, R.id.gridview);
        // Tapping the first grid cell opens the image screen at position 0.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        phone.settle();
        assertEquals(ImageScreenActivity.class, phone.shown().getClass());
        ImageViewTouch image = view(phone, R.id.imageView);
        assertNotNull(image.getDrawable());

        // Swiping from x=280 to x=40 moves to position 1 with direction "left". The swipe back,
        // from 40 to 280, returns to position 0.
        swipe(image, 280, 40);
        assertEquals(1, phone.shown().getIntent().getIntExtra("position", 0));
        assertEquals("left", phone.shown().getIntent().getStringExtra("direction"));
        // Looked up again after the swipe, because the position now comes from the shown
        // activity's intent.
        image = view(phone, R.id.imageView);
        assertNotNull(image.getDrawable());
        swipe(image, 40, 280);
        assertEquals(0, phone.shown().getIntent().getIntExtra("position", -1));

        image = view(phone, R.id.imageView);
        long t = SystemClock.uptimeMillis();
        // Two taps at the same point, 100 ms apart and 30 ms long each, make a double tap that
        // must zoom the image above scale 1.
        for (int i = 0; i < 2; i++) {
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_DOWN, 160, 150, 0));
            image.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100 + 30, MotionEvent.ACTION_UP, 160, 150, 0));
        }
        assertTrue(image.getScale() > 1f);
    }

    /**
     * Sends a down event, a move to the midpoint and an up event over 60 ms at y=150, then settles
     * so that any screen started by the swipe is shown.
     */
    private void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 150, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 150, 0));
        phone.settle();
    }

    /**
     * Builds a banner text screen titled Kontakt with the given banner URL, a one-paragraph HTML
     * text and no banner actions.
     */
    private static BannerTextScreen bannerTextScreen(String banner) {
        BannerTextScreen bts = new BannerTextScreen();
        bts.setTitle("Kontakt");
        ImageItem img = new ImageItem();
        img.setUrl(banner);
        bts.setImg(img);
        HtmlText text = new HtmlText();
        text.setValue("<p>Rufen Sie uns an.</p>");
        bts.setHtmlText(text);
        return bts;
    }

    /**
     * Builds a use-once coupon screen whose coupon has the given database id; the title carries
     * the id.
     */
    private static CouponScreen couponScreen(int dbId) {
        CouponScreen screen = new CouponScreen();
        screen.setTitle("Gutschein " + dbId);
        HtmlText text = new HtmlText();
        text.setValue("<p>Gutschein</p>");
        screen.setHtmlText(text);
        Coupon coupon = new Coupon();
        coupon.setDbId(dbId);
        coupon.setUseOnce(true);
        screen.setCoupon(coupon);
        return screen;
    }
}
