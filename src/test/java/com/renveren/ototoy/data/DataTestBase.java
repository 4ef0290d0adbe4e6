package com.renveren.ototoy.data;

import static org.junit.Assert.assertTrue;

import com.renveren.ototoy.AppDriver;
import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.models.Account;
import com.renveren.ototoy.utils.ApiClients;
import com.renveren.ototoy.utils.ApiClientsTestBase;
import com.renveren.ototoy.utils.AuthCookieStore;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The app's jobs against the local API server. The app's background threads (Rx newThread, AsyncTask)
 * run in place, so a job is done once the main looper is idle.
 */
public abstract class DataTestBase extends ApiClientsTestBase {

    @Before
    public void runBackgroundWorkInPlace() {
        AppDriver.runBackgroundWorkInPlace();
    }

    @After
    public void resetHooks() {
        AppDriver.releaseBackgroundWork();
    }

    /** Signs in as the login screen does: a fresh cookie store, the request, then the Account. */
    public static void signIn(String email, String password) {
        new AuthCookieStore(OTOTOYApplication.getContext()).removeAll();
        assertTrue(ApiClients.getAlternateApiService().login(email, password).toBlocking().single().result);
        Account.getInstance().setEmailAddress(email);
        Account.getInstance().setAuthed(true);
        Account.getInstance().anonymous = false;
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    public static <T> T sticky(Class<T> type) {
        return EventBus.getDefault().getStickyEvent(type);
    }

    /** How often the server has recorded the track as played (its ranking counts). */
    public static int playCount(String trackCode) {
        Object data = ReflectionHelpers.getField(server, "data");
        synchronized (data) {
            Map<String, Integer> counts = ReflectionHelpers.getField(data, "playCounts");
            return counts.getOrDefault(trackCode, 0);
        }
    }
}
