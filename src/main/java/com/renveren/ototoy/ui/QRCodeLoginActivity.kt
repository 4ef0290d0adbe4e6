/*
 * Scans QR codes with the camera and signs in with the hash carried by a scanned login link.
 * onCreate sets up the toolbar and either asks for missing permissions or starts the detector and
 * preview. startDetector creates the CameraSource once and attaches a BarcodeProcessor, and
 * startPreview runs that source in the preview view. Detected codes and login results arrive as
 * EventBus events, so the activity only receives them between onStart and onStop. Only the first
 * detected code is handled, and a finished login closes the screen.
 */
package com.renveren.ototoy.ui

import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.widget.ContentLoadingProgressBar
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import com.renveren.ototoy.AppResourceIds
import com.renveren.ototoy.R
import com.renveren.ototoy.barcode.BarcodeProcessor
import com.renveren.ototoy.common.CameraSourcePreview
import com.renveren.ototoy.common.CameraSource
import com.renveren.ototoy.common.GraphicOverlay
import com.renveren.ototoy.events.OTQRCodeAuthEvent
import com.renveren.ototoy.events.OTQRCodeDetectEvent
import com.renveren.ototoy.utils.HashLogin
import com.google.android.gms.common.annotation.KeepName
import com.google.firebase.ml.common.FirebaseMLException

import java.io.IOException
import java.net.URI
import java.net.URISyntaxException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@KeepName
class QRCodeLoginActivity : AppCompatActivity(), ActivityCompat.OnRequestPermissionsResultCallback{
    /**
     * Set by the first detect event and never cleared, so later scans are ignored for the life of
     * this activity.
     */
    private var detected : Boolean = false
    /**
     * Created lazily by startDetector and set back to null when the preview fails to start, so the
     * next startDetector call builds a new one.
     */
    private var processor: CameraSource? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qrcodelogin)
        findViewById<View>(AppResourceIds.ViewIds.firePreview)
        findViewById<View>(AppResourceIds.ViewIds.fireFaceOverlay)

        findViewById<View>(AppResourceIds.ViewIds.toolbar)
        findViewById<Toolbar>(AppResourceIds.ViewIds.toolbar).apply {
            setTitle(R.string.qrcode_login_button)
        }
        setSupportActionBar(findViewById(AppResourceIds.ViewIds.toolbar))
        supportActionBar.apply {
            this?.setDisplayHomeAsUpEnabled(true)
            this?.setDisplayShowHomeEnabled(true)
        }
        // Only the missing permissions are requested, with request code 1; the answer comes back
        // in onRequestPermissionsResult.
        if (!hasAllPermissions())   {
            val permissions = ArrayList<String>()
            for (permission in requiredPermissions) {
                if (!hasPermission(this, permission)) {
                    permissions.add(permission)
                }
            }
            if (permissions.isNotEmpty())
                ActivityCompat.requestPermissions(this,
                        permissions.toTypedArray(),
                        1)
        } else {
            startDetector()
            startPreview()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item?.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun startDetector() {
        // An existing CameraSource is reused rather than replaced.
        processor?: apply {
            processor = CameraSource(
                    this,
                    findViewById<GraphicOverlay>(AppResourceIds.ViewIds.fireFaceOverlay)
            )
        }
        try {
            // A FirebaseMLException from attaching the barcode processor is caught and ignored.
            processor?.setFrameProcessor(
                            BarcodeProcessor()
                    )
        } catch (e: FirebaseMLException) {
        }
    }

    private fun startPreview(){
        // Does nothing until startDetector has created the camera source; inside apply, this is
        // the CameraSource that is handed to the preview view.
        processor?.apply {
            try {
                findViewById<View>(AppResourceIds.ViewIds.firePreview)
                findViewById<View>(AppResourceIds.ViewIds.fireFaceOverlay)
                val view = findViewById<CameraSourcePreview>(AppResourceIds.ViewIds.firePreview)
                view?.start(this,
                        findViewById<GraphicOverlay>(AppResourceIds.ViewIds.fireFaceOverlay))

            } catch (e: IOException) {
                // If the preview cannot start, the source is stopped and dropped.
                stop()
                processor = null
            }
        }
    }

    public override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onResume() {
        super.onResume()

        // Restarts the preview that onPause stopped; it also starts the preview after the
        // permission dialog closes, since onRequestPermissionsResult only starts the detector.
        startPreview()
    }

    override fun onPause() {
        super.onPause()
        findViewById<CameraSourcePreview>(AppResourceIds.ViewIds.firePreview)?.stop()
    }

    public override fun onStop() {
        super.onStop()
        findViewById<CameraSourcePreview>(AppResourceIds.ViewIds.firePreview)?.stop()
        EventBus.getDefault().unregister(this)
    }

    public override fun onDestroy() {
        super.onDestroy()
        // The camera source is stopped only here; onPause and onStop stop just the preview view.
        processor?.stop()
    }

    // Permissions

    companion object {
        fun hasPermission(context: Context, permission: String): Boolean {
            // FOREGROUND_SERVICE is counted as granted without asking the system.
            if (permission == "android.permission.FOREGROUND_SERVICE")
                return true
            return PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(
                    context,
                    permission
            )
        }
    }

    /**
     * Every permission declared in the app's manifest, read from the package info; the array is
     * empty when none are declared or the lookup throws, and hasAllPermissions is then true.
     */
    private val requiredPermissions: Array<String>
        get() = try {
            val packageInfo = this.packageManager
                    .getPackageInfo(this.packageName, PackageManager.GET_PERMISSIONS)
            val requested = packageInfo.requestedPermissions
            if (requested != null && requested.isNotEmpty()) {
                requested
            } else {
                arrayOf<String>()
            }
        } catch (e: Exception) {
            arrayOf<String>()
        }

    private fun hasAllPermissions(): Boolean {
        for (permission in requiredPermissions) {
            if (!hasPermission(this, permission)) {
                return false
            }
        }
        return true
    }

    /**
     * The detector starts only when every permission is now granted; if any was refused, nothing
     * starts and the screen stays open without a camera.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (hasAllPermissions()) {
            startDetector()
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    //events
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDetectEvent(event : OTQRCodeDetectEvent) {
        if (!detected) { // In auth, it is only once started
            detected = true
            findViewById<CameraSourcePreview>(AppResourceIds.ViewIds.firePreview)?.stop()
            // Text that is no URI, or a login link too short to hold a hash, is no login code.
            val url = try { URI(event.code) } catch (e: URISyntaxException) { null }

            // Only https links to login.example with at least four parts after splitting the path
            // on "/" pass; "/app/auth" gives three parts and fails, while "/app/auth/abc" gives
            // four and passes.
            if (url != null && url.scheme == "https" && url.host == "login.example" && url.path.split("/").size > 3) {
                val path = url.path
                // For example, path "/app/auth/abc" splits to ["", "app", "auth", "abc"], so
                // segments[2] is the second segment and segments[3] the hash.
                val segments = path.split("/")
                // Only a second segment of auth starts a login; any other value does nothing more,
                // and because detected stays true the screen then waits with its preview stopped.
                when (segments[2]) {
                    "auth" -> {
                        HashLogin.loginWithHash(segments[3], this)
                    }
                }
            } else {
                // Any other code shows an error and closes the screen.
                Toast.makeText(applicationContext, R.string.scan_qr_code_error_desc, Toast.LENGTH_LONG).show()
                finish()
            }
        }
    }

    /**
     * Sticky, so a result posted before this activity registered in onStart is still delivered
     * when it registers; removing the event keeps it from reaching a later registration.
     */
    @Subscribe(sticky = true)
    fun onAuthEvent(event : OTQRCodeAuthEvent) {
        EventBus.getDefault().removeStickyEvent(event)
        findViewById<ContentLoadingProgressBar>(AppResourceIds.ViewIds.loadingBar)?.hide()
        // Hides the loading bar and closes the screen, whatever result the event carries.
        finish()
    }
}
