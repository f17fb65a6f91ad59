/*
 * Builds a greeting card with StaticContentFactory and shows its screen in
 * BannerTextScreenActivity inside a tab's ActivityStack. It then checks that the send actions
 * offer mail and Facebook, and that the mail intent carries the motif image as attachment.
 */
package com.ixberia.rgc.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.activity.ActivityStack;
import com.ixberia.rgc.android.activity.BannerTextScreenActivity;
import com.ixberia.rgc.android.model.Content;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StaticContentFactoryTest {

    @Test
    public void greetingCardIsSentByMailFromItsBannerTextScreen() throws Exception {
        Phone phone = new Phone().withServers();
        try {
            RGCApplication app = (RGCApplication) phone.app();
            // Banner and motif come from the local server on Phone.PORT.
            String res = "http://localhost:" + Phone.PORT + "/rgc/res/";
            Content card = StaticContentFactory.generateGreetingCard(app, "CARD", "Sommergruß",
                    res + "banner_news.png", res + "aktion_motiv.jpg");
            // The card's screen is handed over as the next activity's data, which the launched
            // screen shows.
            app.setNextActivityData(card.getScreen());
            // shown inside a tab's activity stack, as the tab host shows contents
            phone.launch(new Intent(app, ActivityStack.class).putExtra(ActivityStack.KEY_CLASS, BannerTextScreenActivity.class));
            assertTrue(phone.screen(), phone.screen().contains("Sommergruß"));

            phone.tap("Senden");
            String actions = phone.screen();
            assertTrue(actions, actions.contains("Grußkarte senden"));
            assertTrue(actions, actions.contains("Per Facebook senden"));

            phone.tap("Per E-Mail senden");
            // phone.external collects the intents that leave the app; the last one is the mail.
            Intent mail = phone.external.get(phone.external.size() - 1);
            assertEquals(Intent.ACTION_SEND, mail.getAction());
            assertEquals("Grußkarte", mail.getStringExtra(Intent.EXTRA_SUBJECT));
            Uri card2 = mail.getParcelableExtra(Intent.EXTRA_STREAM);
            // The attachment is the motif, not the banner.
            assertTrue(card2.getPath().endsWith("aktion_motiv.jpg"));
        } finally {
            // Closing in finally also runs when an assertion fails.
            phone.close();
        }
    }
}
