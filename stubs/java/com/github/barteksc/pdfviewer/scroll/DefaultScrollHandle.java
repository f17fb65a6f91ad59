/*
 * Stand-in for AndroidPdfViewer's DefaultScrollHandle (com.github.barteksc.pdfviewer.scroll),
 * which no registry here serves. This is a stand-in: a label on the edge of the PDFView that shows
 * the current page number; PDFView places it and sets its text.
 */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class DefaultScrollHandle extends TextView {

    public DefaultScrollHandle(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFFDDDDDD);
        setTextColor(Color.BLACK);
        int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad / 2, pad, pad / 2);
    }
}
