/*
 * Feeds camera frames to an asynchronous detector one at a time, keeping only the newest frame
 * that arrives while a detection is running. process stores each frame in a pending slot and
 * starts work only when the processing slot is empty. processLatestFrame moves pending into
 * processing, builds an NV21 image and a bitmap, and starts detectInImage. When the task ends, a
 * listener passes the result to the subclass and calls processLatestFrame again. That call either
 * starts the waiting frame or, with none pending, clears processing so the next process call
 * starts afresh. Both entry points lock the instance, so slot updates do not interleave.
 */
package com.renveren.ototoy.barcode

import android.graphics.Bitmap
import com.renveren.ototoy.common.BitmapUtils
import com.renveren.ototoy.common.FrameMetadata
import com.renveren.ototoy.common.FrameProcessor
import com.renveren.ototoy.common.GraphicOverlay
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata
import java.nio.ByteBuffer

abstract class VisionProcessorBase<T> : FrameProcessor {

    /**
     * Non-null while a detection task is in flight. process reads this to decide whether to start
     * work.
     */
    private var processingData: ByteBuffer? = null
    private var processingMetadata: FrameMetadata? = null

    /**
     * Each new frame overwrites the previous one, so frames are dropped. Example: while frame A is
     * being detected, B and then C arrive; B is replaced, and C runs next.
     */
    private var pendingData: ByteBuffer? = null
    private var pendingMetadata: FrameMetadata? = null

    @Synchronized
    override fun process(
        data: ByteBuffer,
        frameMetadata: FrameMetadata,
        graphicOverlay: GraphicOverlay
    ) {
        pendingData = data
        pendingMetadata = frameMetadata
        // Starts work only when nothing is running; otherwise the frame waits in the pending slot
        // until SuccessListener or FailureListener picks it up.
        if (processingData == null && processingMetadata == null) {
            processLatestFrame(graphicOverlay)
        }
    }

    @Synchronized
    internal fun processLatestFrame(graphicOverlay: GraphicOverlay) {
        // With nothing pending, both processing fields become null here. That ends the chain until
        // the next process call.
        processingData = pendingData
        processingMetadata = pendingMetadata
        pendingData = null
        pendingMetadata = null

        // If either slot is null, no task is started, and the chain stops here.
        processingData?.let { data ->
            processingMetadata?.let { frameMetadata ->
                val imageMetadata = FirebaseVisionImageMetadata.Builder()
                        .setFormat(FirebaseVisionImageMetadata.IMAGE_FORMAT_NV21)
                        .setWidth(frameMetadata.width)
                        .setHeight(frameMetadata.height)
                        .setRotation(frameMetadata.rotation)
                        .build()

                // Decoded from the same buffer and passed through to onSuccess, so a subclass can
                // draw the exact frame that was analysed.
                val bitmap = BitmapUtils.getBitmap(data, frameMetadata)

                val image = FirebaseVisionImage
                        .fromByteBuffer(data, imageMetadata)

                detectInImage(image)
                        .addOnSuccessListener(SuccessListener(bitmap, frameMetadata, graphicOverlay))
                        .addOnFailureListener(FailureListener(graphicOverlay))
            }
        }
    }

    private inner class FailureListener(private val overlay: GraphicOverlay) : OnFailureListener {
        override fun onFailure(e: Exception) {
            this@VisionProcessorBase.onFailure(e)
            // A failed frame chains the next one too, so detection goes on after it.
            processLatestFrame(overlay)
        }
    }

    /**
     * Captures the frame's bitmap and metadata at submit time. The result is therefore paired with
     * its own frame, not with whatever is pending now.
     */
    private inner class SuccessListener(
        private val bitmap: Bitmap?,
        private val metadata: FrameMetadata,
        private val overlay: GraphicOverlay
    ) : OnSuccessListener<T> {
        override fun onSuccess(result: T) {
            this@VisionProcessorBase.onSuccess(bitmap, result, metadata, overlay)
            processLatestFrame(overlay)
        }
    }

    override fun stop() {
    }

    protected abstract fun detectInImage(image: FirebaseVisionImage): Task<T>

    protected abstract fun onSuccess(
        originalCameraImage: Bitmap?,
        results: T,
        frameMetadata: FrameMetadata,
        graphicOverlay: GraphicOverlay
    )

    protected abstract fun onFailure(e: Exception)
}
