package com.renveren.ototoy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renveren.ototoy.AppDriver;
import com.renveren.ototoy.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Before
    public void freshStart() {
        AppDriver.freshStart();
    }

    @Test
    public void launchingWhileSignedOutEndsOnTheLoginScreen() {
        Activity screen = AppDriver.launch();

        assertEquals(LoginActivity.class, screen.getClass());
        assertTrue(AppDriver.visibleTexts(screen).contains(screen.getString(R.string.login_email)));
    }
}
