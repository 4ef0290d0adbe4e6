/*
 * Fetches one catalogue category from the API, saves it into that category's TrackListCache,
 * merges it into LibraryManager and the MusicProvider catalogue, and announces the outcome with
 * EventBus posts. Each static load method makes a fresh loader, points its category at one
 * TrackListCache, and calls loadCurrent. loadCurrent then picks one path: a last-download check
 * for a cached library, a zipped artists, albums and tracks fetch through loadCombined and
 * storeResults, loadRecentPurchases, or loadByType. Requests run on a new thread and their results
 * are handled on the main thread. The loader's category and lastDownloadCode carry state between
 * these steps.
 */
package com.renveren.ototoy.data;

import android.content.Context;
import android.widget.Toast;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.events.PopularLoadedEvent;
import com.renveren.ototoy.events.WeeklyFreeLoadedEvent;
import com.renveren.ototoy.events.NewReleasesLoadedEvent;
import com.renveren.ototoy.events.RecentPurchasesLoadedEvent;
import com.renveren.ototoy.events.LibraryLoadedEvent;
import com.renveren.ototoy.events.RankingSinglesLoadedEvent;
import com.renveren.ototoy.events.RankingAlbumsLoadedEvent;
import com.renveren.ototoy.models.Account;
import com.renveren.ototoy.models.MusicProvider;
import com.renveren.ototoy.models.OTAlbum;
import com.renveren.ototoy.models.OTAlbums;
import com.renveren.ototoy.models.OTArtist;
import com.renveren.ototoy.models.OTArtists;
import com.renveren.ototoy.models.OTLastDownload;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;
import com.renveren.ototoy.models.TrackListCache;
import com.renveren.ototoy.utils.ApiClients;
import com.renveren.ototoy.utils.MediaUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContentLoader {

    private static final String TAG;

    /**
     * Which cache this loader fills. It must be set before loadCurrent, which reads
     * category.tracks first. The methods choose their requests and events by comparing it by
     * identity with the TrackListCache getters.
     */
    public TrackListCache category;

    private Context context = OTOTOYApplication.getContext();
    /**
     * The library's last-download code from the check in loadCurrent; null on loaders that never
     * ran that check.
     */
    private String lastDownloadCode;
    /**
     * Whether the category already held tracks when loading started: false when category.tracks is
     * null, true otherwise, even for an empty list.
     */
    private Boolean hasData;

    static {
        TAG = "c";
    }


    /**
     * Starts the weekly free load every time and the library load only for an account that is not
     * anonymous; the two loaders run independently, so their events may arrive in either order.
     */
    public static void loadHome() {
        // get weekly free
        ContentLoader loader = new ContentLoader();
        // loadCurrent sends weekly free to loadCombined, so this load ends in a
        // WeeklyFreeLoadedEvent.
        loader.category = TrackListCache.getWeeklyFree();
        loader.loadCurrent();

        if (!Account.getInstance().anonymous) {
            // get library
            ContentLoader secondaryLoader = new ContentLoader();
            // The library goes through loadCurrent here, so a cached library is first checked
            // against the last download code before anything is fetched again.
            secondaryLoader.category = TrackListCache.getLibrary();
            secondaryLoader.loadCurrent();

        }
    }

    /**
     * Goes through loadCombined like the weekly free half of loadHome, posting a
     * WeeklyFreeLoadedEvent with the save result.
     */
    public static void loadWeeklyFree() {
        // get weekly free
        ContentLoader loader = new ContentLoader();
        loader.category = TrackListCache.getWeeklyFree();
        loader.loadCurrent();
    }

    /**
     * Unlike the library path in loadCurrent, this skips the last-download check and always
     * fetches artists, albums and tracks again, so lastDownloadCode stays null and storeResults
     * records no code. Anonymous accounts get no request and no event.
     */
    public static void loadLibrary() {
        if (!Account.getInstance().anonymous) {
            // get library
            ContentLoader secondaryLoader = new ContentLoader();
            secondaryLoader.category = TrackListCache.getLibrary();
            if (secondaryLoader.category.tracks == null) {
                secondaryLoader.hasData = false;
            } else {
                secondaryLoader.hasData = true;
            }
            secondaryLoader.loadCombined();
        }
    }

    /**
     * New releases reach loadByType, which fetches them and posts a NewReleasesLoadedEvent once
     * the catalogue calls back.
     */
    public static void loadNewReleases() {
        ContentLoader loader = new ContentLoader();
        loader.category = TrackListCache.getNewRelease();
        loader.loadCurrent();
    }

    /**
     * Reaches loadByType, which asks the ranking endpoint for the "album" type and posts a
     * RankingAlbumsLoadedEvent.
     */
    public static void loadRankingAlbums() {
        ContentLoader loader = new ContentLoader();
        loader.category = TrackListCache.getRankingAlbum();
        loader.loadCurrent();
    }

    /**
     * Reaches loadByType, which asks the ranking endpoint for the "ep" type and posts a
     * RankingSinglesLoadedEvent.
     */
    public static void loadRankingSingles() {
        ContentLoader loader = new ContentLoader();
        loader.category = TrackListCache.getRankingSingle();
        loader.loadCurrent();
    }

    /**
     * Recent purchases take their own path, loadRecentPurchases, which borrows artist details from
     * the library cache.
     */
    public static void loadRecent() {
        ContentLoader loader = new ContentLoader();
        loader.category = TrackListCache.getRecentPurchase();
        loader.loadCurrent();
    }

    /**
     * Fills the recent-purchase backup cache, which loadByType serves with the ranking request that
     * names no type.
     */
    public static void loadPopular() {
        ContentLoader loader = new ContentLoader();
        loader.category = TrackListCache.getRecentPurchaseBackup();
        loader.loadCurrent();
    }

    /**
     * Library with cached tracks: check the last download and fetch again only if it differs.
     * Library without cached tracks, or weekly free: combined fetch. Recent purchases: loadRecentPurchases.
     * Anything else: loadByType.
     */
    public final void loadCurrent() {

        // Recorded before any request, so it reflects the cache as it was when loading began.
        if (this.category.tracks == null) {
            this.hasData = false;
        } else {
            this.hasData = true;
        }

        // check if library is synced
        if (this.category == TrackListCache.getLibrary()
                && this.category.tracks != null
                && this.category.tracks.getTracks().size() > 0
                ) {
            // This quick check applies only to a library cache holding at least one track; a null
            // or empty library falls through to the full fetch below.
            List<OTTrack> offlineTracks = this.category.tracks.getTracks();

            // Only the library's last-download code is requested here, not its contents;
            // onCompleted then decides whether the cached tracks can stand.
            ApiClients.getApiService().getLastDownload()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                @Override
                public void onNext(Object o) {
                    OTLastDownload results = (OTLastDownload) o;
                    // Kept on the loader so onCompleted() can compare it and storeResults can
                    // record it after a fetch.
                    lastDownloadCode = results.lastDownload;

                }

                @Override
                public void onCompleted() {
                    // if synced ok
                    if (Account.getInstance().lastDownload != null && (Account.getInstance().lastDownload == null || Account.getInstance().lastDownload.equals(lastDownloadCode))) {

                        Account.getInstance().setLastDownload(lastDownloadCode);
                        // No storeResults runs on this path, so LibraryManager and the
                        // MusicProvider catalogue keep whatever they already hold.
                        ContentLoader.this.category.synced = true;
                        EventBus.getDefault().postSticky(new LibraryLoadedEvent("library", true));

                    } else {
                        loadCombined();
                    }
                }

                // A check that fails fetches the library as for a changed one, which then posts
                // the library flag.
                @Override
                public void onError(Throwable e) {
                    new StringBuilder("Error : ").append(e.toString());
                    loadCombined();
                }
            });

        } else {
            // otherwise sync online
            if (this.category == TrackListCache.getLibrary() || this.category == TrackListCache.getWeeklyFree()) {
                // A library without cached tracks and weekly free both need artists, albums and
                // tracks together, which loadCombined requests in one zip.
                loadCombined();
            } else {
                if (this.category == TrackListCache.getRecentPurchase()) {
                    loadRecentPurchases();
                } else {
                    loadByType();
                }

            }

        }

    }


    /**
     * Requests artists, albums and tracks for the category's license at once and combines them
     * with zip, which waits for one response from each. storeResults runs inside the zip, before
     * observeOn hands its Boolean to the main thread. Any failing request, or an exception thrown
     * in storeResults, goes to onError.
     */
    private void loadCombined() {

        // The label comes from the category's freeAccess and downloadable flags, so each category
        // asks the three list endpoints for its own license kind.
        String licenseLabel = MediaUtils.getLicenseLabel(this.category.freeAccess, this.category.downloadable);

        Observable<OTArtists> artistsRequest = ApiClients.getApiService().listArtists(licenseLabel);
        Observable<OTAlbums> albumsRequest = ApiClients.getApiService().listAlbums(licenseLabel);
        Observable<OTTracks> tracksRequest = ApiClients.getApiService().listTracks(licenseLabel);

        // zip combines the first item of each request; if any request completes without an item,
        // zip completes without calling storeResults and no event is posted.
        Observable<Boolean> combined = Observable.zip(artistsRequest, albumsRequest, tracksRequest, (artists, albums, tracks) -> storeResults(artists, albums, tracks))
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread());

        combined.subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        Boolean results = (Boolean) o;

                        // Weekly free posts an WeeklyFreeLoadedEvent. Every other category posts
                        // LibraryLoadedEvent("library").
                        if (ContentLoader.this.category == TrackListCache.getWeeklyFree()) {
                            EventBus.getDefault().postSticky(new WeeklyFreeLoadedEvent(results));
                        } else {
                            EventBus.getDefault().postSticky(new LibraryLoadedEvent("library", results));
                        }
                    }

                    // A failed request or save still posts the flag, as false, so its listeners
                    // hear back.
                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        onNext(false);
                    }

                    @Override
                    public void onCompleted() {

                    }
                });

    }



    /**
     * Saves the three lists into the category cache and, when that succeeds, merges them into
     * LibraryManager and resets the MusicProvider catalogue. The returned value becomes the flag
     * of the event loadCombined posts.
     */
    private Boolean storeResults(OTArtists artists, OTAlbums albums, OTTracks tracks) {

        // lastDownloadCode is set only if loadCurrent's check ran on this loader, so loadLibrary
        // never records it here. When it is set, it is recorded whatever saveAll returns.
        if (this.category == TrackListCache.getLibrary() && lastDownloadCode != null) {
            Account.getInstance().setLastDownload(lastDownloadCode);
        }

        // saveAll's result decides everything that follows: false leaves LibraryManager and
        // MusicProvider untouched and returns false.
        Boolean saved = this.category.saveAll(tracks, albums, artists);

        if (saved) {
            // The catalogue is built again from the stores, which now hold these lists.
            MusicProvider.getInstance().state = MusicProvider.CatalogState.NON_INITIALIZED;
            // The library replaces LibraryManager's library album list through setAlbums, which
            // isAlbumInLibrary reads, and also merges it into the album store. Other categories
            // only merge their albums into the store. Artists and tracks are merged on both paths,
            // with repeated codes dropped.
            if (this.category == TrackListCache.getLibrary()) {
                TrackListCache currentCache = this.category;
                LibraryManager.getInstance().setAlbums(currentCache.albums);
                LibraryManager.getInstance().addArtists(currentCache.artists.artists);
                LibraryManager.getInstance().addTracks(currentCache.tracks.getTracks());

                MusicProvider.getInstance().whenReady(null);
            } else {
                TrackListCache currentCache = this.category;
                LibraryManager.getInstance().addAlbums(currentCache.albums.getAlbums());
                LibraryManager.getInstance().addArtists(currentCache.artists.artists);
                LibraryManager.getInstance().addTracks(currentCache.tracks.getTracks());

                MusicProvider.getInstance().whenReady(null);
            }

            return true;
        }
        return false;
    }


    /**
     * Fetches the recent-purchase tracks and builds album and artist lists from them, because this
     * request returns tracks only. Albums come from each track's product code and title. Artists
     * are looked up in the library cache by artist code, so the artist list depends on what the
     * library cache holds at that moment.
     */
    private void loadRecentPurchases() {

        ApiClients.getApiService().listRecentPurchaseTracks()
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        OTTracks results = (OTTracks) o;
                        if (results.result) {
                            List<OTTrack> tracks = results.getTracks();

                            List<OTAlbum> albums = new ArrayList();

                            List<OTArtist> artists = new ArrayList();

                            OTAlbums albumResults = new OTAlbums();
                            OTArtists artistResults = new OTArtists();

                            // Codes already seen; a product or artist is added only on its first
                            // track. For example, tracks with product codes 10, 10, 11 yield two
                            // albums, 10 then 11, in track order.
                            List<Integer> pcodes = new ArrayList();
                            List<Integer> acodes = new ArrayList();

                            for (int i = 0; i < tracks.size(); i++) {
                                OTTrack track = tracks.get(i);
                                if (!pcodes.contains(track.getPcode())) {
                                    pcodes.add(track.getPcode());
                                    albums.add(new OTAlbum(track.getPcode(), track.getPtitle()));
                                }
                                if (!acodes.contains(track.getAcode())) {
                                    acodes.add(track.getAcode());
                                    OTArtists existingArtists = TrackListCache.getLibrary().artists;
                                    artists.add(existingArtists.findArtistById(track.getAcode()));
                                }
                            }

                            // Count and result are filled in so the built lists carry the same
                            // fields as a fetched response when they reach saveAll.
                            albumResults.albums = albums;
                            albumResults.count = albums.size();
                            albumResults.result = true;

                            artistResults.artists = artists;
                            artistResults.count = artists.size();
                            artistResults.result = true;

                            Boolean saved = false;
                            saved = ContentLoader.this.category.saveAll(results, albumResults, artistResults);

                            if (saved) {
                                // notifyCacheLoaded runs only after a successful save, but
                                // MusicProvider still receives the fetched tracks and the event
                                // below is still posted when the save fails.
                                ContentLoader.this.category.notifyCacheLoaded();
                            }

                            new StringBuilder("result:").append(saved);

                            MusicProvider.getInstance().setRecentPurchases(tracks);

                            // The event's flag is always true here; a false response is told
                            // instead by the plain "loadFailed" post below.
                            EventBus.getDefault().postSticky(new RecentPurchasesLoadedEvent(true));

                        } else {
                            Toast.makeText(context, R.string.request_news_error, Toast.LENGTH_LONG).show();

                            // A plain, non-sticky String post, so only subscribers registered at
                            // that moment receive it.
                            EventBus.getDefault().post("loadFailed");
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }

                    // A failed request is told as a false result is.
                    @Override
                    public void onError(Throwable e) {
                        new StringBuilder("Error : ").append(e.toString());
                        Toast.makeText(context, R.string.request_news_error, Toast.LENGTH_LONG).show();
                        EventBus.getDefault().post("loadFailed");
                    }
                });
    }


    /**
     * Only the four categories below are handled. Any other category leaves tracksRequest null, and the
     * call that follows throws a NullPointerException.
     */
    private void loadByType() {
        Observable<OTTracks> tracksRequest = null;

        if (this.category == TrackListCache.getNewRelease()) {
            tracksRequest = ApiClients.getApiService().listNewReleases();
        } else if (this.category == TrackListCache.getRankingAlbum()) {
            tracksRequest = ApiClients.getApiService().listRankingTracks("album");
        } else if (this.category == TrackListCache.getRankingSingle()) {
            tracksRequest = ApiClients.getApiService().listRankingTracks("ep");
        } else if (this.category == TrackListCache.getRecentPurchaseBackup()) {
            // The ranking without a type: the store-wide one.
            tracksRequest = ApiClients.getApiService().listRankingTracks("");
        }


        tracksRequest.subscribeOn(Schedulers.newThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Observer() {
            @Override
            public void onNext(Object o) {
                    OTTracks results = (OTTracks) o;
                    if (results.result) {
                        List<OTTrack> tracks = results.getTracks();

                        List<OTAlbum> albums = new ArrayList();

                        List<OTArtist> artists = new ArrayList();

                        OTAlbums albumResults = new OTAlbums();
                        OTArtists artistResults = new OTArtists();

                        List<Integer> pcodes = new ArrayList();
                        List<Integer> acodes = new ArrayList();

                        for (int i = 0; i < tracks.size(); i++) {
                            OTTrack track = tracks.get(i);
                            if (!pcodes.contains(track.getPcode())) {
                                pcodes.add(track.getPcode());
                                albums.add(new OTAlbum(track.getPcode(), track.getPtitle()));
                            }
                            if (!acodes.contains(track.getAcode())) {
                                acodes.add(track.getAcode());
                                // Same derivation as loadRecentPurchases, except each artist is
                                // built from the track's own aname, ayomi and articlesExist fields
                                // rather than looked up in the library.
                                artists.add(new OTArtist(track.getAcode(), track.aname, track.ayomi, track.articlesExist));
                            }
                        }

                        albumResults.albums = albums;
                        albumResults.count = albums.size();
                        albumResults.result = true;

                        artistResults.artists = artists;
                        artistResults.count = artists.size();
                        artistResults.result = true;

                        Boolean saved = false;

                        saved = ContentLoader.this.category.saveAll(results, albumResults, artistResults);

                        if (saved) {
                            ContentLoader.this.category.notifyCacheLoaded();
                        }

                        new StringBuilder("result:").append(saved);

                        // Each category hands loadCatalog a callback that posts its own loaded
                        // event, so the event is sent only when loadCatalog calls back, not when
                        // the save finishes.
                        if (ContentLoader.this.category == TrackListCache.getNewRelease()) {
                            MusicProvider.getInstance().loadCatalog(albumResults, artistResults, results.getTracks(), (value) -> postNewReleasesLoaded(value));
                        } else if (ContentLoader.this.category == TrackListCache.getRankingAlbum()) {
                            MusicProvider.getInstance().loadCatalog(albumResults, artistResults, results.getTracks(), (value) -> postRankingAlbumsLoaded(value));
                        } else if (ContentLoader.this.category == TrackListCache.getRankingSingle()) {
                            MusicProvider.getInstance().loadCatalog(albumResults, artistResults, results.getTracks(), (value) -> postRankingSinglesLoaded(value));
                        } else if (ContentLoader.this.category == TrackListCache.getRecentPurchaseBackup()) {
                            MusicProvider.getInstance().loadCatalog(albumResults, artistResults, results.getTracks(), (value) -> postPopularLoaded(value));
                        }

                    } else {
                        // A false result gets the same toast and "loadFailed" post as in
                        // loadRecentPurchases.
                        Toast.makeText(context, R.string.request_news_error, Toast.LENGTH_LONG).show();

                        EventBus.getDefault().post("loadFailed");
                    }
                }

                @Override
                public void onCompleted() {
                }

                // A failed request is told as a false result is.
                @Override
                public void onError(Throwable e) {
                    new StringBuilder("Error : ").append(e.toString());
                    Toast.makeText(context, R.string.request_news_error, Toast.LENGTH_LONG).show();
                    EventBus.getDefault().post("loadFailed");
                }

                // These helpers post their event with true, whatever value loadCatalog passes in.
                private void postNewReleasesLoaded(boolean value) {
                    EventBus.getDefault().postSticky(new NewReleasesLoadedEvent(true));
                }

                private void postRankingAlbumsLoaded(boolean value) {
                    EventBus.getDefault().postSticky(new RankingAlbumsLoadedEvent(true));
                }

                private void postRankingSinglesLoaded(boolean value) {
                    EventBus.getDefault().postSticky(new RankingSinglesLoadedEvent(true));
                }

                private void postPopularLoaded(boolean value) {
                    EventBus.getDefault().postSticky(new PopularLoadedEvent(true));
                }

        });
    }

}
