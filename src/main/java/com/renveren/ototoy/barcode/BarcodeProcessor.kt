/*
 * Runs barcode detection on camera frames and acts on the first barcode found. It repaints the
 * overlay with the camera image plus an outline, and posts the code's text as an event.
 * VisionProcessorBase calls detectInImage for each frame and onSuccess or onFailure when the task
 * ends, then chains to the next frame. stop closes the detector when the caller is done.
 */
package com.renveren.ototoy.barcode

import android.graphics.Bitmap
import com.renveren.ototoy.common.FrameMetadata
import com.renveren.ototoy.common.GraphicOverlay
import com.renveren.ototoy.common.ImageGraphic
import com.renveren.ototoy.events.OTQRCodeDetectEvent
import com.google.android.gms.tasks.Task
import com.google.firebase.ml.vision.FirebaseVision
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcodeDetector
import com.google.firebase.ml.vision.common.FirebaseVisionImage
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.net.URI
import java.net.URISyntaxException

class BarcodeProcessor : VisionProcessorBase<List<FirebaseVisionBarcode>>() {

    /**
     * Built on first use, so the detector is created only when the first frame arrives or stop is
     * called.
     */
    private val detector: FirebaseVisionBarcodeDetector
            by lazy {
                FirebaseVision.getInstance().visionBarcodeDetector
            }

    override fun detectInImage(image: FirebaseVisionImage): Task<List<FirebaseVisionBarcode>> {
        return detector.detectInImage(image)
    }

    override fun onSuccess(
        originalCameraImage: Bitmap?,
        barcodes: List<FirebaseVisionBarcode>,
        frameMetadata: FrameMetadata,
        graphicOverlay: GraphicOverlay
    ) {
        // Cleared on every result, even an empty one, so outlines from an earlier frame never
        // linger.
        graphicOverlay.clear()
        // The camera image goes in before the outline, so the outline is drawn over it.
        originalCameraImage?.let { bitmap ->
            graphicOverlay.add(ImageGraphic(graphicOverlay, bitmap))
        }

        if (barcodes.isNotEmpty()) {

            // Only the first barcode in the list is drawn and reported. Any further codes in the
            // same frame are ignored.
            val barcodeGraphic = BarcodeGraphic(graphicOverlay, barcodes[0])
            graphicOverlay.add(barcodeGraphic)

            // A code's text need not be a URI (plain text with spaces), and a code may carry none.
            val rawValue = barcodes[0].rawValue
            val uri = rawValue?.let { try { URI(it) } catch (e: URISyntaxException) { null } }

            // Posted on the default EventBus for every frame that contains a barcode with text, so
            // subscribers see the same value repeatedly while a code stays in view.
            if (rawValue != null) {
                val qrCodeDetectEvent = OTQRCodeDetectEvent(rawValue)
                EventBus.getDefault().post(qrCodeDetectEvent)
            }

            if (uri?.scheme == "https") {
                if (uri.host == "links.example") {
                }
            }
        }

        // postInvalidate requests a redraw and may be called from any thread. It also runs when no
        // barcode was found, so the cleared overlay is repainted.
        graphicOverlay.postInvalidate()
    }

    override fun onFailure(e: Exception) {
        "Barcode detection failed $e"
    }

    /**
     * A failure to close is caught here so that stop never throws an IOException to its caller.
     */
    override fun stop() {
        try {
            detector.close()
        } catch (e: IOException) {
            "Exception thrown while trying to close Barcode Detector: $e"
        }
    }

    companion object {
    }
}
