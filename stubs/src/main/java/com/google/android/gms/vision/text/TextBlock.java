// Stand-in for Google Play services' vision TextBlock: a block of recognised text with its
// bounding box.
package com.google.android.gms.vision.text;

import android.graphics.Rect;

public class TextBlock implements Text {

    private final String value;
    private final Rect boundingBox;

    public TextBlock(String value, Rect boundingBox) {
        this.value = value;
        this.boundingBox = boundingBox;
    }

    @Override
    public Rect getBoundingBox() {
        return boundingBox;
    }

    @Override
    public String getValue() {
        return value;
    }
}
