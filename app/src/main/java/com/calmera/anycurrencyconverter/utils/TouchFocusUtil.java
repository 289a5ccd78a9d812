package com.calmera.anycurrencyconverter.utils;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.view.MotionEvent;

import com.google.android.gms.common.images.Size;

import java.util.Arrays;

/**
 * This class used for calculate area for touch-focus in camera preview
 */
public class TouchFocusUtil {

    /**
     * Side of the focus square, in the same pixel units as the touch event.
     */
    private static final int FOCUS_SIZE = 300;

    public static Camera.Parameters getCustomFocusParameters(Camera camera,
                                                             Size previewSize, MotionEvent event) {

        // Focus area has the base size, metering area is 1.5 times larger
        Rect touchRectAreaForFocus = calculateTapArea(previewSize, event.getX(), event.getY(), 1.0f);
        Rect touchRectAreaForMetering = calculateTapArea(previewSize, event.getX(), event.getY(), 1.5f);

        Camera.Parameters params = null;

        // getParameters can throw; params then stays null and null is returned to the caller.
        try {
            params = camera.getParameters();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (params != null) {

            params.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            // 1000 is the highest weight a Camera.Area accepts. Focus areas are set only when the
            // device supports at least one.
            if (params.getMaxNumFocusAreas() > 0) {
                params.setFocusAreas(Arrays.asList(new Camera.Area(touchRectAreaForFocus, 1000)));
            }

            // Metering is set only when the device supports at least one metering area.
            if (params.getMaxNumMeteringAreas() > 0) {
                params.setMeteringAreas(Arrays.asList(new Camera.Area(touchRectAreaForMetering, 1000)));
            }
        }
        return params;
    }

    private static Rect calculateTapArea(Size previewSize, float x, float y, float coefficient) {
        int areaSize = (int) (FOCUS_SIZE * coefficient);

        // With coefficient 1.5 the side is 450. A touch at x = 100 gives -125, which is clamped to
        // 0. On a 1280-wide preview the left edge can be at most 830.
        int left = clamp((int) x - areaSize / 2, 0, previewSize.getWidth() - areaSize);
        int top = clamp((int) y - areaSize / 2, 0, previewSize.getHeight() - areaSize);

        // The camera takes areas in -1000..1000 across the preview, so the pixel square is mapped
        // onto that range.
        RectF rectF = new RectF(left, top, left + areaSize, top + areaSize);
        Matrix matrix = new Matrix();
        matrix.setRectToRect(new RectF(0, 0, previewSize.getWidth(), previewSize.getHeight()),
                new RectF(-1000, -1000, 1000, 1000), Matrix.ScaleToFit.FILL);
        matrix.mapRect(rectF);

        return new Rect(Math.round(rectF.left),
                Math.round(rectF.top),
                Math.round(rectF.right),
                Math.round(rectF.bottom));
    }

    /**
     * max is checked first. If the preview is smaller than the area, max is negative and that
     * value is returned.
     */
    private static int clamp(int x, int min, int max) {
        if (x > max) {
            return max;
        }
        if (x < min) {
            return min;
        }
        return x;
    }
}
