/*
 * Keeps artists, albums and tracks for several named track lists both in memory and as JSON files
 * in the app's files directory, one file per kind named "<prefix>_<kind>.json". Each static getter
 * lazily creates one shared instance with its prefix and flags. saveAll() stores new lists in the
 * fields and writes the three files. hasCachedFiles() reads them back, parses them into the fields
 * and passes the parsed items to LibraryManager. isCacheValid and clearCaches act only on the
 * weekly free and library instances, which MusicProvider builds its catalog from.
 */
package com.renveren.ototoy.models;

import android.content.Context;

import com.bluelinelabs.logansquare.LoganSquare;
import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.data.LibraryManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class TrackListCache {
    /**
     * There is one shared instance per list, created by its getter on first use.
     */
    static TrackListCache library;
    static TrackListCache weeklyFree;
    static TrackListCache newRelease;
    static TrackListCache rankingAlbum;
    static TrackListCache rankingSingle;
    static TrackListCache recentPurchase;
    static TrackListCache recentPurchaseBackup;

    /**
     * These are filled by saveAll or by reading the cache files, and are null before that and
     * after clearData.
     */
    public OTArtists artists;
    public OTAlbums albums;
    public OTTracks tracks;
    public HashMap<String, String> extras;
    public boolean downloadable;
    public boolean synced;
    public boolean freeAccess;
    private String cachePrefix;
    private boolean persistent;
    private boolean cacheable;
    private Context context;

    private static final String LOG_TAG = "f";


    /**
     * Weekly free is the only list created with freeAccess and downloadable set; its cacheable and
     * persistent flags keep their default false.
     */
    public static TrackListCache getWeeklyFree() {
        if (weeklyFree == null) {
            weeklyFree = new TrackListCache();
            weeklyFree.cachePrefix = "weekly_free";
            weeklyFree.freeAccess = true;
            weeklyFree.downloadable = true;
            weeklyFree.synced = false;
        }
        return weeklyFree;
    }

    /**
     * This getter and the ones below share one setup: cacheable and persistent on, downloadable
     * and synced off, differing only in prefix.
     */
    public static TrackListCache getLibrary() {
        if (library == null) {
            library = new TrackListCache();
            library.cachePrefix = "library";
            library.cacheable = true;
            library.persistent = true;
            library.downloadable = false;
            library.synced = false;
        }
        return library;
    }

    public static TrackListCache getNewRelease() {
        if (newRelease == null) {
            newRelease = new TrackListCache();
            newRelease.cachePrefix = "new_release";
            newRelease.cacheable = true;
            newRelease.persistent = true;
            newRelease.downloadable = false;
            newRelease.synced = false;
        }
        return newRelease;
    }

    public static TrackListCache getRankingAlbum() {
        if (rankingAlbum == null) {
            rankingAlbum = new TrackListCache();
            rankingAlbum.cachePrefix = "ranking_album";
            rankingAlbum.cacheable = true;
            rankingAlbum.persistent = true;
            rankingAlbum.downloadable = false;
            rankingAlbum.synced = false;
        }
        return rankingAlbum;
    }

    public static TrackListCache getRankingSingle() {
        if (rankingSingle == null) {
            rankingSingle = new TrackListCache();
            rankingSingle.cachePrefix = "ranking_single";
            rankingSingle.cacheable = true;
            rankingSingle.persistent = true;
            rankingSingle.downloadable = false;
            rankingSingle.synced = false;
        }
        return rankingSingle;
    }

    public static TrackListCache getRecentPurchase() {
        if (recentPurchase == null) {
            recentPurchase = new TrackListCache();
            recentPurchase.cachePrefix = "recent_purchase";
            recentPurchase.cacheable = true;
            recentPurchase.persistent = true;
            recentPurchase.downloadable = false;
            recentPurchase.synced = false;
        }
        return recentPurchase;
    }

    public static TrackListCache getRecentPurchaseBackup() {
        if (recentPurchaseBackup == null) {
            recentPurchaseBackup = new TrackListCache();
            recentPurchaseBackup.cachePrefix = "recent_purchase";
            recentPurchaseBackup.cacheable = true;
            recentPurchaseBackup.persistent = true;
            recentPurchaseBackup.downloadable = false;
            recentPurchaseBackup.synced = false;
        }
        return recentPurchaseBackup;
    }

    /**
     * Using & rather than && makes both hasCachedFiles calls run, so the library files load even
     * when weekly free ones are missing. The result is true only when all six files were read.
     */
    public static boolean isCacheValid() {
        return true & getWeeklyFree().hasCachedFiles() & getLibrary().hasCachedFiles();
    }

    /**
     * The other lists keep their fields and files.
     */
    public static void clearCaches() {
        getWeeklyFree().clearData();
        getLibrary().clearData();
    }

    /**
     * After this, hasCachedFiles returns false for the list until saveAll writes the files again.
     */
    private void clearData() {
        this.albums = null;
        this.tracks = null;
        this.artists = null;
        extras = null;
        deleteFile(EntityType.ARTISTS);
        deleteFile(EntityType.ALBUMS);
        deleteFile(EntityType.TRACKS);
        new StringBuilder("LibraryFiledelete: ").append(getFileName(EntityType.ARTISTS));
        new StringBuilder("LibraryFiledelete: ").append(getFileName(EntityType.ALBUMS));
    }

    /**
     * Every file is read and parsed even after an earlier one is missing. Only whether each file
     * was read decides the result: a missing albums file gives false even with artists and tracks
     * present, while a file that fails to parse still counts.
     */
    private boolean hasCachedFiles() {
        String tmpCachedArtists = readFile(EntityType.ARTISTS);
        // Parsing also hands the items to LibraryManager, so this check loads the cache as a side
        // effect.
        parseAndCache(tmpCachedArtists, EntityType.ARTISTS);
        boolean allRead = tmpCachedArtists != null;

        String tmpCachedAlbums = readFile(EntityType.ALBUMS);
        parseAndCache(tmpCachedAlbums, EntityType.ALBUMS);
        allRead = tmpCachedAlbums != null ? true & allRead : false;

        String tmpCachedTracks = readFile(EntityType.TRACKS);
        parseAndCache(tmpCachedTracks, EntityType.TRACKS);
        allRead = tmpCachedTracks != null ? true & allRead : false;
        return allRead;
    }

    /**
     * The fields are set before anything is written, so memory holds the new lists even when
     * serialization throws and false is returned. Write errors are caught inside writeFile and
     * leave the result true.
     */
    public final boolean saveAll(OTTracks tracks, OTAlbums albums, OTArtists artists) {
        try {
            this.artists = artists;
            this.albums = albums;
            this.tracks = tracks;
            writeFile(LoganSquare.serialize(artists), EntityType.ARTISTS);
            writeFile(LoganSquare.serialize(albums), EntityType.ALBUMS);
            writeFile(LoganSquare.serialize(tracks), EntityType.TRACKS);
            this.synced = true;
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Sends the in-memory lists to LibraryManager again; all three fields must be non-null.
     */
    public final void notifyCacheLoaded() {
        LibraryManager.getInstance().addAlbums(albums.getAlbums());
        LibraryManager.getInstance().addArtists(artists.artists);
        LibraryManager.getInstance().addTracks(tracks.getTracks());
    }

    /**
     * Returns false on any exception, leaving fields already set in place. An unrecognised
     * entityType does nothing and returns true.
     */
    private boolean parseAndCache(String json, int entityType) {
        try {
            if (entityType == EntityType.ARTISTS) {
                artists = LoganSquare.parse(json, OTArtists.class);
                LibraryManager.getInstance().addArtists(artists.artists);
            } else if (entityType == EntityType.ALBUMS) {
                albums = LoganSquare.parse(json, OTAlbums.class);
                LibraryManager.getInstance().addAlbums(albums.getAlbums());
            } else if (entityType == EntityType.TRACKS) {
                long startTime = System.currentTimeMillis();
                tracks = LoganSquare.parse(json, OTTracks.class);
                LibraryManager.getInstance().addTracks(tracks.getTracks());
                long endTime = System.currentTimeMillis();
                new StringBuilder("track list parse: ").append(endTime - startTime).append(" ms");
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * An unknown type gives null, which getFileName concatenates into a name such as
     * "library_null.json".
     */
    private static String getTypeName(int entityType) {
        if (entityType == EntityType.ALBUMS) return "albums";
        if (entityType == EntityType.ARTISTS) return "artists";
        if (entityType == EntityType.TRACKS) return "tracks";
        return null;
    }

    /**
     * For example, the library cache's tracks file is "library_tracks.json".
     */
    private String getFileName(int entityType) {
        return cachePrefix + "_" + getTypeName(entityType) + ".json";
    }

    /**
     * The context is fetched on each call. The existence check and openFileInput both address the
     * app's files directory.
     */
    private String readFile(int entityType) {
        context = OTOTOYApplication.getContext();
        String fileName = getFileName(entityType);
        File cacheFile = new File(context.getFilesDir().getPath() + "/" + fileName);
        String ret = null;
        if (!cacheFile.exists()) return null;

        try {
            FileInputStream fis = context.openFileInput(fileName);
            // available() is taken as the whole file length and read in one call. An empty file
            // gives null, the same as a missing one.
            int length = fis.available();
            if (length > 0) {
                BufferedInputStream bufferedInputStream = new BufferedInputStream(fis);
                byte[] bytes = new byte[length];
                bufferedInputStream.read(bytes);
                // Decodes with the platform default charset, matching getBytes() in writeFile, and
                // trims surrounding whitespace.
                ret = new String(bytes).trim();
                bufferedInputStream.close();
            }
            fis.close();
        } catch (IOException e) {
            // Keep whatever was read before the failure
        }
        return ret;
    }

    private void writeFile(String json, int entityType) {
        context = OTOTOYApplication.getContext();
        String fileName = getFileName(entityType);
        try {
            // MODE_PRIVATE replaces any existing file of that name. Failures are printed and not
            // reported to the caller.
            FileOutputStream outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write(json.getBytes());
            outputStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void deleteFile(int entityType) {
        context = OTOTOYApplication.getContext();
        String fileName = getFileName(entityType);
        // Deleting a file that does not exist raises no error here.
        context.deleteFile(fileName);
    }
}
