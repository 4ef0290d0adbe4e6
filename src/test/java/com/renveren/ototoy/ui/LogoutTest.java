package com.renveren.ototoy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.renveren.ototoy.AppDriver;
import com.renveren.ototoy.AppTestCase;
import com.renveren.ototoy.events.EnabledFlag;
import com.renveren.ototoy.models.Account;
import com.renveren.ototoy.server.HttpProxyServer;
import com.renveren.ototoy.utils.AuthCookieStore;
import com.renveren.ototoy.utils.UrlUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Forced logout: a stored token that can't be read, and a session that the server has ended. */
public class LogoutTest extends AppTestCase {

    private static Activity signedInMainScreen() {
        LoginActivityTest.logIn("hanako@example.com", "hanako-pass");
        Activity main = AppDriver.launch();
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    private static void assertLoggedOut(Intent next) {
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Account.getInstance().authed);
        assertNull(EventBus.getDefault().getStickyEvent(EnabledFlag.class));
        assertEquals(LoginActivity.class, AppDriver.follow(next).getClass());
    }

    @Test
    public void anUnreadableStoredTokenLogsOut() {
        Activity main = signedInMainScreen();
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putString("com.renveren.ototoy.AUTH_TOKEN", "AAAAAAA=").commit();

        new AuthCookieStore(main).getCookies();
        ShadowLooper.idleMainLooper();

        assertLoggedOut(AppDriver.nextStarted(main));
    }

    @Test
    public void aSessionTheServerEndedLogsOut() throws IOException {
        Activity main = signedInMainScreen();
        new AuthCookieStore(main).removeAll();
        HttpProxyServer proxy = new HttpProxyServer(RuntimeEnvironment.getApplication());
        proxy.start();

        try (InputStream stream = new URL(proxy.getUrl(UrlUtils.getDownloadUrl("10101"))).openStream()) {
            stream.read();
        } catch (IOException expected) {
            // the proxy closes the stream of a refused session
        }
        AppDriver.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        proxy.stop();

        assertLoggedOut(AppDriver.nextStarted(main));
    }
}
