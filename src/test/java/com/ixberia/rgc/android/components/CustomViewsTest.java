package com.ixberia.rgc.android.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.ixberia.rgc.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomViewsTest {

    @Test
    public void customViewsInflateFromALayoutAndSizeThemselves() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.custom_views);
        View root = activity.findViewById(android.R.id.content);
        root.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 400, 800);

        // height follows the width in the image's proportions (320 x 80)
        AspectRatioImageView image = activity.findViewById(R.id.aspectImage);
        Drawable d = image.getDrawable();
        assertEquals(400 * d.getIntrinsicHeight() / d.getIntrinsicWidth(), image.getMeasuredHeight());
        // before its image is set it measures as a plain image view
        AspectRatioImageView empty = new AspectRatioImageView(activity);
        empty.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertEquals(0, empty.getMeasuredHeight());

        // the text runs downwards: the view is as high as the text is wide
        VerticalTextView vertical = activity.findViewById(R.id.verticalText);
        float textWidth = vertical.getPaint().measureText("IOM");
        assertTrue(vertical.getMeasuredHeight() >= textWidth);
        assertTrue(vertical.getMeasuredHeight() > vertical.getMeasuredWidth());
        assertTrue(activity.findViewById(R.id.verticalScroll) instanceof VerticalScrollView);
        assertEquals(activity.getString(R.string.syncInProgress),
                ((TextView) activity.findViewById(R.id.progressText)).getText().toString());

        // the bar makes room above itself for its indicator (120 x 60)
        SaundProgressBar bar = activity.findViewById(R.id.progressBar);
        assertTrue(bar.getMeasuredHeight() >= 60);
        // set to half, its fill covers the left half of the track
        bar.setProgress(50);
        Bitmap drawn = Bitmap.createBitmap(400, bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(drawn));
        assertEquals(activity.getColor(R.color.TABBAR_TEXT_LO_COLOR), drawn.getPixel(100, bar.getHeight() - 5));
        assertEquals(activity.getColor(R.color.BOX_BORDERS_COLOR), drawn.getPixel(300, bar.getHeight() - 5));

        // drawn turned: inside its narrow slot, nothing to the right of it
        Bitmap shot = Bitmap.createBitmap(400, 120, Bitmap.Config.ARGB_8888);
        activity.findViewById(R.id.verticalScroll).draw(new Canvas(shot));
        assertTrue(inked(shot, 0, vertical.getMeasuredWidth(), vertical.getMeasuredHeight()) > 0);
        assertEquals(0, inked(shot, vertical.getMeasuredWidth() + 1, 120, 120));
    }

    private static int inked(Bitmap shot, int fromX, int toX, int toY) {
        int n = 0;
        for (int x = fromX; x < toX; x++) {
            for (int y = 0; y < toY; y++) {
                n += shot.getPixel(x, y) >>> 24 != 0 ? 1 : 0;
            }
        }
        return n;
    }
}
