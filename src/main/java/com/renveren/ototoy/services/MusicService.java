/*
 * Plays library tracks and streams for media-session clients. Commands arrive in SessionCallback:
 * onPlayFromMediaId builds a queue from the media id's category with buildQueue, setPlayingTracks
 * orders or shuffles it, and playCurrent creates a fresh MediaPlayer for the track at queueIndex.
 * The player's prepared, completion and error callbacks advance the state, skip or stop, and each
 * change is published through updatePlaybackState. orderedTracks, playingTracks, queueIndex,
 * player and prepared are shared by all these steps.
 */
package com.renveren.ototoy.services;

import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.provider.DocumentFile;

import com.renveren.ototoy.comparators.MetadataTrackOrderComparator;
import com.renveren.ototoy.data.LibraryManager;
import com.renveren.ototoy.data.PlayedReporter;
import com.renveren.ototoy.models.MusicProvider;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.server.HttpProxyServer;
import com.renveren.ototoy.utils.CategoryKeys;
import com.renveren.ototoy.utils.DocumentFileUtils;
import com.renveren.ototoy.utils.LogHelper;
import com.renveren.ototoy.utils.MediaUtils;
import com.renveren.ototoy.utils.UrlUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The player: a media browser service whose session the player screens drive. Media ids are
 * "<category>/<key>|<track code>" (see {@link CategoryKeys}); the queue is made from the
 * category, and tracks are played from the downloaded file or streamed through
 * {@link HttpProxyServer}, which adds the auth cookie.
 */
public class MusicService extends MediaBrowserServiceCompat implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String TAG = LogHelper.getTag(MusicService.class);

    /**
     * These three are compared with action strings and with MusicProvider.loopMode. Any other
     * loopMode value means no looping.
     */
    private static final String CUSTOM_ACTION_SET_SHUFFLE = "com.renveren.ototoy.SET_SHUFFLE";
    private static final String LOOP_SONG = "CUSTOM_ACTION_LOOP_SONG";
    private static final String LOOP_QUEUE = "CUSTOM_ACTION_LOOP_QUEUE";

    private MediaSessionCompat session;
    private HttpProxyServer proxyServer;
    private MediaPlayer player;
    /**
     * True only from onPrepared until releasePlayer. Position, resume and seek all check it.
     */
    private boolean prepared;
    /**
     * The state last published to the session.
     */
    private int state = PlaybackStateCompat.STATE_NONE;

    /** The queue in the category's order, and the queue as played (shuffled or not). */
    private List<MediaMetadataCompat> orderedTracks = new ArrayList<>();
    private List<MediaMetadataCompat> playingTracks = new ArrayList<>();
    /**
     * Index into playingTracks, or -1 before anything has played.
     */
    private int queueIndex = -1;

    @Override
    public void onCreate() {
        super.onCreate();
        session = new MediaSessionCompat(this, "MusicService");
        session.setCallback(new SessionCallback());
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // The screens read the cast name from the extras, so they must not be null.
        session.setExtras(new Bundle());
        setSessionToken(session.getSessionToken());
        proxyServer = new HttpProxyServer(this);
        // Publishes STATE_NONE at once. The queue is still empty, so no skip actions are offered.
        updatePlaybackState();
    }

    @Override
    public void onDestroy() {
        // The player is freed first, then the proxy's socket, then the session.
        releasePlayer();
        proxyServer.stop();
        session.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client is accepted and gets the same root id.
        return new BrowserRoot("__ROOT__", null);
    }

    @Override
    public void onLoadChildren(@NonNull final String parentId, @NonNull final Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Detaching lets the result be sent later, once the catalog is ready. It is sent even when
        // loading failed, with whatever getMediaItems returns then.
        result.detach();
        MusicProvider.getInstance().whenReady(new MusicProvider.MusicCatalogCallback() {
            @Override
            public void onMusicCatalogReady(boolean success) {
                result.sendResult(MusicProvider.getInstance().getMediaItems(parentId, getResources()));
            }
        });
    }

    // -------------------------------------------------------------------------
    // Queue
    // -------------------------------------------------------------------------

    /**
     * The tracks of the media id's category: all library tracks, an album (by code or by title),
     * an artist, a genre, or the listed recent purchases. The chosen track alone when the
     * category does not hold it.
     */
    private List<MediaMetadataCompat> buildQueue(String mediaId, MediaMetadataCompat track) {
        MusicProvider provider = MusicProvider.getInstance();
        String[] categories = CategoryKeys.splitCategories(mediaId);
        // The key is empty when the media id has no part after the category.
        String key = categories.length > 1 ? categories[1] : "";
        List<MediaMetadataCompat> tracks = new ArrayList<>();
        // An unknown category leaves the list empty, so the check below turns it into a one-track
        // queue.
        switch (categories[0]) {
            case "__BY_ALL_TRACK__":
                tracks.addAll(provider.libraryTracks);
                break;
            case "__BY_ALBUM__":
                // The key must be a numeric product code here, since parseLong throws on anything
                // else.
                for (MediaMetadataCompat metadata : provider.getTracksByNumber("__PCODE__", Long.parseLong(key))) {
                    tracks.add(metadata);
                }
                // Album queues are sorted. Artist and genre queues keep the provider's order.
                Collections.sort(tracks, new MetadataTrackOrderComparator());
                break;
            case "__BY_ALBUM_NEW_RELEASE__":
                for (MediaMetadataCompat metadata : provider.getTracksContaining(MediaMetadataCompat.METADATA_KEY_ALBUM, key)) {
                    tracks.add(metadata);
                }
                Collections.sort(tracks, new MetadataTrackOrderComparator());
                break;
            case "__BY_ARTIST__":
                for (MediaMetadataCompat metadata : provider.getTracksContaining(MediaMetadataCompat.METADATA_KEY_ARTIST, key)) {
                    tracks.add(metadata);
                }
                break;
            case "__BY_GENRE__":
                for (MediaMetadataCompat metadata : provider.getTracksByGenre(key)) {
                    tracks.add(metadata);
                }
                break;
            case "__BY_RECENT_PURCHASE__":
                // The key lists the codes; from the browser it is a subtitle, so the stored list is used.
                for (String code : key.split(",")) {
                    MediaMetadataCompat metadata = provider.getTrack(code);
                    if (metadata != null) {
                        tracks.add(metadata);
                    }
                }
                // If none of the listed codes resolves to a track, the provider's stored recent
                // purchases are used instead.
                if (tracks.isEmpty()) {
                    for (MediaMetadataCompat metadata : provider.getRecentPurchases()) {
                        tracks.add(metadata);
                    }
                }
                break;
        }
        // The chosen track must be in its queue. If it is not, the queue is just that track, so
        // playback always starts on the track that was asked for.
        if (indexOf(tracks, track.getDescription().getMediaId()) < 0) {
            tracks = new ArrayList<>();
            tracks.add(track);
        }
        return tracks;
    }

    /**
     * Linear search by media id. Returns -1 when no track matches.
     */
    private static int indexOf(List<MediaMetadataCompat> tracks, String trackCode) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getDescription().getMediaId().equals(trackCode)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sets the queue to play, shuffled when the shuffle flag is on (the current track first),
     * and publishes it with queue item ids equal to the positions.
     */
    private void setPlayingTracks(MediaMetadataCompat current) {
        // Works on a copy, so orderedTracks keeps the category order and a later shuffle toggle
        // can restore it.
        List<MediaMetadataCompat> tracks = new ArrayList<>(orderedTracks);
        if (MusicProvider.getInstance().shuffleEnabled) {
            // The current track is taken out and put back at the front. For ordered [A, B, C] with
            // B current, shuffling gives B followed by A and C in random order, and queueIndex
            // becomes 0. Without shuffle, queueIndex is B's position, 1.
            tracks.remove(current);
            Collections.shuffle(tracks);
            tracks.add(0, current);
        }
        playingTracks = tracks;
        queueIndex = tracks.indexOf(current);

        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        for (int i = 0; i < tracks.size(); i++) {
            // Each queue item id is its position, which onSkipToQueueItem uses directly as an
            // index.
            queue.add(new MediaSessionCompat.QueueItem(tracks.get(i).getDescription(), i));
        }
        session.setQueue(queue);
    }

    // -------------------------------------------------------------------------
    // Playback
    // -------------------------------------------------------------------------

    private void playCurrent() {
        // Callers must make sure queueIndex is a valid position in playingTracks.
        MediaMetadataCompat metadata = playingTracks.get(queueIndex);
        String trackCode = metadata.getDescription().getMediaId();
        session.setMetadata(metadata);
        session.setActive(true);
        // Started as well as bound, so playback goes on while no screen is connected.
        startService(new Intent(getApplicationContext(), MusicService.class));

        // Each track gets a new MediaPlayer. Releasing the old one also resets prepared.
        releasePlayer();
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            player.setDataSource(this, getTrackUri(trackCode));
            // prepareAsync returns at once. onPrepared starts the sound later, so the state is
            // BUFFERING until then.
            player.prepareAsync();
            state = PlaybackStateCompat.STATE_BUFFERING;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            LogHelper.errorWithThrowable(TAG, e, "Cannot play track ", trackCode);
            releasePlayer();
            state = PlaybackStateCompat.STATE_ERROR;
        }
        updatePlaybackState();
    }

    /**
     * The downloaded file of a library track, otherwise its stream through the local proxy.
     */
    private Uri getTrackUri(String trackCode) throws IOException {
        // Only a library track whose file exists plays from storage. Any other track is streamed.
        OTTrack track = LibraryManager.getInstance().tracks.getTrackByCode(trackCode);
        if (track != null && MediaUtils.isTrackFileExists(trackCode)) {
            DocumentFile directory = MediaUtils.getTrackDirectory(track, false);
            DocumentFile file = directory.findFile(DocumentFileUtils.sanitizeFileName(MediaUtils.getTrackFileName(track)));
            return file.getUri();
        }
        // A track that is not in the library is always requested with the ".mp3" extension.
        String extension = track != null ? MediaUtils.getTrackExtension(trackCode) : ".mp3";
        // start does nothing while the proxy is running, so every stream goes through the same
        // port.
        proxyServer.start();
        return Uri.parse(proxyServer.getUrl(UrlUtils.getStreamUrl(trackCode, extension)));
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        // The reset happens even when there was no player.
        prepared = false;
    }

    private long getPosition() {
        // Before preparation completes, the position is reported as 0.
        return player != null && prepared ? player.getCurrentPosition() : 0;
    }

    private void updatePlaybackState() {
        // These actions are offered in every state. Skip actions depend on the queue.
        long actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_STOP
                | PlaybackStateCompat.ACTION_SEEK_TO | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
                | PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM;
        boolean loopQueue = LOOP_QUEUE.equals(MusicProvider.getInstance().loopMode);
        // Next is offered when the queue loops or a later track exists. With three tracks and
        // queueIndex 2, next is offered only under LOOP_QUEUE.
        if (!playingTracks.isEmpty() && (loopQueue || queueIndex < playingTracks.size() - 1)) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        if (!playingTracks.isEmpty() && (loopQueue || queueIndex > 0)) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        // The position goes with elapsedRealtime, so clients can move the progress on at speed 1.0
        // without polling.
        session.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(actions)
                .setState(state, getPosition(), 1.0f, SystemClock.elapsedRealtime())
                .build());
    }

    /**
     * Moves by the given step in the queue, wrapping round when the queue loops; stops past
     * either end otherwise.
     */
    private void skip(int step) {
        if (playingTracks.isEmpty()) {
            return;
        }
        // With three tracks, stepping 1 from index 2 gives 3, which wraps to (3 + 3) % 3 = 0.
        // Stepping -1 from 0 gives -1, which wraps to (-1 + 3) % 3 = 2. Adding the size first
        // keeps Java's remainder from going negative.
        int index = queueIndex + step;
        if (index < 0 || index >= playingTracks.size()) {
            if (!LOOP_QUEUE.equals(MusicProvider.getInstance().loopMode)) {
                // Without queue looping, moving past either end stops playback and the service.
                stop();
                return;
            }
            index = (index + playingTracks.size()) % playingTracks.size();
        }
        queueIndex = index;
        playCurrent();
    }

    private void stop() {
        releasePlayer();
        state = PlaybackStateCompat.STATE_STOPPED;
        updatePlaybackState();
        session.setActive(false);
        // Ends the started state that playCurrent began. Bound clients still keep the service
        // alive.
        stopSelf();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        // Playback begins as soon as preparation finishes. A pause sent while buffering is
        // ignored, because onPause requires prepared.
        mediaPlayer.start();
        state = PlaybackStateCompat.STATE_PLAYING;
        updatePlaybackState();
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // A play is reported for each track that finishes normally, before the next one is chosen.
        PlayedReporter.reportPlayed(playingTracks.get(queueIndex).getDescription().getMediaId());
        // Under LOOP_SONG the same track restarts on a fresh player.
        if (LOOP_SONG.equals(MusicProvider.getInstance().loopMode)) {
            playCurrent();
        } else {
            skip(1);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        LogHelper.error(TAG, "Player error ", what, " ", extra);
        // Returning true marks the error as handled, so MediaPlayer does not call onCompletion as
        // well and the queue does not advance.
        releasePlayer();
        state = PlaybackStateCompat.STATE_ERROR;
        updatePlaybackState();
        return true;
    }

    private final class SessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPlayFromMediaId(final String mediaId, Bundle extras) {
            MusicProvider.getInstance().whenReady(new MusicProvider.MusicCatalogCallback() {
                @Override
                public void onMusicCatalogReady(boolean success) {
                    MediaMetadataCompat track = MusicProvider.getInstance().getTrack(CategoryKeys.extractValue(mediaId));
                    // An unknown track leaves the current queue and playback untouched.
                    if (track == null) {
                        LogHelper.warn(TAG, "Unknown media id ", mediaId);
                        return;
                    }
                    orderedTracks = buildQueue(mediaId, track);
                    // The screens read the queue title, so it must not be null: the album's
                    // title for an album, else the key of the media id.
                    String[] categories = CategoryKeys.splitCategories(mediaId);
                    String queueTitle = categories.length > 1 ? categories[1] : categories[0];
                    String albumTitle = track.getString(MediaMetadataCompat.METADATA_KEY_ALBUM);
                    if ("__BY_ALBUM__".equals(categories[0]) && albumTitle != null) {
                        queueTitle = albumTitle;
                    }
                    session.setQueueTitle(queueTitle);
                    setPlayingTracks(track);
                    playCurrent();
                }
            });
        }

        @Override
        public void onPlay() {
            // A prepared player resumes where it paused. When there is no player, after a stop or
            // an error, the current queue track starts again from its beginning. While buffering,
            // nothing happens.
            if (player != null && prepared) {
                player.start();
                state = PlaybackStateCompat.STATE_PLAYING;
                updatePlaybackState();
            } else if (player == null && queueIndex >= 0 && queueIndex < playingTracks.size()) {
                playCurrent();
            }
        }

        @Override
        public void onPause() {
            if (player != null && prepared && player.isPlaying()) {
                player.pause();
                state = PlaybackStateCompat.STATE_PAUSED;
                updatePlaybackState();
            }
        }

        @Override
        public void onStop() {
            stop();
        }

        @Override
        public void onSeekTo(long position) {
            if (player != null && prepared) {
                // The position is in milliseconds and is cast to the int that MediaPlayer takes.
                player.seekTo((int) position);
                updatePlaybackState();
            }
        }

        @Override
        public void onSkipToNext() {
            skip(1);
        }

        @Override
        public void onSkipToPrevious() {
            skip(-1);
        }

        @Override
        public void onSkipToQueueItem(long id) {
            // The id is a queue position as set by setPlayingTracks.
            if (id >= 0 && id < playingTracks.size()) {
                queueIndex = (int) id;
                playCurrent();
            }
        }

        @Override
        public void onCustomAction(String action, Bundle extras) {
            // The action's extras are not read. The queue is reshuffled, or put back in order,
            // according to MusicProvider.shuffleEnabled at that moment, so the flag must be set
            // before the action is sent. The current track keeps playing, and only the queue and
            // queueIndex change.
            if (CUSTOM_ACTION_SET_SHUFFLE.equals(action) && queueIndex >= 0 && queueIndex < playingTracks.size()) {
                setPlayingTracks(playingTracks.get(queueIndex));
                updatePlaybackState();
            }
        }
    }
}
