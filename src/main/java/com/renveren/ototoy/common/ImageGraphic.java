/*
 * A graphic that stretches one bitmap over the whole canvas and ignores the overlay's scale
 * factors.
 */
package com.renveren.ototoy.common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public final class ImageGraphic extends GraphicOverlay.Graphic {

    private final Bitmap bitmap;

    public ImageGraphic(GraphicOverlay overlay, Bitmap bitmap) {
        super(overlay);
        this.bitmap = bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        // A null source rectangle draws the entire bitmap into the destination.
        canvas.drawBitmap(bitmap, null,new Rect(0, 0, canvas.getWidth(), canvas.getHeight()), null);
    }
}
