package com.renveren.ototoy.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.data.ContentLoader;
import com.renveren.ototoy.data.DataTestBase;
import com.renveren.ototoy.utils.ApiClients;
import com.renveren.ototoy.utils.MediaUtils;
import com.renveren.ototoy.utils.UrlUtils;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.CookieHandler;
import java.time.Duration;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class DownloadManager2Test extends DataTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadingAnAlbumOnWifiPutsItsTrackFilesInTheDownloadFolder() throws Exception {
        Context context = OTOTOYApplication.getContext();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("settings_download_directory_uri_key", folder.getRoot().getPath())
                .putString("settings_download_directory_path_key", folder.getRoot().getPath())
                .commit();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        signIn("hanako@example.com", "hanako-pass");
        ContentLoader.loadSecondary();
        idle();

        // ApiClients keeps the client of the first application Robolectric made; on a device the
        // downloader's default cookie handler is that client's.
        OkHttpClient apiClient = ReflectionHelpers.getStaticField(ApiClients.class, "httpClient");
        CookieHandler.setDefault(ReflectionHelpers.getField(apiClient.cookieJar(), "cookieHandler"));

        // Robolectric answers a bindService only with a service named to it: the downloader's own.
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), binder);

        // Robolectric's disk reports no free space unless told; the downloader checks it before writing.
        ShadowStatFs.registerStats(FileDownloadUtils.getDefaultSaveRootPath(), 1000, 1000, 1000);
        DownloadManager2.getInstance().downloadAlbum(101, null);

        File file = new File(folder.getRoot(), "MusicStore/Blue Lantern/Night Signals/04_Late Train.flac");
        // The downloader works on its own threads and reports through the main looper.
        for (int i = 0; i < 100 && (!file.exists() || DownloadManager2.getInstance().tasks.size() > 0); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        assertTrue(MediaUtils.isTrackFileExists("10104"));
        Request request = new Request.Builder().url(UrlUtils.getDownloadUrl("10104")).build();
        assertEquals(apiClient.newCall(request).execute().body().bytes().length, file.length());
    }
}
