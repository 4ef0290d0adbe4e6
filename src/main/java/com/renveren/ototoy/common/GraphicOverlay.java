/*
 * A view that draws a list of Graphic objects over the camera preview. setCameraInfo records the
 * preview size and lens facing. onDraw turns these into width and height scale factors, which each
 * Graphic reads through scaleX, scaleY and translateX. One lock guards the list and the preview
 * fields, so add, clear and setCameraInfo can run off the UI thread while onDraw reads them.
 */
package com.renveren.ototoy.common;

import android.content.Context;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class GraphicOverlay extends View {
  private final Object lock = new Object();
  private int previewWidth;
  private float widthScale = 1.0f;
  private int previewHeight;
  private float heightScale = 1.0f;
  private int facing = 0;
  private final List<Graphic> graphics = new ArrayList<>();

  public GraphicOverlay(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public static abstract class Graphic {
    private GraphicOverlay overlay;

    public Graphic(GraphicOverlay overlay) {
      this.overlay = overlay;
    }

    public abstract void draw(Canvas canvas);

    private float scaleX(float horizontal) {
      return horizontal * this.overlay.widthScale;
    }

    public final float scaleY(float vertical) {
      return vertical * this.overlay.heightScale;
    }

    public final float translateX(float x) {
      // Front-camera images are mirrored, so x is flipped across the view width: with width 1080
      // and scaled x 100 the result is 980.
      if (this.overlay.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
        return this.overlay.getWidth() - this.scaleX(x);
      } else {
        return this.scaleX(x);
      }
    }
  }

  public final void clear() {
    synchronized (lock) {
      graphics.clear();
    }
    // postInvalidate schedules a redraw and can be called from a non-UI thread.
    postInvalidate();
  }

  public final void add(Graphic graphic) {
    synchronized (lock) {
      graphics.add(graphic);
    }
  }

  public final void setCameraInfo(int previewWidth, int previewHeight, int facing) {
    synchronized (lock) {
      this.previewWidth = previewWidth;
      this.previewHeight = previewHeight;
      this.facing = facing;
    }
    postInvalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    synchronized (lock) {
      // Before setCameraInfo, zero dimensions keep the previous scales, which start at 1.
      if ((previewWidth != 0) && (previewHeight != 0)) {
        widthScale = canvas.getWidth() / (float) previewWidth;
        heightScale = canvas.getHeight() / (float) previewHeight;
      }

      for (Graphic graphic : graphics) {
        graphic.draw(canvas);
      }
    }
  }
}
