// Stand-in for Google Play services' vision Frame: one camera image handed to a Detector. The
// stand-in recogniser does not look at pixels, so the image is not kept.
package com.google.android.gms.vision;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public class Frame {

    private Frame() {
    }

    public static class Builder {

        public Builder setImageData(ByteBuffer data, int width, int height, int format) {
            return this;
        }

        public Builder setBitmap(Bitmap image) {
            return this;
        }

        public Frame build() {
            return new Frame();
        }
    }
}
