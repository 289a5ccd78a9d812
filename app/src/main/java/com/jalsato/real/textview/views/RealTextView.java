package com.jalsato.real.textview.views;

import android.content.Context;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that fits its text on one line into the width its parent allows: it takes the largest
 * size between the min and max text sizes (in sp, step 0.5) at which the text fits, else the min
 * size. While either size is unset (0), the text size is left as it is.
 */
public class RealTextView extends TextView {

    private static final float STEP = 0.5f;

    private float minTextSize;
    private float maxTextSize;

    public RealTextView(Context context) {
        super(context);
    }

    public RealTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RealTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
        requestLayout();
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        requestLayout();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // The text is fitted when the view is measured again
        requestLayout();
    }

    /**
     * Fits the text into the width that the parent allows, not into the current width: a
     * wrap_content view is only as wide as its text at the size it has now.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            fitText(MeasureSpec.getSize(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private void fitText(int width) {
        // Until the code sets both sizes
        if (minTextSize <= 0 || maxTextSize <= 0) {
            return;
        }
        int availableWidth = width - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (availableWidth <= 0) {
            return;
        }

        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        while (size > minTextSize) {
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                    getResources().getDisplayMetrics()));
            // Spans (a smaller fraction, say) are measured as they are drawn
            if (Layout.getDesiredWidth(getText(), paint) <= availableWidth) {
                break;
            }
            size -= STEP;
        }
        if (size < minTextSize) {
            size = minTextSize;
        }
        // Nothing changes, and no new layout is requested, when the size is the same
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
