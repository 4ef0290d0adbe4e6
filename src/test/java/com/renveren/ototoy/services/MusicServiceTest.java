/*
 * Runs the music service under Robolectric's media player shadow and checks that a play command
 * for an album track starts that track, then moves on to the album's next track and reports the
 * finished play. The test first repeats the app's load order, then turns shuffle and looping off
 * so the next track is predictable. It gives every fake player a three-second length and keeps the
 * shadow of each player created. playFromMediaId reaches the service's session callback through
 * the framework session's own dispatch method.
 */
package com.renveren.ototoy.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.session.MediaSession;
import android.media.session.MediaSessionManager.RemoteUserInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.support.v4.media.session.MediaSessionCompat;

import com.renveren.ototoy.data.ContentLoader;
import com.renveren.ototoy.data.DataTestBase;
import com.renveren.ototoy.models.MusicProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class MusicServiceTest extends DataTestBase {

    /** Hands a controller's play command to the session as the system does, through the callback the service set. */
    private static void playFromMediaId(MusicService service, String mediaId) {
        // The service's private session field, read by reflection; it exists only once the service
        // has been created.
        MediaSessionCompat session = ReflectionHelpers.getField(service, "session");
        MediaSession framework = (MediaSession) session.getMediaSession();
        // Calls the hidden dispatch method with a caller built from this process's package, pid
        // and uid, so the command takes the route of a controller's command.
        ReflectionHelpers.callInstanceMethod(framework, "dispatchPlayFromMediaId",
                ClassParameter.from(RemoteUserInfo.class, new RemoteUserInfo(service.getPackageName(), Process.myPid(), Process.myUid())),
                ClassParameter.from(String.class, mediaId),
                ClassParameter.from(Bundle.class, new Bundle()));
        // Lets the work queued by the command run before the caller checks the players.
        idle();
    }

    private static String source(ShadowMediaPlayer player) {
        // The shadow's data source keeps its path in a private field; its text shows which track
        // the player was given.
        return ReflectionHelpers.getField(player.getDataSource(), "dataSource");
    }

    @Test
    public void playingAnAlbumTrackQueuesTheAlbumAndReportsTheFinishedTrack() {
        // As the app runs: the free list loads at start, then the user signs in and opens the library.
        ContentLoader.loadWeeklyFree();
        idle();
        signIn("hanako@example.com", "hanako-pass");
        ContentLoader.loadLibrary();
        idle();
        // Shuffle off and no loop make the player opened after the first one hold the album's next
        // track.
        MusicProvider.getInstance().shuffleEnabled = false;
        MusicProvider.getInstance().loopMode = "CUSTOM_ACTION_LOOP_NONE";
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every source reports a length of 3000 ms, so the four-second idle below passes the end
        // of the first track.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Each new player's shadow is appended, so the list size counts the tracks started.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // The play count is read before playing, and the check is made against it plus one rather
        // than a fixed number.
        int played = playCount("10102");

        // Album 101 with track 10102 as the one to start.
        playFromMediaId(service, "__BY_ALBUM__/101|10102");
        assertEquals(1, players.size());
        assertTrue(source(players.get(0)).contains("10102"));
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // Four seconds pass the three-second length: the first track ends, its play is counted and
        // a second player opens 10103.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(played + 1, playCount("10102"));
        assertEquals(2, players.size());
        assertTrue(source(players.get(1)).contains("10103"));
    }
}
