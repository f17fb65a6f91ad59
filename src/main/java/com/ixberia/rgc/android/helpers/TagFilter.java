package com.ixberia.rgc.android.helpers;

import java.util.List;

/**
 * Wertet die FILTER-Tags eines TaggedMenuItem aus: "ALL" (oder keine Filter-Tags) zeigt den
 * Menüpunkt immer, "INTERNAL" nur im Hotelmodus, "EXTERNAL" nur außerhalb. Groß-/Kleinschreibung
 * spielt keine Rolle.
 */
public class TagFilter {

    public static final String TAG_ALL = "ALL";
    public static final String TAG_INTERNAL = "INTERNAL";
    public static final String TAG_EXTERNAL = "EXTERNAL";

    private final List<String> filterTags;

    public TagFilter(List<String> filterTags) {
        this.filterTags = filterTags;
    }

    public boolean isAll() {
        return filterTags.isEmpty() || hasTag(TAG_ALL);
    }

    public boolean isInternal() {
        return hasTag(TAG_INTERNAL);
    }

    public boolean isExternal() {
        return hasTag(TAG_EXTERNAL);
    }

    private boolean hasTag(String tag) {
        for (String t : filterTags) {
            if (t.trim().equalsIgnoreCase(tag)) {
                return true;
            }
        }
        return false;
    }
}
