/*
 * Combines several adapters into one list, with a header row titled by each section's key in front
 * of its items. getItem, getItemViewType and getView each walk the sections in insertion order,
 * subtracting each section's count plus one until the position falls inside a section. View types
 * are numbered so that headers use 0 and each section's own types get a separate range after it.
 * Sections are keyed by title, so adding a section again under the same title replaces its adapter
 * but keeps its place.
 */
package com.ixberia.rgc.android.components;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Listet mehrere Adapter in Abschnitten: vor den Einträgen jedes Abschnitts steht eine
 * Überschriftszeile, die Abschnitte folgen in der Reihenfolge von addSection. Positions count
 * like GeneralHelper.getItemFromMap: with sections of 2 and 3 items, 0 is the first header, 1-2
 * its items, 3 the second header and 4-6 its items. Headers are not clickable.
 */
public class SeparatedListAdapter extends BaseAdapter {

    /**
     * Item types start at 1, so no item row can share this type with a header.
     */
    private static final int TYPE_SECTION_HEADER = 0;

    private final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
    private final Context context;

    /** 0 means no background resource */
    private int headerBackgroundResource;

    /** A color value, not a resource id. 0 means unset and keeps the default text color. */
    private int headerTextColor;

    public SeparatedListAdapter(Context context) {
        this.context = context;
    }

    public void addSection(String section, Adapter adapter) {
        sections.put(section, adapter);
    }

    public void setHeaderBackgroundResource(int headerBackgroundResource) {
        this.headerBackgroundResource = headerBackgroundResource;
    }

    public void setHeaderTextColor(int headerTextColor) {
        this.headerTextColor = headerTextColor;
    }

    /**
     * @return the section title for a header, otherwise the item of the section's adapter
     */
    @Override
    public Object getItem(int position) {
        for (Map.Entry<String, Adapter> section : sections.entrySet()) {
            // Plus one for the header row that precedes the section's items.
            int size = section.getValue().getCount() + 1;
            if (position == 0) {
                return section.getKey();
            }
            if (position < size) {
                return section.getValue().getItem(position - 1);
            }
            position -= size;
        }
        return null;
    }

    @Override
    public int getCount() {
        int total = 0;
        for (Adapter adapter : sections.values()) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // One type for headers plus every section's types. This must cover the ranges
        // getItemViewType hands out, or ListView recycles views across types; sections with 1 and
        // 2 types give 4.
        int total = 1;
        for (Adapter adapter : sections.values()) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        for (Adapter adapter : sections.values()) {
            int size = adapter.getCount() + 1;
            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }
            if (position < size) {
                // Offset by the types of earlier sections: with sections of 1 and 2 types, the
                // second section's type 1 becomes 1 + 1 + 1 = 3.
                return type + adapter.getItemViewType(position - 1);
            }
            position -= size;
            type += adapter.getViewTypeCount();
        }
        // A position past the last section gets no recyclable view type.
        return IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Walks the sections again on each call, so the cost grows with the number of sections.
        return getItemViewType(position) != TYPE_SECTION_HEADER;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for (Map.Entry<String, Adapter> section : sections.entrySet()) {
            Adapter adapter = section.getValue();
            int size = adapter.getCount() + 1;
            if (position == 0) {
                return getHeaderView(section.getKey(), convertView);
            }
            if (position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }
            position -= size;
        }
        return null;
    }

    private View getHeaderView(String title, View convertView) {
        TextView header;
        // Only header rows share type 0, so a recycled header arrives as a TextView. Styling is
        // set only when a header is created, so later setter calls affect only new headers.
        if (convertView instanceof TextView) {
            header = (TextView) convertView;
        } else {
            header = new TextView(context);
            // Padding is 10 dp horizontally and 4 dp vertically in pixels; at density 2 that is 20
            // and 8 px.
            float density = context.getResources().getDisplayMetrics().density;
            int padH = Math.round(10 * density);
            int padV = Math.round(4 * density);
            header.setPadding(padH, padV, padH, padV);
            header.setTypeface(Typeface.DEFAULT_BOLD);
            if (headerBackgroundResource > 0) {
                header.setBackgroundResource(headerBackgroundResource);
            }
            if (headerTextColor != 0) {
                header.setTextColor(headerTextColor);
            }
        }
        header.setText(title);
        return header;
    }
}
