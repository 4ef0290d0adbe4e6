/*
 * Drives the signed-in main screen to its library page, then checks the rows of the four library
 * tabs, a return to the page after leaving it before its lists were filled, and what a row tap
 * starts. Each test builds on StoreScreenTest.mainScreen, which waits for every load before it
 * returns. rows then finds a tab's list among the pager's child fragments, and texts joins the
 * visible strings of those rows in order, so each expectation is one flat list of the strings of
 * all rows.
 */
package com.renveren.ototoy.fragments;

import static com.renveren.ototoy.fragments.StoreScreenTest.mainScreen;
import static com.renveren.ototoy.fragments.StoreScreenTest.rows;
import static com.renveren.ototoy.fragments.StoreScreenTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.media.session.PlayRecorder;
import android.support.v4.view.ViewPager;

import com.renveren.ototoy.AppDriver;
import com.renveren.ototoy.AppTestCase;
import com.renveren.ototoy.R;
import com.renveren.ototoy.models.OTAlbum;
import com.renveren.ototoy.models.OTArtist;
import com.renveren.ototoy.ui.AlbumViewActivity;
import com.renveren.ototoy.ui.ArtistViewActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/** The library's tabs, reached through the bottom navigation, and what a tap on their rows opens or plays. */
public class LibraryScreenTest extends AppTestCase {

    /**
     * Signs in a seeded account, taps the library item of the bottom navigation and settles the
     * main looper for two seconds, so the library tabs exist and are bound before rows reads them.
     */
    private static FragmentActivity hanakosLibrary() {
        FragmentActivity main = mainScreen("hanako@example.com", "hanako-pass");
        main.findViewById(R.id.navigation_library).performClick();
        StoreScreenTest.settle();
        return main;
    }

    @Test
    public void theLibraryTabsShowTheUsersAlbum() {
        FragmentActivity main = hanakosLibrary();

        // Strings of all rows run together: the album title and artist come first, then each track
        // as number, name and length, so one album of four tracks gives 2 + 4 × 3 = 14 strings.
        assertEquals(Arrays.asList("Night Signals", "Blue Lantern", "01", "Porch Light", "00:03", "02", "Signal Fires", "00:04",
                "03", "Low Tide", "00:05", "04", "Late Train", "00:03"), texts(rows(main, RecentPurchasesFragment.class)));
        // One album in the library gives exactly one artist row.
        assertEquals(Arrays.asList("Blue Lantern"), texts(rows(main, LibraryArtistsFragment.class)));
        // Each track row gives name, an artist-album line and length; the order expected here
        // differs from the album's own track order above.
        assertEquals(Arrays.asList("Late Train", "Blue Lantern-Night Signals", "00:03", "Low Tide", "Blue Lantern-Night Signals", "00:05",
                "Porch Light", "Blue Lantern-Night Signals", "00:03", "Signal Fires", "Blue Lantern-Night Signals", "00:04"),
                texts(rows(main, LibraryTracksFragment.class)));
        assertEquals(Arrays.asList("Night Signals", "Blue Lantern"), texts(rows(main, LibraryAlbumsFragment.class)));
    }

    @Test
    public void leavingTheLibraryBeforeItsListsFillCrashesNothingAndTheyFillWhenShownAgain() {
        FragmentActivity main = mainScreen("hanako@example.com", "hanako-pass");
        main.findViewById(R.id.navigation_library).performClick();
        // Runs only the tasks already due, without moving the clock, so the tabs' delayed updates
        // are still waiting when the pager jumps to index 3 and the store is shown; this is the
        // early leave the test is about.
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(3);
        main.findViewById(R.id.navigation_store).performClick();
        StoreScreenTest.settle();

        // Coming back and settling must bind the lists skipped before, so the albums and artists
        // tabs show the same rows as in the first test.
        main.findViewById(R.id.navigation_library).performClick();
        StoreScreenTest.settle();
        assertEquals(Arrays.asList("Night Signals", "Blue Lantern"), texts(rows(main, LibraryAlbumsFragment.class)));
        assertEquals(Arrays.asList("Blue Lantern"), texts(rows(main, LibraryArtistsFragment.class)));
    }

    @Test
    public void tappingAnAlbumOrAnArtistOpensItsScreen() {
        FragmentActivity main = hanakosLibrary();

        rows(main, LibraryAlbumsFragment.class).get(0).performClick();
        // Each started intent is taken right after its own tap, so album and artist each hold the
        // intent of their own row.
        Intent album = AppDriver.nextStarted(main);
        rows(main, LibraryArtistsFragment.class).get(0).performClick();
        Intent artist = AppDriver.nextStarted(main);

        assertEquals(AlbumViewActivity.class.getName(), album.getComponent().getClassName());
        // The album is read back as a parcelable from a bundle extra, both under the key "album",
        // and must carry code 101.
        assertEquals(Integer.valueOf(101), album.getBundleExtra("album").<OTAlbum>getParcelable("album").getCode());
        assertEquals(ArtistViewActivity.class.getName(), artist.getComponent().getClassName());
        assertEquals("Blue Lantern", artist.getBundleExtra("artist").<OTArtist>getParcelable("artist").name);
    }

    @Test
    public void tappingATrackPlaysItFromAllTracks() throws ReflectiveOperationException {
        FragmentActivity main = hanakosLibrary();
        // From here on, played collects the media ids that PlayRecorder captures for this
        // activity.
        List<String> played = PlayRecorder.record(main);

        // Row index 1 of the tracks tab is Low Tide, by the order asserted in the first test.
        rows(main, LibraryTracksFragment.class).get(1).performClick();

        // The expected id pairs the all-tracks source with track code 10103 after the bar; Low
        // Tide plays as 10103 from album 101's screen as well.
        assertEquals(Arrays.asList("__BY_ALL_TRACK__/alltracks|10103"), played);
    }
}
