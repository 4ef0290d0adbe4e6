/*
 * Checks rules in MediaUtils and DocumentFileUtils under Robolectric: hi-res and CD quality by
 * sample rate and bit depth, date formats and cart URLs, when playback is blocked by the network
 * and the Wi-Fi-only setting, names without an extension, and a copy that fails partway. The track
 * helper fills only the OTTrack fields these rules read, and network sets the active network on
 * Robolectric's ConnectivityManager shadow.
 */
package com.renveren.ototoy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.provider.DocumentFile;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.data.ContentLoader;
import com.renveren.ototoy.data.DataTestBase;
import com.renveren.ototoy.data.LibraryManager;
import com.renveren.ototoy.models.OTTrack;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.TimeZone;

public class MediaUtilsRulesTest extends DataTestBase {

    private static OTTrack track(String code, Integer freq, Integer bitDepth, String formats) {
        OTTrack track = new OTTrack();
        track.code = code;
        track.freq = freq;
        track.bitDepth = bitDepth;
        track.permittedFormat = formats;
        return track;
    }

    private static void network(int type, boolean connected) {
        ConnectivityManager connectivity = (ConnectivityManager) OTOTOYApplication.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The network is always marked available and is connected only as asked, with subtype 0.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected));
    }

    @Test
    public void hiResAndCdQualityFollowRateAndDepth() {
        // Either 24 bits at 48000 Hz or 192000 Hz at 16 bits makes a track hi-res, but 96000 Hz at
        // 16 bits does not.
        assertTrue(MediaUtils.isHiRes(track("1", 48000, 24, "flac")));
        assertTrue(MediaUtils.isHiRes(track("1", 192000, 16, "flac")));
        assertFalse(MediaUtils.isHiRes(track("1", 96000, 16, "flac")));
        // Only 44100 Hz at 16 bits passes here; 48000 Hz fails, and a null rate gives false.
        assertTrue(MediaUtils.isCdQuality(track("1", 44100, 16, "flac")));
        assertFalse(MediaUtils.isCdQuality(track("1", 48000, 16, "flac")));
        assertFalse(MediaUtils.isCdQuality(track("1", null, 16, "flac")));
    }

    @Test
    public void datesAndCartUrl() {
        // formatDate(long) takes seconds in the default zone: 86400 seconds is one day after the
        // epoch, 1970/01/02 in UTC. The zone is restored in finally so that later tests keep their
        // own.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("1970/01/02", MediaUtils.formatDate(86400L));
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals("2019/03/15", MediaUtils.formatDate("20190315 12:00"));
        // Codes are joined by commas with one format for the cart: flac for tracks 11 and 12
        // although only 11 permits it, and mp3 when the only track permits just mp3.
        assertTrue(MediaUtils.getCartUrl(List.of(track("11", 0, 0, "mp3,flac"), track("12", 0, 0, "mp3"))).contains("cart/add/11,12/flac?"));
        assertTrue(MediaUtils.getCartUrl(List.of(track("13", 0, 0, "mp3"))).contains("cart/add/13/mp3?"));
    }

    @Test
    public void playbackIsBlockedWithoutNetworkOrOffWifiWhenStreamingNeedsWifi() {
        ContentLoader.loadWeeklyFree();
        // idle() lets the free-track load finish before track 10501 is looked up.
        idle();
        OTTrack free = LibraryManager.getInstance().tracks.getTrackByCode("10501");
        Context context = OTOTOYApplication.getContext();

        network(ConnectivityManager.TYPE_WIFI, false);
        assertTrue(MediaUtils.isPlaybackBlocked(free));
        assertEquals(context.getString(R.string.toast_need_network), ShadowToast.getTextOfLatestToast());

        // With the Wi-Fi-only setting on, a connected mobile network still blocks playback; the
        // key is removed afterwards so it does not carry into other tests.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("settings_streaming_only_wifi_key", true).commit();
        network(ConnectivityManager.TYPE_MOBILE, true);
        assertTrue(MediaUtils.isPlaybackBlocked(free));
        network(ConnectivityManager.TYPE_WIFI, true);
        assertFalse(MediaUtils.isPlaybackBlocked(free));
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove("settings_streaming_only_wifi_key").commit();
    }

    @Test
    public void fileNamesWithoutAnExtension() {
        assertNull(MediaUtils.getMimeType("README"));
        assertFalse(MediaUtils.isPdfFile("README"));
        assertFalse(MediaUtils.isImageFile("README"));
        // The cast passes one null argument rather than a null varargs array.
        LogHelper.info("test", (Object) null);
    }

    @Test
    public void aCopyThatFailsMidwayIsReportedAndKeepsTheSource() throws IOException {
        File old = new File(OTOTOYApplication.getContext().getCacheDir(), "old");
        File track = new File(old, "album/1.wav");
        track.getParentFile().mkdirs();
        Files.write(track.toPath(), new byte[4096]);
        File moved = new File(OTOTOYApplication.getContext().getCacheDir(), "new");
        moved.mkdirs();
        // The resolver shadow serves this stream for the file's URI: 100 zero bytes, then an
        // IOException, so a copy that reads through the resolver fails partway.
        shadowOf(OTOTOYApplication.getContext().getContentResolver()).registerInputStream(Uri.fromFile(track), new InputStream() {
            int read;

            @Override
            public int read() throws IOException {
                if (read++ < 100) return 0;
                throw new IOException("card removed");
            }
        });

        // The tree copy and the single-file copy must each return false, and the source file is
        // checked after each of them.
        assertFalse(DocumentFileUtils.copyDirectoryTree(DocumentFile.fromFile(old), DocumentFile.fromFile(moved)));
        assertTrue(track.exists());
        assertFalse(DocumentFileUtils.copyFile(DocumentFile.fromFile(track), DocumentFile.fromFile(new File(moved, "1.wav"))));
        assertTrue(track.exists());
    }
}
