/*
 * Stand-in for ML Kit's barcode detector (firebase-ml-vision is served by no registry). This build has
 * no barcode decoder on its class path, so every frame is reported as holding no barcode.
 */
package com.google.firebase.ml.vision.barcode;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionBarcodeDetector implements Closeable {

    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        return Tasks.forResult(new ArrayList<FirebaseVisionBarcode>());
    }

    @Override
    public void close() throws IOException {
    }
}
