/*
 * Checks where a launch lands. Signed out, it should show the login screen with the email label
 * among its visible texts. Signed in, it should show the main screen, and when the platform says a
 * rationale should be shown for writing to storage, it should ask for that permission again.
 */
package com.renveren.ototoy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.renveren.ototoy.AppDriver;
import com.renveren.ototoy.AppTestCase;
import com.renveren.ototoy.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class LaunchTest extends AppTestCase {

    @Test
    public void launchingWhileSignedOutEndsOnTheLoginScreen() {
        Activity screen = AppDriver.launch();

        assertEquals(LoginActivity.class, screen.getClass());
        assertTrue(AppDriver.visibleTexts(screen).contains(screen.getString(R.string.login_email)));
    }

    @Test
    public void aSignedInLaunchAsksForStorageAgainAfterARefusal() {
        LoginActivityTest.logIn("taro@example.com", "taro-pass");
        // Robolectric's package manager is told that storage writing needs a rationale, which is
        // how the platform marks a permission the user has refused before.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        Activity main = AppDriver.launch();

        assertEquals(MainActivity.class, main.getClass());
        assertTrue(Arrays.asList(shadowOf(main).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
    }
}
