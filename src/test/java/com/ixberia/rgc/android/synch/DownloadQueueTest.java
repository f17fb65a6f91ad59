/*
 * Checks which URLs a DownloadQueue takes on and what it leaves in the cache after running two
 * downloads at a time. Seven URLs go in; a file already in the cache and the pdf are left out, and
 * one more file appears in the cache after queuing. A listener counts how often the queue finds a
 * resource already cached.
 */
package com.ixberia.rgc.android.synch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.helpers.FileHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DownloadQueueTest {

    @Test
    public void downloadsTheUncachedImagesOfTheCategoryNAtATime() throws Exception {
        Phone phone = new Phone().withServers();
        try {
            ExternalResources cache = ExternalResources.getInstance(phone.app());
            // an empty cache (the cache directory outlives earlier tests in this JVM)
            FileHelper.delete(cache.getRootDir());
            // Recreated empty, so only the files this test makes are present.
            cache.getRootDir().mkdirs();
            String res = "http://localhost:" + Phone.PORT + "/rgc/res/";
            assertTrue(new File(cache.getRootDir(), "logo_iom.png").createNewFile());
            Set<String> urls = new HashSet<>(Arrays.asList(res + "banner_sales.png", res + "trainer_wolf.png",
                    res + "aktion_motiv.jpg", res + "icon_map.png", res + "logo_iom.png", res + "handbuch.pdf",
                    res + "fehlt.png"));
            // One-element array so the anonymous listener can increment the count.
            final int[] alreadyCached = {0};
            DownloadQueue queue = new DownloadQueue(cache, urls, ResourceCategory.IMAGE,
                    RGCApplication.WEBSERVICE_USERNAME, RGCApplication.WEBSERVICE_PASSWORD,
                    new DownloadQueueListener() {
                        @Override
                        public void queueResourceAlreadyInCache() {
                            alreadyCached[0]++;
                        }
                    });
            // neither the cached logo nor the pdf is queued
            assertEquals(5, queue.resourcesCount());
            // cached by someone else after it was queued: not downloaded again
            assertTrue(new File(cache.getRootDir(), "icon_map.png").createNewFile());

            // The checks below run as soon as this returns, so the test expects the queue to have
            // finished by then.
            queue.startWithNAtATime(2);

            for (String name : new String[] {"banner_sales.png", "trainer_wolf.png", "aktion_motiv.jpg"}) {
                assertTrue(name, cache.existsInCache(res + name));
                assertTrue(name, cache.getFileForURL(res + name).length() > 0);
            }
            // Still empty: the file created after queuing was not overwritten, and the listener
            // was told about it once.
            assertEquals(0, cache.getFileForURL(res + "icon_map.png").length());
            assertEquals(1, alreadyCached[0]);
            // The pdf was never queued, so nothing is fetched for it.
            assertFalse(cache.existsInCache(res + "handbuch.pdf"));
            // Queued, but ends without a cache entry.
            assertFalse(cache.existsInCache(res + "fehlt.png"));
        } finally {
            phone.close();
        }
    }
}
