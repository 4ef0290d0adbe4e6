/*
 * Tests sign-up from the login screen. A new address signs in and opens exactly one main screen,
 * and a taken address is refused with its toast. A sticky LibraryLoadedEvent with a false flag,
 * posted before launch, makes the first sign-up screen finish but not the next one. The signUp
 * helper fills the form, ticks the agreement, sends, and waits for either a started screen or a
 * toast, so success and refusal both return.
 */
package com.renveren.ototoy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.renveren.ototoy.AppDriver;
import com.renveren.ototoy.AppTestCase;
import com.renveren.ototoy.R;
import com.renveren.ototoy.events.LibraryLoadedEvent;
import com.renveren.ototoy.models.Account;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class SingUpActivityTest extends AppTestCase {

    /** Opens sign-up from the login screen, fills it in, agrees and sends. */
    private static Activity signUp(String email, String password) {
        Activity login = AppDriver.launch();
        login.findViewById(R.id.signUpButton).performClick();
        // Called after the sign-up button is pressed and before the sign-up screen is built from
        // the started intent.
        AppDriver.coverShown();
        Activity signUp = Robolectric.buildActivity(SingUpActivity.class, AppDriver.nextStarted(login)).setup().get();
        ((EditText) signUp.findViewById(R.id.et_login)).setText(email);
        ((EditText) signUp.findViewById(R.id.et_password)).setText(password);
        signUp.findViewById(R.id.cb_agree).performClick();
        // Checks that sending is enabled once the agreement box is ticked, before the button is
        // pressed.
        assertTrue(signUp.findViewById(R.id.buttonSignUp).isEnabled());
        signUp.findViewById(R.id.buttonSignUp).performClick();
        AppDriver.waitUntil(() -> shadowOf(signUp).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return signUp;
    }

    @Test
    public void signingUpANewAddressSignsInAndOpensOneMainScreen() {
        // getNextStartedActivity takes the intent off the queue, so each test reads it once.
        Intent next = shadowOf(signUp("hana@example.com", "new-pass")).getNextStartedActivity();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Account.getInstance().authed);
        assertFalse(Account.getInstance().anonymous);
        // The main screen's own loads answer while the sign-up screen is still on its way out.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Runs the main screen's queued main-thread work, so the null check catches any extra
        // screen its loads would start.
        ShadowLooper.idleMainLooper();
        assertNull(AppDriver.nextStarted(main));
    }

    @Test
    public void anInactiveLoadFlagSendsOneSignUpScreenBackAndNotTheNext() {
        // A library load of an ended session answers after the logout.
        EventBus.getDefault().postSticky(new LibraryLoadedEvent("library", false));
        Activity login = AppDriver.launch();

        login.findViewById(R.id.signUpButton).performClick();
        // Two sign-up screens are opened in turn from the same login screen. Only the first should
        // finish because of the inactive flag.
        Activity first = Robolectric.buildActivity(SingUpActivity.class, AppDriver.nextStarted(login)).setup().get();
        login.findViewById(R.id.signUpButton).performClick();
        Activity second = Robolectric.buildActivity(SingUpActivity.class, AppDriver.nextStarted(login)).setup().get();

        assertTrue(first.isFinishing());
        assertFalse(second.isFinishing());
    }

    @Test
    public void aTakenAddressIsRefusedWithItsMessage() {
        Activity signUp = signUp("taro@example.com", "other");

        // No started screen means the refusal left the user on the sign-up screen.
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertEquals(signUp.getString(R.string.dupilicated_email_adddress), ShadowToast.getTextOfLatestToast());
    }
}
