package com.ixberia.rgc.android.activity;

import com.ixberia.iom.host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActionScreenTest {

    private void step(Phone phone, String... taps) {
        for (String t : taps) {
            try {
                if (t.equals("back")) phone.back(); else phone.tap(t);
                System.out.println(">> " + t + "\n" + phone.screen() + "EXT " + phone.external);
            } catch (Throwable e) {
                System.out.println(">> " + t + " FAILED " + e);
            }
            phone.external.clear();
        }
    }

    private void run(String... taps) throws Exception {
        Phone phone = Tabs.open();
        try {
            step(phone, taps);
        } finally {
            phone.close();
        }
    }

    @Test public void d() throws Exception {
        Phone phone = Tabs.open();
        try {
            step(phone, "Vertrieb kontaktieren");
            phone.tap("Auf Twitter teilen");
            System.out.println(phone.screen() + phone.external);
            android.content.Intent browser = phone.external.get(phone.external.size() - 1);
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(browser.getData().toString()).openConnection();
            c.setInstanceFollowRedirects(false);
            String location = c.getHeaderField("Location");
            System.out.println("LOC " + c.getResponseCode() + " " + location);
            phone.launch(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(location)));
            System.out.println(phone.screen() + phone.servers().getPostedStatuses());
        } finally {
            phone.close();
        }
    }
    @Test public void h() throws Exception { run("News", "Neues Trainingskonzept ab diesem Quartal", "Mehr zum Konzept"); }
    @Test public void i() throws Exception { run("Aktion des Monats", "Einlösen", "Ja"); }
    @Test public void j() throws Exception { run("Unsere Standorte", "Karte"); }
    @Test public void k() throws Exception { run("News", "Bildergalerie", "Seminarraum"); }
}
