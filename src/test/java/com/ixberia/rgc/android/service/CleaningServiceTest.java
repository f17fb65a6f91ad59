/*
 * Checks that signing in, and the sync that follows, removes a cache file that no content names
 * while keeping the files the contents do name. The test puts an extra file in the cache root,
 * signs in through the UI, then polls until that file disappears.
 */
package com.ixberia.rgc.android.service;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixberia.iom.host.Phone;
import com.ixberia.rgc.android.synch.ExternalResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CleaningServiceTest {

    @Test
    public void aSyncLeavesOnlyTheFilesTheContentsName() throws Exception {
        Phone phone = new Phone().withServers();
        try {
            File cache = ExternalResources.getInstance().getRootDir();
            File stale = new File(cache, "banner_sommer2019.png");
            assertTrue(stale.createNewFile());
            phone.launch().type("edit_code", "T4711").tap("Anmelden").waitFor("Trainerpool", 60);
            // Polls up to 20 times at 0.5 s, so the cleanup gets about 10 s after the pool screen
            // shows.
            for (int i = 0; i < 20 && stale.exists(); i++) {
                phone.waitSeconds(0.5);
            }
            assertFalse(stale.exists());
            assertTrue(new File(cache, "banner_sales.png").exists() && new File(cache, "srMerged.xml").exists());
        } finally {
            phone.close();
        }
    }
}
