/*
 * Builds a sectioned list of tagged menu items for a subclass screen. The subclass's loadZuckerln
 * runs on create and again on every resume. The first showing therefore loads twice, since
 * onResume follows onCreate. loadMenuItems groups items by category label and keeps only those
 * visible in the current "hotelmode" and valid on today's date. It returns a SeparatedListAdapter
 * with one IconMenuListAdapter per non-empty category. The header and cell style fields must be
 * set before loadMenuItems is called, or they stay 0.
 */
package com.ixberia.rgc.android.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ListAdapter;

import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.components.IconMenuListAdapter;
import com.ixberia.rgc.android.components.SeparatedListAdapter;
import com.ixberia.rgc.android.content.ListItem;
import com.ixberia.rgc.android.helpers.TagFilter;
import com.ixberia.rgc.android.model.CategoryDeclaration;
import com.ixberia.rgc.android.model.MenuItem;
import com.ixberia.rgc.android.model.MenuScreen;
import com.ixberia.rgc.android.model.TaggedMenuItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class AbstractZuckerlnScreenActivity extends RootScreenActivity {

    /**
     * Category label mapped to its items. LinkedHashMap keeps insertion order, which becomes the
     * section order.
     */
    protected Map<String, List<ListItem>> listContent;

    protected int sectionHeaderBackgroundRes;
    protected int sectionHeaderTextColor;
    protected int cellBackground;

    SharedPreferences preferences;

    SharedPreferences.Editor editor;

    @Deprecated
    public Map<String, String> tagMap = new LinkedHashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // load list Content
        loadZuckerln();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // reload list Content
        loadZuckerln();
    }

    protected abstract void loadZuckerln();

    /**
     * Load Items from Menu Item and return Adapter for the new View
     *
     * @param menuScreen
     *            the screen holding the menu items
     * @return the new Adapter
     */
    protected ListAdapter loadMenuItems(MenuScreen menuScreen) {

        // retrieve category descriptions
        Map<String, CategoryDeclaration> categories = menuScreen.getCategories();

        // prepare listContent
        listContent = new LinkedHashMap<String, List<ListItem>>();
        // Declared categories are seeded first and in declared order, so their sections come
        // first. Seeded categories that stay empty are skipped when the adapter is built.
        for (CategoryDeclaration categoryDeclaration : menuScreen.getCategoriesOrder()) {
            listContent.put(categoryDeclaration.getLabel(), new LinkedList<ListItem>());
        }

        for (MenuItem menuItem : menuScreen.getMenuItems()) {

            // use CategoryDeclaration
            String cat = menuItem.getCategory();
            // A declared category with a non-empty label is keyed by that label. Otherwise the raw
            // category string is the key and becomes an extra section after the declared ones.
            if (categories.get(cat) != null && !categories.get(cat).getLabel().equals("")) {
                cat = categories.get(cat).getLabel();
            }

            // handle Tags
            TaggedMenuItem taggedMenuItem = (TaggedMenuItem) menuItem;
            // Each menu item is cast to TaggedMenuItem, so any other MenuItem type throws
            // ClassCastException.
            TagFilter filter = new TagFilter(taggedMenuItem.getFilterTags());
            // get shared pref (only used to check for extern/intern status)
            preferences = getSharedPreferences(RGCApplication.PREFERENCES, Context.MODE_PRIVATE);
            boolean isInternMode = preferences.getBoolean("hotelmode", false);

            // check tags
            boolean isVisible = false;

            // An item is visible when its tags include all, or internal in intern mode, or
            // external outside it.
            if (isInternMode && (filter.isAll() || filter.isInternal())) {
                isVisible = true;
            }
            if (!isInternMode && (filter.isAll() || filter.isExternal())) {
                isVisible = true;
            }

            // check validity date
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            Date now = new Date();

            int currentDate = Integer.parseInt(sdf.format(now));
            // Dates are compared as yyyyMMdd integers, built by removing hyphens from the toString
            // form. Year, month, day order makes numeric order match calendar order. Any other
            // characters make parseInt throw NumberFormatException.
            int validTo = Integer.parseInt(taggedMenuItem.getValidTo().toString().replaceAll("-", ""));
            int validFrom = Integer.parseInt(taggedMenuItem.getValidFrom().toString().replaceAll("-", ""));

            // Both ends of the validity range are inclusive.
            if (validFrom <= currentDate && validTo >= currentDate && isVisible) {

                // The first item of an undeclared category creates that category's list.
                if (!listContent.containsKey(cat)) {
                    List<ListItem> tmpCatList = new LinkedList<ListItem>();
                    tmpCatList.add(new ListItem(menuItem));
                    listContent.put(cat, tmpCatList);
                } else {
                    listContent.get(cat).add(new ListItem(menuItem));
                }
            }
        }

        SeparatedListAdapter sectionedAdapter = new SeparatedListAdapter(this);
        sectionedAdapter.setHeaderBackgroundResource(sectionHeaderBackgroundRes);
        sectionedAdapter.setHeaderTextColor(sectionHeaderTextColor);

        for (String category : listContent.keySet()) {
            if (listContent.get(category).size() > 0) {
                IconMenuListAdapter adapter = new IconMenuListAdapter(this, listContent.get(category));
                adapter.setListItemBackgroundResource(cellBackground);
                sectionedAdapter.addSection(category, adapter);
            }
        }

        sectionedAdapter.notifyDataSetChanged();
        return sectionedAdapter;
    }

}
