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
import com.renveren.ototoy.R;
import com.renveren.ototoy.events.BooleanHolder;
import com.renveren.ototoy.events.FlagHolder;
import com.renveren.ototoy.events.LoopFlag;
import com.renveren.ototoy.events.RepeatFlag;
import com.renveren.ototoy.events.ShuffleFlag;
import com.renveren.ototoy.models.Account;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SingUpActivityTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Before
    public void signedOut() {
        AppDriver.freshStart();
    }

    /** Opens sign-up from the login screen, fills it in, agrees and sends. */
    private static Activity signUp(String email, String password) {
        Activity login = AppDriver.launch();
        login.findViewById(R.id.signUpButton).performClick();
        Activity signUp = Robolectric.buildActivity(SingUpActivity.class, AppDriver.nextStarted(login)).setup().get();
        ((EditText) signUp.findViewById(R.id.et_login)).setText(email);
        ((EditText) signUp.findViewById(R.id.et_password)).setText(password);
        signUp.findViewById(R.id.cb_agree).performClick();
        assertTrue(signUp.findViewById(R.id.buttonSignUp).isEnabled());
        signUp.findViewById(R.id.buttonSignUp).performClick();
        AppDriver.waitUntil(() -> shadowOf(signUp).peekNextStartedActivity() != null || ShadowToast.getLatestToast() != null);
        return signUp;
    }

    @Test
    public void signingUpANewAddressSignsInAndOpensTheMainScreen() {
        Intent next = shadowOf(signUp("hana@example.com", "new-pass")).getNextStartedActivity();

        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Account.getInstance().authed);
        assertFalse(Account.getInstance().anonymous);
        // the five lists that the screen then loads finish before the next test
        EventBus bus = EventBus.getDefault();
        AppDriver.waitUntil(() -> bus.getStickyEvent(LoopFlag.class) != null && bus.getStickyEvent(FlagHolder.class) != null
                && bus.getStickyEvent(ShuffleFlag.class) != null && bus.getStickyEvent(RepeatFlag.class) != null
                && bus.getStickyEvent(BooleanHolder.class) != null);
    }

    @Test
    public void aTakenAddressIsRefusedWithItsMessage() {
        Activity signUp = signUp("taro@example.com", "other");

        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertEquals(signUp.getString(R.string.dupilicated_email_adddress), ShadowToast.getTextOfLatestToast());
    }
}
