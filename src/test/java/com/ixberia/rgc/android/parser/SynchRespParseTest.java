package com.ixberia.rgc.android.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ixberia.rgc.android.model.*;

import org.junit.Test;

import java.io.InputStream;
import java.util.List;

/**
 * A synch response holding each screen type and action type that the parser reads comes out as
 * the expected model (issue 3).
 */
public class SynchRespParseTest {

    @Test
    public void everyScreenAndActionTypeBecomesItsModel() throws Exception {
        SynchResp resp;
        try (InputStream in = getClass().getResourceAsStream("/synch/all-types.xml")) {
            resp = new RGCParser().parseSynchRespFromStream(in);
        }
        assertEquals(2.4f, resp.getProtVersion(), 0.001f);
        assertEquals("de", resp.getLanguage());
        assertEquals(5, resp.getContents().size());

        // menu screen with its items' targets, tagged item, properties and action lists
        MenuScreen menu = (MenuScreen) resp.getContents().get("MENU").getScreen();
        assertEquals(3, (int) resp.getContents().get("MENU").getVersion());
        assertEquals("Übersicht", menu.getTitle());
        assertEquals("grouped", menu.getLayoutKey());
        assertEquals(MenuStyle.GROUPED, menu.getStyle());
        assertEquals(ValidityFilter.ALL, menu.getValidityFilter());
        assertTrue(menu.isShowCategories());
        assertEquals("Dokumente", menu.getCategories().get("docs").getLabel());
        assertEquals(DisplayOption.Type.Alphabetic, menu.getDisplayOptions().get(0).getType());
        List<MenuItem> items = menu.getMenuItems();
        assertEquals(8, items.size());
        assertEquals("docs", items.get(0).getCategory());
        assertEquals("http://h/icon.png", items.get(0).getImg());
        assertEquals("http://h/preise.pdf", ((PDFScreen) items.get(0).getTarget()).getUrl());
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
        assertTrue(items.get(6).getTarget() instanceof SocketMenuScreen);
        assertEquals("IDEA", ((CustomScreen) items.get(7).getTarget()).getLayoutKey());
        assertEquals("Top", menu.getProperties().get("ANALYZER_ADDITION"));
        assertEquals("http://h/info.html", ((WebScreen) menu.getProperties().get("info")).getUrl());
        assertEquals("http://h/web", ((WebAction) menu.getNavbarActions().getActions().get(0)).getUrl());
        assertEquals(498912345600L, (long) ((CallAction) menu.getBannerActions().getActions().get(0)).getPhone());

        // action screen with every action type, share items and a banner text target
        ActionScreen actions = (ActionScreen) resp.getContents().get("ACTIONS").getScreen();
        assertEquals("Aktionen", actions.getTitle());
        assertEquals(6, actions.getActions().size());
        MailAction mail = (MailAction) actions.getActions().get(0);
        assertEquals("info@iom.de", mail.getTo());
        assertEquals("Frage", mail.getSubject());
        assertEquals("Hallo", mail.getText());
        ScreenAction screenAction = (ScreenAction) actions.getActions().get(1);
        assertEquals("http://h/next.png", screenAction.getImg().getUrl());
        BannerTextScreen text = (BannerTextScreen) screenAction.getTarget();
        assertEquals("<p>Hallo</p>", text.getHtmlText().getValue());
        assertEquals("Mehr", text.getButton().getLabel());
        assertEquals("http://h/mehr.html", ((WebScreen) text.getButton().getTarget()).getUrl());
        ShareAction link = (ShareAction) actions.getActions().get(2);
        assertEquals(SharePlatform.EMAIL, link.getPlatform());
        assertEquals("http://h/seite", ((URLShareItem) link.getShareItem()).getUrl());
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
        assertEquals(1, coupon.getCoupon().getPeriods().size());

        POIScreen poiScreen = (POIScreen) resp.getContents().get("POI").getScreen();
        assertEquals("Standorte", poiScreen.getTitle());
        assertEquals("42", poiScreen.getMapsAppLink().getGoogleCID());
        assertEquals(DisplayOption.Type.POIMap, poiScreen.getDisplayOptions().get(0).getType());
        POIScreen.Poi poi = poiScreen.getPois().get(0);
        assertEquals(48.14, poi.getLat(), 1e-9);
        assertEquals("München", poi.getTitle());
        assertEquals("http://h/thumb.png", poi.getThumb());
        assertEquals(519.5, poi.getAltitude(), 1e-9);
        assertEquals("089", poi.getProperties().get("phone"));
        assertEquals("Mehr", poi.getAmendMenu().getTitle());
        assertEquals("http://h/m.html", ((WebScreen) poi.getAmendMenu().getMenuItems().get(0).getTarget()).getUrl());

        GoogleMapsPinScreen gmap = (GoogleMapsPinScreen) resp.getContents().get("GMAP").getScreen();
        assertEquals("Anfahrt", gmap.getTitle());
        assertEquals("7", gmap.getMapsAppLink().getGoogleCID());
        assertEquals("Zürich", gmap.getPois().get(0).getTitle());
        assertEquals("Büro", gmap.getPois().get(0).getSubtitle());
    }
}
