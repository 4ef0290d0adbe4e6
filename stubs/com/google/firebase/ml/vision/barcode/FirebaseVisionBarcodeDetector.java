/*
 * Stand-in for ML Kit's barcode detector (firebase-ml-vision is served by no registry): reads the
 * frame's luminance plane (the first width x height bytes of an NV21 frame) with ZXing's decoders.
 */
package com.google.firebase.ml.vision.barcode;

import android.graphics.Rect;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class FirebaseVisionBarcodeDetector implements Closeable {

    private static final Map<DecodeHintType, Object> PURE_BARCODE =
            Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE);

    private final MultiFormatReader reader = new MultiFormatReader();

    /**
     * Unlike ML Kit, this decodes on the calling thread and returns an already finished task with
     * at most one barcode; the rotation and format in the metadata go unused.
     */
    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        FirebaseVisionImageMetadata metadata = image.getMetadata();
        ByteBuffer buffer = image.getByteBuffer().duplicate();
        buffer.rewind();
        byte[] data = new byte[buffer.remaining()];
        buffer.get(data);

        List<FirebaseVisionBarcode> barcodes = new ArrayList<>();
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
                    metadata.getWidth(), metadata.getHeight(), 0, 0, metadata.getWidth(), metadata.getHeight(), false);
            Result result = decode(new BinaryBitmap(new HybridBinarizer(source)));
            barcodes.add(new FirebaseVisionBarcode(result.getText(), boundsOf(result.getResultPoints())));
        } catch (ReaderException e) {
            // no readable barcode in this frame
        } finally {
            reader.reset();
        }
        return Tasks.forResult(barcodes);
    }

    private Result decode(BinaryBitmap bitmap) throws ReaderException {
        try {
            return reader.decode(bitmap);
        } catch (ReaderException e) {
            // the finder search takes data squares for a corner mark in some clean codes; read it whole
            return reader.decode(bitmap, PURE_BARCODE);
        }
    }

    /**
     * The box spans ZXing's result points, so it can be smaller than ML Kit's box around the whole
     * code.
     */
    private static Rect boundsOf(ResultPoint[] points) {
        if (points == null || points.length == 0) {
            return new Rect();
        }
        float left = Float.MAX_VALUE, top = Float.MAX_VALUE, right = -Float.MAX_VALUE, bottom = -Float.MAX_VALUE;
        for (ResultPoint point : points) {
            left = Math.min(left, point.getX());
            top = Math.min(top, point.getY());
            right = Math.max(right, point.getX());
            bottom = Math.max(bottom, point.getY());
        }
        return new Rect((int) left, (int) top, (int) right, (int) bottom);
    }

    @Override
    public void close() throws IOException {
        reader.reset();
    }
}
