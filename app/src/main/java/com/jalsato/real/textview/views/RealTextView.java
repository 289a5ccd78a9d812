package com.jalsato.real.textview.views;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that fits its text into its width on one line: it takes the largest size between the
 * min and max text sizes (in sp, step 0.5) at which the text fits, else the min size. While
 * either size is unset (0), the text size is left as it is.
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
        refitText();
    }

    public void setMaxTextSize(float maxTextSize) {
        this.maxTextSize = maxTextSize;
        refitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        refitText();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        refitText();
    }

    private void refitText() {
        // Called from the TextView constructor too, before the sizes are set
        if (minTextSize <= 0 || maxTextSize <= 0) {
            return;
        }
        int availableWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        if (availableWidth <= 0) {
            return;
        }

        String text = getText().toString();
        TextPaint paint = new TextPaint(getPaint());
        float size = maxTextSize;
        while (size > minTextSize) {
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                    getResources().getDisplayMetrics()));
            if (paint.measureText(text) <= availableWidth) {
                break;
            }
            size -= STEP;
        }
        if (size < minTextSize) {
            size = minTextSize;
        }
        // No new layout is requested when the size is unchanged
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
    }
}
