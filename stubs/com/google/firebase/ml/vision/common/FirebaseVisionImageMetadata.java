/*
 * Stand-in for ML Kit's FirebaseVisionImageMetadata (firebase-ml-vision is served by no registry):
 * format, size and rotation of a camera frame.
 */
package com.google.firebase.ml.vision.common;

import android.graphics.ImageFormat;

public class FirebaseVisionImageMetadata {

    /**
     * NV21 is the only constant this stub defines; ML Kit's class also defines ROTATION_0 to
     * ROTATION_270, which the app would need to name rotations.
     */
    public static final int IMAGE_FORMAT_NV21 = ImageFormat.NV21;

    private final int format;
    private final int width;
    private final int height;
    private final int rotation;

    private FirebaseVisionImageMetadata(int format, int width, int height, int rotation) {
        this.format = format;
        this.width = width;
        this.height = height;
        this.rotation = rotation;
    }

    public int getFormat() {
        return format;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public static class Builder {
        private int format = IMAGE_FORMAT_NV21;
        private int width;
        private int height;
        private int rotation;

        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public FirebaseVisionImageMetadata build() {
            return new FirebaseVisionImageMetadata(format, width, height, rotation);
        }
    }
}
