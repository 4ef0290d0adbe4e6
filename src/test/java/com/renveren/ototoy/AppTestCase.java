package com.renveren.ototoy;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Base of the tests that drive the app's screens: the local API server, a fresh start each test,
 * and the app's background work (Rx new threads, AsyncTasks) run in place, so that no load of one
 * test reaches the next.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Before
    public void freshStart() {
        AppDriver.freshStart();
        AppDriver.runBackgroundWorkInPlace();
    }

    @After
    public void resetHooks() {
        AppDriver.releaseBackgroundWork();
    }
}
