/*
 * Builds avalanche report screens from property maps and opens them either from the sales tab of a
 * TabHostActivity or as a plain LawineActivity. The tests check the level icon and texts, stepping
 * and flinging between regions with wrap-around, forenoon and afternoon, and the button to the
 * avalanche app. They also cover the comment screen, rotation, and bad or missing levels.
 * openFromSalesTab is also used by the immo tests to open their screens.
 */
package com.ixberia.rgc.android.lawine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ixberia.iom.activity.TabHostActivity;
import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.model.Content;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/**
 * The avalanche report: a LawineScreen handed to the dispatch of the sales tab opens LawineActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class LawineActivityTest {

    /**
     * Each test instance gets a fresh Phone, closed after each test.
     */
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.close();
    }

    /**
     * A report of three regions, AT701, AT707 and AT712, shown as Allgäuer Alpen, Kitzbüheler
     * Alpen and Osttirol. It also holds the status fields and the four HTML comment texts that the
     * comment screen joins.
     */
    @SuppressWarnings("unchecked")
    static LawineScreen report() {
        LawineScreen screen = new LawineScreen();
        screen.setTitle("Lawinenbericht");
        Map<String, Object> p = screen.getProperties();
        p.put("LLB_DATE", "17.12.2026 07:30");
        p.put("LLB_HEADLINE", "Triebschnee beachten");
        p.put("LLB_LEVEL", "3");
        p.put("LLB_LEVEL_TEXT", "Erhebliche Lawinengefahr");
        region(p, "AT701", "3", "2", "2000", "2", "2");
        region(p, "AT707", "2", "1", "1800", "3", "2");
        region(p, "AT712", "4", "3", "2200", "4", "3");
        p.put("TRAVEL_ADVISOROY_COMMENT_TEXT", "<p>Triebschnee meiden.</p>");
        p.put("SNOWPACK_STRUCTURE_COMMENT_TEXT", "<p>Schwache Altschneedecke.</p>");
        p.put("WX_SYNOPSIS_COMMENT_TEXT", "<p>Föhnig.</p>");
        p.put("TENDENCY_COMMENT_TEXT", "<p>Gefahr steigt.</p>");
        return screen;
    }

    /**
     * Writes the six keys of one region: the code plus _AM_ or _PM_ and OBEN, UNTEN or OBEN_HOEHE;
     * both halves of the day get the same height.
     */
    static void region(Map<String, Object> p, String code, String amTop, String amBottom, String height,
            String pmTop, String pmBottom) {
        p.put(code + "_AM_OBEN", amTop);
        p.put(code + "_AM_UNTEN", amBottom);
        p.put(code + "_AM_OBEN_HOEHE", height);
        p.put(code + "_PM_OBEN", pmTop);
        p.put(code + "_PM_UNTEN", pmBottom);
        p.put(code + "_PM_OBEN_HOEHE", height);
    }

    /** Lists the screen in the sales tab and taps it there: ActionScreenActivity's dispatch hands it on. */
    public static void openFromSalesTab(Phone phone, Screen target) {
        RGCApplication app = (RGCApplication) phone.app();
        MenuScreen sales = new MenuScreen();
        MenuItem item = new MenuItem();
        // The item's label is the target's title, which the tap at the end looks for.
        item.setLabel(target.getTitle());
        item.setTarget(target);
        sales.getMenuItems().add(item);
        Content content = new Content();
        // It is stored under the id SALES, so the sales tab lists this single item.
        content.setConnectorId("SALES");
        content.setScreen(sales);
        app.getAppContents().put("SALES", content);
        phone.launch(new Intent(app, TabHostActivity.class));
        phone.tap(target.getTitle());
    }

    private void fling(float fromX, float toX) {
        // Touches go to the first child of the report container, the view that takes the fling.
        View view = phone.shown().findViewById(R.id.report_fragment_container);
        View report = ((ViewGroup) view).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // Down, move and up run along y = 100 over 80 ms, from fromX through the midpoint to toX;
        // fling(400, 50) moves 350 px to the left.
        report.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        report.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
        report.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, toX, 100, 0));
        phone.settle();
    }

    @Test
    public void avalancheReport() {
        openFromSalesTab(phone, report());
        String screen = phone.screen();
        assertTrue(screen, screen.contains("== " + LawineActivity.class.getName()));
        // status report: level icon, date, headline, level text
        assertTrue(screen, screen.contains("[report_age] 17.12.2026 07:30\n[report_title] Triebschnee beachten\n"
                + "[report_text] Erhebliche Lawinengefahr"));
        ImageView level = (ImageView) phone.shown().findViewById(R.id.level);
        // LLB_LEVEL 3 selects the drawable stufe_3.
        assertEquals(R.drawable.stufe_3, shadowOf(level.getDrawable()).getCreatedFromResId());
        // first region, forenoon: names and level titles from the arrays, heights
        assertTrue(screen, screen.contains("[region_pos_text] 01/03"));
        // AT701 forenoon shows top 3 and bottom 2 above and below 2000, and the forenoon switch
        // appears because the afternoon levels differ.
        assertTrue(screen, screen.contains("[region_name] Allgäuer Alpen\n[forenoon] [x] Vormittag\n"
                + "[afternoon] [ ] Nachmittag\n[arrow_top] 3 erheblich\n[meters_top] oberhalb 2000\n"
                + "[arrow_bottom] 2 mäßig\n[meters_bottom] unterhalb 2000"));

        phone.tap("arrow_right_wrapper");
        assertTrue(phone.screen().contains("[region_pos_text] 02/03\n(image Weiter)\n[region_name] Kitzbüheler Alpen"));
        // AT707 afternoon shows levels 3 and 2 instead of the forenoon's 2 and 1, still with
        // height 1800.
        phone.tap("Nachmittag");
        screen = phone.screen();
        assertTrue(screen, screen.contains("[arrow_top] 3 erheblich\n[meters_top] oberhalb 1800\n[arrow_bottom] 2 mäßig"));
        phone.tap("arrow_left_wrapper");
        // Two steps left from region 2 go to region 1 and then wrap round to region 3.
        phone.tap("arrow_left_wrapper");
        screen = phone.screen();
        assertTrue(screen, screen.contains("[region_pos_text] 03/03"));
        // the same levels forenoon and afternoon: no switch
        assertTrue(screen, screen.contains("[region_name] Osttirol\n[arrow_top] 4 groß"));

        // a fling to the left shows the next region, one to the right the previous
        fling(400, 50);
        // A leftward fling from the last region wraps to the first.
        assertTrue(phone.screen().contains("[region_name] Allgäuer Alpen"));
        fling(50, 400);
        // A rightward fling from the first region wraps back to the last.
        assertTrue(phone.screen().contains("[region_name] Osttirol"));

        phone.tap("Zur Lawinen-App");
        // Without the avalanche app installed, the button opens its market page by package name.
        assertEquals("market://details?id=com.ixberia.android.lawine",
                phone.external.get(phone.external.size() - 1).getDataString());
        // once the avalanche app is installed, the button opens it
        ComponentName lawineApp = new ComponentName("com.ixberia.android.lawine", "com.ixberia.android.lawine.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering an activity of that package with a MAIN and LAUNCHER filter lets the package
        // manager find a launcher for it.
        shadowOf(phone.app().getPackageManager()).addActivityIfNotPresent(lawineApp);
        shadowOf(phone.app().getPackageManager()).addIntentFilterForActivity(lawineApp, launcher);
        phone.tap("Zur Lawinen-App");
        // With a launcher found, the button starts that component instead of the market.
        assertEquals(lawineApp, phone.external.get(phone.external.size() - 1).getComponent());

        // the status report opens the comment texts
        phone.tap("report_title");
        Activity sausage = phone.shown();
        assertTrue(sausage instanceof LawineSausageActivity);
        assertTrue(phone.screen().contains("[navbarTitle] Lawinenbericht\n[level] (image Übersicht)\n"
                + "[report_age] 17.12.2026 07:30"));
        // The comment texts are joined into one HTML page, each under its heading, in the order
        // Gefahrenbeurteilung, Schneedeckenaufbau, Wetter, Tendenz.
        String html = shadowOf((WebView) sausage.findViewById(R.id.text_fragment)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h3>Gefahrenbeurteilung</h3><p>Triebschnee meiden.</p>"
                + "<h3>Schneedeckenaufbau</h3><p>Schwache Altschneedecke.</p><h3>Wetter</h3><p>Föhnig.</p>"
                + "<h3>Tendenz</h3><p>Gefahr steigt.</p>"));
    }

    @Test
    public void survivesRotation() {
        // without a tab host the screen is started as a plain activity (makeCustomIntent)
        RGCApplication app = (RGCApplication) phone.app();
        // The report reaches LawineActivity as the next activity data.
        app.setNextActivityData(report());
        phone.launch(new Intent(app, LawineActivity.class));
        // Left from the first region wraps to 03/03 before the rotation.
        phone.tap("arrow_left_wrapper");
        phone.rotate();
        String screen = phone.screen();
        // The recreated activity keeps the region index instead of starting over at the first
        // region.
        assertTrue(screen, screen.contains("[region_pos_text] 03/03\n(image Weiter)\n[region_name] Osttirol\n[arrow_top] 4 groß"));
        assertFalse(screen, screen.contains("Allgäuer"));
        phone.tap("arrow_right_wrapper");
        // Right from the last region wraps back to the first.
        assertTrue(phone.screen().contains("[region_pos_text] 01/03\n(image Weiter)\n[region_name] Allgäuer Alpen"));
    }

    @Test
    public void levelAndRegionRules() {
        LawineScreen screen = new LawineScreen();
        screen.setTitle("Lawinenbericht");
        @SuppressWarnings("unchecked")
        Map<String, Object> p = screen.getProperties();
        p.put("LLB_DATE", "17.12.2026");
        p.put("LLB_HEADLINE", "Wenig Schnee");
        p.put("LLB_LEVEL", "1");
        p.put("LLB_LEVEL_TEXT", "Geringe Gefahr");
        p.put("LLB_UNKNOWN", "x");
        // listed out of order; levels outside 1..5 show as "keine Angabe", 5 in white
        region(p, "AT710", "7", "5", "2400", "7", "5");
        region(p, "AT702", "x", "1", "1900", "1", "1");
        // AT702 is put in after AT710 but shows first.
        openFromSalesTab(phone, screen);
        String s = phone.screen();
        // region codes map to the names at the same array position; the codes keep their order
        assertTrue(s, s.contains("[region_pos_text] 01/02\n(image Weiter)\n[region_name] Lechtaler Alpen"));
        // a level that is no number: error toast, level 0 and no heights
        assertTrue(s, s.contains("[arrow_top] keine Angabe\n[meters_top] k. A.\n[arrow_bottom] keine Angabe"));
        // One value that is no number, x for AT702's forenoon top level, sets all of that region's
        // levels to 0 and raises the error toast.
        assertTrue(s, s.contains("-- toast: Die Daten konnten nicht geladen werden."));
        phone.tap("arrow_right_wrapper");
        s = phone.screen();
        // In AT710, 7 lies outside 1..5 and shows as keine Angabe yet keeps its height 2400, while
        // 5 shows as sehr groß.
        assertTrue(s, s.contains("[region_name] Tuxer Alpen\n[arrow_top] keine Angabe\n[meters_top] oberhalb 2400\n"
                + "[arrow_bottom] 5 sehr groß"));
        assertEquals(android.graphics.Color.WHITE,
                ((android.widget.TextView) phone.shown().findViewById(R.id.arrow_bottom)).getCurrentTextColor());
        // without comment texts the status report opens nothing
        phone.tap("report_title");
        assertTrue(phone.shown() instanceof LawineActivity);
    }

    @Test
    public void commentScreenWithoutScreenOrLevel() {
        RGCApplication app = (RGCApplication) phone.app();
        // nothing handed over: the comment screen closes
        app.setNextActivityData(null);
        // Launched with no screen handed over, the comment activity closes at once.
        phone.launch(new Intent(app, LawineSausageActivity.class));
        assertFalse(phone.current() instanceof LawineSausageActivity);
        // a status report without a level: level 0
        StatusReportScreen report = new StatusReportScreen();
        report.setHeadLine("Keine Stufe");
        // The status report is wrapped in a LawineSausageScreen, the data the comment activity
        // takes.
        app.setNextActivityData(new LawineSausageScreen(report));
        phone.launch(new Intent(app, LawineSausageActivity.class));
        assertTrue(phone.screen(), phone.screen().contains("[report_title] Keine Stufe"));
        ImageView level = (ImageView) phone.shown().findViewById(R.id.level);
        assertEquals(R.drawable.stufe_0, shadowOf(level.getDrawable()).getCreatedFromResId());
    }
}
