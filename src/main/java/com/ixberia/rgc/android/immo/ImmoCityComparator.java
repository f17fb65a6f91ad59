package com.ixberia.rgc.android.immo;

import java.util.Comparator;
import java.util.regex.Pattern;

/**
 * 
 * This class is meant to compare cities,whose names can look similar like:
 * 
 * Cuxhaven, Cuxhaven 27472, Cuxhaven Inselmitte, Cuxhaven - Sahlenburg,
 * Cuxhaven - Duhnen, Cuxhaven Nordosten
 */

public class ImmoCityComparator implements Comparator<String> {

    /**
     * decides, which Strings/City-names will be considered to be the same.
     */
    private String REG_NAME_W_ADD = "(%1$s /.*)|(%1$s [0-9]{4}.*)|(%1$s - .*)|(%1$s (Inselmitte|Nordosten))";

    @Override
    public int compare(String object1, String object2) {
        int comparingValue = object1.compareToIgnoreCase(object2);

        // Only object1 is tried as the longer name, and the regex match is case-sensitive.
        // compare("Cuxhaven - Duhnen", "Cuxhaven") is 0; the reversed call gives the plain
        // case-insensitive order.
        if (comparingValue != 0 && object1.matches(String.format(REG_NAME_W_ADD, Pattern.quote(object2))))
            return 0;

        return comparingValue;
    }

}
