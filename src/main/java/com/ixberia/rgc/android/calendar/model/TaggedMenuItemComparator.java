package com.ixberia.rgc.android.calendar.model;

import com.ixberia.rgc.android.model.TaggedMenuItem;

import java.util.Comparator;

/**
 * Comparator to compare menu-items: Target: DBID, name, validFrom, validTo
 */
public class TaggedMenuItemComparator implements Comparator<TaggedMenuItem> {

    /**
     * Compares if not null on several levels: Target: DBID, name, validFrom, validTo
     *
     * @param object1
     * @param object2
     * @return
     */
    public int compare(TaggedMenuItem object1, TaggedMenuItem object2) {

        // direct standard comparisons...

        int result = 0;
        // Order of keys: dbid, then label, then validFrom, then validTo.
        String dbid1 = (String) object1.getTarget().getProperties().get("dbid");
        String dbid2 = (String) object2.getTarget().getProperties().get("dbid");
        // An item without a dbid sorts before every item with one; two items without a dbid go on
        // to the label. Labels and both dates must be non-null.
        if (dbid1 != null && dbid2 != null)
            result = dbid1.compareTo(dbid2);
        else if (dbid1 != dbid2)
            result = dbid1 == null ? -1 : 1;
        if (result == 0) {
            result = object1.getLabel().compareTo(object2.getLabel());
            if (result == 0) {
                result = object1.getValidFrom().compareTo(object2.getValidFrom());
                if (result == 0) {
                    result = object1.getValidTo().compareTo(object2.getValidTo());
                }
            }
        }

        return result;
    }

}
