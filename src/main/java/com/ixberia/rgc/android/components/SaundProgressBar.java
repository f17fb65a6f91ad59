/*
 * Progress bar that draws an indicator drawable above the bar, moving with the filled edge, with a
 * text label centred on it. onMeasure adds the indicator's height to the bar's height; onDraw
 * moves the bar's layers below that strip, resizes the progress and pattern layers to the current
 * progress, lets ProgressBar draw, then translates the canvas to draw the indicator and the label.
 * The label comes from a Formatter when set, or is a rounded percentage of max. Text styling and
 * the indicator come from XML attributes with defaults, and show/dismiss toggle visibility.
 */
package com.ixberia.rgc.android.components;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.ixberia.rgc.android.R;

public class SaundProgressBar extends ProgressBar implements IProgress {
    /**
     * Supplies the label for a raw progress value; without one the label is a percentage.
     */
    public interface Formatter {
        String getText(int progress);
    }

    private Formatter m_formatter;

    /**
     * Pixels by which the indicator is shifted left of the filled edge; the constructor replaces
     * this 5 with the offset attribute, defaulting to 0.
     */
    private int m_offset = 5;

    private TextPaint m_textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    private Drawable m_indicator;

    public SaundProgressBar(Context context) {
        this(context, null);
    }

    public SaundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SaundProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Setting density lets the paint scale text with the display.
        m_textPaint.density = getResources().getDisplayMetrics().density;
        m_textPaint.setColor(Color.WHITE);
        m_textPaint.setTextAlign(Paint.Align.CENTER);
        m_textPaint.setTextSize(10);
        m_textPaint.setFakeBoldText(true);

        // Attribute values override the defaults set just above; textAlign 0, 1, 2 mean left,
        // centre, right, and textStyle 0 is plain, 1 bold, 2 slanted by a -0.25 skew; other values
        // keep the earlier setting.
        TypedArray a =
                context.obtainStyledAttributes(attrs, R.styleable.SaundProgressBar, defStyle, 0);
        if (a != null) {
            m_textPaint.setTextSize(
                a.getDimension(R.styleable.SaundProgressBar_textSize, 10));
            m_textPaint.setColor(a.getColor(R.styleable.SaundProgressBar_textColor,
                Color.WHITE));
            int align = a.getInt(R.styleable.SaundProgressBar_textAlign, 1);
            if (align == 0)
                m_textPaint.setTextAlign(Paint.Align.LEFT);
            else if (align == 1)
                m_textPaint.setTextAlign(Paint.Align.CENTER);
            else if (align == 2)
                m_textPaint.setTextAlign(Paint.Align.RIGHT);
            int fontStyle = a.getInt(R.styleable.SaundProgressBar_textStyle, 1);
            if (fontStyle == 0) {
                m_textPaint.setTextSkewX(0);
                m_textPaint.setFakeBoldText(false);
            }
            else if (fontStyle == 1) {
                m_textPaint.setTextSkewX(0);
                m_textPaint.setFakeBoldText(true);
            }
            else if (fontStyle == 2) {
                m_textPaint.setTextSkewX(-0.25f);
                m_textPaint.setFakeBoldText(false);
            }

            // With no progressIndicator attribute the indicator is null, and onDraw then draws
            // neither indicator nor label.
            setProgressIndicator(a.getDrawable(R.styleable.SaundProgressBar_progressIndicator));
            m_offset = (int) a.getDimension(R.styleable.SaundProgressBar_offset, 0);

            a.recycle();
        }
    }

    public void setProgressIndicator(Drawable drawable) {
        m_indicator = drawable;
        // onMeasure and onDraw take the indicator's size from its bounds
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
    }

    public void setTextFormatter(Formatter formatter) {
        m_formatter = formatter;
    }

    public void setOffset(int offset) {
        m_offset = offset;
    }

    public void setTextColor(int color) {
        m_textPaint.setColor(color);
    }

    public void setTextSize(float size) {
        m_textPaint.setTextSize(size);
    }

    public void setTextBold(boolean bold) {
        m_textPaint.setFakeBoldText(bold);
    }

    public void setTextAlign(Paint.Align align) {
        m_textPaint.setTextAlign(align);
    }

    /**
     * Replaces the whole paint, so size, colour, alignment and bold settings made earlier are
     * dropped.
     */
    public void setPaint(TextPaint paint) {
        this.m_textPaint = paint;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (m_indicator == null)
            return;

        // The indicator strip sits on top of the bar: a 20 px bar with a 30 px indicator measures
        // 50 px high.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight() + getIndicatorHeight());
    }

    private int getIndicatorWidth() {
        // Size comes from the bounds set in setProgressIndicator, which equal the indicator's
        // intrinsic size.
        return m_indicator == null ? 0 : m_indicator.copyBounds().width();
    }

    private int getIndicatorHeight() {
        return m_indicator == null ? 0 : m_indicator.copyBounds().height();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        Drawable progressBarDrawable = getProgressDrawable();

        if (m_indicator != null) {
            if (progressBarDrawable != null && progressBarDrawable instanceof LayerDrawable) {
                LayerDrawable layer = (LayerDrawable) progressBarDrawable;
                for (int i = 0; i < layer.getNumberOfLayers(); ++i) {
                    // The rectangles returned by getBounds are changed in place, without
                    // setBounds, to push each layer down below the indicator strip.
                    layer.getDrawable(i).getBounds().top = getIndicatorHeight();
                    layer.getDrawable(i).getBounds().bottom =
                            layer.getDrawable(i).getBounds().height() + getIndicatorHeight();
                }
            } else if (progressBarDrawable != null) {
                // A drawable that is not a LayerDrawable has its top set from the indicator's
                // intrinsic height rather than from its bounds.
                progressBarDrawable.getBounds().top = m_indicator.getIntrinsicHeight();
                progressBarDrawable.getBounds().bottom =
                        progressBarDrawable.getBounds().height() + getIndicatorHeight();
            }
        }

        // Layers are resized before ProgressBar draws so the fill reflects the current progress.
        updateProgressBar();

        super.onDraw(canvas);

        if (m_indicator == null)
            return;

        // save and restore keep the indicator's translation from affecting anything drawn
        // afterwards.
        canvas.save();

        int mthumbRight = 0;
        // The right edge of the progress layer is where the filled part ends, and the indicator is
        // centered on it. A layer drawable without that layer counts as a whole, like any other.
        if (progressBarDrawable != null && progressBarDrawable instanceof LayerDrawable) {
            LayerDrawable layer = (LayerDrawable) progressBarDrawable;
            Drawable progressLayer = layer.findDrawableByLayerId(R.id.progress);
            mthumbRight = (progressLayer != null ? progressLayer : layer).getBounds().right;
        } else if (progressBarDrawable != null) {
            mthumbRight = progressBarDrawable.getBounds().right;
        }

        // The indicator is centred on the filled edge, then moved by offset and padding: right
        // 200, width 40, offset 5, left padding 10 gives x = 185.
        canvas.translate(mthumbRight - getIndicatorWidth() / 2 - m_offset + getPaddingLeft(), 0);

        m_indicator.draw(canvas);

        String text;
        if (m_formatter != null)
            text = m_formatter.getText(getProgress());
        else
            text = Math.round(getScale(getProgress()) * 100) + "%";

        // The label is drawn at the indicator's horizontal centre with its baseline one pixel
        // below its vertical middle.
        canvas.drawText(text, getIndicatorWidth() / 2, getIndicatorHeight() / 2 + 1, m_textPaint);

        canvas.restore();
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Invalidating makes the indicator and label move with the new value.
        invalidate();
    }

    private float getScale(int progress) {
        // A max of zero or less yields 0 so no division by zero occurs.
        return getMax() > 0 ? (progress / (float) getMax()) : 0;
    }

    private void updateProgressBar() {
        Drawable progress = getProgressDrawable();

        if (progress == null || !(progress instanceof LayerDrawable)) {
            return;
        }

        LayerDrawable progressBarDrawable = (LayerDrawable) progress;
        // Progress below 5 is drawn as 5, so the fill never vanishes: 0 of 100 on a 300 px bar
        // gives 0.05 and a 15 px fill.
        int scaledProgress = getProgress() < 5 ? 5 : getProgress();
        float scale = getScale(scaledProgress);
        Drawable mImgDrawable = progressBarDrawable.findDrawableByLayerId(R.id.progress);
        int maxProgress = progressBarDrawable.getBounds().right
                - progressBarDrawable.getBounds().left;
        // Adding 0.5 before truncating rounds to the nearest pixel: 300 × 0.05 + 0.5 = 15.5
        // becomes 15.
        int progressBarWidth = (int) ((maxProgress * scale) + 0.5f);

        if (mImgDrawable != null) {
            Rect imgBounds = mImgDrawable.getBounds();
            imgBounds.right = imgBounds.left + progressBarWidth;
            mImgDrawable.setBounds(imgBounds);
        }
        Drawable mPatternDrawable = progressBarDrawable.findDrawableByLayerId(R.id.pattern);
        if (mPatternDrawable != null) {
            if (mImgDrawable != null) {
                Rect newPatternRect = mImgDrawable.copyBounds();
                int newRptLeft = newPatternRect.left;
                int newRptRight = newPatternRect.right;

                // The pattern is inset one pixel on each side of the fill, unless the fill is too
                // narrow: fill 0..15 gives pattern 1..14.
                newRptLeft = (newRptLeft + 1 <= newRptRight) ? newRptLeft + 1 : newRptLeft;
                newRptRight = (newRptRight > 0) ? newRptRight - 1 : newRptRight;
                newPatternRect.left = newRptLeft;
                newPatternRect.right = newRptRight;

                mPatternDrawable.setBounds(newPatternRect);
            } else {
                // Without a progress layer the pattern layer itself is stretched to the progress
                // width.
                Rect imgBounds = mPatternDrawable.getBounds();
                imgBounds.right = imgBounds.left + progressBarWidth;
                mPatternDrawable.setBounds(imgBounds);
            }
        }
    }

    @Override
    public void show(Activity activity) {
        // The activity argument is not used; showing only makes the bar visible.
        setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        setVisibility(View.GONE);
    }
}
