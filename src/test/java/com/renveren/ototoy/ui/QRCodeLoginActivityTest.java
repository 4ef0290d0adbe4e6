/*
 * Exercises QR login from the login screen against the API test server. Setup clears cookies and
 * registers a back-facing camera. scan opens the QR screen, grants its permissions, restarts it,
 * fires the preview surface callbacks, and feeds the camera two NV21 frames drawn by qrFrame. It
 * then waits for the screen to finish and stores the login screen in the login field for later
 * checks. One test drives VisionProcessorBase directly, to show that a failed detection does not
 * block the next frame.
 */
package com.renveren.ototoy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.renveren.ototoy.AppDriver;
import com.renveren.ototoy.R;
import com.renveren.ototoy.barcode.VisionProcessorBase;
import com.renveren.ototoy.common.CameraSource;
import com.renveren.ototoy.common.FrameMetadata;
import com.renveren.ototoy.common.GraphicOverlay;
import com.renveren.ototoy.events.WeeklyFreeLoadedEvent;
import com.renveren.ototoy.models.Account;
import com.renveren.ototoy.utils.ApiClients;
import com.renveren.ototoy.utils.ApiClientsTestBase;
import com.renveren.ototoy.utils.AuthCookieStore;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class QRCodeLoginActivityTest extends ApiClientsTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by scan, so only tests that call scan can read the login screen behind the QR screen.
     */
    private Activity login;

    @Before
    public void signedOutWithABackCamera() {
        // Registers camera id 0 as back-facing with ShadowCamera, so the camera source has a back
        // camera to open.
        AppDriver.freshStart();
        new AuthCookieStore(app).removeAll();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    @Test
    public void scanningAnIssuedLoginCodeSignsInAndClosesTheScreen() throws Exception {
        // The hash is issued by the test server for this address just before scanning, so a valid
        // one-time code is on hand.
        Activity screen = scan("https://login.example/app/auth/" + server.issueOneTimeHash("hanako@example.com"));

        assertTrue(Account.getInstance().authed);
        assertEquals("hanako@example.com",
                ApiClients.getApiService().getAboutUser().toBlocking().single().aboutUser.get("email"));
        assertEquals(app.getString(R.string.hash_login_done), ShadowToast.getTextOfLatestToast());
        // the code stays in view for two frames, but the one-time hash is sent once
        assertFalse(ShadowToast.showedToast(app.getString(R.string.hash_login_failed)));
        assertTrue(screen.isFinishing());
        // the login screen behind moves on once the weekly free list has loaded
        AppDriver.waitUntil(() -> EventBus.getDefault().getStickyEvent(WeeklyFreeLoadedEvent.class) != null);
        assertEquals(MainActivity.class.getName(), AppDriver.nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void aRefusedHashShowsTheFailureAndLeavesTheUserSignedOut() throws Exception {
        // This hash was never issued by the server, so the login is refused.
        Activity screen = scan("https://login.example/app/auth/never-issued");

        assertEquals(app.getString(R.string.hash_login_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(Account.getInstance().authed);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCodeForAnotherSiteShowsAnErrorAndClosesTheScreen() throws Exception {
        Activity screen = scan("https://other.example/app/auth/x");

        assertEquals(app.getString(R.string.scan_qr_code_error_desc), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aCodeOfPlainTextShowsAnErrorAndClosesTheScreen() throws Exception {
        Activity screen = scan("see you at the shop");

        assertEquals(app.getString(R.string.scan_qr_code_error_desc), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLoginLinkWithoutAHashShowsAnErrorAndClosesTheScreen() throws Exception {
        Activity screen = scan("https://login.example/app");

        assertEquals(app.getString(R.string.scan_qr_code_error_desc), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aFrameWhoseDetectionFailsLetsTheNextFrameIn() {
        List<Integer> detected = new ArrayList<>();
        // Records each frame's width. The first detection fails with an exception and later ones
        // succeed with an empty result.
        VisionProcessorBase<String> processor = new VisionProcessorBase<String>() {
            @Override
            protected Task<String> detectInImage(FirebaseVisionImage image) {
                detected.add(image.getMetadata().getWidth());
                return detected.size() == 1 ? Tasks.forException(new IllegalStateException("detector busy")) : Tasks.forResult("");
            }

            @Override
            protected void onSuccess(Bitmap image, String results, FrameMetadata frameMetadata, GraphicOverlay overlay) {
            }

            @Override
            protected void onFailure(Exception e) {
            }
        };
        GraphicOverlay overlay = new GraphicOverlay(app, null);
        // The buffer sizes match NV21 for each frame: 4 × 4 × 3 / 2 = 24 and 6 × 6 × 3 / 2 = 54.
        processor.process(ByteBuffer.allocate(24), new FrameMetadata.Builder().setWidth(4).setHeight(4).build(), overlay);
        processor.process(ByteBuffer.allocate(54), new FrameMetadata.Builder().setWidth(6).setHeight(6).build(), overlay);
        // Idling the main looper lets the failed first task complete before the assertion.
        shadowOf(Looper.getMainLooper()).idle();

        // Both widths must appear in order, so the second frame was processed even though the
        // first detection failed.
        assertEquals(Arrays.asList(4, 6), detected);
    }

    /** Opens the QR screen from the login screen, allows what it asks, and shows the code to the camera. */
    private Activity scan(String text) throws Exception {
        login = AppDriver.launch();
        login.findViewById(R.id.buttonQRCodeLogin).performClick();
        ActivityController<QRCodeLoginActivity> controller =
                Robolectric.buildActivity(QRCodeLoginActivity.class, AppDriver.nextStarted(login)).setup();
        QRCodeLoginActivity screen = controller.get();
        // The screen must have asked for the camera. Its whole request is then granted on the
        // shadow application and reported back to the screen as granted.
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains("android.permission.CAMERA"));
        shadowOf(app).grantPermissions(asked);
        int[] granted = new int[asked.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        screen.onRequestPermissionsResult(1, asked, granted);
        // Pausing and resuming runs the resume path again, now with the permissions granted.
        controller.pause().resume();

        SurfaceView surface = (SurfaceView) ((ViewGroup) screen.findViewById(R.id.firePreview)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // The fake surface holder doesn't call back on its own, so surfaceCreated is sent to every
        // registered callback.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Reflection reads the screen's camera source and its camera from fields named processor
        // and camera. Renaming either breaks scan.
        CameraSource source = ReflectionHelpers.getField(screen, "processor");
        Camera camera = ReflectionHelpers.getField(source, "camera");
        // The frame is sized to the camera source's preview, so it is read as one full preview
        // frame.
        byte[] frame = qrFrame(text, source.previewSize.getWidth(), source.previewSize.getHeight());
        // The same frame is delivered twice; the first test checks that the one-time hash is still
        // sent only once.
        shadowOf(camera).invokePreviewCallback(frame);
        shadowOf(camera).invokePreviewCallback(frame);

        AppDriver.waitUntil(screen::isFinishing);
        return screen;
    }

    /** An NV21 frame whose luminance plane shows the text as a QR code. */
    private static byte[] qrFrame(String text, int width, int height) throws Exception {
        // QRCodeWriter scales the code up to the requested size, so each pixel maps to one matrix
        // cell.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
        // NV21 is a full-size luminance plane followed by half-size chroma, so the length is width
        // × height × 3 / 2. For 640 × 480 that is 460800 bytes, of which the first 307200 are
        // luminance. The chroma bytes are left at zero.
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Dark modules become 0 and light modules become 255, giving maximum contrast for
                // the decoder.
                nv21[y * width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        return nv21;
    }
}
