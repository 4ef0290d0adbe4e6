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
    }

}
