/*
 * Checks that SeasonHelper returns its second argument when the first date given to init is today,
 * and its first argument when that date is one day later.
 */
package com.ixberia.rgc.android.helpers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class SeasonHelperTest {

    @Test
    public void winterBeginsOnItsStartDay() {
        Calendar today = Calendar.getInstance();
        int day = today.get(Calendar.DAY_OF_MONTH);
        int month = today.get(Calendar.MONTH) + 1;

        SeasonHelper.init(day, month, 1, 1);
        assertEquals(2, SeasonHelper.useSeasonDependentResource(1, 2));

        SeasonHelper.init(day + 1, month, 1, 1);
        assertEquals(1, SeasonHelper.useSeasonDependentResource(1, 2));
    }
}
