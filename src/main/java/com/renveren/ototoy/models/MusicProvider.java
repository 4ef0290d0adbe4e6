/*
 * Keeps an in-memory catalog of tracks as MediaMetadataCompat keyed by track code and answers
 * browse and search queries for a media browser. The catalog is built from the weekly free and
 * library lists held by TrackListCache, plus trial tracks passed to loadCatalog. whenReady() and
 * loadCatalog() run the build on an AsyncTask and report through MusicCatalogCallback whether
 * state reached INITIALIZED; the build methods are synchronized and move state from
 * NON_INITIALIZED through INITIALIZING. Most queries return an empty result until then. Each track
 * records its source under "__TYPE__", and library tracks are also kept in a title-sorted list.
 */
package com.renveren.ototoy.models;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.comparators.MetadataTitleComparator;
import com.renveren.ototoy.utils.CategoryKeys;
import com.renveren.ototoy.utils.LogHelper;
import com.renveren.ototoy.utils.UrlUtils;
import com.google.common.base.Joiner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * Simple data provider for music tracks.
 */
public class MusicProvider {
    private static final String LOG_TAG = LogHelper.getTag(MusicProvider.class);
    private static MusicProvider instance = null;
    public String loopMode = "CUSTOM_ACTION_LOOP_NONE";
    public boolean shuffleEnabled = false;
    /**
     * These map a category name to its tracks. getTracksByGenre and the genre browse branch read
     * byGenre, and each returns nothing until state is INITIALIZED.
     */
    private ConcurrentMap<String, List<MediaMetadataCompat>> byGenre = new ConcurrentHashMap<>();
    private ConcurrentMap<String, List<MediaMetadataCompat>> byArtist = new ConcurrentHashMap<>();
    private ConcurrentMap<String, List<MediaMetadataCompat>> byAlbum = new ConcurrentHashMap<>();
    private ConcurrentMap<String, List<MediaMetadataCompat>> byPlaylist = new ConcurrentHashMap<>();
    private ConcurrentMap<String, List<MediaMetadataCompat>> byRecent = new ConcurrentHashMap<>();
    public List<MediaMetadataCompat> libraryTracks = new ArrayList<>();
    private List<MediaMetadataCompat> recentPurchases = new ArrayList<>();
    /**
     * This is volatile so query methods on other threads see a state change made inside the
     * synchronized build methods without taking the lock.
     */
    public volatile CatalogState state = CatalogState.NON_INITIALIZED;
    /**
     * This is the master map from track code to item. A later put with the same code replaces the
     * earlier item, so during a build a library entry wins over a weekly free or trial entry for
     * the same code.
     */
    public final ConcurrentMap<String, CatalogItem> tracksById = new ConcurrentHashMap<>();
    public final Set<String> trackIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    public static MusicProvider getInstance() {
        if (instance == null) instance = new MusicProvider();
        return instance;
    }

    /**
     * Get all tracks of the catalog in random order
     *
     * @return shuffled tracks
     */
    public final Iterable<MediaMetadataCompat> getShuffledTracks() {
        if (state != CatalogState.INITIALIZED) {
            // Result is not ready, return an empty iterator to avoid multithreaded issues.
            return Collections.emptyList();
        }

        // Copying into a new list before shuffling leaves tracksById untouched and gives each call
        // an independent order.
        List<MediaMetadataCompat> shuffled = new ArrayList<>(tracksById.size());
        for (CatalogItem item : tracksById.values()) {
            shuffled.add(item.metadata);
        }
        Collections.shuffle(shuffled);
        return shuffled;
    }

    public final Iterable<MediaMetadataCompat> getTracksByGenre(String genre) {
        // A genre with no key gives an empty list rather than null.
        if (state != CatalogState.INITIALIZED || !byGenre.containsKey(genre))
            return Collections.emptyList();
        return byGenre.get(genre);
    }

    public final Iterable<MediaMetadataCompat> getRecentPurchases() {
        if (state != CatalogState.INITIALIZED) return Collections.emptyList();
        return recentPurchases;
    }

    private String joinRecentPurchaseIds() {
        // Produces the recent purchases' media ids joined by commas, in list order; for example,
        // codes 12 and 34 give "12,34".
        if (state != CatalogState.INITIALIZED) return "";
        List<String> recentIds = new ArrayList<>();
        for (int i = 0; i < recentPurchases.size(); i++)
            recentIds.add(recentPurchases.get(i).getDescription().getMediaId());
        return Joiner.on(",").join(recentIds);

    }

    public final Iterable<MediaMetadataCompat> getTracksByTitle(String subject) {
        return getTracksContaining(MediaMetadataCompat.METADATA_KEY_TITLE, subject);
    }

    public final Iterable<MediaMetadataCompat> getTracksContaining(String metadataField, String subject) {
        if (state != CatalogState.INITIALIZED) {
            // Result is not ready, return an empty iterator to avoid multithreaded issues.
            return Collections.emptyList();
        }

        ArrayList<MediaMetadataCompat> result = new ArrayList<>();
        // Matching is a case-insensitive substring test using Locale.US lowering, so the subject
        // "blue" matches the title "Deep Blue Sea". Every track must carry a string under
        // metadataField, because getString returns null for a missing key and toLowerCase would
        // then throw.
        String subjectLowerCase = subject.toLowerCase(Locale.US);
        for (CatalogItem item : tracksById.values()) {
            if (item.metadata.getString(metadataField).toLowerCase(Locale.US).contains(subjectLowerCase)) {
                result.add(item.metadata);
            }
        }
        return result;
    }

    public final Iterable<MediaMetadataCompat> getTracksByNumber(String metadataField, Long number) {
        if (state != CatalogState.INITIALIZED) {
            // Result is not ready, return an empty iterator to avoid multithreaded issues.
            return Collections.emptyList();
        }

        ArrayList<MediaMetadataCompat> result = new ArrayList<>();
        for (CatalogItem item : tracksById.values()) {
            // number is unboxed for the comparison, so it must not be null. getLong returns 0 for
            // a missing key, so asking for 0 also matches tracks that lack the field.
            if (item.metadata.getLong(metadataField) == number) {
                result.add(item.metadata);
            }
        }
        return result;
    }

    /**
     * Returns the metadata of the track with the given trackCode, or null if it is unknown.
     */
    public final MediaMetadataCompat getTrack(String trackCode) {
        return tracksById.containsKey(trackCode) ? tracksById.get(trackCode).metadata : null;
    }

    public final synchronized void setTrackArt(String trackCode, Bitmap albumArt, Bitmap displayIcon) {
        MediaMetadataCompat originalTrack = getTrack(trackCode);
        // Rebuilds the metadata from the current copy plus both bitmaps and swaps it into the
        // existing CatalogItem, so the item object in tracksById stays the same. The method is
        // synchronized so this cannot interleave with a catalog build.
        MediaMetadataCompat newTrack = new MediaMetadataCompat.Builder(originalTrack)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, albumArt)
                .putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, displayIcon)
                .build();

        CatalogItem item = tracksById.get(trackCode);
        if (item != null) {
            item.metadata = newTrack;
        } else {
            throw new IllegalStateException(
                    "Unexpected error: Inconsistent data structures in MusicProvider");
        }
    }

    private synchronized void updateLibraryList() {
        // The list is built aside and assigned in one step, so readers of libraryTracks get either
        // the old list or the finished new one, never one still being filled.
        List<MediaMetadataCompat> newLibraryTracks = new ArrayList<>();
        for (CatalogItem item : tracksById.values()) {
            if (item.metadata.getString("__TYPE__").equals("library")) {
                newLibraryTracks.add(item.metadata);
            }
        }
        Collections.sort(newLibraryTracks, new MetadataTitleComparator());
        libraryTracks = newLibraryTracks;
    }

    public final void setRecentPurchases(List<OTTrack> recents) {
        // The order of recents is kept; for example, three recents of which the second is unknown
        // give a two-item list of the first and third. Unlike the getters, this does not check
        // state.
        List<MediaMetadataCompat> recentMetadata = new ArrayList<>();
        for (int i = 0; i < recents.size(); i++) {
            OTTrack track = recents.get(i);
            // Tracks missing from the catalog are skipped
            CatalogItem item = tracksById.get(track.code);
            MediaMetadataCompat metadata = item != null ? item.metadata : null;
            if (metadata != null)
                recentMetadata.add(metadata);
        }
        recentPurchases = recentMetadata;
    }

    /**
     * Builds the catalog from the cached track lists if needed and reports
     * to the callback whether it is ready.
     */
    public final void whenReady(final MusicCatalogCallback callback) {
        // When already initialized, the callback runs synchronously on the caller's thread.
        // Otherwise initialize() runs on an AsyncTask worker and the callback receives the result
        // in onPostExecute on the main thread.
        if (state == CatalogState.INITIALIZED) {
            // Already initialized: notify immediately
            if (callback != null) callback.onMusicCatalogReady(true);
        } else {
            // Catalog not yet built; build it on a background thread
            AsyncTask<Void, Object, Object> task =
                    new AsyncTask<Void, Object, Object>() {
                        @Override
                        protected Object doInBackground(Void... params) {
                            initialize();
                            return state;
                        }

                        @Override
                        protected void onPostExecute(Object catalogState) {
                            if (callback != null)
                                callback.onMusicCatalogReady(catalogState == CatalogState.INITIALIZED);
                        }
                    };
            task.execute();
        }

    }

    public final void loadCatalog(
            final OTAlbums albums,
            final OTArtists artists,
            final List<OTTrack> tracks,
            final MusicCatalogCallback callback) {

        // Asynchronously load the music catalog in a separate thread
        AsyncTask<Void, Object, Object> task =
                new AsyncTask<Void, Object, Object>() {
                    @Override
                    protected Object doInBackground(Void... params) {
                        // Resetting state first lets buildCatalog pass its NON_INITIALIZED guard
                        // and rebuild even when a catalog exists. tracksById is not cleared, so
                        // entries from earlier builds remain unless a track with the same code
                        // replaces them.
                        state = CatalogState.NON_INITIALIZED;
                        buildCatalog(albums, artists, tracks);
                        return state;
                    }

                    @Override
                    protected void onPostExecute(Object catalogState) {
                        if (callback != null) {
                            callback.onMusicCatalogReady(catalogState == CatalogState.INITIALIZED);
                        }
                    }
                };

        task.execute();
    }

    /**
     * Trial tracks from the arguments go in first, then loadTracksFromStores adds weekly free and
     * library tracks over them. When tracks is null nothing is loaded, yet state still ends
     * INITIALIZED.
     */
    private synchronized void buildCatalog(OTAlbums albums, OTArtists artists, List<OTTrack> tracks) {
        try {
            if (state == CatalogState.NON_INITIALIZED) {
                state = CatalogState.INITIALIZING;

                if (tracks != null) {
                    for (int i = 0; i < tracks.size(); i++) {
                        OTTrack track = tracks.get(i);
                        MediaMetadataCompat mediaMetadataCompat = buildMetadata(track, artists, albums, "trial");
                        String trackCode = track.code;
                        tracksById.put(trackCode, new CatalogItem(trackCode, mediaMetadataCompat));
                    }

                    loadTracksFromStores();
                    // Trial entries get a fixed 45-second duration in buildMetadata.
                    new StringBuilder("Trial COUNT:").append(tracksById.size());
                }

                state = CatalogState.INITIALIZED;
            }
        } finally {
            if (state != CatalogState.INITIALIZED) {
                // Something bad happened, so we reset state to NON_INITIALIZED to allow retries
                state = CatalogState.NON_INITIALIZED;
            }
        }
    }

    /**
     * This loads only what TrackListCache already holds, with no trial tracks. A call after a
     * successful build returns without reloading.
     */
    private synchronized void initialize() {
        if (state == CatalogState.NON_INITIALIZED) {
            state = CatalogState.INITIALIZING;
            loadTracksFromStores();
            state = CatalogState.INITIALIZED;
        }
        if (state != CatalogState.INITIALIZED) {
            state = CatalogState.NON_INITIALIZED;
        }
    }

    private synchronized void loadTracksFromStores() {
        // The shared weekly free cache's fields stay null until its files are read or saveAll
        // fills them. No weekly free tracks are added while its track list is null.
        OTAlbums wfAlbums = TrackListCache.getWeeklyFree().albums;
        OTArtists wfArtists = TrackListCache.getWeeklyFree().artists;
        OTTracks wfTrackList = TrackListCache.getWeeklyFree().tracks;

        if (wfTrackList != null) {
            List<OTTrack> tracks = wfTrackList.getTracks();
            for (int j = 0; j < tracks.size(); j++) {
                MediaMetadataCompat metadata;
                // A weekly free track with an expiry date is tagged "full_trial"; one without is
                // tagged "weeklyFree".
                if (tracks.get(j).expiresAt == null) {
                    metadata = buildMetadata(tracks.get(j), wfArtists, wfAlbums, "weeklyFree");
                } else {
                    metadata = buildMetadata(tracks.get(j), wfArtists, wfAlbums, "full_trial");
                }

                String trackCode = tracks.get(j).code;

                tracksById.put(trackCode, new CatalogItem(trackCode, metadata));
            }
            new StringBuilder("Free COUNT:").append(tracksById.size());
        }


        // Library tracks are added after the weekly free ones, so a code present in both ends up
        // with library metadata.
        if (Account.getInstance().authed && !Account.getInstance().anonymous) {
            if (TrackListCache.getLibrary().tracks != null) {
                OTAlbums libraryAlbums = TrackListCache.getLibrary().albums;
                OTArtists libraryArtists = TrackListCache.getLibrary().artists;

                List<OTTrack> tracks = TrackListCache.getLibrary().tracks.getTracks();

                if (tracks != null && tracks.size() > 0) for (int j = 0; j < tracks.size(); j++) {
                    MediaMetadataCompat metadata = buildMetadata(tracks.get(j), libraryArtists, libraryAlbums, "library");

                    String trackCode = tracks.get(j).code;

                    tracksById.put(trackCode, new CatalogItem(trackCode, metadata));
                }

                // The sorted library list is rebuilt only when at least one library track was
                // added; otherwise libraryTracks keeps its previous contents.
                if (tracks != null && tracks.size() > 0) {
                    updateLibraryList();
                    new StringBuilder("Library COUNT:").append(tracksById.size());
                }
            }
        }
    }

    public final List<MediaBrowserCompat.MediaItem> getMediaItems(String mediaId, Resources res) {
        List<MediaBrowserCompat.MediaItem> result = new ArrayList<>();

        // Ids that already point at a track have no children
        if (mediaId.indexOf('|') >= 0) return result;

        // The root has a single browsable child, the recent purchases node, whose icon is a
        // drawable addressed by an android.resource URI built from the package name.
        if ("__ROOT__".equals(mediaId)) {
            String resourceBase = "android.resource://" + OTOTOYApplication.getContext().getPackageName() + "/drawable/";
            MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                    .setMediaId("__BY_RECENT_PURCHASE__")
                    .setTitle(res.getString(R.string.browse_recent_purchase))
                    .setSubtitle(res.getString(R.string.browse_recent_purchase_subtitle))
                    .setIconUri(Uri.parse(resourceBase + "ic_library_add_black_24dp"))
                    .build();
            result.add(new MediaBrowserCompat.MediaItem(description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
        } else if ("__BY_RECENT_PURCHASE__".equals(mediaId)) {
            String recents = joinRecentPurchaseIds();
            for (MediaMetadataCompat metadata : getRecentPurchases()) {
                // Each child gets an id of the form "__BY_RECENT_PURCHASE__/<subtitle>|<track
                // code>"; with subtitle "Recent" and code "123" it is
                // "__BY_RECENT_PURCHASE__/Recent|123". The '|' makes a later request for it return
                // no children.
                String hierarchyAwareMediaID = "__BY_RECENT_PURCHASE__" + "/" + res.getString(R.string.browse_recent_purchase_subtitle) + "|" + metadata.getDescription().getMediaId();
                // The copy carries the new id, so the catalog's own metadata keeps the plain track
                // code.
                MediaMetadataCompat copy =
                        new MediaMetadataCompat.Builder(metadata)
                                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, hierarchyAwareMediaID)
                                .build();

                result.add(new MediaBrowserCompat.MediaItem(copy.getDescription(),
                        MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        } else if ("__BY_GENRE__".equals(mediaId)) {
            // Genres are listed only once state is INITIALIZED; before that this node has no
            // children.
            for (String genre : (state == CatalogState.INITIALIZED) ? byGenre.keySet() : Collections.<String>emptyList()) {
                MediaDescriptionCompat description = new MediaDescriptionCompat.Builder()
                        .setMediaId(CategoryKeys.buildKey(null, "__BY_GENRE__", genre))
                        .setTitle(genre)
                        .setSubtitle(res.getString(
                                R.string.browse_musics_by_genre_subtitle, genre))
                        .build();

                result.add(
                        new MediaBrowserCompat.MediaItem(
                                description, MediaBrowserCompat.MediaItem.FLAG_BROWSABLE));
            }
        } else if (mediaId.startsWith("__BY_GENRE__")) {
            // The exact "__BY_GENRE__" id is matched before this prefix test, so the bare id lists
            // genres while longer ids list one genre's tracks.
            String genre = CategoryKeys.splitCategories(mediaId)[1];
            for (MediaMetadataCompat metadata : getTracksByGenre(genre)) {
                String hierarchyAwareMediaID = CategoryKeys.buildKey(
                        metadata.getDescription().getMediaId(), "__BY_GENRE__", metadata.getString(MediaMetadataCompat.METADATA_KEY_GENRE));
                MediaMetadataCompat copy =
                        new MediaMetadataCompat.Builder(metadata)
                                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, hierarchyAwareMediaID)
                                .build();
                result.add(
                        new MediaBrowserCompat.MediaItem(
                                copy.getDescription(), MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
            }
        } else {
            // Unknown ids produce a warning and an empty list.
            LogHelper.warn(LOG_TAG, "Skipping unmatched mediaId: ", mediaId);
        }
        return result;
    }

    /**
     * Looks up the artist and album names by the track's acode and pcode and tags the result with
     * category under "__TYPE__". discNum must parse as a long, and clipped, articlesExist and the
     * duration must be non-null, or the build throws.
     */
    private static MediaMetadataCompat buildMetadata(OTTrack track, OTArtists artists, OTAlbums albums, String category) {
        String trackCode = track.code;
        String trackTitle = track.getTitle();
        String albumTitle = albums.getAlbumTitle(track.getPcode());
        String albumArtUri = UrlUtils.buildAlbumArtUri(track.getPcode());
        String artistName = artists.getArtistName(track.getAcode());
        Integer durationSec = track.getDuration();
        // Durations are stored in milliseconds, so a 210-second track becomes 210000 and every
        // trial track becomes 45000.
        if (category.equals("trial")) durationSec = 45;

        int acode = track.getAcode();
        int pcode = track.getPcode();

        String articles = track.articlesExist.toString();
        String clipped = track.clipped.toString();

        int trackNum = track.getNumInPackage();
        String discNum = track.getDiscNum();

        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, trackCode)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, albumTitle)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ARTIST, artistName)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, albumArtUri)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artistName)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION,
                        durationSec * 1000)
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, trackNum)
                .putLong(MediaMetadataCompat.METADATA_KEY_DISC_NUMBER, Long.parseLong(discNum))
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, trackTitle)

                .putLong("__PCODE__", pcode)
                .putLong("__ACODE__", acode)
                .putString("__ARTICLE_EXIST__", articles)
                .putString("__TYPE__", category)
                .putString("__CLIPPED__", clipped)
                .build();
    }

    /**
     * buildCatalog falls back to NON_INITIALIZED on failure so a later call can retry.
     */
    public enum CatalogState {
        NON_INITIALIZED, INITIALIZING, INITIALIZED
    }

    public interface MusicCatalogCallback {
        /**
         * success is true only when the state after the build is INITIALIZED.
         */
        void onMusicCatalogReady(boolean success);
    }
}
