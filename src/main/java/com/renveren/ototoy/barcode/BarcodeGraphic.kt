/*
 * Draws a white outline around one detected barcode on a GraphicOverlay, converting the barcode's
 * bounding box from image coordinates into overlay coordinates before painting it with a
 * stroke-only paint.
 */
package com.renveren.ototoy.barcode

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.renveren.ototoy.common.GraphicOverlay
import com.google.firebase.ml.vision.barcode.FirebaseVisionBarcode

class BarcodeGraphic(overlay: GraphicOverlay, private val barcode: FirebaseVisionBarcode) :
    GraphicOverlay.Graphic(overlay) {

    private var outlinePaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 4.0f
    }

    private var textPaint = Paint().apply {
        color = Color.WHITE
        textSize = 54.0f
    }

    override fun draw(canvas: Canvas) {
        barcode.boundingBox.let {
            // Copied into a float RectF because the mapped edges can be fractional, and the
            // barcode's own Rect stays unchanged.
            val rect = RectF(it)
            // Horizontal edges go through translateX and vertical edges through scaleY, both
            // inherited from GraphicOverlay.Graphic.
            rect.left = translateX(rect.left)
            rect.top = scaleY(rect.top)
            rect.right = translateX(rect.right)
            rect.bottom = scaleY(rect.bottom)
            canvas.drawRect(rect, outlinePaint)
        }

    }

    companion object {}
}
