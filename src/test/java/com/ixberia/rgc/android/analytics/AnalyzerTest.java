package com.ixberia.rgc.android.analytics;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.activity.ActivityStack;
import com.ixberia.rgc.android.activity.BannerTextScreenActivity;
import com.ixberia.rgc.android.model.BannerTextScreen;
import com.ixberia.rgc.android.model.Button;
import com.ixberia.rgc.android.model.HtmlText;
import com.ixberia.rgc.android.model.WebScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalyzerTest {

    @Test
    public void tellsTheHandedInTrackerWhichScreensOpen() {
        final List<String> events = new ArrayList<>();
        Phone phone = new Phone();
        RGCApplication app = (RGCApplication) phone.app();
        Analyzer.getInstance().init(app, new Analyzer.AnalyticsInterface() {
            public void onApplicationStart(Application application) {
                events.add("app");
            }

            public void onActivityStart(Activity activity, String screenName) {
                events.add(activity.getClass().getSimpleName() + ": " + screenName);
            }

            public void onActivityStop(Activity activity) {
            }

            public void openExternal(String url) {
                events.add("external " + url);
            }
        });
        try {
            WebScreen web = new WebScreen();
            web.setTitle("Konzeptseite");
            web.setUrl("https://www.iom-akademie.de/konzept");
            Button button = new Button();
            button.setLabel("Mehr");
            button.setTarget(web);
            BannerTextScreen screen = new BannerTextScreen();
            screen.setTitle("Konzept");
            HtmlText text = new HtmlText();
            text.setValue("<p>Unser Konzept</p>");
            screen.setHtmlText(text);
            screen.setButton(button);
            screen.getProperties().put(Analyzer.ANALYZER_ADDITION, "Neu");
            app.setNextActivityData(screen);
            phone.launch(new Intent(app, ActivityStack.class).putExtra(ActivityStack.KEY_CLASS, BannerTextScreenActivity.class));
            phone.tap("Mehr");

            assertEquals("app", events.get(0));
            assertEquals("BannerTextScreenActivity: Konzept [Neu]", events.get(1));
            assertEquals("external WebScreen: Konzeptseite", events.get(events.size() - 1));
            assertEquals(Intent.ACTION_VIEW, phone.external.get(0).getAction());
        } finally {
            Analyzer.getInstance().init(app, null);
            phone.close();
        }
    }
}
