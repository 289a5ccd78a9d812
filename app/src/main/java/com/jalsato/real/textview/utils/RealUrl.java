package com.jalsato.real.textview.utils;

/**
 * Utility class to build and manipulate remote urls
 */
public class RealUrl {
    // The spliter is the gap there between the real URL and the parameter data (width x height)
    public static final String TAG_SPLITER = "&&&";
    // The width tag Stores the width of the image retrieved via HTML
    public static final String TAG_WIDTH = "width=";
    // The height tag Stores the height of the image retrieved via HTML
    public static final String TAG_HEIGHT = "height=";
    // Tells the image gravity
    public static final String TAG_GRAVITY = "gravity=";
    /**
     * Separates the width, height and gravity entries after TAG_SPLITER; the values are ints, so
     * they never contain it.
     */
    public static final String TAG_PARAM_SPLITER = ",";

    /**
     * Build an URL with the particular format for RealTextView
     * @param url - the remote URL image to load it on
     * @param width - desired width to scale the retrieved image into final Bitmap
     * @param height - desired height to scale the retrieved image into final Bitmap
     * @param gravity - desired gravity to render the retrieved image into final Bitmap
     * @return the url generated
     */
    public static String makeImageUrl(String url, int width, int height, int gravity){
        StringBuilder imageUrl = new StringBuilder();
        imageUrl.insert(0,url);
        imageUrl.append(TAG_SPLITER);
        imageUrl.append(TAG_WIDTH + width);
        imageUrl.append(TAG_PARAM_SPLITER);
        imageUrl.append(TAG_HEIGHT + height);
        imageUrl.append(TAG_PARAM_SPLITER);
        imageUrl.append(TAG_GRAVITY + gravity);

        return imageUrl.toString();
    }
}
