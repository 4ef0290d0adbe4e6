/*
 * Drives the login screen end to end: a good sign-in, a wrong password, the show-password box, the
 * agreement link, and a sign-in that must survive a reload of the account. The two static logIn
 * helpers are also the sign-in step for the other screen tests. They fill both fields, press the
 * button, and return whatever screen intent the press led to. Each test reads Account's single
 * shared instance to check sign-in state.
 */
package com.renveren.ototoy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.webkit.WebView;
import android.widget.EditText;

import com.renveren.ototoy.AppDriver;
import com.renveren.ototoy.AppTestCase;
import com.renveren.ototoy.R;
import com.renveren.ototoy.models.Account;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

    /**
     * Launches the app first, so the caller must be signed out for the launch to come up on the
     * login screen.
     */
    public static Intent logIn(String email, String password) {
        return logIn(AppDriver.launch(), email, password);
    }

    /** Signs in on the login screen shown; gives the screen that it starts, or null. */
    public static Intent logIn(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.et_login)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.buttonLogin).performClick();
        // Waits for either outcome: a started screen for success or a toast for a refusal. Waiting
        // only for a started screen would never be satisfied on a wrong password.
        AppDriver.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        // getNextStartedActivity takes the intent off the shadow's queue, so it gives null when
        // only a toast appeared.
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void loggingInOpensOneMainScreen() {
        Intent next = logIn("hanako@example.com", "hanako-pass");

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Account.getInstance().authed);
        assertEquals("hanako@example.com", Account.getInstance().emailAddress);
        // The main screen's own loads answer while the login screen is still on its way out.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs the main screen's queued main-thread work, so the null check below catches any
        // extra screen those loads start, such as a second main screen.
        ShadowLooper.idleMainLooper();
        assertNull(AppDriver.nextStarted(main));
    }

    @Test
    public void aWrongPasswordIsRefusedWithTheCodesMessage() {
        Intent next = logIn("hanako@example.com", "wrong");

        assertNull(next);
        assertEquals(AppDriver.launch().getString(R.string.invalid_login_or_password), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theShowPasswordBoxShowsThePassword() {
        Activity login = AppDriver.launch();
        EditText password = login.findViewById(R.id.et_password);

        login.findViewById(R.id.cb_show_password).performClick();

        // The mask keeps only the variation bits, so the text class bits set alongside them don't
        // spoil the comparison.
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                password.getInputType() & InputType.TYPE_MASK_VARIATION);
    }

    @Test
    public void theAgreementLinkShowsTheAgreementPage() {
        Activity login = AppDriver.launch();
        login.findViewById(R.id.loginReadAgreement).performClick();

        Activity page = AppDriver.follow(AppDriver.nextStarted(login));
        WebView webView = page.findViewById(R.id.webView);
        // The agreement page is loaded asynchronously, so the test waits until the web view has
        // received its data.
        AppDriver.waitUntil(() -> shadowOf(webView).getLastLoadDataWithBaseURL() != null);

        assertEquals(WebviewActivity.class, page.getClass());
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains(login.getString(R.string.agreement)));
    }

    @Test
    public void aSignedInAccountStaysSignedInAcrossAStart() {
        logIn("taro@example.com", "taro-pass");
        // Clearing only the in-memory flag and then calling load() makes the flag come back from
        // stored state alone, as on a fresh start.
        Account.getInstance().authed = false;

        Account.getInstance().load();

        assertTrue(Account.getInstance().authed);
        assertEquals(MainActivity.class, AppDriver.launch().getClass());
    }
}
