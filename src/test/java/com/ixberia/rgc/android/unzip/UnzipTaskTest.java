/*
 * Checks that ProgressDialogUnzipTask extracts archives into the app directory on external storage
 * while showing a dialog, then reports one result for the whole run to its listener. The first run
 * passes a missing archive before a valid one and checks the extracted content, the dialog, and
 * that the extracted archive is deleted. The second run passes an archive whose stored data no
 * longer matches its CRC and expects a failure with the archive kept.
 */
package com.ixberia.rgc.android.unzip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.os.Looper;

import com.ixberia.rgc.android.synch.PersistentStorageSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UnzipTaskTest {

    @Test
    public void extractsEachZipIntoTheAppDirectoryBehindADialog() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File storage = Environment.getExternalStorageDirectory();
        File zip = new File(activity.getCacheDir(), "inhalte.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // no folder entry before the file in a subfolder, as many tools write archives
            for (String name : new String[] {"docs/a.txt", "top.txt", "../evil.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    out.write(("Inhalt " + name).getBytes(StandardCharsets.UTF_8));
                }
                out.closeEntry();
            }
        }
        final List<Boolean> results = new ArrayList<>();
        ProgressDialogUnzipTask task = new ProgressDialogUnzipTask(activity, new UnzipTask.UnzipTaskListener() {
            @Override
            public void unzipped(boolean valid) {
                results.add(valid);
            }
        }, true);

        // a missing archive fails the result, but the next one is still extracted
        task.execute(new File(activity.getCacheDir(), "fehlt.zip"), zip);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // get() waits for the background work; idling the main looper then runs the completion
        // step that calls the listener and closes the dialog.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();

        // One callback for the run, false because one of the two archives was missing.
        assertEquals(List.of(false), results);
        assertFalse(dialog.isShowing());
        File appDir = new File(storage, PersistentStorageSettings.getInstance().getAppDirName());
        assertEquals("Inhalt docs/a.txt", new String(Files.readAllBytes(new File(appDir, "docs/a.txt").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(appDir, "top.txt").isFile());
        assertFalse(new File(storage, "evil.txt").exists());
        assertFalse(zip.exists());

        // an archive with a damaged entry fails and is kept
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] text = "Inhalt defekt".getBytes(StandardCharsets.UTF_8);
        // STORED keeps the bytes uncompressed so the text can be found and altered in the archive,
        // which is why size and CRC must be set before the entry is written.
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("defekt.txt");
            CRC32 crc = new CRC32();
            crc.update(text);
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(text.length);
            entry.setCrc(crc.getValue());
            out.putNextEntry(entry);
            out.write(text);
            out.closeEntry();
        }
        byte[] damaged = bytes.toByteArray();
        // ISO-8859-1 maps each byte to one char, so the char index equals the byte index. The
        // first match is the entry data, not its name, and changing that first byte breaks the CRC
        // check on reading.
        damaged[new String(damaged, StandardCharsets.ISO_8859_1).indexOf("Inhalt defekt")] = 'X';
        Files.write(zip.toPath(), damaged);
        new ProgressDialogUnzipTask(activity, valid -> results.add(valid), true).execute(zip).get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(false, false), results);
        // A failed archive is kept, unlike the extracted one above.
        assertTrue(zip.exists());
    }
}
