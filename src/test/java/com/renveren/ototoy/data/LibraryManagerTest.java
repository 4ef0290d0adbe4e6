/*
 * Drives LibraryManager's clip and library changes as a signed-in user against the local server,
 * then checks the local flags, the server's own lists read back through the API, and the toast
 * shown. Weekly free is loaded first so the manager knows album 105's tracks. Failing calls are
 * made inside AppDriver.withoutNetwork. The clip tests end unclipped and the library test signs up
 * a new account, so server state does not carry from one test to the next.
 */
package com.renveren.ototoy.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.renveren.ototoy.AppDriver;
import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.events.RefreshRowsEvent;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;
import com.renveren.ototoy.utils.ApiClients;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LibraryManagerTest extends DataTestBase {

    /**
     * Counts RefreshRowsEvent posts while registered; the class and method are public so EventBus
     * can reach the subscriber.
     */
    public static class Tokens {
        int count;

        @Subscribe
        public void onToken(RefreshRowsEvent token) {
            count++;
        }
    }

    private static String text(int id) {
        return OTOTOYApplication.getContext().getString(id);
    }

    private static boolean clippedOnServer(String code) {
        // Reads the server's clipped list fresh on each call; a returned track whose code is null
        // counts as not clipped.
        return ApiClients.getApiService().listClippedTracks().toBlocking().single().getTrackByCode(code).code != null;
    }

    @Test
    public void clipAndUnclipAnAlbumFlipTheFlagsAndTheServersList() {
        signIn("taro@example.com", "taro-pass");
        ContentLoader.loadWeeklyFree();
        idle();
        Tokens tokens = new Tokens();
        EventBus.getDefault().register(tokens);
        LibraryManager library = LibraryManager.getInstance();

        library.addTracksToClip(105);
        idle();
        assertTrue(library.isClipped(105));
        assertTrue(clippedOnServer("10501") && clippedOnServer("10502"));
        assertEquals(text(R.string.addToClipSuccessed), ShadowToast.getTextOfLatestToast());

        library.removeTracksFromClip(105);
        idle();
        EventBus.getDefault().unregister(tokens);
        assertFalse(library.isClipped(105));
        assertFalse(clippedOnServer("10501") || clippedOnServer("10502"));
        assertEquals(text(R.string.removeFromClipSuccessed), ShadowToast.getTextOfLatestToast());
        // Two refreshes, one for the clip and one for the unclip, counted between register and
        // unregister.
        assertEquals(2, tokens.count);
    }

    @Test
    public void aClipOrUnclipThatFailsPutsTheFlagsBackAndSaysSo() {
        signIn("taro@example.com", "taro-pass");
        ContentLoader.loadWeeklyFree();
        idle();
        LibraryManager library = LibraryManager.getInstance();

        // Only the clip request runs without network; after idling, the failure must have put the
        // flag back and shown the failure toast.
        AppDriver.withoutNetwork(() -> library.addTracksToClip(105));
        idle();
        assertFalse(library.isClipped(105));
        assertEquals(text(R.string.addToClipFailed), ShadowToast.getTextOfLatestToast());

        // A real clip first, so the unclip fails against a clipped album; the final unclip leaves
        // 105 off the server's list.
        library.addTracksToClip(105);
        idle();
        AppDriver.withoutNetwork(() -> library.removeTracksFromClip(105));
        idle();
        assertTrue(library.isClipped(105));
        assertEquals(text(R.string.removeFromClipFailed), ShadowToast.getTextOfLatestToast());
        library.removeTracksFromClip(105);
        idle();
    }

    @Test
    public void addingFreeTracksFillsTheLibraryAndPaidOnesAreRefused() {
        // nanoTime makes the email new on each run, so the account owns nothing before the adds
        // below.
        String email = "data-" + System.nanoTime() + "@example.com";
        assertTrue(ApiClients.getApiService().signup(email, "pass-word").toBlocking().single().result);
        signIn(email, "pass-word");
        ContentLoader.loadWeeklyFree();
        ContentLoader.loadNewReleases();
        idle();
        LibraryManager library = LibraryManager.getInstance();

        // getTracksByPcode(105) gives the album's tracks from weekly free; ownership is then read
        // back from the server with listTracks("").
        library.addTracksToLibrary(library.tracks.getTracksByPcode(105));
        idle();
        assertEquals(text(R.string.addToLibrarySuccessed), ShadowToast.getTextOfLatestToast());
        OTTracks owned = ApiClients.getApiService().listTracks("").toBlocking().single();
        assertNotNull(owned.getTrackByCode("10501").code);
        assertNotNull(owned.getTrackByCode("10502").code);

        // Track 10401 is known from new releases, hence loadNewReleases above; adding it must end
        // in the failure toast.
        List<OTTrack> paid = List.of(library.tracks.getTrackByCode("10401"));
        library.addTracksToLibrary(paid);
        idle();
        assertEquals(text(R.string.addToLibraryFailed), ShadowToast.getTextOfLatestToast());
    }
}
