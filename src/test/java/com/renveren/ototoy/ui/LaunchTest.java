package com.renveren.ototoy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renveren.ototoy.AppDriver;
import com.renveren.ototoy.AppTestCase;
import com.renveren.ototoy.R;

import org.junit.Test;

public class LaunchTest extends AppTestCase {

    @Test
    public void launchingWhileSignedOutEndsOnTheLoginScreen() {
        Activity screen = AppDriver.launch();

        assertEquals(LoginActivity.class, screen.getClass());
        assertTrue(AppDriver.visibleTexts(screen).contains(screen.getString(R.string.login_email)));
    }
}
