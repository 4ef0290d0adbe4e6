/*
 * Immutable record of a frame's width, height and rotation, made through a Builder whose setters
 * return the builder so calls can be chained.
 */
package com.renveren.ototoy.common;

public final class FrameMetadata {
    public final int width;
    public final int height;
    public final int rotation;
    final int encoding;

    private FrameMetadata(int width, int height, int rotation, int encoding) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.encoding = encoding;
    }

    public static final class Builder {
        int width;
        int height;
        int rotation;
        int encoding;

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

        /**
         * Fields not set before build are passed as zero, the default for an int field.
         */
        public FrameMetadata build() {
            return new FrameMetadata(width, height, rotation, encoding);
        }
    }

}
