/*
 * Exercises FileHelper on a folder under the Robolectric application's files directory. It writes
 * serialized objects, a plain text file and an object in a sub folder, then checks reading,
 * listing, reading with deletion, recursive deletion and a missing asset.
 */
package com.ixberia.rgc.android.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {

    @Test
    public void storesReadsListsAndDeletesFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getFilesDir(), "uploads");
        File sub = new File(dir, "alt");
        // mkdirs creates uploads and alt together and returns false if they already exist, so both
        // must be absent when the test starts.
        assertTrue(sub.mkdirs());
        assertTrue(FileHelper.writeObjectToFile(new ArrayList<>(Arrays.asList("Titel", "Text")), new File(dir, "idee1")));
        assertTrue(FileHelper.writeObjectToFile("Zweite Idee", new File(dir, "idee2")));
        // These are raw text bytes, not a serialized object, so reading the folder has to skip
        // this file.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "kaputt"))) {
            out.write("kein Objekt".getBytes("UTF-8"));
        }
        assertTrue(FileHelper.writeObjectToFile("alt", new File(sub, "idee0")));

        // only the readable objects of the folder itself, not of its sub folders
        Collection<Object> objects = FileHelper.readObjectsFromDir(dir);
        assertEquals(2, objects.size());
        assertTrue(objects.contains("Zweite Idee"));
        // The folder holds four entries, the files idee1, idee2 and kaputt and the folder alt, and
        // three are expected.
        assertEquals(3, FileHelper.listFilesForFolder(dir).size());
        // A plain file, not a folder, gives null.
        assertNull(FileHelper.listFilesForFolder(new File(dir, "idee2")));

        // read once and gone
        assertEquals("Zweite Idee", FileHelper.<String>readObjectFromFile(new File(dir, "idee2"), true));
        assertFalse(new File(dir, "idee2").exists());

        // dir still holds idee1, kaputt and the folder alt with idee0, so delete has to remove
        // folders that are not empty.
        FileHelper.delete(dir);
        assertFalse(dir.exists());
        assertNull(FileHelper.copyAssetToExternalRes(app, "fehlt.txt"));
    }
}
