/*
 * Holds a pixel count; the constructor always overwrites the 0 initializer.
 */
package com.renveren.ototoy.events;

public final class TouchBlockPaddingEvent {
    public int pixels = 0;

    public TouchBlockPaddingEvent(int pixels) {
        this.pixels = pixels;
    }
}
