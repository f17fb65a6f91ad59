/*
 * Holds report text as key/value pairs together with the status screen that the detail activity
 * shows above them. getContent renders only four fixed keys, in a fixed order, into one HTML
 * string with a heading for each. Entries under any other key are stored but never rendered.
 */
package com.ixberia.rgc.android.lawine;

import android.content.Context;

import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.model.Screen;

import java.util.Map;
import java.util.TreeMap;

public class LawineSausageScreen extends Screen {

    /**
     * Fixes the serialized form of this Screen subclass for Java serialization.
     */
    private static final long serialVersionUID = -377281098050664374L;

    private Map<String, String> contentMap;
    private StatusReportScreen statusReportScreen;

    /**
     * A null screen is accepted; LawineActivity passes null and sets the status screen later.
     */
    public LawineSausageScreen(StatusReportScreen screen) {
        setStatusReportScreen(screen);
        contentMap = new TreeMap<String, String>();
    }

    public void addContent(String key, String value) {
        contentMap.put(key, value);
    }

    public void removeContent(String key) {
        contentMap.remove(key);
    }

    /**
     * Sections come out as travel advisory, snowpack, weather and tendency; absent keys are
     * skipped, and if all four are absent the result is empty.
     */
    public String getContent(Context ctx) {
        StringBuilder b = new StringBuilder();

        addContent(b, "TRAVEL_ADVISOROY_COMMENT_TEXT",
                ctx.getString(R.string.lawine_travel_advisory));
        addContent(b, "SNOWPACK_STRUCTURE_COMMENT_TEXT",
                ctx.getString(R.string.lawine_snowpack));
        addContent(b, "WX_SYNOPSIS_COMMENT_TEXT",
                ctx.getString(R.string.lawine_weather));
        addContent(b, "TENDENCY_COMMENT_TEXT",
                ctx.getString(R.string.lawine_tendency));

        return b.toString();
    }

    /**
     * For example, if only the weather key is present, the result is an h3 heading with the
     * weather title followed directly by its value, with no separator between sections.
     */
    private void addContent(StringBuilder b, String key, String title) {
        String value = contentMap.get(key);
        if (value != null) {
            b.append("<h3>");
            b.append(title);
            b.append("</h3>");
            b.append(value);
        }
    }

    public StatusReportScreen getStatusReportScreen() {
        return statusReportScreen;
    }

    public void setStatusReportScreen(StatusReportScreen statusReportScreen) {
        this.statusReportScreen = statusReportScreen;
    }
}
