package com.ixberia.rgc.android.components;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;

import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BadgeWidgetProviderTest {

    @Test
    public void theWidgetOpensTheStartup() {
        Phone phone = new Phone();
        try {
            AppWidgetManager widgets = AppWidgetManager.getInstance(phone.app());
            int id = shadowOf(widgets).createWidget(BadgeWidgetProvider.class, R.layout.badge_initial_layout);
            shadowOf(widgets).getViewFor(id).findViewById(R.id.icon).performClick();
            phone.settle();
            // no one signed in: the startup sends to the sign-up
            assertTrue(phone.screen(), phone.screen().contains("SignupScreenActivity") && phone.screen().contains("Anmelden"));
        } finally {
            phone.close();
        }
    }
}
