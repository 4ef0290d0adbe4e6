/*
 * Covers the two ways a signed-in user is forced back to the login screen. In the first, the
 * stored auth token is overwritten before launch. In the second, the stored cookies are removed
 * and the stream proxy is asked for a track. assertLoggedOut holds the checks shared by both: the
 * started intent targets the login screen, the account is not authed, and the sticky
 * WeeklyFreeLoadedEvent is gone. The second test then logs in again on that same login screen, and
 * no further screen may be started after the main screen opens.
 */
package com.renveren.ototoy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.renveren.ototoy.AppDriver;
import com.renveren.ototoy.AppTestCase;
import com.renveren.ototoy.events.WeeklyFreeLoadedEvent;
import com.renveren.ototoy.events.SessionExpiredEvent;
import com.renveren.ototoy.models.Account;
import com.renveren.ototoy.server.HttpProxyServer;
import com.renveren.ototoy.utils.AuthCookieStore;
import com.renveren.ototoy.utils.UrlUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.net.CookieManager;
import java.net.URL;

/** Forced logout: a stored token that can't be read, and a session that the server has ended. */
public class LogoutTest extends AppTestCase {

    /**
     * Signs in, then relaunches and insists the launch lands on the main screen, so later steps
     * start from a signed-in main screen.
     */
    private static Activity signedInMainScreen() {
        LoginActivityTest.logIn("hanako@example.com", "hanako-pass");
        Activity main = AppDriver.launch();
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    private static Activity assertLoggedOut(Intent next) {
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(Account.getInstance().authed);
        assertNull(EventBus.getDefault().getStickyEvent(WeeklyFreeLoadedEvent.class));
        Activity login = AppDriver.follow(next);
        assertEquals(LoginActivity.class, login.getClass());
        return login;
    }

    /** Asks the stream proxy for a track, as the player does. */
    private static void stream(HttpProxyServer proxy) {
        // Builds the proxy's local URL for the download of track "10101". Reading one byte is
        // enough to make the proxy answer.
        try (InputStream stream = new URL(proxy.getUrl(UrlUtils.getDownloadUrl("10101"))).openStream()) {
            stream.read();
        } catch (IOException expected) {
            // the proxy closes the stream of a refused session
        }
    }

    @Test
    public void aLaunchWithAnUnreadableStoredTokenEndsOnTheLoginScreen() {
        LoginActivityTest.logIn("hanako@example.com", "hanako-pass");
        // The token store that the launch's requests read: the API client's.
        CookieManager cookies = ReflectionHelpers.getField(AppDriver.apiClient().cookieJar(), "cookieHandler");
        SharedPreferences tokenStore = ReflectionHelpers.getField(cookies.getCookieStore(), "prefs");
        // commit writes synchronously, so the replaced token is in place before the launch's
        // requests read it.
        tokenStore.edit().putString("com.renveren.ototoy.AUTH_TOKEN", "AAAAAAA=").commit();
        try {
            Activity shown = AppDriver.launch();
            ShadowLooper.idleMainLooper();

            assertEquals(LoginActivity.class, shown.getClass());
            assertFalse(Account.getInstance().authed);
            assertNull(AppDriver.nextStarted(shown));
        } finally {
            // Removing the key in finally keeps the changed token from leaking into later tests,
            // even when an assertion fails.
            tokenStore.edit().remove("com.renveren.ototoy.AUTH_TOKEN").commit();
        }
    }

    @Test
    public void aSessionTheServerEndedLogsOutAndANewLoginStaysSignedIn() throws IOException {
        Activity main = signedInMainScreen();
        // Clears the stored auth cookies before the proxy streams, so the stream request is made
        // without them.
        new AuthCookieStore(main).removeAll();
        HttpProxyServer proxy = new HttpProxyServer(RuntimeEnvironment.getApplication());
        proxy.start();
        stream(proxy);
        // The logout shows up as a screen started from the main screen, so the test waits for that
        // intent before checking it.
        AppDriver.waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity login = assertLoggedOut(AppDriver.nextStarted(main));
        // The player tries again after the logout.
        stream(proxy);
        // The second stream only counts as done once the sticky SessionExpiredEvent has been
        // posted.
        AppDriver.waitUntil(() -> EventBus.getDefault().getStickyEvent(SessionExpiredEvent.class) != null);
        proxy.stop();

        // Signs in on the login screen the logout opened and follows to the screen it starts. The
        // null check then shows nothing left over from the logout moves the new main screen away.
        Activity shown = AppDriver.follow(LoginActivityTest.logIn(login, "hanako@example.com", "hanako-pass"));

        assertEquals(MainActivity.class, shown.getClass());
        assertTrue(Account.getInstance().authed);
        assertNull(AppDriver.nextStarted(shown));
    }
}
