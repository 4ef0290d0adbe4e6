package com.renveren.ototoy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.renveren.ototoy.AppDriver;
import com.renveren.ototoy.R;
import com.renveren.ototoy.data.ContentLoader;
import com.renveren.ototoy.data.LibraryManager;
import com.renveren.ototoy.events.AlbumOpenEvent;
import com.renveren.ototoy.events.ArtistSelection;
import com.renveren.ototoy.models.OTAlbum;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;
import com.renveren.ototoy.models.TrackListCache;
import com.renveren.ototoy.utils.ApiClients;
import com.renveren.ototoy.utils.MediaUtils;
import com.renveren.ototoy.utils.UrlUtils;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.CookieHandler;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The album, artist, article and attachments screens, opened as the library opens them. */
@RunWith(RobolectricTestRunner.class)
public class AlbumScreensTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @BeforeClass
    public static void startServer() {
        AppDriver.server();
    }

    @Before
    public void freshStart() {
        AppDriver.freshStart();
    }

    /** Hanako's main screen with her library loaded, as the library page loads it. */
    private static Activity signedInWithLibrary() {
        LoginActivityTest.logIn("hanako@example.com", "hanako-pass");
        Activity main = AppDriver.launch();
        ContentLoader.loadSecondary();
        AppDriver.waitUntil(() -> TrackListCache.getLibrary().tracks.getTracksByPcode(101).size() == 4);
        return main;
    }

    /** Opens album 101 as LibraryAlbumsFragment's row tap does. */
    private static Activity openAlbum101() {
        Activity main = signedInWithLibrary();
        List<OTTrack> tracks = TrackListCache.getLibrary().tracks.getTracksByPcode(101);
        OTAlbum album = TrackListCache.getLibrary().albums.getAlbumsByCodes(Arrays.asList(101)).get(0);
        EventBus.getDefault().post(new AlbumOpenEvent(album, new OTTracks(tracks.size(), tracks),
                LibraryManager.getArtistNameByProduct(101), false, "library"));
        return AppDriver.follow(AppDriver.nextStarted(main));
    }

    /** Lays the list out tall enough for every row and gives the texts of its rows. */
    private static List<View> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** Records the media ids that the screen's controller sends to the player. */
    private static List<String> recordPlayRequests(Activity screen) {
        List<String> ids = new ArrayList<>();
        MediaSessionCompat session = new MediaSessionCompat(screen, "recorder");
        session.setCallback(new MediaSessionCompat.Callback() {
            @Override
            public void onPlayFromMediaId(String mediaId, Bundle extras) {
                ids.add(mediaId);
            }
        });
        session.setActive(true);
        MediaControllerCompat.setMediaController(screen, session.getController());
        return ids;
    }

    @Test
    public void anAlbumListsItsTracksInOrderAndPlaysTheTappedOne() {
        Activity albumView = openAlbum101();
        List<String> played = recordPlayRequests(albumView);
        RecyclerView list = albumView.findViewById(R.id.track_recycle);
        List<View> rows = rows(list);

        List<String> shown = new ArrayList<>();
        for (View row : rows.subList(1, rows.size())) {
            shown.add(((TextView) row.findViewById(R.id.trackname)).getText().toString());
        }
        assertEquals(Arrays.asList("Porch Light", "Signal Fires", "Low Tide", "Late Train"), shown);

        rows.get(3).performClick();
        albumView.findViewById(R.id.fab).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("__BY_ALBUM__/101|10103", "__BY_ALBUM__/101|10101"), played);
    }

    @Test
    public void theAlbumMenuListsTheAttachmentsAndDownloadsOneWhereTheAppFindsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("settings_download_directory_uri_key", folder.getRoot().getPath())
                .putString("settings_download_directory_path_key", folder.getRoot().getPath())
                .commit();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Activity albumView = openAlbum101();
        ActionMenuView menu = rows(albumView.findViewById(R.id.track_recycle)).get(0).findViewById(R.id.action_menu);
        menu.getMenu().performIdentifierAction(9, 0);

        Activity attachments = AppDriver.follow(AppDriver.nextStarted(albumView));
        AppDriver.waitUntil(() -> ((RecyclerView) attachments.findViewById(R.id.content)).getAdapter().getItemCount() == 2);
        List<View> rows = rows(attachments.findViewById(R.id.content));
        assertEquals(AttachmentsListActivity.class, attachments.getClass());
        assertEquals("booklet.pdf", ((TextView) rows.get(0).findViewById(R.id.filename)).getText().toString());
        assertEquals("photo.png", ((TextView) rows.get(1).findViewById(R.id.filename)).getText().toString());

        // What the downloader needs under Robolectric (see DownloadManager2Test).
        OkHttpClient apiClient = ReflectionHelpers.getStaticField(ApiClients.class, "httpClient");
        CookieHandler.setDefault(ReflectionHelpers.getField(apiClient.cookieJar(), "cookieHandler"));
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), binder);
        ShadowStatFs.registerStats(FileDownloadUtils.getDefaultSaveRootPath(), 1000, 1000, 1000);
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

        rows.get(0).findViewById(R.id.button_download).performClick();
        for (int i = 0; i < 100 && !MediaUtils.hasAttachment(101, "booklet.pdf"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(MediaUtils.hasAttachment(101, "booklet.pdf"));
    }

    @Test
    public void aRemoteArtistListsItsAlbumsFromTheServerAndOpensTheTappedOne() {
        Activity main = signedInWithLibrary();
        EventBus.getDefault().post(new ArtistSelection(LibraryManager.getInstance().getArtist(1), false));
        Activity artistView = AppDriver.follow(AppDriver.nextStarted(main));
        RecyclerView list = artistView.findViewById(R.id.content);
        AppDriver.waitUntil(() -> list.getAdapter().getItemCount() == 2);

        List<View> rows = rows(list);
        List<String> shown = new ArrayList<>();
        for (View row : rows) {
            shown.add(((TextView) row.findViewById(R.id.albumname)).getText().toString());
        }
        assertTrue(shown.containsAll(Arrays.asList("Night Signals", "Small Hours EP")));

        rows.get(shown.indexOf("Small Hours EP")).performClick();
        Activity albumView = AppDriver.follow(AppDriver.nextStarted(artistView));
        assertEquals(AlbumViewActivity.class, albumView.getClass());
        assertTrue(texts(albumView.findViewById(R.id.track_recycle)).contains("Window Seat"));
    }

    @Test
    public void theAlbumsArticleListOpensTheTappedArticlesPage() {
        Activity albumView = openAlbum101();
        ActionMenuView menu = rows(albumView.findViewById(R.id.track_recycle)).get(0).findViewById(R.id.action_menu);
        menu.getMenu().performIdentifierAction(1, 0);

        Activity articles = AppDriver.follow(AppDriver.nextStarted(albumView));
        RecyclerView list = articles.findViewById(R.id.content);
        AppDriver.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        View row = rows(list).get(0);
        assertTrue(texts(row).toString(), texts(row).contains("Blue Lantern: Night Signals"));

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(articles).getNextStartedActivity();
        assertEquals(UrlUtils.buildUrl(2019030101L), page.getDataString());
    }
}
