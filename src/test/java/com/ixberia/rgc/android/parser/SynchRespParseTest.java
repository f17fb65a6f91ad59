/*
 * Tests that RGCParser turns synch responses into the model, using three kinds of input: a
 * classpath resource holding every screen and action type, an inline document with unusual but
 * well-formed elements, and a response served over HTTP on the loopback interface. Each test gets
 * one SynchResp, either from parseSynchRespFromStream or from parseSynchResp with a URL. It then
 * walks the contents map by connector id and casts screens, targets, actions and share items to
 * the concrete types it expects before checking their fields. A wrong concrete type therefore
 * shows up as a ClassCastException rather than a failed assertion. The network test also checks
 * that the client closes its connection once it has read the response.
 */
package com.ixberia.rgc.android.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixberia.rgc.android.model.*;

import org.junit.Test;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.FutureTask;

/**
 * A synch response holding each screen type and action type that the parser reads comes out as
 * the expected model (issue 3).
 */
public class SynchRespParseTest {

    @Test
    public void everyScreenAndActionTypeBecomesItsModel() throws Exception {
        SynchResp resp;
        // The try-with-resources block closes the stream after parsing returns, so the test, not
        // the parser, owns the stream.
        try (InputStream in = getClass().getResourceAsStream("/synch/all-types.xml")) {
            resp = new RGCParser().parseSynchRespFromStream(in);
        }
        // The version is compared as a float with a tolerance of 0.001, because 2.4 has no exact
        // binary float value.
        assertEquals(2.4f, resp.getProtVersion(), 0.001f);
        assertEquals("de", resp.getLanguage());
        // The five entries are keyed MENU, ACTIONS, COUPON, POI and GMAP, and each one is checked
        // below.
        assertEquals(5, resp.getContents().size());

        // menu screen with its items' targets, tagged item, properties and action lists
        MenuScreen menu = (MenuScreen) resp.getContents().get("MENU").getScreen();
        // The cast unboxes the Integer version so that the numeric assertEquals overload is chosen
        // instead of the Object one.
        assertEquals(3, (int) resp.getContents().get("MENU").getVersion());
        assertEquals("Übersicht", menu.getTitle());
        assertEquals("grouped", menu.getLayoutKey());
        assertEquals(MenuStyle.GROUPED, menu.getStyle());
        assertEquals(ValidityFilter.ALL, menu.getValidityFilter());
        assertTrue(menu.isShowCategories());
        assertEquals("Dokumente", menu.getCategories().get("docs").getLabel());
        assertEquals(DisplayOption.Type.Alphabetic, menu.getDisplayOptions().get(0).getType());
        List<MenuItem> items = menu.getMenuItems();
        // The items are checked by index, so the parser must keep the document order of the menu
        // items; index 0 to 7 each hold a different target type.
        assertEquals(8, items.size());
        assertEquals("docs", items.get(0).getCategory());
        assertEquals("http://h/icon.png", items.get(0).getImg());
        assertEquals("http://h/preise.pdf", ((PDFScreen) items.get(0).getTarget()).getUrl());
        // Index 1 must come out as the TaggedMenuItem subclass, with its filter tags and
        // visibility mode, not as a plain MenuItem.
        TaggedMenuItem tagged = (TaggedMenuItem) items.get(1);
        assertEquals("Seminar", tagged.getLabel());
        assertEquals("seminar", tagged.getFilterTags().get(0));
        assertEquals(TaggedMenuItem.VisibilityMode.SHOW_IN_HOUSE_ONLY, tagged.getVisibility());
        assertEquals("http://h/seminar.html", ((WebScreen) tagged.getTarget()).getUrl());
        assertEquals("http://h/bild.jpg", ((ImageScreen) items.get(2).getTarget()).getUrl());
        assertEquals("https://www.youtube.com/watch?v=abc", ((YoutubeScreen) items.get(3).getTarget()).getUrl());
        MapPinScreen pin = (MapPinScreen) items.get(4).getTarget();
        assertEquals("http://h/karte.png", pin.getUrl());
        assertEquals(120, (int) pin.getPinX());
        assertEquals(45, (int) pin.getPinY());
        assertEquals("Galerie", ((GalleryScreen) items.get(5).getTarget()).getTitle());
        // The socket menu target is checked only for its type, since it has no field to compare
        // here.
        assertTrue(items.get(6).getTarget() instanceof SocketMenuScreen);
        assertEquals("IDEA", ((CustomScreen) items.get(7).getTarget()).getLayoutKey());
        // The properties map holds plain strings and whole screens side by side, as the next
        // assertion shows.
        assertEquals("Top", menu.getProperties().get("ANALYZER_ADDITION"));
        assertEquals("http://h/info.html", ((WebScreen) menu.getProperties().get("info")).getUrl());
        assertEquals("http://h/web", ((WebAction) menu.getNavbarActions().getActions().get(0)).getUrl());
        // The phone number comes back as a Long built from its digits, not as the original text.
        assertEquals(498912345600L, (long) ((CallAction) menu.getBannerActions().getActions().get(0)).getPhone());

        // action screen with every action type, share items and a banner text target
        ActionScreen actions = (ActionScreen) resp.getContents().get("ACTIONS").getScreen();
        assertEquals("Aktionen", actions.getTitle());
        // Six actions in document order: mail, screen, three share actions and a second mail.
        assertEquals(6, actions.getActions().size());
        MailAction mail = (MailAction) actions.getActions().get(0);
        assertEquals("info@iom.de", mail.getTo());
        assertEquals("Frage", mail.getSubject());
        assertEquals("Hallo", mail.getText());
        ScreenAction screenAction = (ScreenAction) actions.getActions().get(1);
        assertEquals("http://h/next.png", screenAction.getImg().getUrl());
        BannerTextScreen text = (BannerTextScreen) screenAction.getTarget();
        // The HTML text is kept as raw markup, not rendered or escaped.
        assertEquals("<p>Hallo</p>", text.getHtmlText().getValue());
        assertEquals("Mehr", text.getButton().getLabel());
        assertEquals("http://h/mehr.html", ((WebScreen) text.getButton().getTarget()).getUrl());
        ShareAction link = (ShareAction) actions.getActions().get(2);
        assertEquals(SharePlatform.EMAIL, link.getPlatform());
        assertEquals("http://h/seite", ((URLShareItem) link.getShareItem()).getUrl());
        // Each share action carries a different share item subtype (URL, image, text), chosen per
        // action.
        ShareAction image = (ShareAction) actions.getActions().get(3);
        assertEquals(SharePlatform.FACEBOOK, image.getPlatform());
        assertEquals("Karte", ((ImageShareItem) image.getShareItem()).getTitle());
        ShareAction tweet = (ShareAction) actions.getActions().get(4);
        assertEquals("Neu bei IOM", ((TextShareItem) tweet.getShareItem()).getText());
        assertEquals("team@iom.de", ((MailAction) actions.getActions().get(5)).getTo());

        CouponScreen coupon = (CouponScreen) resp.getContents().get("COUPON").getScreen();
        assertEquals("10 %", coupon.getHtmlText().getValue());
        assertEquals(501, coupon.getCoupon().getDbId());
        assertEquals(false, coupon.getCoupon().isUseOnce());
        // Only the number of periods is checked, not their contents.
        assertEquals(1, coupon.getCoupon().getPeriods().size());

        POIScreen poiScreen = (POIScreen) resp.getContents().get("POI").getScreen();
        assertEquals("Standorte", poiScreen.getTitle());
        assertEquals("42", poiScreen.getMapsAppLink().getGoogleCID());
        assertEquals(DisplayOption.Type.POIMap, poiScreen.getDisplayOptions().get(0).getType());
        POIScreen.Poi poi = poiScreen.getPois().get(0);
        // Coordinates and altitude are doubles, compared with a tolerance of 1e-9.
        assertEquals(48.14, poi.getLat(), 1e-9);
        assertEquals("München", poi.getTitle());
        assertEquals("http://h/thumb.png", poi.getThumb());
        assertEquals(519.5, poi.getAltitude(), 1e-9);
        assertEquals("089", poi.getProperties().get("phone"));
        // The POI's amend menu is a nested MenuScreen with its own items and targets.
        assertEquals("Mehr", poi.getAmendMenu().getTitle());
        assertEquals("http://h/m.html", ((WebScreen) poi.getAmendMenu().getMenuItems().get(0).getTarget()).getUrl());

        GoogleMapsPinScreen gmap = (GoogleMapsPinScreen) resp.getContents().get("GMAP").getScreen();
        assertEquals("Anfahrt", gmap.getTitle());
        assertEquals("7", gmap.getMapsAppLink().getGoogleCID());
        assertEquals("Zürich", gmap.getPois().get(0).getTitle());
        assertEquals("Büro", gmap.getPois().get(0).getSubtitle());
    }

    @Test
    public void oddButPlainElementsStillParse() throws Exception {
        // The inline response covers several edge cases: a title with umlauts, ß and a character
        // outside the BMP written as a surrogate pair; phone numbers with a leading zero and one
        // with no phone at all; a share action with no platform and one whose platform is not
        // expected to map to a value; a screen action whose target type is unknown; a tagged item
        // whose target has no type; and a POI screen holding only properties.
        String xml = "<synchResp xmlns:commons=\"http://www.m-pulso.com/RGC/Commons\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" lang=\"de\">"
                + "<content commons:connectorId=\"A\" commons:version=\"1\"><screen xsi:type=\"ActionScreen\"><title>Gr\u00fc\u00dfe \uD83D\uDE00</title>"
                + "<action xsi:type=\"CallAction\" phone=\"0711\"><label>Stuttgart</label></action>"
                + "<action xsi:type=\"CallAction\" phone=\"089\"><label>M\u00fcnchen</label></action>"
                + "<action xsi:type=\"CallAction\"><label>Ohne Nummer</label></action>"
                + "<action xsi:type=\"ShareAction\"><label>Teilen</label></action>"
                + "<action xsi:type=\"ShareAction\" platform=\"XING\"><label>Xing</label></action>"
                + "<action xsi:type=\"ScreenAction\"><label>Neu</label><target xsi:type=\"NeuScreen\"><title>x</title></target></action>"
                + "</screen></content>"
                + "<content commons:connectorId=\"M\" commons:version=\"1\"><screen xsi:type=\"MenuScreen\">"
                + "<menuItem xsi:type=\"TaggedMenuItem\"><label>Ohne Typ</label><target><url>http://h/x</url></target></menuItem>"
                + "<menuItem><label>Web</label><target xsi:type=\"WebScreen\"><url>http://h/y</url></target></menuItem>"
                + "</screen></content>"
                + "<content commons:connectorId=\"P\" commons:version=\"1\"><screen xsi:type=\"POIScreen\">"
                + "<properties><property key=\"phone\">089</property></properties></screen></content></synchResp>";
        SynchResp resp = new RGCParser().parseSynchRespFromStream(new ByteArrayInputStream(xml.getBytes()));

        ActionScreen actions = (ActionScreen) resp.getContents().get("A").getScreen();
        // The surrogate pair must survive as one character, so the title equals the literal
        // exactly.
        assertEquals("Gr\u00fc\u00dfe \uD83D\uDE00", actions.getTitle());
        // Because the phone is stored as a number, "0711" becomes 711 and "089" becomes 89; the
        // leading zero is lost.
        assertEquals(711L, (long) ((CallAction) actions.getActions().get(0)).getPhone());
        assertEquals(89L, (long) ((CallAction) actions.getActions().get(1)).getPhone());
        // A missing phone attribute gives null, not 0.
        assertNull(((CallAction) actions.getActions().get(2)).getPhone());
        // A missing platform and an unrecognised one (the next line) both give null rather than an
        // error.
        assertNull(((ShareAction) actions.getActions().get(3)).getPlatform());
        assertNull(((ShareAction) actions.getActions().get(4)).getPlatform());
        // An unknown target type leaves the target null but keeps the action itself; the size
        // check below proves that none of the six actions was dropped.
        assertNull(((ScreenAction) actions.getActions().get(5)).getTarget());
        assertEquals(6, actions.getActions().size());

        List<MenuItem> items = ((MenuScreen) resp.getContents().get("M").getScreen()).getMenuItems();
        assertEquals("Ohne Typ", items.get(0).getLabel());
        // A target without a type attribute gives a null target, while the item and its label are
        // kept.
        assertNull(items.get(0).getTarget());
        // A menu item with no type attribute is still parsed as an ordinary item with its web
        // target.
        assertEquals("http://h/y", ((WebScreen) items.get(1).getTarget()).getUrl());

        // Properties are read through the base screen type, without casting to POIScreen.
        assertEquals("089", resp.getContents().get("P").getScreen().getProperties().get("phone"));
    }

    @Test
    public void aSynchResponseFetchedOverTheNetworkReleasesItsConnection() throws Exception {
        // The minimal body is a self-closed root with only a language attribute.
        byte[] body = "<synchResp lang=\"de\"/>".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port; the backlog of 1 and the loopback binding keep
        // the server to this single local client.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The one-shot server runs as a FutureTask whose result is the byte read after the
            // response has been sent.
            FutureTask<Integer> served = new FutureTask<>(() -> {
                try (Socket socket = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                    // The loop skips the request line and headers up to the blank line that ends
                    // the HTTP head.
                    while (!in.readLine().isEmpty()) {
                        // the request's head
                    }
                    OutputStream out = socket.getOutputStream();
                    // Content-Length tells the client where the body ends, so the client must
                    // close the connection itself rather than wait for the server to close it.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: text/xml\r\nContent-Length: " + body.length + "\r\n\r\n")
                            .getBytes(StandardCharsets.ISO_8859_1));
                    out.write(body);
                    out.flush();
                    // The 5-second timeout stops the final read from blocking for ever; a timeout
                    // makes the task fail, and served.get then throws.
                    socket.setSoTimeout(5000);
                    // -1 once the client has closed the connection
                    return in.read();
                }
            });
            // The server needs its own thread, because parseSynchResp blocks on this same thread
            // until it has the whole response.
            new Thread(served).start();
            SynchResp resp = new RGCParser().parseSynchResp("http://127.0.0.1:" + server.getLocalPort() + "/synch");
            assertEquals("de", resp.getLanguage());
            // A result of -1 is end of stream, meaning the client closed its side; any exception
            // on the server thread is rethrown here by get.
            assertEquals(-1, (int) served.get());
        }
    }
}
