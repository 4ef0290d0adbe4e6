/*
 * Takes raw frame bytes with their metadata and draws results onto an overlay.
 */
package com.renveren.ototoy.common;

import java.nio.ByteBuffer;

public interface FrameProcessor {
  void process(ByteBuffer bytes, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay);
  void stop();
}
