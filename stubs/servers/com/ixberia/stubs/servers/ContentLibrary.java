/*
 * Part of the replacement RGC web service (see StubServers): the contents it serves. Each file
 * contents/<ID>.xml of the content folder holds one <content commons:connectorId=".."
 * commons:version="..">...</content> block in the form the app's parser reads. Resource URLs in
 * the files are written with placeholders that are filled in when a content is served:
 *   ${BASE}      the address the client used to reach the server, e.g. http://localhost:8089
 *   ${DATE}      today as yyyy-MM-dd; ${DATE+N} and ${DATE-N} that many days later or earlier
 */
package com.ixberia.stubs.servers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class ContentLibrary {

    private static final Pattern CONTENT_TAG = Pattern.compile("<content\\s[^>]*>");
    private static final Pattern CONNECTOR_ID = Pattern.compile("commons:connectorId=\"([^\"]*)\"");
    private static final Pattern VERSION = Pattern.compile("commons:version=\"(-?\\d+)\"");
    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{(BASE|DATE)([+-]\\d+)?\\}");
    private static final Pattern EVENT_ID = Pattern.compile("<property key=\"dbid\">\\s*([^<]*?)\\s*</property>");

    /** One content as stored: its connector id, its version and its XML block. */
    static final class Entry {
        final String connectorId;
        final int version;
        final String xml;

        Entry(String connectorId, int version, String xml) {
            this.connectorId = connectorId;
            this.version = version;
            this.xml = xml;
        }
    }

    private final File contentsDir;

    ContentLibrary(File contentsDir) {
        this.contentsDir = contentsDir;
    }

    /**
     * Reads every content file, keyed by connector id. The files are read on each call, so a
     * changed file (with a raised version) is served by the next sync.
     */
    Map<String, Entry> load() throws IOException {
        Map<String, Entry> entries = new LinkedHashMap<>();
        File[] files = contentsDir.listFiles((dir, name) -> name.endsWith(".xml"));
        if (files == null) {
            throw new IOException("no contents folder: " + contentsDir);
        }
        java.util.Arrays.sort(files);
        for (File file : files) {
            String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
            Matcher tag = CONTENT_TAG.matcher(xml);
            if (!tag.find()) {
                throw new IOException(file + ": no <content ...> element");
            }
            Matcher id = CONNECTOR_ID.matcher(tag.group());
            Matcher version = VERSION.matcher(tag.group());
            if (!id.find() || !version.find()) {
                throw new IOException(file + ": <content> needs commons:connectorId and commons:version");
            }
            entries.put(id.group(1), new Entry(id.group(1), Integer.parseInt(version.group(1)), xml));
        }
        return entries;
    }

    /** The event ids (screen property "dbid") that the contents name. */
    Set<String> eventIds() throws IOException {
        Set<String> ids = new LinkedHashSet<>();
        for (Entry entry : load().values()) {
            Matcher m = EVENT_ID.matcher(entry.xml);
            while (m.find()) {
                ids.add(m.group(1));
            }
        }
        return ids;
    }

    /** Fills the placeholders of a content or resource text for a client reaching baseUrl. */
    static String fill(String text, String baseUrl) {
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder sb = new StringBuilder(text.length() + 256);
        LocalDate today = LocalDate.now();
        while (m.find()) {
            String value;
            if (m.group(1).equals("BASE")) {
                value = baseUrl;
            } else {
                int days = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
                value = today.plusDays(days).toString();
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
