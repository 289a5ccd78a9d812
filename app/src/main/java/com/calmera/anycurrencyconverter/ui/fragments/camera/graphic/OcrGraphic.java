/*
 * Wraps one detected text block and a display string for the camera overlay, which asks it whether
 * a point or the target rectangle covers the block and has it draw the string. Each check maps the
 * block's bounding box from preview to view coordinates with the overlay's current scale factors,
 * so results depend on the scale the overlay computed in its last draw.
 */
package com.calmera.anycurrencyconverter.ui.fragments.camera.graphic;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.google.android.gms.vision.text.Text;

public class OcrGraphic extends GraphicOverlay.Graphic {
    /**
     * Shared by every instance and built lazily by the first constructor call; later instances
     * reuse it.
     */
    private static Paint sRectPaint;
    private static Paint sTextPaint;
    private final Text mBlock;
    private String mValue;

    public OcrGraphic(GraphicOverlay overlay, Text text, String value) {
        super(overlay);

        mBlock = text;
        mValue = value;

        if (sRectPaint == null) {
            sRectPaint = new Paint();
            sRectPaint.setColor(Color.WHITE);
            sRectPaint.setStyle(Paint.Style.STROKE);
            sRectPaint.setStrokeWidth(4.0f);
        }

        if (sTextPaint == null) {
            sTextPaint = new Paint();
            sTextPaint.setColor(Color.WHITE);
            sTextPaint.setTextSize(44.0f);
        }

        // Redraw the overlay, as this graphic has been added.
        postInvalidate();
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Checks whether the point (in view coordinates) lies inside the text block.
     */
    @Override
    public boolean contains(float x, float y) {
        // A graphic without a block never matches a point, is never inside the target rectangle
        // and draws nothing.
        if (mBlock == null) {
            return false;
        }
        // Example: with scale factors 2.0 and 1.5, a box with left 10 and top 20 maps to left 20
        // and top 30; edges are exclusive, so a point exactly on a border does not count.
        RectF rect = new RectF(mBlock.getBoundingBox());
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        return (rect.left < x && rect.right > x && rect.top < y && rect.bottom > y);
    }

    @Override
    public boolean contains(RectF mRect) {
        if (mBlock == null) {
            return false;
        }
        RectF rect = new RectF(mBlock.getBoundingBox());
        rect.left = translateX(rect.left);
        rect.top = translateY(rect.top);
        rect.right = translateX(rect.right);
        rect.bottom = translateY(rect.bottom);
        // True only when the block lies strictly inside the rectangle on all four sides; a block
        // touching or crossing any edge is left out.
        return (rect.left > mRect.left && rect.right < mRect.right && rect.top > mRect.top && rect.bottom < mRect.bottom);
    }

    /**
     * Draws the value text at the bottom-left corner of the text block on the supplied canvas.
     */
    @Override
    public void onDraw(Canvas canvas) {
        if (mBlock == null) {
            return;
        }
        RectF rect = new RectF(mBlock.getBoundingBox());
        canvas.drawText(mValue, translateX(rect.left), translateY(rect.bottom), sTextPaint);
    }
}
