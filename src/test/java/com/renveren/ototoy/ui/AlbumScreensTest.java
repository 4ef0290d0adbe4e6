/*
 * Opens the album, artist, article-list and attachments screens the way the library does: it posts
 * open events on the EventBus after the account's library has loaded into TrackListCache, then
 * builds the started screen with AppDriver.follow. signedInWithLibrary is the base step;
 * openAlbum101 builds on it, and openAttachments101 and playingFromAlbum101 build on that, so
 * those tests all start from album 101 and its four tracks. Playback is watched either through
 * recordPlayRequests, which swaps the controller's binder for a recording proxy, or through a real
 * join of the screen to the music service. Downloads land in a temporary folder that is new for
 * each test.
 */
package com.renveren.ototoy.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.TextView;

import com.renveren.ototoy.AppDriver;
import com.renveren.ototoy.AppTestCase;
import com.renveren.ototoy.R;
import com.renveren.ototoy.SessionBridge;
import com.renveren.ototoy.adapters.AttachmentAdapter;
import com.renveren.ototoy.adapters.TrackPagerAdapter;
import com.renveren.ototoy.data.ContentLoader;
import com.renveren.ototoy.data.LibraryManager;
import com.renveren.ototoy.download.AttachmentDownloadManager;
import com.renveren.ototoy.events.AlbumOpenEvent;
import com.renveren.ototoy.events.ArtistSelection;
import com.renveren.ototoy.events.DownloadStateEvent;
import com.renveren.ototoy.events.PlaybackStateEvent;
import com.renveren.ototoy.models.OTAlbum;
import com.renveren.ototoy.models.OTAttachment;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;
import com.renveren.ototoy.models.TrackListCache;
import com.renveren.ototoy.utils.MediaUtils;
import com.renveren.ototoy.utils.UrlUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

/** The album, artist, article and attachments screens, opened as the library opens them. */
public class AlbumScreensTest extends AppTestCase {

    /**
     * A new empty folder per test, used as the download root and removed by JUnit afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Hanako's main screen with her library loaded, as the library page loads it. */
    private static Activity signedInWithLibrary() {
        LoginActivityTest.logIn("hanako@example.com", "hanako-pass");
        Activity main = AppDriver.launch();
        // The library is loaded directly rather than through the library page; the wait ends once
        // album 101's four tracks are in the cache.
        ContentLoader.loadLibrary();
        AppDriver.waitUntil(() -> TrackListCache.getLibrary().tracks.getTracksByPcode(101).size() == 4);
        return main;
    }

    /** Opens album 101 as LibraryAlbumsFragment's row tap does. */
    private static Activity openAlbum101() {
        Activity main = signedInWithLibrary();
        List<OTTrack> tracks = TrackListCache.getLibrary().tracks.getTracksByPcode(101);
        // The album model comes from the cached library, taking the first result, so code 101 must
        // be in the library.
        OTAlbum album = TrackListCache.getLibrary().albums.getAlbumsByCodes(Arrays.asList(101)).get(0);
        // Posting this event makes the main screen start the album screen; the tracks travel with
        // their count, and the artist name comes from LibraryManager.
        EventBus.getDefault().post(new AlbumOpenEvent(album, new OTTracks(tracks.size(), tracks),
                LibraryManager.getArtistNameByProduct(101), false, "library"));
        // The intent that the event started is built into the running album screen.
        return AppDriver.follow(AppDriver.nextStarted(main));
    }

    /** Records the media ids that the screen's controller sends to the player. */
    private static List<String> recordPlayRequests(Activity screen) throws ClassNotFoundException {
        List<String> ids = new ArrayList<>();
        // A throwaway session's controller serves only as a carrier; its binder is replaced below.
        MediaControllerCompat controller = new MediaSessionCompat(screen, "recorder").getController();
        // Robolectric's controller reaches no session: a stand-in session binder records the command.
        Class<?> binder = Class.forName("android.media.session.ISessionController");
        // The proxy implements the hidden binder interface; for playFromMediaId the media id is
        // the second-to-last argument.
        Object recorder = Proxy.newProxyInstance(binder.getClassLoader(), new Class<?>[]{binder}, (proxy, method, args) -> {
            if (method.getName().equals("playFromMediaId")) {
                ids.add((String) args[args.length - 2]);
            }
            // Boolean methods get false and all others null, because a proxy may not return null
            // for a primitive boolean.
            return method.getReturnType() == boolean.class ? false : null;
        });
        // Replaces the platform controller's private binder, so commands sent through it reach the
        // proxy.
        ReflectionHelpers.setField(controller.getMediaController(), "mSessionBinder", recorder);
        // Set as the screen's controller, so play commands made through the screen's controller
        // are recorded.
        MediaControllerCompat.setMediaController(screen, controller);
        return ids;
    }

    @Test
    public void anAlbumListsItsTracksInOrderAndPlaysTheTappedOne() throws Exception {
        Activity albumView = openAlbum101();
        List<String> played = recordPlayRequests(albumView);
        RecyclerView list = albumView.findViewById(R.id.track_recycle);
        // Every row is laid out, so rows below the visible area can be read and clicked.
        List<View> rows = AppDriver.rows(list);

        List<String> shown = new ArrayList<>();
        // The row at index 0 is the header, so track names start at index 1.
        for (View row : rows.subList(1, rows.size())) {
            shown.add(((TextView) row.findViewById(R.id.trackname)).getText().toString());
        }
        assertEquals(Arrays.asList("Porch Light", "Signal Fires", "Low Tide", "Late Train"), shown);

        // Index 3 is the third track, Low Tide, code 10103.
        rows.get(3).performClick();
        // The floating button then asks to play from the first track, 10101.
        albumView.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both commands are recorded, in tap order.
        assertEquals(Arrays.asList("__BY_ALBUM__/101|10103", "__BY_ALBUM__/101|10101"), played);
    }

    /** Album 101's attachments screen, opened from the album page's menu and loaded. */
    private static Activity openAttachments101() {
        Activity albumView = openAlbum101();
        // The album's menu sits in the header row; the item chosen by this id must start the
        // attachments screen.
        ActionMenuView menu = AppDriver.rows(albumView.findViewById(R.id.track_recycle)).get(0).findViewById(R.id.action_menu);
        menu.getMenu().performIdentifierAction(9, 0);

        Activity attachments = AppDriver.follow(AppDriver.nextStarted(albumView));
        // Waits until both attachments have loaded into the list.
        AppDriver.waitUntil(() -> ((RecyclerView) attachments.findViewById(R.id.content)).getAdapter().getItemCount() == 2);
        return attachments;
    }

    /** Album 101's screen, joined to the player's session, playing the track of the tapped row. */
    private static Activity playingFromAlbum101(int row) {
        // Every source reports 30 seconds, so no track ends during the short idles of these tests.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        Activity albumView = openAlbum101();
        // SessionBridge joins the screen to the music service's session, so the screen's taps
        // drive real playback.
        SessionBridge.join(albumView, AppDriver.musicService());
        // The row position picks the track, with index 1 as the first track.
        AppDriver.rows(albumView.findViewById(R.id.track_recycle)).get(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return albumView;
    }

    @Test
    public void afterAShuffleTheNowPlayingStripShowsThePlayingTrack() {
        // Starts on the first track; Next moves to the second, Signal Fires.
        Activity albumView = playingFromAlbum101(1);
        albumView.findViewById(R.id.musicPlayerNextButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Shuffle then runs, and one second of looper time lets the strip catch up.
        albumView.findViewById(R.id.musicPlayerShuffleButton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ViewPager strip = albumView.findViewById(R.id.nowPlayingPager);
        // The track on the strip's current page must equal the controller's metadata; both stay on
        // Signal Fires.
        OTTrack shown = ((TrackPagerAdapter) strip.getAdapter()).tracks.getTrack(strip.getCurrentItem());
        assertEquals("Signal Fires", MediaControllerCompat.getMediaController(albumView).getMetadata().getDescription().getTitle().toString());
        assertEquals("Signal Fires", shown.getTitle());
    }

    @Test
    public void aSwipeToThePreviousPageOfTheStripSkipsOneTrackBack() {
        // Starts on the third track, Low Tide.
        Activity albumView = playingFromAlbum101(3);

        // The pager's reports of a swipe back from the third page, frame by frame.
        ViewPager.OnPageChangeListener strip = ((SlidingPanelActivity) albumView).pageChangeListener;
        strip.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
        strip.onPageScrollStateChanged(ViewPager.SCROLL_STATE_SETTLING);
        // Reports at position 1, with the offset shrinking to zero, settle the pager on the page
        // before the third.
        for (float offset : new float[]{0.6f, 0.3f, 0.1f, 0f}) {
            strip.onPageScrolled(1, offset, (int) (offset * 1080));
        }
        strip.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();

        // One back from Low Tide is Signal Fires.
        assertEquals("Signal Fires", MediaControllerCompat.getMediaController(albumView).getMetadata().getDescription().getTitle().toString());
    }

    @Test
    public void theAlbumMenuListsTheAlbumsAttachments() {
        Activity attachments = openAttachments101();
        List<View> rows = AppDriver.rows(attachments.findViewById(R.id.content));
        // The screen started from the menu must be the attachments list activity itself.
        assertEquals(AttachmentsListActivity.class, attachments.getClass());
        assertEquals("booklet.pdf", ((TextView) rows.get(0).findViewById(R.id.filename)).getText().toString());
        assertEquals("photo.png", ((TextView) rows.get(1).findViewById(R.id.filename)).getText().toString());
    }

    @Test
    public void aTappedAttachmentIsDownloadedIntoTheDownloadFolderAndThenOpened() throws Exception {
        // The temporary folder is handed to AppDriver as the download root; the file path checked
        // below lies under it.
        AppDriver.downloadOnWifiInto(folder.getRoot());
        // Write permission is granted and pdf is mapped to its MIME type, since Robolectric's
        // MimeTypeMap starts with no mappings.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        Activity attachments = openAttachments101();
        RecyclerView list = attachments.findViewById(R.id.content);
        // The first attachment's server URL, used later to fetch the bytes expected.
        String url = ((AttachmentAdapter) list.getAdapter()).attachments.get(0).fileUrl;

        AppDriver.rows(list).get(0).performClick();
        // The file lands under MusicStore, then the album title, then attachments.
        File file = new File(folder.getRoot(), "MusicStore/Night Signals/attachments/booklet.pdf");
        AppDriver.waitForDownload(() -> AppDriver.rows(list).get(0).findViewById(R.id.button_cancel).isShown());
        // The downloaded file must match the server's copy byte for byte.
        assertArrayEquals(AppDriver.serverFile(url), Files.readAllBytes(file.toPath()));

        // A second tap on the same row, now downloaded, must start a view intent for the local
        // file's URI.
        AppDriver.rows(list).get(0).performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(file), open.getData());
    }

    @Test
    public void aRemoteArtistListsItsAlbumsFromTheServerAndOpensTheTappedOne() {
        Activity main = signedInWithLibrary();
        // Artist 1 from LibraryManager; posting the selection makes the main screen start the
        // artist screen.
        EventBus.getDefault().post(new ArtistSelection(LibraryManager.getInstance().getArtist(1), false));
        Activity artistView = AppDriver.follow(AppDriver.nextStarted(main));
        RecyclerView list = artistView.findViewById(R.id.content);
        // The artist's albums come from the server, so the test waits until both have arrived.
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 2);

        List<View> rows = AppDriver.rows(list);
        List<String> shown = new ArrayList<>();
        for (View row : rows) {
            shown.add(((TextView) row.findViewById(R.id.albumname)).getText().toString());
        }
        // Checked as a set of names, so the order the server sends does not matter.
        assertTrue(shown.containsAll(Arrays.asList("Night Signals", "Small Hours EP")));

        // The tapped row is found by its name rather than by a fixed position.
        rows.get(shown.indexOf("Small Hours EP")).performClick();
        Activity albumView = AppDriver.follow(AppDriver.nextStarted(artistView));
        assertEquals(AlbumViewActivity.class, albumView.getClass());
        // Called to lay out every row, so texts below can read the whole track list.
        AppDriver.rows(albumView.findViewById(R.id.track_recycle));
        assertTrue(AppDriver.texts(albumView.findViewById(R.id.track_recycle)).contains("Window Seat"));
    }

    @Test
    public void aRemoteArtistScreenClosedBeforeItsAlbumsArriveCrashesNothingAndEndsItsTicker() {
        Activity main = signedInWithLibrary();
        EventBus.getDefault().post(new ArtistSelection(LibraryManager.getInstance().getArtist(1), false));
        // Built from the started intent with its own controller, so the test drives the life cycle
        // by hand.
        ActivityController<ArtistViewActivity> artistView =
                Robolectric.buildActivity(ArtistViewActivity.class, AppDriver.nextStarted(main)).create().start().resume();

        // Destroyed right after resume, before the server's albums are handled; the idle then
        // delivers any answer still pending to the destroyed screen.
        artistView.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();

        // The private executor, read by reflection, must be shut down by the time destroy has run.
        ExecutorService ticker = ReflectionHelpers.getField(artistView.get(), "progressExecutor");
        assertTrue(ticker.isShutdown());
    }

    @Test
    public void anArticleListThatFailsToLoadSaysSo() {
        Activity albumView = openAlbum101();
        ActionMenuView menu = AppDriver.rows(albumView.findViewById(R.id.track_recycle)).get(0).findViewById(R.id.action_menu);
        // The header menu item chosen by this id opens the album's article list.
        menu.getMenu().performIdentifierAction(1, 0);

        // The article screen is built inside a block where AppDriver cuts the network, so its load
        // fails within that call.
        Activity articles = AppDriver.withoutNetwork(() -> AppDriver.follow(AppDriver.nextStarted(albumView)));

        assertEquals(articles.getString(R.string.request_news_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAlbumsArticleListOpensTheTappedArticlesPage() {
        Activity albumView = openAlbum101();
        ActionMenuView menu = AppDriver.rows(albumView.findViewById(R.id.track_recycle)).get(0).findViewById(R.id.action_menu);
        menu.getMenu().performIdentifierAction(1, 0);

        Activity articles = AppDriver.follow(AppDriver.nextStarted(albumView));
        RecyclerView list = articles.findViewById(R.id.content);
        // Waits until an adapter is set and it holds the one article.
        AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View row = AppDriver.rows(list).get(0);
        assertTrue(AppDriver.texts(row).contains("An interview about the making of Night Signals."));

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(articles).getNextStartedActivity();
        // The page address is the one UrlUtils builds from the article id.
        assertEquals(UrlUtils.buildArticleUrl(2019030101L), page.getDataString());
    }

    @Test
    public void anAlbumsTrackListSetAgainOnItsScreenFollowsThePlayer() {
        Activity albumView = openAlbum101();
        RecyclerView list = albumView.findViewById(R.id.track_recycle);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // The same adapter set again, as on a view made anew, while a track plays.
        list.setAdapter(null);
        // Between detach and reattach a sticky state for 10102 is posted, so the rows bind while
        // that state is current.
        EventBus.getDefault().postSticky(new PlaybackStateEvent("10102", 3));
        list.setAdapter(adapter);
        List<View> rows = AppDriver.rows(list);
        // A later state for 10103 must move the equalizer mark from the second track's row to the
        // third's.
        EventBus.getDefault().postSticky(new PlaybackStateEvent("10103", 3));

        // Index 2 is the second track and index 3 the third, the header being at index 0.
        assertFalse(rows.get(2).findViewById(R.id.play_eq).isShown());
        assertTrue(rows.get(3).findViewById(R.id.play_eq).isShown());
    }

    @Test
    public void anArtistsAlbumCardShowsAllDownloadedOnlyWhileEveryTrackFileIsThere() throws Exception {
        AppDriver.downloadOnWifiInto(folder.getRoot());
        Activity main = signedInWithLibrary();
        List<File> files = new ArrayList<>();
        // An empty file per track of album 101, at artist folder, album folder and the file name
        // from MediaUtils.
        for (OTTrack track : TrackListCache.getLibrary().tracks.getTracksByPcode(101)) {
            files.add(new File(folder.getRoot(), "MusicStore/Blue Lantern/Night Signals/" + MediaUtils.getTrackFileName(track)));
            // The folders are made first, because createNewFile needs its parent.
            files.get(files.size() - 1).getParentFile().mkdirs();
            files.get(files.size() - 1).createNewFile();
        }
        EventBus.getDefault().post(new ArtistSelection(LibraryManager.getInstance().getArtist(1), false));
        Activity artistView = AppDriver.follow(AppDriver.nextStarted(main));
        RecyclerView list = artistView.findViewById(R.id.content);
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Detaching and reattaching forces a fresh bind now that every file exists.
        list.setAdapter(null);
        list.setAdapter(adapter);
        ImageView icon = null;
        // The icon is taken from the row whose strings include Night Signals.
        for (View row : AppDriver.rows(list)) {
            if (AppDriver.texts(row).contains("Night Signals")) {
                icon = row.findViewById(R.id.icon_file_downloaded);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Not a plain color drawable is what all-downloaded looks like here.
        assertFalse(icon.getDrawable() instanceof ColorDrawable);

        // A track file gone: the card is bound again and shows the album partly downloaded.
        files.get(3).delete();
        // A download state for album 101 makes the card bind again and count its files anew.
        EventBus.getDefault().post(new DownloadStateEvent(101, -2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(icon.getDrawable() instanceof ColorDrawable);

        // The file count of an earlier bind, done after a later one, is not shown.
        files.get(3).createNewFile();
        // The first event is posted while all four files exist, the second after one is gone;
        // after the idle the icon must reflect the second.
        EventBus.getDefault().post(new DownloadStateEvent(101, -1));
        files.get(3).delete();
        EventBus.getDefault().post(new DownloadStateEvent(101, -2));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(icon.getDrawable() instanceof ColorDrawable);
    }

    @Test
    public void anAttachmentStartedWithoutARowIsStillCopiedIntoTheDownloadFolder() throws Exception {
        AppDriver.downloadOnWifiInto(folder.getRoot());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        Activity attachments = openAttachments101();
        // The first attachment, booklet.pdf, as the adapter holds it.
        OTAttachment booklet = ((AttachmentAdapter) ((RecyclerView) attachments.findViewById(R.id.content)).getAdapter()).attachments.get(0);

        // As the download-all button starts a file whose row no holder shows.
        AttachmentDownloadManager.getInstance().startDownload(101, booklet, null, false);
        // The same path that a download started from its row uses.
        File file = new File(folder.getRoot(), "MusicStore/Night Signals/attachments/booklet.pdf");
        // Until its messages are all handled: one left on the main looper at the end would stop the
        // downloader's later callbacks.
        AppDriver.waitForDownload(() -> file.exists() && AttachmentDownloadManager.getInstance().tasks.size() == 0);
        // The copy must match the server's bytes exactly.
        assertArrayEquals(AppDriver.serverFile(booklet.fileUrl), Files.readAllBytes(file.toPath()));
    }
}
