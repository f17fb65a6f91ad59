/*
 * Shows a PDF document described by a PDFScreen from the application's next-activity data, or
 * finishes when there is none. The document's URL is resolved to a local file through
 * ExternalResources, and the file is loaded into a PDFView.
 */
package com.ixberia.rgc.android.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.RGCApplication;
import com.ixberia.rgc.android.model.PDFScreen;
import com.ixberia.rgc.android.synch.ExternalResources;

import java.io.File;

public class PDFActivity extends AppCompatActivity {

    private PDFScreen pdfScreen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        RGCApplication app = (RGCApplication) getApplicationContext();

        pdfScreen = null;
        if (app.getNextActivityData() != null && app.getNextActivityData() instanceof PDFScreen)
            pdfScreen = (PDFScreen) app.getNextActivityData();
        // Without a PDFScreen there is no document to show.
        if (pdfScreen == null) {
            finish();
            return;
        }

        PDFView pdfView = (PDFView)findViewById(R.id.pdfView);
        // The file is looked up by the document's URL, so it must already be stored locally for
        // the view to load it.
        File file = ExternalResources.getInstance(this).getFileForURL(pdfScreen.getUrl());
        // Opens on the first page, as page numbers start at 0. Pages scroll vertically with a
        // draggable scroll handle.
        pdfView.fromFile(file)
                .defaultPage(0)
                .enableSwipe(true)
                .scrollHandle(new DefaultScrollHandle(this))
                .swipeHorizontal(false)
                .load();
    }
}
