/*
 * Hosts one SurfaceView that shows the camera preview, and starts the camera only when a start has
 * been requested and the surface exists. start stores the source and sets the request flag.
 * startIfReady then runs from start, surfaceCreated and every onLayout, so whichever comes last
 * actually starts the camera. After starting, it gives the overlay the preview size in the current
 * orientation and clears old graphics. onLayout sizes every child to the preview's aspect ratio,
 * fitting the width first.
 */
package com.renveren.ototoy.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.common.images.Size;

import java.io.IOException;

public class CameraSourcePreview extends ViewGroup {
  private Context context;
  private SurfaceView surfaceView;
  /**
   * Set by start and cleared once the camera has started, so later layout passes and surface
   * callbacks do not start it again.
   */
  private boolean startRequested;
  /**
   * True between surfaceCreated and surfaceDestroyed; the camera is started only while it holds.
   */
  private boolean surfaceAvailable;
  private CameraSource cameraSource;

  private GraphicOverlay overlay;

  public CameraSourcePreview(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    startRequested = false;
    surfaceAvailable = false;

    surfaceView = new SurfaceView(context);
    surfaceView.getHolder().addCallback(new SurfaceCallback());
    addView(surfaceView);
  }

  public void start(CameraSource cameraSource, GraphicOverlay overlay) throws IOException {
    this.overlay = overlay;
    // A null source stops the previously held one before it is replaced, and no start is
    // requested.
    if (cameraSource == null) {
      stop();
    }

    this.cameraSource = cameraSource;

    if (this.cameraSource != null) {
      startRequested = true;
      startIfReady();
    }
  }

  public void stop() {
    if (cameraSource != null) {
      cameraSource.stop();
    }
  }

  @SuppressLint("MissingPermission")
  private void startIfReady() throws IOException {
    if (startRequested && surfaceAvailable) {
      cameraSource.start();
        if(overlay != null) {
            Size size = cameraSource.previewSize;
            // Portrait gives the overlay the short side as width, landscape the long side; a
            // 640x480 preview becomes 480x640 in portrait.
            int min = Math.min(size.getWidth(), size.getHeight());
            int max = Math.max(size.getWidth(), size.getHeight());
            if (isPortrait()) {
                this.overlay.setCameraInfo(min, max, cameraSource.getCameraFacing());
            } else {
                this.overlay.setCameraInfo(max, min, cameraSource.getCameraFacing());
            }
            this.overlay.clear();
        }
      startRequested = false;
    }
  }

  private class SurfaceCallback implements SurfaceHolder.Callback {
    @Override
    public void surfaceCreated(SurfaceHolder surface) {
      surfaceAvailable = true;
      try {
        startIfReady();
      } catch (IOException e) {
      }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surface) {
      surfaceAvailable = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Fallback aspect used until a source with a preview size is known.
    int width = 320;
    int height = 240;
    if (cameraSource != null) {
      Size size = cameraSource.previewSize;
      if (size != null) {
          width = size.getWidth();
          height = size.getHeight();
      }
    }

    // Swap width and height sizes when in portrait, since it will be rotated 90 degrees
    if (isPortrait()) {
      int tmp = width;
      width = height;
      height = tmp;
    }

    final int layoutWidth = right - left;
    final int layoutHeight = bottom - top;

    // Computes height and width for potentially doing fit width.
    int childWidth = layoutWidth;
    // Example: a 640x480 preview in portrait becomes 480x640; in a 1080x1920 layout the child is
    // 1080x1440, but in 1080x1200 that 1440 is too tall, so the child becomes 900x1200.
    int childHeight = (int)(((float) layoutWidth / (float) width) * height);

    // If height is too tall using fit width, does fit height instead.
    if (childHeight > layoutHeight) {
      childHeight = layoutHeight;
      childWidth = (int)(((float) layoutHeight / (float) height) * width);
    }

    for (int i = 0; i < getChildCount(); ++i) {
      getChildAt(i).layout(0, 0, childWidth, childHeight);
    }

    try {
      // Layout can finish after the start request and surface creation, so starting is retried
      // here.
      startIfReady();
    } catch (IOException e) {
    }
  }

  private boolean isPortrait() {
    switch (context.getResources().getConfiguration().orientation) {
      case Configuration.ORIENTATION_PORTRAIT:
        return true;
      case Configuration.ORIENTATION_LANDSCAPE:
        return false;
    }
    // Orientations other than portrait or landscape count as landscape.
    return false;
  }
}
