package com.renveren.ototoy.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renveren.ototoy.AppDriver;
import com.renveren.ototoy.events.EnabledFlag;
import com.renveren.ototoy.events.FlagHolder;
import com.renveren.ototoy.events.NamedFlag;
import com.renveren.ototoy.events.RepeatFlag;
import com.renveren.ototoy.events.ShuffleFlag;
import com.renveren.ototoy.ui.LoginActivityTest;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoreScreenTest {

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Before
    public void signedOut() {
        AppDriver.freshStart();
    }

    /** Signs in, opens the main screen and lets its loads and the tabs' staggered updates finish. */
    static FragmentActivity mainScreen() {
        LoginActivityTest.logIn("hanako@example.com", "hanako-pass");
        FragmentActivity main = (FragmentActivity) AppDriver.launch();
        EventBus bus = EventBus.getDefault();
        AppDriver.waitUntil(() -> bus.getStickyEvent(EnabledFlag.class) != null && bus.getStickyEvent(NamedFlag.class) != null
                && bus.getStickyEvent(FlagHolder.class) != null && bus.getStickyEvent(ShuffleFlag.class) != null
                && bus.getStickyEvent(RepeatFlag.class) != null);
        settle();
        return main;
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    static <T extends Fragment> T page(FragmentActivity main, Class<T> type) {
        for (Fragment tab : main.getSupportFragmentManager().getFragments()) {
            for (Fragment f : tab.getChildFragmentManager().getFragments()) {
                if (type.isInstance(f)) {
                    return type.cast(f);
                }
            }
        }
        throw new AssertionError(type.getSimpleName() + " not shown");
    }

    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getVisibility() == View.VISIBLE) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void dump() {
        FragmentActivity main = mainScreen();
        for (Class<? extends Fragment> c : new Class[]{FreeAllFragment.class, NewsFragment.class, BrowseAlbumsFragment2.class, RankingAlbumsFragment.class, RankingEpsFragment.class}) {
            System.out.println("DUMP " + c.getSimpleName() + " " + texts(page(main, c).getView()));
        }
        main.findViewById(com.renveren.ototoy.R.id.navigation_library).performClick();
        settle();
        for (Class<? extends Fragment> c : new Class[]{LibraryAlbumsFragment2.class, LibraryArtistsFragment.class, LibraryTracksFragment.class, LibraryAlbumsFragment.class}) {
            System.out.println("DUMP " + c.getSimpleName() + " " + texts(page(main, c).getView()));
        }
        System.out.println("DUMP controller " + android.support.v4.media.session.MediaControllerCompat.getMediaController(main));
    }
}
