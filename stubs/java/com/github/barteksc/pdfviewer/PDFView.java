/*
 * Stand-in for AndroidPdfViewer's PDFView (com.github.barteksc.pdfviewer), which no registry here
 * serves. This is a stand-in: only the members the app calls (the fromFile configurator chain)
 * and the page getters. It opens the file, checks that it is a PDF and counts its pages from the
 * "/Type /Page" objects (at least 1; pages inside compressed object streams are not seen). It does
 * not render page contents: it shows a blank page with the file name and the page number, and a
 * swipe along the scroll direction turns the page.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends FrameLayout {

    private static final String TAG = "PDFView";
    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean loaded;
    private File file;
    private int pageCount;
    private int currentPage;
    private boolean swipeEnabled;
    private boolean swipeHorizontal;
    private DefaultScrollHandle scrollHandle;
    private float downX;
    private float downY;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Starts the configuration for showing this file; load() opens it.
     */
    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Number of pages of the loaded document, 0 when nothing could be loaded. */
    public int getPageCount() {
        return pageCount;
    }

    /** The page shown, counted from 0. */
    public class Configurator {
        private final File file;
        private int defaultPage;
        private boolean enableSwipe = true;
        private DefaultScrollHandle scrollHandle;
        private boolean swipeHorizontal;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator scrollHandle(DefaultScrollHandle scrollHandle) {
            this.scrollHandle = scrollHandle;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }

    private void load(Configurator config) {
        loaded = true;
        file = config.file;
        swipeEnabled = config.enableSwipe;
        swipeHorizontal = config.swipeHorizontal;
        pageCount = countPages(file);
        currentPage = pageCount == 0 ? 0 : Math.max(0, Math.min(config.defaultPage, pageCount - 1));

        if (scrollHandle != null) {
            removeView(scrollHandle);
        }
        scrollHandle = config.scrollHandle;
        if (scrollHandle != null && pageCount > 0) {
            addView(scrollHandle, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    swipeHorizontal ? Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL : Gravity.END | Gravity.TOP));
        }
        showPage(currentPage);
    }

    /**
     * Pages of a PDF file, 0 when the file can't be read or is no PDF.
     */
    private static int countPages(File file) {
        if (file == null) {
            Log.e(TAG, "No file to load");
            return 0;
        }
        try {
            String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
            int start = content.indexOf("%PDF-");
            if (start < 0 || start > 1024) {
                Log.e(TAG, "Not a PDF file: " + file);
                return 0;
            }
            int pages = 0;
            Matcher m = PAGE_OBJECT.matcher(content);
            while (m.find()) {
                pages++;
            }
            return Math.max(1, pages);
        } catch (IOException e) {
            Log.e(TAG, "Can't read " + file, e);
            return 0;
        }
    }

    private void showPage(int page) {
        currentPage = page;
        if (scrollHandle != null) {
            scrollHandle.setText(String.valueOf(page + 1));
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || pageCount < 2) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float distance = swipeHorizontal ? downX - event.getX() : downY - event.getY();
                float minDistance = 48 * getResources().getDisplayMetrics().density;
                if (distance > minDistance && currentPage < pageCount - 1) {
                    showPage(currentPage + 1);
                } else if (-distance > minDistance && currentPage > 0) {
                    showPage(currentPage - 1);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loaded) {
            return;
        }
        canvas.drawColor(Color.LTGRAY);
        float density = getResources().getDisplayMetrics().density;
        float margin = 8 * density;
        paint.setColor(Color.WHITE);
        canvas.drawRect(margin, margin, getWidth() - margin, getHeight() - margin, paint);
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(14 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        String text = pageCount == 0 ? "PDF can't be opened"
                : (file.getName() + "  " + (currentPage + 1) + " / " + pageCount);
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f, paint);
    }
}
