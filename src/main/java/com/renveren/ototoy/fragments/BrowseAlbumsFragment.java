/*
 * Shows a fast-scrollable list of albums taken from the recent-purchase backup in TrackListCache,
 * with pull-to-refresh. A pull calls ContentLoader.loadPopular, and the result comes back as a
 * sticky PopularLoadedEvent over EventBus. loadDone handles that event by building or refilling
 * the AlbumAdapter and then stopping the spinner. The fragment receives events only between
 * onResume and onPause. Tapping a row looks up that album and its tracks in the same cache and
 * posts an AlbumOpenEvent, while a RefreshRowsEvent only redraws the rows.
 */
package com.renveren.ototoy.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.adapters.AlbumAdapter;
import com.renveren.ototoy.adapters.OnTrackClickListener;
import com.renveren.ototoy.data.BaseListFragment;
import com.renveren.ototoy.data.ContentLoader;
import com.renveren.ototoy.data.LibraryManager;
import com.renveren.ototoy.events.AlbumOpenEvent;
import com.renveren.ototoy.events.RefreshRowsEvent;
import com.renveren.ototoy.events.PopularLoadedEvent;
import com.renveren.ototoy.models.OTAlbum;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;
import com.renveren.ototoy.models.TrackListCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

/**
 * Each AlbumAdapter this class builds receives the fragment itself as its click listener, so row
 * taps come back to onTrackClick with a row position.
 */
public class BrowseAlbumsFragment extends BaseListFragment implements OnTrackClickListener {

    public static final String TAG = "b";
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private AlbumAdapter albumAdapter;
    private List<OTAlbum> albums;
    private Context context = OTOTOYApplication.getContext();

    public BrowseAlbumsFragment() {
    }

    /**
     * The arguments Bundle is empty, so nothing in this class reads values from getArguments.
     */
    public static BrowseAlbumsFragment newInstance() {
        BrowseAlbumsFragment fragment = new BrowseAlbumsFragment();
        // passing arguments
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Inflate the layout for this fragment
     * References android.support.v4.app.Fragment.onCreateView
     *
     * @param inflater           LayoutInflater
     * @param container          ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_browse_albums, container, false);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_color_scheme_1_1, R.color.refresh_color_scheme_1_2, R.color.refresh_color_scheme_1_3, R.color.refresh_color_scheme_1_4);

        // A pull only starts ContentLoader.loadPopular; the spinner is stopped later in loadDone,
        // when a PopularLoadedEvent with a true flag arrives.
        swipeRefreshLayout.setOnRefreshListener(() -> refreshAlbums());

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // setHasFixedSize tells RecyclerView that changes to the adapter's contents do not change
        // the RecyclerView's own size, so it can skip a full relayout when they happen.
        recyclerView.setHasFixedSize(true);

        VerticalRecyclerViewFastScroller fastScroller = (VerticalRecyclerViewFastScroller) view.findViewById(R.id.fast_scroller);
        //Connect RecyclerView and RecyclerViewFastScroller
        fastScroller.setRecyclerView(recyclerView);
        //Connect RecyclerViewFastScroller to RecyclerView's scroll listener
        recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());

        return view;
    }

    /**
     * Static because it touches no fragment state, so starting the load does not need a view or an
     * attached fragment.
     */
    private static void refreshAlbums() {
        ContentLoader.loadPopular();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Runs after onCreateView, so recyclerView is already set. The adapter starts from the
        // albums field, and loadDone later fills it from the cache.
        albumAdapter = new AlbumAdapter(getActivity(), getActivity(), albums, this, false);
        recyclerView.setAdapter(albumAdapter);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed; on each register the latest sticky PopularLoadedEvent is
        // delivered again, so loadDone also runs after returning to this screen.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    //pulisco il recyclerview e l'adapter
    @Override
    public void onDestroyView() {
        // The adapter is detached while recyclerView is still reachable, and then both fields are
        // cleared so that the fragment does not keep the destroyed view hierarchy alive.
        albumAdapter = null;
        recyclerView.setAdapter(null);
        recyclerView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only a true flag is acted on. A false one leaves both the rows and the spinner as they are.
     */
    @Subscribe(sticky = true)
    public void loadDone(PopularLoadedEvent loadedEvent) {
        if (loadedEvent.loaded) {
            // Rows come from the recent-purchase backup, which is the same list onTrackClick
            // indexes into, so row n on screen and album n in the cache are the same album.
            List<OTAlbum> albumList = TrackListCache.getRecentPurchaseBackup().albums.getAlbums();

            // If no adapter is attached yet, a new one is built over the list. Otherwise the
            // attached adapter is emptied, refilled and told that its whole data set changed.
            AlbumAdapter adapter = (AlbumAdapter) recyclerView.getAdapter();
            if (adapter == null) {
                AlbumAdapter albumAdapter = new AlbumAdapter(getActivity(), getActivity(), albumList, this, false);
                recyclerView.setAdapter(albumAdapter);
            } else {
                adapter.clearAlbums();
                adapter.addAlbums(albumList);
                adapter.notifyDataSetChanged();
            }

            swipeRefreshLayout.setRefreshing(false);

        }
    }

    @Override
    public final void onTrackClick(int position) {
        // The position indexes the cached album list directly, so it is only valid while that list
        // matches the rows the adapter shows.
        OTAlbum album = TrackListCache.getRecentPurchaseBackup().albums.getAlbums().get(position);
        // Tracks are picked by the album's product code, and the OTTracks count is simply the
        // number found. For example, 12 matching tracks give OTTracks(12, those tracks).
        List<OTTrack> albumTracks = TrackListCache.getRecentPurchaseBackup().tracks.getTracksByPcode(album.getCode());
        OTTracks tracks = new OTTracks(albumTracks.size(), albumTracks);

        LibraryManager.getInstance();
        String artist = LibraryManager.getArtistNameByProduct(album.getCode());
        // The event carries the album, its tracks, the artist name, a true flag and the source
        // label "newRelease" for whichever subscriber opens the album screen.
        EventBus.getDefault().post(new AlbumOpenEvent(album, tracks, artist, true, "newRelease"));
    }

    /**
     * Not sticky, so a RefreshRowsEvent posted while the fragment is paused is never seen here. It
     * redraws the rows from the adapter's current data.
     */
    @Subscribe
    public void refreshRows(RefreshRowsEvent event) {
        albumAdapter.notifyDataSetChanged();
    }
}
