package com.renveren.ototoy.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

public class BitmapUtils {

  /**
   * Turns an NV21 frame into a Bitmap turned by the frame's rotation (in quarter turns); null when
   * the frame cannot be decoded. The buffer's position is left as it was.
   */
  public static Bitmap getBitmap(ByteBuffer data, FrameMetadata metadata) {
    ByteBuffer frame = data.duplicate();
    frame.rewind();
    byte[] bytes = new byte[frame.remaining()];
    frame.get(bytes);

    YuvImage image = new YuvImage(bytes, ImageFormat.NV21, metadata.width, metadata.height, null);
    ByteArrayOutputStream stream = new ByteArrayOutputStream();
    image.compressToJpeg(new Rect(0, 0, metadata.width, metadata.height), 80, stream);
    Bitmap bitmap = BitmapFactory.decodeByteArray(stream.toByteArray(), 0, stream.size());
    if (bitmap == null || metadata.rotation == 0) {
      return bitmap;
    }
    Matrix matrix = new Matrix();
    matrix.postRotate(metadata.rotation * 90);
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
  }
}
