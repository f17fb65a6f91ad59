package com.ixberia.rgc.android.helpers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Styling der Filter-Buttons eines Menü-Screens (RGCApplication.STYLING_HELPER).
 */
public interface StylingHelperInterface {

    /**
     * Called with the filter button that was just selected.
     */
    void applyFilterStyling(View selectedFilter);

    /**
     * Called once with the layout holding all filter buttons, when it is shown.
     */
    void applyFilterStyling(Context context, ViewGroup filterLayout);
}
