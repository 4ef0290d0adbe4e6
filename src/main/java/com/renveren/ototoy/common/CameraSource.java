/*
 * Opens the first back-facing camera on start, sets its preview to NV21, and records the preview
 * size and a rotation in quarter turns once. Each preview frame arrives in a callback that builds
 * FrameMetadata from those values and, holding processorLock, passes the frame bytes to the
 * current frame processor along with the overlay. setFrameProcessor can swap processors at any
 * time under the same lock. start and stop are synchronized, start does nothing while a camera is
 * open, and stop releases the camera and texture so start can open them again.
 */
package com.renveren.ototoy.common;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.Surface;

import com.google.android.gms.common.images.Size;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Camera source of the QR screen: runs the back camera's preview (into an unseen texture) and hands
 * every NV21 preview frame to the frame processor with its size and rotation.
 */
public class CameraSource {
  private final Activity activity;
  private final GraphicOverlay graphicOverlay;
  /**
   * Shared by the preview callback and setFrameProcessor, so a replaced processor is stopped only
   * when no frame is inside its process call.
   */
  private final Object processorLock = new Object();
  private FrameProcessor frameProcessor;
  private Camera camera;
  private SurfaceTexture previewTexture;
  private int rotation;
  private final int facing = Camera.CameraInfo.CAMERA_FACING_BACK;

  public Size previewSize;

  public CameraSource(Activity activity, GraphicOverlay graphicOverlay) {
    this.activity = activity;
    this.graphicOverlay = graphicOverlay;
  }

  public void setFrameProcessor(FrameProcessor processor) {
    synchronized (processorLock) {
      if (frameProcessor != null) {
        frameProcessor.stop();
      }
      frameProcessor = processor;
    }
  }

  public synchronized void start() throws IOException {
    if (camera != null) {
      return;
    }
    int cameraId = -1;
    Camera.CameraInfo info = new Camera.CameraInfo();
    for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
      Camera.getCameraInfo(i, info);
      if (info.facing == facing) {
        cameraId = i;
        break;
      }
    }
    if (cameraId == -1) {
      throw new IOException("No back-facing camera");
    }
    camera = Camera.open(cameraId);

    Camera.Parameters parameters = camera.getParameters();
    parameters.setPreviewFormat(ImageFormat.NV21);
    camera.setParameters(parameters);
    Camera.Size size = parameters.getPreviewSize();
    previewSize = new Size(size.width, size.height);
    // Computed once here; a later change of display rotation reaches frames only after stop and
    // start.
    rotation = frameRotation(info);

    camera.setPreviewCallback(new Camera.PreviewCallback() {
      @Override
      public void onPreviewFrame(byte[] data, Camera camera) {
        FrameMetadata metadata = new FrameMetadata.Builder()
                .setWidth(previewSize.getWidth())
                .setHeight(previewSize.getHeight())
                .setRotation(rotation)
                .build();
        synchronized (processorLock) {
          if (frameProcessor != null) {
            // wrap shares the callback's byte array rather than copying it.
            frameProcessor.process(ByteBuffer.wrap(data), metadata, graphicOverlay);
          }
        }
      }
    });
    previewTexture = new SurfaceTexture(0);
    camera.setPreviewTexture(previewTexture);
    camera.startPreview();
  }

  public synchronized void stop() {
    if (camera != null) {
      // Preview is stopped and the callback cleared before release; camera is set to null so a
      // later start opens it again.
      camera.stopPreview();
      camera.setPreviewCallback(null);
      camera.release();
      camera = null;
    }
    if (previewTexture != null) {
      previewTexture.release();
      previewTexture = null;
    }
  }

  public int getCameraFacing() {
    return facing;
  }

  /** Quarter turns that bring a frame of this camera upright on the current display. */
  private int frameRotation(Camera.CameraInfo info) {
    int degrees = 0;
    switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
      case Surface.ROTATION_90:
        degrees = 90;
        break;
      case Surface.ROTATION_180:
        degrees = 180;
        break;
      case Surface.ROTATION_270:
        degrees = 270;
        break;
    }
    // Adding 360 keeps the result non-negative: orientation 90 with display ROTATION_270 gives (90
    // - 270 + 360) % 360 = 180, or 2 quarter turns; with ROTATION_0 it gives 1.
    return ((info.orientation - degrees + 360) % 360) / 90;
  }
}
