/*
 * Tests the store tabs of the main screen against AppDriver's server and provides the helpers that
 * the library tests reuse. mainScreen signs in, launches, and waits until all five sticky load
 * events are on the EventBus, then settles, so every test starts from filled lists. page finds a
 * tab by class among the child fragments of each fragment the activity holds; findList then digs
 * the first RecyclerView out of that page, and rows and texts turn it into row views and their
 * visible strings. Tests that change what the server keeps sign up a fresh account first, then
 * check both the screen or toast and the server's own listing.
 */
package com.renveren.ototoy.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.renveren.ototoy.AppDriver;
import com.renveren.ototoy.AppTestCase;
import com.renveren.ototoy.R;
import com.renveren.ototoy.events.WeeklyFreeLoadedEvent;
import com.renveren.ototoy.events.NewReleasesLoadedEvent;
import com.renveren.ototoy.events.TouchBlockPaddingEvent;
import com.renveren.ototoy.events.LibraryLoadedEvent;
import com.renveren.ototoy.events.RankingSinglesLoadedEvent;
import com.renveren.ototoy.events.RankingAlbumsLoadedEvent;
import com.renveren.ototoy.events.PanelStateEvent;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;
import com.renveren.ototoy.ui.LoginActivityTest;
import com.renveren.ototoy.utils.ApiClients;
import com.renveren.ototoy.utils.MediaUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** The store's tabs as the main screen fills them, the actions of their cards and rows, and a page of the player panel. */
public class StoreScreenTest extends AppTestCase {

    /** Signs in, opens the main screen and lets its loads and the tabs' staggered updates finish. */
    static FragmentActivity mainScreen(String email, String password) {
        // Signing in comes before the launch, so the loads that the main screen starts are made
        // for this account.
        LoginActivityTest.logIn(email, password);
        FragmentActivity main = (FragmentActivity) AppDriver.launch();
        EventBus bus = EventBus.getDefault();
        // Waits on sticky events, which the bus keeps after posting, so a load that finished
        // before this check still counts; while any one of the five is absent the wait goes on.
        AppDriver.waitUntil(() -> bus.getStickyEvent(WeeklyFreeLoadedEvent.class) != null && bus.getStickyEvent(LibraryLoadedEvent.class) != null
                && bus.getStickyEvent(NewReleasesLoadedEvent.class) != null && bus.getStickyEvent(RankingAlbumsLoadedEvent.class) != null
                && bus.getStickyEvent(RankingSinglesLoadedEvent.class) != null);
        // The events mean only that the data arrived; the rows come from updates that the lists
        // schedule later, which the settle runs.
        settle();
        return main;
    }

    /** A new account of its own, for a test that changes what the server keeps. */
    private static FragmentActivity newUsersMainScreen(String email) {
        // Signs up by blocking on the API's single result, so the account exists before mainScreen
        // logs in; the password is built from the email, so each email has one fixed pair.
        ApiClients.getApiService().signup(email, "pass-" + email).toBlocking().single();
        return mainScreen(email, "pass-" + email);
    }

    static void settle() {
        // Moves the paused main looper's clock two seconds ahead and runs every task due by then,
        // long enough for the tabs' delayed list updates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The view of the tab's page. */
    static View page(FragmentActivity main, Class<? extends Fragment> tab) {
        // The tabs are child fragments, so every child manager is searched; when several fragments
        // match, the last one wins, and null comes back when none of that class is attached.
        View page = null;
        for (Fragment shown : main.getSupportFragmentManager().getFragments()) {
            for (Fragment f : shown.getChildFragmentManager().getFragments()) {
                if (tab.isInstance(f)) {
                    page = f.getView();
                }
            }
        }
        return page;
    }

    /** The rows of the tab's list, laid out tall enough for all of them. */
    static List<View> rows(FragmentActivity main, Class<? extends Fragment> tab) {
        return AppDriver.rows(findList(page(main, tab)));
    }

    /**
     * Depth-first search: it returns the view itself if it is a list, otherwise the first list
     * found among the children in order; a leaf or a null view gives null.
     */
    private static RecyclerView findList(View view) {
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        }
        // The instanceof check sits in the loop condition, so a view that is not a group ends the
        // loop at once and is never cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RecyclerView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The texts shown in the view (hidden views and their children left out). */
    static List<String> texts(List<View> rows) {
        List<String> texts = new ArrayList<>();
        for (View row : rows) {
            // Strings are appended row after row, so the assertions compare one flat list covering
            // all rows in display order.
            texts.addAll(AppDriver.texts(row));
        }
        return texts;
    }

    /** Chooses the item of the card's menu and waits for the toast that tells the server's answer. */
    private static void chooseMenuItem(View card, int id) {
        ((ActionMenuView) card.findViewById(R.id.action_menu)).getMenu().performIdentifierAction(id, 0);
        // The wait ends on the first toast shown, and the caller then reads the server's answer
        // from that toast's text.
        AppDriver.waitUntil(() -> ShadowToast.getLatestToast() != null);
    }

    /**
     * Track codes in the order of the server's answer, for exact list comparison.
     */
    private static List<String> codes(OTTracks tracks) {
        List<String> codes = new ArrayList<>();
        for (OTTrack track : tracks.tracks) {
            codes.add(track.code);
        }
        return codes;
    }

    /** Each row starts with its rank, from 1, and shows a different album of the ranking's kind. */
    private static void assertRanked(List<View> rows, String... kind) {
        // The second string of each row, the album title, goes into a set; a set as large as the
        // row count proves that no title repeats.
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < rows.size(); i++) {
            List<String> texts = AppDriver.texts(rows.get(i));
            // The rank is compared as text, so the row at index 0 must show "1", index 1 "2", and
            // so on.
            assertEquals(String.valueOf(i + 1), texts.get(0));
            shown.add(texts.get(1));
        }
        assertEquals(rows.size(), shown.size());
        // At least two rows, each title among the allowed ones, so the ranking may reorder without
        // failing the test.
        assertTrue(rows.size() >= 2 && Arrays.asList(kind).containsAll(shown));
    }

    @Test
    public void theStoreTabsShowTheLoadedLists() {
        FragmentActivity main = mainScreen("hanako@example.com", "hanako-pass");

        // Each free album card gives title and artist, then number, name and length per track;
        // albums of one and two tracks give 2 + 3 + 2 + 6 = 13 strings.
        assertEquals(Arrays.asList("Small Hours EP", "Blue Lantern", "01", "Small Hours", "00:03",
                "砂の記憶", "風と砂", "01", "砂の記憶", "00:03", "02", "蜃気楼", "00:04"), texts(rows(main, FreeAllFragment.class)));
        // News rows give a title and then a timestamp, expected here in descending time order.
        assertEquals(Arrays.asList("This week's free tracks", "2019-03-22 12:00", "New release: Harbor Lights", "2019-03-20 18:30",
                "Night Signals out now", "2019-03-01 10:00"), texts(rows(main, NewsFragment.class)));
        // Each new-release row gives title, artist and a yen price with a thousands separator.
        assertEquals(Arrays.asList("砂の記憶", "風と砂", "￥700", "Harbor Lights", "Paper Harbor", "￥1,800",
                "Small Hours EP", "Blue Lantern", "￥900"), texts(rows(main, NewReleasesFragment.class)));
        // The rankings follow the plays that other tests report, so only the kinds and numbers are fixed.
        assertRanked(rows(main, RankingAlbumsFragment.class), "Night Signals", "月の階段", "Harbor Lights", "Studio Takes (Hi-Res)");
        // With only two titles allowed, the rule of at least two distinct rows means that both EPs
        // must appear, each once.
        assertRanked(rows(main, RankingEpsFragment.class), "Small Hours EP", "砂の記憶");
    }

    @Test
    public void addingAFreeAlbumPutsItInTheServerLibrary() {
        // A fresh account, so after the add the server's track list holds only this album.
        FragmentActivity main = newUsersMainScreen("free@example.com");
        // Index 1 is the second free card, the album of two tracks.
        View card = rows(main, FreeAllFragment.class).get(1);

        chooseMenuItem(card, 2);

        assertEquals(main.getString(R.string.addToLibrarySuccessed), ShadowToast.getTextOfLatestToast());
        // The server's own list is read back; exactly the two codes shows that the add reached the
        // server.
        assertEquals(Arrays.asList("10501", "10502"), codes(ApiClients.getApiService().listTracks("").toBlocking().single()));
    }

    @Test
    public void clippingANewReleaseShowsTheClipAndKeepsItOnTheServer() {
        FragmentActivity main = newUsersMainScreen("clip@example.com");
        // A fresh account, so the clip list read afterwards holds only this album's tracks; index
        // 1 is the Harbor Lights card.
        View card = rows(main, NewReleasesFragment.class).get(1);

        chooseMenuItem(card, 3);

        // The lists rebind on the server's answer; the card shows the clip after that too.
        card = rows(main, NewReleasesFragment.class).get(1);
        // The card still shows its texts after the rebind; only the clip icon is expected to
        // change.
        assertEquals(Arrays.asList("Harbor Lights", "Paper Harbor", "￥1,800"), AppDriver.texts(card));
        assertEquals(View.VISIBLE, card.findViewById(R.id.icon_clipped).getVisibility());
        assertEquals(main.getString(R.string.addToClipSuccessed), ShadowToast.getTextOfLatestToast());
        // The server's clip list must hold exactly the album's three track codes.
        assertEquals(Arrays.asList("10401", "10402", "10403"), codes(ApiClients.getApiService().listClippedTracks().toBlocking().single()));
    }

    @Test
    public void buyingAFreeCardsAlbumOpensItsStorePage() {
        FragmentActivity main = mainScreen("hanako@example.com", "hanako-pass");
        // The first free card; no toast wait follows, because the menu action here starts a view
        // intent.
        View card = rows(main, FreeAllFragment.class).get(0);

        ((ActionMenuView) card.findViewById(R.id.action_menu)).getMenu().performIdentifierAction(5, 0);

        // The intent is read from the shadow's queue of started activities.
        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // The expected address is the artist page that MediaUtils builds for code 102.
        assertEquals(MediaUtils.getArtistPageUrl(102), tab.getDataString());
    }

    @Test
    public void aNewsRefreshThatFailsStopsTheSpinnerAndSaysSo() {
        FragmentActivity main = mainScreen("hanako@example.com", "hanako-pass");
        // The swipe layout is looked up inside the news tab's page view.
        SwipeRefreshLayout refresh = page(main, NewsFragment.class).findViewById(R.id.swipeRefreshLayout);

        // The spinner is turned on by hand, as a pull would do, so the test can see the failure
        // turn it off.
        refresh.setRefreshing(true);
        // The layout's private listener is fetched by reflection and its onRefresh called
        // directly, inside a block where AppDriver cuts the network, so the request fails.
        AppDriver.withoutNetwork(() -> ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh());

        assertFalse(refresh.isRefreshing());
        assertEquals(main.getString(R.string.request_news_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPlayerPageMadeWithoutArgumentsFollowsThePanelsEvents() {
        // Posted sticky before the fragment exists, so a page that registers later still receives
        // the open state.
        EventBus.getDefault().postSticky(new PanelStateEvent("open"));
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        // No arguments bundle is set, and the host is a bare FragmentActivity rather than the main
        // screen.
        NowPlayingFragment page = new NowPlayingFragment();
        // commitNow attaches at once, so the page's view exists on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();

        // A plain post after the view exists: the touch block's right padding must follow it.
        EventBus.getDefault().post(new TouchBlockPaddingEvent(12));

        assertEquals(12, page.getView().findViewById(R.id.nowPlayingSlidingPanelTouchBlock).getPaddingRight());
        // Without arguments the quality container is expected to be hidden.
        assertEquals(View.GONE, page.getView().findViewById(R.id.quality_container).getVisibility());
    }

    @Test
    public void tappingANewsRowOpensItsPage() {
        FragmentActivity main = mainScreen("hanako@example.com", "hanako-pass");

        // Index 1 is the Harbor Lights news row.
        rows(main, NewsFragment.class).get(1).performClick();

        Intent tab = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tab.getAction());
        // The expected page joins the server's base URL with the item's feature path.
        assertEquals(AppDriver.server().getBaseUrl() + "feature/2019032001", tab.getDataString());
    }
}
