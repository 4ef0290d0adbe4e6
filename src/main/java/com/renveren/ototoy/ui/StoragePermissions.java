package com.renveren.ototoy.ui;

import android.Manifest;
import android.support.v4.app.ActivityCompat;

import permissions.dispatcher.PermissionUtils;

import java.lang.ref.WeakReference;

/**
 * Requests external storage read and write for MainActivity. onStoragePermissionsGranted runs once
 * both are granted.
 */
final class StoragePermissions {

    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Holds the activity weakly so the holder never keeps it alive.
     */
    static final class WeakActivityHolder {
        private final WeakReference<MainActivity> activityRef;

        private WeakActivityHolder(MainActivity activity) {
            super();
            activityRef = new WeakReference<MainActivity>(activity);
        }

        /** Asks for the permissions again, as the plain case does; the answer comes back the same way. */
        void proceed() {
            MainActivity activity = activityRef.get();
            if (activity != null) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS, 0);
            }
        }
    }

    static void requestStoragePermissions(MainActivity activity) {
        // If both permissions are already granted, onStoragePermissionsGranted runs at once and no
        // request is made.
        if (PermissionUtils.hasSelfPermissions(activity, PERMISSIONS)) {
            activity.onStoragePermissionsGranted();
            return;
        }

        if (PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS)) {
            // Rationale case: the app shows no rationale screen, so the holder asks at once.
            new WeakActivityHolder(activity).proceed();
        } else {
            // Request code 0 must match the case handled in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, PERMISSIONS, 0);
        }
    }

    static void onRequestPermissionsResult(MainActivity activity, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // onStoragePermissionsGranted runs only when every requested permission was granted.
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    activity.onStoragePermissionsGranted();
                } else {
                    PermissionUtils.shouldShowRequestPermissionRationale(activity, PERMISSIONS);
                }
                break;
            }
            default: {
                break;
            }
        }
    }
}
