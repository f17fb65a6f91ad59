/*
 * Drives the app's background sync the way Android would, and checks how a malformed server answer
 * is reported. The first test reads the account and periodic sync the app registered, then
 * resolves and binds the sync adapter service by intent action. It calls startSync over the binder
 * interface, waits for onFinished, and then inspects the server's recorded request and the
 * preferences the sync updates. The second test points a Synchronizer at a local HTTP server whose
 * answer lacks the expected root and expects a SAXException.
 */
package com.ixberia.rgc.android.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ISyncAdapter;
import android.content.ISyncContext;
import android.content.Intent;
import android.content.PeriodicSync;
import android.content.SharedPreferences;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.Process;

import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.synch.Synchronizer;
import com.ixberia.stubs.servers.RgcWebService;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBinder;
import org.xml.sax.SAXException;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The background sync, run as Android's sync manager runs it. */
@RunWith(RobolectricTestRunner.class)
public class SyncAdapterTest {

    @Test
    public void theAppsAccountSyncsPeriodicallyWithTheStoredUser() throws Exception {
        Phone phone = new Phone().withServers();
        try {
            SharedPreferences prefs = phone.app().getSharedPreferences("IOM", 0);
            // The sync is expected to use userid as the client and to reset syncnow; commit writes
            // synchronously, so both values are in place before the sync runs.
            prefs.edit().putInt("userid", 1001).putBoolean("syncnow", true).commit();
            // the app has made its account and a periodic sync of it
            String authority = phone.app().getString(R.string.content_authority);
            Account[] accounts = AccountManager.get(phone.app()).getAccountsByType(phone.app().getString(R.string.account_type));
            assertEquals(1, accounts.length);
            assertTrue(ContentResolver.getSyncAutomatically(accounts[0], authority));
            List<PeriodicSync> periodic = ContentResolver.getPeriodicSyncs(accounts[0], authority);
            // The period is in seconds, so 3600 is one hour.
            assertEquals(3600, periodic.get(0).period);
            Intent authenticator = new Intent("android.accounts.AccountAuthenticator").setPackage(phone.app().getPackageName());
            assertEquals(GenericAccountService.class.getName(),
                    phone.app().getPackageManager().resolveService(authenticator, 0).serviceInfo.name);

            // the sync manager binds the app's sync adapter service and starts a sync
            Intent intent = new Intent("android.content.SyncAdapter").setPackage(phone.app().getPackageName());
            // The service class is found by resolving the intent action, as the sync manager does,
            // so the test follows whatever service the manifest declares.
            Class<? extends Service> service = Class.forName(phone.app().getPackageManager()
                    .resolveService(intent, 0).serviceInfo.name).asSubclass(Service.class);
            ISyncAdapter adapter = ISyncAdapter.Stub.asInterface(
                    Robolectric.buildService(service, intent).create().get().onBind(intent));
            CountDownLatch finished = new CountDownLatch(1);
            SyncResult[] result = new SyncResult[1];
            // Makes binder calls look as if they come from the system process, which is the caller
            // the sync manager would be; it is reset in finally so later tests don't inherit it.
            ShadowBinder.setCallingUid(Process.SYSTEM_UID);
            // onFinished may arrive on another thread, so the result goes through a one-element
            // array and the latch hands it to the waiting test thread.
            adapter.startSync(new ISyncContext.Stub() {
                @Override
                public void sendHeartbeat() {
                }

                @Override
                public void onFinished(SyncResult syncResult) {
                    result[0] = syncResult;
                    finished.countDown();
                }
            }, authority, accounts[0], new Bundle());
            // Fails instead of hanging if the sync never reports back within 60 s.
            assertTrue(finished.await(60, TimeUnit.SECONDS));
            assertEquals(1, result[0].stats.numUpdates);
            RgcWebService.SynchRequest synch = phone.servers().getSynchRequests().get(0);
            assertEquals(1001, synch.client());
            assertTrue(synch.connectors().containsKey("NEWS"));
            assertFalse(prefs.getBoolean("syncnow", true));
            // lastSync holds a millisecond timestamp and must lie within the last minute.
            assertTrue(System.currentTimeMillis() - prefs.getLong("lastSync", 0) < 60_000);
        } finally {
            ShadowBinder.reset();
            phone.close();
        }
    }

    @Test
    public void anAnswerWithoutSynchRespFailsAsAParseError() throws Exception {
        Phone phone = new Phone();
        // Port 0 lets the system pick a free port on the loopback address; the real port is read
        // back below to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Answers 200 with well-formed XML whose root isn't the sync answer, so the failure
            // must come from parsing and not from HTTP.
            byte[] xml = "<error>Wartungsarbeiten</error>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, xml.length);
            exchange.getResponseBody().write(xml);
            exchange.close();
        });
        server.start();
        try {
            Synchronizer sync = new Synchronizer(phone.app(), null,
                    new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/rgc/ws/synch"), "u", "p", "NEWS");
            sync.clear();
            assertThrows(SAXException.class, () -> sync.synchronize(1001));
        } finally {
            // Stops the server without waiting for pending exchanges.
            server.stop(0);
            phone.close();
        }
    }
}
