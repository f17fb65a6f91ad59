/*
 * Text view with no behaviour beyond AppCompatTextView; the shorter constructors chain to the
 * three-argument one, passing null attributes and a zero default style.
 */
package com.ixberia.rgc.android.components;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class SaundProgressIndicator extends AppCompatTextView {
    public SaundProgressIndicator(Context context) {
        this(context, null);
    }

    public SaundProgressIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SaundProgressIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
