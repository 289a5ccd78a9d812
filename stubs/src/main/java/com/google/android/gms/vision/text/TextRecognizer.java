// Stand-in for Google Play services' TextRecognizer (OCR). It recognises nothing by itself: each
// frame yields the text blocks that the camera side (a run or a test playing the device) has put
// in view with setTextInView.
package com.google.android.gms.vision.text;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Frame;

public class TextRecognizer extends Detector<TextBlock> {

    private static volatile TextBlock[] textInView = new TextBlock[0];

    private TextRecognizer() {
    }

    /** Sets what the device's camera sees from now on; no blocks means no text in view. */
    public static void setTextInView(TextBlock... blocks) {
        textInView = blocks == null ? new TextBlock[0] : blocks.clone();
    }

    /** The blocks in view, keyed 0..n-1. */
    @Override
    public SparseArray<TextBlock> detect(Frame frame) {
        TextBlock[] blocks = textInView;
        SparseArray<TextBlock> items = new SparseArray<>();
        for (int i = 0; i < blocks.length; i++) {
            items.put(i, blocks[i]);
        }
        return items;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public TextRecognizer build() {
            return new TextRecognizer();
        }
    }
}
