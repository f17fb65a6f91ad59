/*
 * Robolectric tests of the tab host reached after signing in through the stub servers: its five
 * tabs, their titles and icons, the colour of the selected tab, the slide when switching tabs, a
 * stored push message shown once, and each tab's list opening its targets inside the tab.
 * slideFrom measures where a view's slide animation starts, assertSelected compares tab background
 * colours, rows reads every list entry from the adapter, and openAndBack taps a row, checks the
 * opened screen, goes back and checks the list again.
 */
package com.ixberia.iom.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.ixberia.iom.R;
import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.activity.AbstractTabHostActivity;
import com.ixberia.rgc.android.activity.ActivityStack;
import com.ixberia.rgc.android.activity.CouponScreenActivity;
import com.ixberia.rgc.android.activity.EinstellungenScreenActivity;
import com.ixberia.rgc.android.activity.ExtendedBannerTextScreenActivity;
import com.ixberia.rgc.android.activity.MenuScreenActivity;
import com.ixberia.rgc.android.content.ListItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Issue 9, jobs 1 and 2: the tab host and the lists of the five tabs, from the sign-in on. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

    private Phone phone;

    @Before
    public void freshProcess() {
        // A new phone for every test, so each one starts from an empty app with no stored
        // contents.
        phone = new Phone();
    }

    @After
    public void close() {
        phone.close();
    }

    private void signIn() throws Exception {
        // The same typed-code sign-in as the startup tests; it ends on the tab host with its
        // "Trainerpool" tab.
        phone.withServers().launch().type("edit_code", "T4711").tap("Anmelden").waitFor("Trainerpool", 60);
    }

    private TabHost tabHost() {
        // The cast holds only while the current activity is the TabHostActivity.
        return ((TabHostActivity) phone.current()).getTabHost();
    }

    /** Where the view's slide animation starts, as a fraction of the parent's width. */
    private static float slideFrom(View view) {
        Animation animation = view.getAnimation();
        // Width and height of 100 for both view and parent, so a slide given as a fraction of the
        // parent width comes out in pixels as 100 times that fraction.
        animation.initialize(100, 100, 100, 100);
        Transformation transformation = new Transformation();
        // The start time can be negative while the animation has not started yet, so it is clamped
        // to 0 to read the first frame.
        animation.getTransformation(Math.max(animation.getStartTime(), 0), transformation);
        float[] values = new float[9];
        transformation.getMatrix().getValues(values);
        // For example, a slide in from the right edge gives an x translation of 100 px, which
        // returns 1; one from the left gives -100 px, which returns -1.
        return values[Matrix.MTRANS_X] / 100;
    }

    private void assertSelected(int selected) {
        TabWidget tabs = tabHost().getTabWidget();
        for (int t = 0; t < tabs.getChildCount(); t++) {
            // The selected tab's background takes the TABBAR_TEXT_LO_COLOR colour and every other
            // tab TABBAR_BACKGROUND_COLOR; the cast assumes plain colour backgrounds.
            int colour = phone.app().getResources().getColor(t == selected
                    ? R.color.TABBAR_TEXT_LO_COLOR : R.color.TABBAR_BACKGROUND_COLOR);
            assertEquals("tab " + t, colour, ((ColorDrawable) tabs.getChildAt(t).getBackground()).getColor());
        }
        assertEquals(selected, tabHost().getCurrentTab());
    }

    @Test
    public void tabHostShowsFiveTabsSlidesAndShowsTheStoredMessageOnce() throws Exception {
        // Stored before the sign-in, as a push received earlier would have left it.
        phone.app().getSharedPreferences(RGCApplication.PREFERENCES, 0).edit()
                .putString("C2D_MESSAGE", "Neue Termine sind online").commit();
        signIn();
        assertTrue(phone.screen().contains("Neue Termine sind online"));
        phone.tap("OK");
        assertFalse(phone.screen().contains("Neue Termine sind online"));
        // Tapping OK must also remove the stored message, which the last step of this test relies
        // on.
        assertFalse(phone.app().getSharedPreferences(RGCApplication.PREFERENCES, 0).contains("C2D_MESSAGE"));

        TabWidget tabs = tabHost().getTabWidget();
        String[] titles = {"Sales", "News", "Trainings", "Trainerpool", "Support"};
        assertEquals(5, tabs.getChildCount());
        for (int t = 0; t < 5; t++) {
            assertEquals(titles[t], ((TextView) tabs.getChildAt(t).findViewById(android.R.id.title)).getText().toString());
            assertNotNull(((ImageView) tabs.getChildAt(t).findViewById(R.id.imageView)).getDrawable());
        }
        // shown() is the activity inside the selected tab, while current() is the tab host itself.
        assertTrue(phone.shown() instanceof SalesActivity);
        assertSelected(0);

        // the slide starts with the tap, so it is read before the phone draws it to its end
        tabHost().getTabWidget().getChildAt(2).performClick();
        // Going from tab 0 to tab 2 moves right, so the new view enters from a full width to the
        // right (1).
        assertEquals(1f, slideFrom(tabHost().getCurrentView()), 0.01f);
        phone.settle();
        assertTrue(phone.shown() instanceof TrainingsActivity);
        assertSelected(2);
        tabHost().getTabWidget().getChildAt(1).performClick();
        // Going back from tab 2 to tab 1 moves left, so the new view enters from the left (-1).
        assertEquals(-1f, slideFrom(tabHost().getCurrentView()), 0.01f);
        phone.settle();
        assertTrue(phone.shown() instanceof NewsActivity);
        assertSelected(1);

        // the settings, from the button on each tab's list
        phone.tap(phone.app().getString(R.string.settings));
        assertTrue(phone.current() instanceof EinstellungenScreenActivity);
        // Back from the settings returns to the same tab, not to its first one.
        phone.back();
        assertTrue(phone.shown() instanceof NewsActivity);

        // a second start of the tab host has no message left to show
        phone.launch(new Intent(phone.app(), TabHostActivity.class));
        // Nothing is left to show because OK removed the stored message.
        assertFalse(phone.screen().contains("Neue Termine sind online"));
    }

    /** A tab host of the framework's own, with its tab change as it is. */
    public static class FrameworkTabHost extends AbstractTabHostActivity {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Two tabs are enough to cause a tab change; the tab host's own listener is set, not
            // one of the app's subclasses.
            addTab("one", 9, R.string.tabTitleOne, R.drawable.sales_icon);
            addTab("two", 9, R.string.tabTitleTwo, R.drawable.news_icon);
            tabHost.setOnTabChangedListener(this);
        }
    }

    @Test
    public void theFrameworksTabHostSlidesOnItsFirstTabChange() {
        TabHost tabs = Robolectric.buildActivity(FrameworkTabHost.class).setup().get().getTabHost();
        View first = tabs.getCurrentView();
        // The very first change already slides, and the view being left gets an animation too.
        tabs.setCurrentTab(1);
        assertEquals(1f, slideFrom(tabs.getCurrentView()), 0.01f);
        assertNotNull(first.getAnimation());
    }

    @Test
    public void withoutContentsTheTabHostRestartsTheApp() {
        // the process was restarted: the application has no contents
        phone.launch(new Intent(phone.app(), TabHostActivity.class));
        // Without contents the tab host cannot fill its tabs and goes back to sign-up.
        assertTrue(phone.current() instanceof SignupScreenActivity);
    }

    /** The titles of the rows of the shown tab's list, also those scrolled out of sight. */
    private String rows() {
        ListView list = (ListView) phone.shown().findViewById(R.id.list);
        StringBuilder rows = new StringBuilder();
        // Reads the adapter rather than the visible child views, so rows scrolled out of sight
        // count too; entries that are not ListItems are skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ListItem) {
                rows.append(((ListItem) item).getTitle()).append('\n');
            }
        }
        return rows.toString();
    }

    /** Taps the row, checks what opens inside the tab, goes back and checks the tab's list again. */
    private void openAndBack(String row, Class<? extends Activity> opens, String shows, Class<? extends Activity> list) {
        phone.tap(row);
        Activity shown = phone.shown();
        assertSame(opens, shown.getClass());
        // The opened screen must live in the tab's ActivityStack, so the tab bar stays in place.
        assertTrue(shown.getParent() instanceof ActivityStack);
        assertTrue(phone.screen(), phone.screen().contains(shows));
        phone.back();
        // Back must return to the tab's own list activity, with the tapped row still listed.
        assertSame(list, phone.shown().getClass());
        assertTrue(phone.screen().contains(row));
    }

    @Test
    public void eachTabListsItsContentAndOpensTheTargetInside() throws Exception {
        signIn();
        // The Sales tab is selected after the sign-in, so its rows are checked without a tap.
        for (String row : new String[] {"Preisliste 2025", "Aktion des Monats", "Stammkundengutschein", "Immobilienangebote", "Diamonds", "Unsere Standorte"}) {
            assertTrue(row, rows().contains(row));
        }
        openAndBack("Aktion des Monats", CouponScreenActivity.class, "Aktion des Monats", SalesActivity.class);

        phone.tap("News");
        for (String row : new String[] {"Neues Trainingskonzept", "Newsarchiv", "Veranstaltungen", "Bildergalerie"}) {
            assertTrue(row, rows().contains(row));
        }
        // The news archive opens as a menu whose entries include an archived article.
        openAndBack("Newsarchiv", MenuScreenActivity.class, "Abrechnung neu geregelt", NewsActivity.class);

        phone.tap("Trainings");
        // Checked on the screen rather than via rows(), as it names a row of the trainings list.
        assertTrue(phone.screen().contains("Vergangene Trainings"));
        openAndBack("Kommende Trainings", MenuScreenActivity.class, "Grundlagenseminar Kommunikation", TrainingsActivity.class);

        phone.tap("Trainerpool");
        for (String row : new String[] {"Anna Berger", "Markus Huber", "Julia Wolf", "Stefan Schmid"}) {
            assertTrue(row, rows().contains(row));
        }
        // A trainer from the pool opens as a banner text screen headed with that trainer's name.
        openAndBack("Julia Wolf", ExtendedBannerTextScreenActivity.class, "Julia Wolf", TrainerPoolActivity.class);

        phone.tap("Support");
        for (String row : new String[] {"Ansprechpartner", "Richtlinien", "Handbuch", "Konzept", "Impressum"}) {
            assertTrue(row, rows().contains(row));
        }
        openAndBack("Impressum", ExtendedBannerTextScreenActivity.class, "Impressum", SupportActivity.class);
    }
}
