package com.calmera.anycurrencyconverter.utils;

import android.os.Build;

/**
 * Class for checking aniamtion availability
 */

public class AnimationChecking {
    /* We can use animations only for API 14 and later */
    public static Boolean isCanCancelAnimation() {
        // True on ICE_CREAM_SANDWICH (API 14) and any later version.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }
}
