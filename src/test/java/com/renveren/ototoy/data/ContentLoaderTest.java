/*
 * Runs each ContentLoader job against the local server and checks the TrackListCache it fills, the
 * shared managers it feeds and the sticky loaded event it posts. Each test removes its event's
 * sticky copy first, so one left by an earlier test cannot pass the last check. Then it calls the
 * job and idles the main looper, by which time the in-place background work has finished.
 */
package com.renveren.ototoy.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.events.WeeklyFreeLoadedEvent;
import com.renveren.ototoy.events.NewReleasesLoadedEvent;
import com.renveren.ototoy.events.RecentPurchasesLoadedEvent;
import com.renveren.ototoy.events.LibraryLoadedEvent;
import com.renveren.ototoy.models.MusicProvider;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.TrackListCache;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContentLoaderTest extends DataTestBase {

    /**
     * Codes come in cache order, so comparing with a list also checks the order.
     */
    private static List<String> codes(TrackListCache cache) {
        List<String> codes = new ArrayList<>();
        for (OTTrack track : cache.tracks.getTracks()) codes.add(track.code);
        return codes;
    }

    @Test
    public void loadWeeklyFreeWritesItsCacheAndPostsWeeklyFreeLoadedEvent() {
        EventBus.getDefault().removeStickyEvent(WeeklyFreeLoadedEvent.class);

        ContentLoader.loadWeeklyFree();
        idle();

        assertEquals(3, codes(TrackListCache.getWeeklyFree()).size());
        assertTrue(codes(TrackListCache.getWeeklyFree()).containsAll(List.of("10201", "10501", "10502")));
        assertTrue(new File(OTOTOYApplication.getContext().getFilesDir(), "weekly_free_tracks.json").length() > 0);
        // The weekly-free tracks must also reach LibraryManager's shared track list, not only the
        // cache and its file.
        assertNotNull(LibraryManager.getInstance().tracks.getTrackByCode("10501").code);
        assertTrue(sticky(WeeklyFreeLoadedEvent.class).loaded);
    }

    @Test
    public void loadLibraryFillsTheLibraryAndPostsLibraryLoadedEvent() {
        EventBus.getDefault().removeStickyEvent(LibraryLoadedEvent.class);
        signIn("hanako@example.com", "hanako-pass");

        ContentLoader.loadLibrary();
        idle();

        // Exact list for this user: four tracks in this order, with album 101 and artist 1 known
        // from the same load.
        assertEquals(List.of("10101", "10102", "10103", "10104"), codes(TrackListCache.getLibrary()));
        assertTrue(LibraryManager.getInstance().isAlbumInLibrary(101));
        assertEquals("Blue Lantern", LibraryManager.getInstance().getArtistName(1));
        assertEquals("library", sticky(LibraryLoadedEvent.class).name);
        assertTrue(sticky(LibraryLoadedEvent.class).loaded);
    }

    @Test
    public void newReleasesBuildTheCatalogueAndPostNewReleasesLoadedEvent() {
        EventBus.getDefault().removeStickyEvent(NewReleasesLoadedEvent.class);

        ContentLoader.loadNewReleases();
        idle();

        // Seven tracks from several albums in the cache's order; MusicProvider is filled from the
        // same load, so a track's metadata carries its album title.
        assertEquals(List.of("10501", "10502", "10401", "10402", "10403", "10201", "10202"), codes(TrackListCache.getNewRelease()));
        assertEquals("Harbor Lights", MusicProvider.getInstance().getTrack("10401").getString("android.media.metadata.ALBUM"));
        assertTrue(sticky(NewReleasesLoadedEvent.class).loaded);
    }

    @Test
    public void loadRecentListsTheUsersPurchasesAndPostsRecentPurchasesLoadedEvent() {
        EventBus.getDefault().removeStickyEvent(RecentPurchasesLoadedEvent.class);
        // The library is loaded and idled before loadRecent runs; the user then has six recent
        // tracks over two albums.
        signIn("test@example.com", "password");
        ContentLoader.loadLibrary();
        idle();

        ContentLoader.loadRecent();
        idle();

        assertEquals(6, codes(TrackListCache.getRecentPurchase()).size());
        assertEquals(2, TrackListCache.getRecentPurchase().albums.getAlbums().size());
        assertTrue(sticky(RecentPurchasesLoadedEvent.class).loaded);
    }
}
