/*
 * Keeps one app-wide store of the tracks, albums and artists gathered from every loaded category,
 * and answers lookups on it by product code, artist code or track code. ContentLoader merges each
 * saved category in through addTracks, addAlbums or setAlbums, and addArtists; each of these drops
 * repeated codes and keeps first occurrences. Clip and purchase requests send comma-joined track
 * codes to the API. The clip methods change each track's clipped flag before the request and
 * restore it on refusal or error. Request outcomes show as toasts on the main thread, and clip
 * changes post a RefreshRowsEvent.
 */
package com.renveren.ototoy.data;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.widget.Toast;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.events.RefreshRowsEvent;
import com.renveren.ototoy.models.MusicProvider;
import com.renveren.ototoy.models.OTAlbum;
import com.renveren.ototoy.models.OTAlbums;
import com.renveren.ototoy.models.OTArtist;
import com.renveren.ototoy.models.OTArtists;
import com.renveren.ototoy.models.OTAuth;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;
import com.renveren.ototoy.utils.ApiClients;
import com.google.common.base.Joiner;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LibraryManager {
    private static final String TAG;

    /**
     * Created on the first getInstance call and kept in this static field, so every caller shares
     * one store.
     */
    private static LibraryManager instance;
    /**
     * Cleared together by clearTrackCaches; when libraryTracks is set, isClipped checks a
     * product's tracks against it.
     */
    private OTTracks newTracks;
    private OTTracks popularTracks;
    private OTTracks libraryTracks;
    private OTTracks albumTracks;
    private OTTracks artistTracks;
    /**
     * Application context, taken once in the static block and used for every toast.
     */
    private static Context appContext;

    /**
     * The library's own album list, replaced by setAlbums and read by isAlbumInLibrary; unlike
     * albumStore, it is not merged across categories.
     */
    private OTAlbums albums = new OTAlbums();
    private OTArtists artists = new OTArtists();
    private OTTracks trackStore = new OTTracks();
    /**
     * Merged across categories; getAlbumName, getArtistName and getArtist read these stores.
     */
    private OTAlbums albumStore = new OTAlbums();
    private OTArtists artistStore = new OTArtists();
    /**
     * Merged tracks across categories, the source for every lookup by product code in this class.
     */
    public OTTracks tracks = new OTTracks();
    public String title;

    static {
        TAG = "b";
        appContext = OTOTOYApplication.getContext();
    }


    public static LibraryManager getInstance() {
        if (instance == null) {
            instance = new LibraryManager();
        }

        return instance;
    }

    /**
     * Once libraryTracks is null, isClipped decides from each track's clipped flag instead.
     */
    private void clearTrackCaches() {
        popularTracks = null;
        newTracks = null;
        libraryTracks = null;
        albumTracks = null;
        artistTracks = null;
    }


    /**
     * Appends the new tracks, then removes repeats by track code in one pass over the list
     * getTracks returns, keeping the first. For example, if that list holds codes 5, 7, 5, 9, it
     * becomes 5, 7, 9 and count becomes 3. An entry already stored wins over an incoming one with
     * the same code.
     */
    public final void addTracks(List<OTTrack> tracks) {
        this.tracks.tracks.addAll(tracks);
        List<OTTrack> list = this.tracks.getTracks();

        // drop duplicates by code, keeping the first occurrence
        Set set = new HashSet();
        int i = 0;
        while(i < list.size()){
            if(!set.contains(list.get(i).code)){
                set.add(list.get(i).code);
                i++;
            } else {
                // Removing shifts later items left, so i stays put to check the item that moved
                // into this slot.
                list.remove(i);
            }
        }
        this.tracks.count = this.tracks.getTracks().size();
        this.tracks.result = true;

    }


    /**
     * Replaces the library album list and also merges its albums into albumStore, so getAlbumName
     * can find them too.
     */
    public final void setAlbums(OTAlbums albums) {
        this.albums = albums;
        addAlbums(this.albums.getAlbums());
    }


    /**
     * Merges through OTAlbums.addAlbums, then drops repeated album codes in the same single pass
     * as addTracks, keeping the first. Always returns true.
     */
    public final boolean addAlbums(List<OTAlbum> albums) {
        this.albumStore.addAlbums(albums);
        List<OTAlbum> list = this.albumStore.getAlbums();

        // drop duplicates by code, keeping the first occurrence
        Set set = new HashSet();
        int i = 0;
        while(i < list.size()){
            if(!set.contains(list.get(i).getCode())){
                set.add(list.get(i).getCode());
                i++;
            } else {
                list.remove(i);
            }
        }
        this.albumStore.count = this.albumStore.getAlbums().size();

        this.albumStore.result = true;

        return true;
    }


    /**
     * Same merge for artists, working directly on artistStore.artists, whose size becomes the
     * count. Always returns true.
     */
    public final boolean addArtists(List<OTArtist> artists) {
        this.artistStore.artists.addAll(artists);
        List<OTArtist> list = this.artistStore.artists;
        // drop duplicates by code, keeping the first occurrence
        Set set = new HashSet();
        int i = 0;
        while(i < list.size()){
            if(!set.contains(list.get(i).code)){
                set.add(list.get(i).code);
                i++;
            } else {
                list.remove(i);
            }

        }
        this.artistStore.count = this.artistStore.artists.size();
        this.artistStore.result = true;

        return true;
    }

    /**
     * Also clears the track caches as a side effect of every name lookup. The stored name is
     * returned trimmed of surrounding whitespace.
     */
    public final String getArtistName(int code) {
        clearTrackCaches();
        return (artistStore.findArtistById(code)).name.trim();
    }

    public final String getAlbumName(int code) {
        //get from albums
        return albumStore.getAlbumTitle(code);
    }


    public final OTArtist getArtist(int acode) {
        return artistStore.findArtistById(acode);
    }


    /**
     * Collects the artist of each catalogue track whose __PCODE__ matches the product code and
     * keeps one of each name in first-seen order. Returns the single name, "Various Artists" when
     * there are two or more, or an empty string when none match. For example, artists A, A, B give
     * "Various Artists", and A, A give "A".
     */
    public static String getArtistNameByProduct(int code) {
        Iterable<MediaMetadataCompat> mListed = MusicProvider.getInstance().getTracksByNumber("__PCODE__", Long.valueOf(code));
        List items = new ArrayList();

        for (MediaMetadataCompat metadata : mListed) {
            String artist = metadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
            items.add(artist);
        }

        // The LinkedHashSet removes repeats while keeping first-seen order before items is
        // refilled from it.
        Set<String> itemsSet = new LinkedHashSet<String>();
        itemsSet.addAll(items);

        items.clear();
        items.addAll(itemsSet);

        String artist = "";

        if (items.size() > 1) {
            artist = "Various Artists";
        } else if (items.size() > 0) {
            artist = (String) items.get(0);
        }

        return artist;
    }


    /**
     * Reads only the library album list set by setAlbums, not the merged albumStore; true when the
     * album getAlbum returns has a code of zero or more.
     */
    public final boolean isAlbumInLibrary(int code) {
        return albums.getAlbum(code).getCode() >= 0;
    }


    /**
     * True when any of the product's tracks has articlesExist set; a product with no tracks in the
     * store gives false.
     */
    public final boolean hasArticles(int pcode) {
        List<OTTrack> mListed = tracks.getTracksByPcode(pcode);
        if (mListed.size() > 0) {
            for(int i = 0; i < mListed.size(); i++) {
                if (mListed.get(i).articlesExist) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * True when any of the product's tracks has a non-null attachment; a product with no stored
     * tracks gives false.
     */
    public final boolean hasAttachments(int pcode) {
        List<OTTrack> mListed = tracks.getTracksByPcode(pcode);
        if (mListed.size() > 0) {
            for(int i = 0; i < mListed.size(); i++) {
                if (mListed.get(i).attachment != null) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * With libraryTracks set, a product counts as clipped when any of its tracks shares a track
     * code, compared with equals, with a library track. Otherwise it is clipped when any track's
     * clipped flag is true, and null flags count as not clipped. A product with no tracks gives
     * false on both paths.
     */
    public final boolean isClipped(int code) {
        boolean result = false;

        List<OTTrack> mListed = tracks.getTracksByPcode(code);

        if (libraryTracks != null) {
            List<OTTrack> mSourceList = libraryTracks.getTracks();
            for(int i = 0; i < mListed.size(); i++) {
                for (int j = 0; j < mSourceList.size(); j++) {
                    if (mSourceList.get(j).code.equals(mListed.get(i).code)) {
                        return true;
                    }
                }
            }

        } else {
            if (mListed.size() > 0) {
                for(int i = 0; i < mListed.size(); i++) {
                    if (mListed.get(i).clipped != null) {
                        if (mListed.get(i).clipped) {
                            return true;
                        }
                    }
                }
            }
        }


        return result;
    }

    /**
     * Sends the codes joined by commas, so tracks 12 and 34 give "12,34", to purchaseTrack on the
     * alternate API service. It shows a success or failure toast from the response's result. An
     * error shows no toast and changes no local state.
     */
    public final void addTracksToLibrary(List<OTTrack> mTracks) {

        List<String> ids = new ArrayList();

        if (mTracks.size() > 0) {
            for(int i = 0; i < mTracks.size(); i++) {
                ids.add(mTracks.get(i).code.toString());
            }
        }

        String joinList = Joiner.on(",").join(ids);

        ApiClients.getAlternateApiService().purchaseTrack(joinList)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        OTAuth results = (OTAuth) o;
                        if (results.result) {
                            Toast.makeText(appContext, R.string.addToLibrarySuccessed, Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(appContext, R.string.addToLibraryFailed, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder("Error : ").append(e.toString());
                    }
                });

    }


    /**
     * Marks the product's tracks as clipped before the request is sent, so isClipped
     * reports true at once. A refusal or a failed request puts the flags back as they were.
     */
    public final void addTracksToClip(int code) {

        final List<OTTrack> mTracks = tracks.getTracksByPcode(code);
        // Holds each track's previous flag, which may be null, at the same index as in mTracks, so
        // restoreClipped can put it back.
        final List<Boolean> wasClipped = new ArrayList<>();

        List<String> ids = new ArrayList();

        if (mTracks.size() > 0) {
            for(int i = 0; i < mTracks.size(); i++) {
                wasClipped.add(mTracks.get(i).clipped);
                mTracks.get(i).clipped = true;
                ids.add(mTracks.get(i).code.toString());
            }
        }

        // Joined as in addTracksToLibrary; a product with no stored tracks still sends the request
        // and has nothing to restore.
        String joinList = Joiner.on(",").join(ids);

        ApiClients.getApiService().clipTrack(joinList)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        OTAuth results = (OTAuth) o;
                        if (results.result) {
                            Toast.makeText(appContext, R.string.addToClipSuccessed, Toast.LENGTH_LONG).show();

                            // A RefreshRowsEvent redraws the rows; a failure posts one too, after
                            // restoreClipped.
                            EventBus.getDefault().post(new RefreshRowsEvent());

                        } else {
                            Toast.makeText(appContext, R.string.addToClipFailed, Toast.LENGTH_LONG).show();
                            restoreClipped(mTracks, wasClipped);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder("Error : ").append(e.toString());
                        Toast.makeText(appContext, R.string.addToClipFailed, Toast.LENGTH_LONG).show();
                        restoreClipped(mTracks, wasClipped);
                    }
                });
    }

    /**
     * Mirrors addTracksToClip: clears the flags before the request, posts a RefreshRowsEvent when
     * the server accepts, and puts the earlier flags back on refusal or error.
     */
    public final void removeTracksFromClip(int code) {

        final List<OTTrack> mTracks = tracks.getTracksByPcode(code);
        final List<Boolean> wasClipped = new ArrayList<>();

        List<String> ids = new ArrayList();

        if (mTracks.size() > 0) {
            for(int i = 0; i < mTracks.size(); i++) {
                wasClipped.add(mTracks.get(i).clipped);
                mTracks.get(i).clipped = false;
                ids.add(mTracks.get(i).code.toString());
            }
        }

        String joinList = Joiner.on(",").join(ids);

        ApiClients.getAlternateApiService().unclipTrack(joinList)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        OTAuth results = (OTAuth) o;
                        if (results.result) {
                            Toast.makeText(appContext, R.string.removeFromClipSuccessed, Toast.LENGTH_LONG).show();

                            EventBus.getDefault().post(new RefreshRowsEvent());

                        } else {
                            Toast.makeText(appContext, R.string.removeFromClipFailed, Toast.LENGTH_LONG).show();
                            restoreClipped(mTracks, wasClipped);
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder("Error : ").append(e.toString());
                        Toast.makeText(appContext, R.string.removeFromClipFailed, Toast.LENGTH_LONG).show();
                        restoreClipped(mTracks, wasClipped);
                    }
                });

    }

    /** Puts the clipped flags back after a failed clip request, and redraws the rows that show them. */
    private static void restoreClipped(List<OTTrack> mTracks, List<Boolean> wasClipped) {
        // Relies on wasClipped having one entry per track in the same order, as both clip methods
        // build it; a saved null flag is restored as null.
        for (int i = 0; i < mTracks.size(); i++) {
            mTracks.get(i).clipped = wasClipped.get(i);
        }
        EventBus.getDefault().post(new RefreshRowsEvent());
    }

}
