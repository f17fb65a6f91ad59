/*
 * Shows a property in the diamonds layout with only the estate, site, data and highlights text
 * fields.
 */
package com.ixberia.rgc.android.immo;

import com.ixberia.rgc.android.R;

import java.util.Map;

public class ImmoDiamondsActivity extends ImmoDetailsActivity {

    /** key for the estate value */
    protected final String KEY_ESTATE = "anwesen";
    /** key for the site value */
    protected final String KEY_SITE = "standort";
    /** key for the data value */
    protected final String KEY_DATA = "daten";

    public ImmoDiamondsActivity() {
        super();

        // Overrides the layout id that the super constructor set; onCreate reads it later.
        setLayoutRid(R.layout.immo_diamonds_layout);
    }

    /**
     * Replaces the base field set entirely, and unlike the base class it does not hide empty
     * values.
     */
    @Override
    protected void initAdditionalViews(Map<String, Object> props) {

        fillTextView(props, R.id.estate_value, KEY_ESTATE, null, false);
        fillTextView(props, R.id.site_value, KEY_SITE, null, false);
        fillTextView(props, R.id.data_value, KEY_DATA, null, false);
        fillTextView(props, R.id.highlights_value, ImmoDetailsActivity.KEY_HIGHLIGHT, null, false);

    }

}
