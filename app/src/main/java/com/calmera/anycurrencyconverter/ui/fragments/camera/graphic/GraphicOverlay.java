package com.calmera.anycurrencyconverter.ui.fragments.camera.graphic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.calmera.anycurrencyconverter.R;

import java.util.HashSet;
import java.util.Set;

/**
 * Draws a dimmed layer with a clear rounded target rectangle in the middle; only graphics lying
 * wholly inside that rectangle are drawn and reported to the listener.
 */
public class GraphicOverlay<T extends GraphicOverlay.Graphic> extends View {
    private final Object mLock = new Object();
    private int mPreviewWidth;
    private float mWidthScaleFactor = 1.0f;
    private int mPreviewHeight;
    private float mHeightScaleFactor = 1.0f;
    private int mFacing = 0;
    private Set<T> graphics = new HashSet<>();
    private Set<T> visibleGraphics = new HashSet<>();
    private RectF mRect = new RectF();
    private Paint mStrokePaint = new Paint();
    private Paint mRectPaint;
    private OnValuesHasListener mValuesHasListener;
    private Paint mFillPaint;


    /**
     * Base class for a custom graphics object to be rendered within the graphic overlay.  Subclass
     * this and implement the {@link Graphic#onDraw(Canvas)} method to define the
     * graphics element.  Add instances to the overlay using {@link GraphicOverlay#add(Graphic)}.
     */
    public abstract static class Graphic {
        private GraphicOverlay mGraphicOverlay;

        public Graphic(GraphicOverlay overlay) {
            mGraphicOverlay = overlay;
        }

        /**
         * Draw the graphic on the supplied canvas.  Drawing should use
         * {@link Graphic#translateX(float)} and {@link Graphic#translateY(float)} to convert
         * coordinates from the preview's coordinate system to the view coordinate system.
         *
         * @param canvas drawing canvas
         */
        public abstract void onDraw(Canvas canvas);

        /**
         * Checks whether the point (in view coordinates) lies inside the graphic.
         */
        public abstract boolean contains(float x, float y);

        /**
         * Checks whether OcrGraphic in RectF or not
         *
         * @param mRect Rectangle with which we check should instance be
         */
        public abstract boolean contains(RectF mRect);

        /**
         * Adjusts the x coordinate from the preview's coordinate system to the view coordinate
         * system.
         */
        public float translateX(float x) {
            return mGraphicOverlay.mWidthScaleFactor * x;
        }

        /**
         * Adjusts the y coordinate from the preview's coordinate system to the view coordinate
         * system.
         */
        public float translateY(float y) {
            return mGraphicOverlay.mHeightScaleFactor * y;
        }

        public void postInvalidate() {
            mGraphicOverlay.postInvalidate();
        }
    }

    public GraphicOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);

        mStrokePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorStrokeOrange));
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(6f);

        mRectPaint = new Paint();
        mRectPaint.setColor(Color.TRANSPARENT);
        // The CLEAR mode erases the dim fill inside the rectangle rather than painting over it,
        // which leaves the target area see-through.
        mRectPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mRectPaint.setStyle(Paint.Style.FILL);

        mFillPaint = new Paint();
        mFillPaint.setColor(ContextCompat.getColor(getContext(), R.color.colorAlphaBlack));
    }

    /**
     * Removes all graphics from the overlay.
     */
    public void clear() {
        // visibleGraphics keeps the removed graphics until the next draw rebuilds it.
        synchronized (mLock) {
            graphics.clear();
        }
        postInvalidate();
    }

    /**
     * Adds a graphic to the overlay.
     */
    public void add(T graphic) {
        synchronized (mLock) {
            graphics.add(graphic);
        }
        postInvalidate();
    }

    /**
     * Returns the graphic containing a point.
     */
    public T getGraphicAtLocation(float rawX, float rawY) {
        synchronized (mLock) {
            int[] location = new int[2];
            this.getLocationOnScreen(location);

            for (Graphic graphic : graphics) {
                if (graphic.contains(rawX - location[0], rawY - location[1])) {
                    return (T) graphic;
                }
            }
            return null;
        }
    }

    /**
     * Sets the camera attributes for size and facing direction, which informs how to transform
     * image coordinates later.
     */
    public void setCameraInfo(int previewWidth, int previewHeight, int facing) {
        synchronized (mLock) {
            mPreviewWidth = previewWidth;
            mPreviewHeight = previewHeight;
            mFacing = facing;
        }
        postInvalidate();
    }

    public interface OnValuesHasListener {
        void isHasValues(boolean state);
    }

    /**
     * Draws the overlay with its associated graphic objects.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPaint(mFillPaint);

        synchronized (mLock) {
            // Guards against division by zero; until setCameraInfo supplies non-zero sizes, the
            // previous factors (1.0 at start) stay in use.
            if ((mPreviewWidth != 0) && (mPreviewHeight != 0)) {
                mWidthScaleFactor = (float) canvas.getWidth() / (float) mPreviewWidth;
                mHeightScaleFactor = (float) canvas.getHeight() / (float) mPreviewHeight;
            }

            // The target is centred and spans 65% of the preview width and 45% of its height,
            // scaled to the view. Example: preview 1280x720 on a 1920x1080 canvas gives factor
            // 1.5, left 1.5*(640-416)=336, right 1584, top 1.5*(360-162)=297, bottom 783.
            mRect.left = mWidthScaleFactor * ((mPreviewWidth / 2) - (mPreviewWidth * 0.325f));
            mRect.bottom = mHeightScaleFactor * ((mPreviewHeight / 2) + (mPreviewHeight * 0.225f));
            mRect.right = mWidthScaleFactor * ((mPreviewWidth / 2) + (mPreviewWidth * 0.325f));
            mRect.top = mHeightScaleFactor * ((mPreviewHeight / 2) - (mPreviewHeight * 0.225f));

            // The clear pass must come first; drawn after the stroke, it would erase the border.
            canvas.drawRoundRect(mRect, 25, 25, mRectPaint);
            canvas.drawRoundRect(mRect, 25, 25, mStrokePaint);


            // Rebuilt on every frame from the current graphics, so it reflects only the latest
            // draw.
            visibleGraphics.clear();
            for (T graphic : graphics) {
                if (graphic.contains(mRect)) {
                    visibleGraphics.add(graphic);
                    graphic.onDraw(canvas);
                }
            }

            // The listener must be set before the first draw, and it is called on every frame.
            mValuesHasListener.isHasValues(visibleGraphics.size() != 0);
        }
    }

    public String[] getGraphicValues() {
        // Values come from the graphics that passed the target test on the most recent draw. Every
        // graphic added must be an OcrGraphic or the cast fails.
        Object[] objectArray = visibleGraphics.toArray();
        String[] values = new String[objectArray.length];

        for (int i = 0; i < values.length; i++) {
            values[i] = ((OcrGraphic) objectArray[i]).getValue();
        }

        return values;
    }

    public boolean isTapOnTargetRect(MotionEvent event) {
        synchronized (mLock) {
            int[] location = new int[2];
            this.getLocationOnScreen(location);
            float x = event.getRawX() - location[0];
            float y = event.getRawY() - location[1];
            // Strict comparisons, so a tap exactly on the border does not count.
            return (mRect.left < x) && (mRect.right > x) && (mRect.top < y) && (mRect.bottom > y);
        }
    }

    /**
     * Returns the live instance, which onDraw overwrites on every frame.
     */
    public RectF getTargetRect() {
        return mRect;
    }

    public void setmRect(RectF mRect) {
        this.mRect = mRect;
    }

    public void setValuesHasListener(OnValuesHasListener valuesHasListener) {
        mValuesHasListener = valuesHasListener;
    }
}
