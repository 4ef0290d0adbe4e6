/*
 * Lists the albums in the library, sorted by title, with fast scroll, pull-to-refresh and an
 * empty-state view. A pull calls ContentLoader.loadLibrary, and the sticky LibraryLoadedEvent
 * named "library" reaches loadDone. loadDone copies and sorts the cached albums, shows or hides
 * the empty view, and posts updateAdapter after a delay based on the page position. updateAdapter
 * builds or refills the AlbumAdapter, and onTrackClick reads the same sorted list so that row
 * positions match. The fragment receives events only between onResume and onPause, and it also
 * redraws its rows each time it resumes.
 */
package com.renveren.ototoy.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.adapters.AlbumAdapter;
import com.renveren.ototoy.adapters.OnTrackClickListener;
import com.renveren.ototoy.comparators.AlbumTitleComparator;
import com.renveren.ototoy.data.ContentLoader;
import com.renveren.ototoy.data.LibraryManager;
import com.renveren.ototoy.events.AlbumOpenEvent;
import com.renveren.ototoy.events.RefreshRowsEvent;
import com.renveren.ototoy.events.LibraryLoadedEvent;
import com.renveren.ototoy.models.OTAlbum;
import com.renveren.ototoy.models.OTAlbums;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;
import com.renveren.ototoy.models.TrackListCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class LibraryAlbumsFragment extends Fragment implements OnTrackClickListener {

    private static final String TAG = "d";
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public FrameLayout emptyView;
    /**
     * The sorted copy shown in the list. onTrackClick indexes it, so it has to stay in step with
     * the adapter's rows.
     */
    public List<OTAlbum> albums;
    private OTAlbums albumsData;
    /**
     * updateAdapter reassigns this to whatever adapter the RecyclerView currently holds.
     */
    private AlbumAdapter adapter;
    /**
     * Tab index passed in through newInstance. It sets the delay of each list update.
     */
    private int position;

    public Context context = OTOTOYApplication.getContext();

    public LibraryAlbumsFragment() {
    }

    // newInstance constructor
    public static LibraryAlbumsFragment newInstance(int position) {
        LibraryAlbumsFragment page = new LibraryAlbumsFragment();
        // putting an argument when the fragment is created
        Bundle args = new Bundle();
        args.putInt("position", position);
        page.setArguments(args);
        return page;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // LibraryArtistsFragment inflates the same layout and looks up the same view ids.
        View view = inflater.inflate(R.layout.fragment_mylibrary_autofitrecyclerview, container, false);

        // Access to the argument
        position = getArguments().getInt("position");

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_color_scheme_1_1, R.color.refresh_color_scheme_1_2, R.color.refresh_color_scheme_1_3, R.color.refresh_color_scheme_1_4);

        // A pull reloads through ContentLoader.loadLibrary; loadDone stops the spinner when the
        // library flag arrives.
        swipeRefreshLayout.setOnRefreshListener(() -> refreshLibrary());

        /* AUTOFITRECYCLERVIEW */
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // setHasFixedSize lets RecyclerView skip a full relayout when only the adapter's contents
        // change.
        recyclerView.setHasFixedSize(true);

        VerticalRecyclerViewFastScroller fastScroller = (VerticalRecyclerViewFastScroller) view.findViewById(R.id.fast_scroller);
        //Connect RecyclerView and RecyclerViewFastScroller
        fastScroller.setRecyclerView(recyclerView);
        //Connect RecyclerViewFastScroller to RecyclerView's scroll listener
        recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());

        // Shown when a load yields zero albums and hidden otherwise; loadDone switches it.
        emptyView = (FrameLayout) view.findViewById(R.id.empty_library);

        return view;
    }

    /**
     * Static because it uses no fragment state, so a pull can start the load without touching
     * views.
     */
    private static void refreshLibrary() {
        ContentLoader.loadLibrary();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts from the albums field. The sticky event delivered when the fragment registers in
        // onResume then refills it through updateAdapter.
        adapter = new AlbumAdapter(getActivity(), getActivity(), albums, this, true);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
        // runOnUiThread runs the lambda at once when called on the main thread and posts it
        // otherwise. Either way, rows that changed while the fragment was paused are redrawn.
        getActivity().runOnUiThread(() -> notifyAdapter());
    }

    private void notifyAdapter() {
        // The adapter is null after onDestroyView, so this check lets a late call do nothing
        // instead of failing.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    //pulisco il recyclerview e l'adapter
    @Override
    public void onDestroyView() {
        // The adapter is detached while recyclerView is still reachable, and then both fields are
        // cleared so that the destroyed view hierarchy is released.
        adapter = null;
        recyclerView.setAdapter(null);
        recyclerView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only a flag named "library" triggers a reload, and any other LibraryLoadedEvent is ignored. Sticky,
     * so a load that finished while paused is picked up on resume.
     */
    @Subscribe(sticky = true)
    public void loadDone(LibraryLoadedEvent loadedEvent) {
        // The early exit needs both the "library" name and a null album set in the cache. A
        // non-null set falls through to the reload below.
        if (loadedEvent.name.equals("library") && TrackListCache.getLibrary().albums == null) {
            // A first load that failed (a false flag) leaves no library to show.
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        if (loadedEvent.name.equals("library")) {
            albumsData = TrackListCache.getLibrary().albums;
            // A copy, so clearing the adapter's list never empties the cached library.
            albums = new ArrayList<>(albumsData.getAlbums());
            // Sorting the copy with AlbumTitleComparator orders the rows without reordering the
            // cached library.
            Collections.sort(albums, new AlbumTitleComparator());

            // A size of 0 shows the empty view, and one or more albums hide it.
            if (albums.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }


            Handler handler = new Handler();

            // stagger the update by the tab position
            final long delayInMillis = position * 200;

            handler.postDelayed(() -> updateAdapter(), delayInMillis);
            // The spinner stops now, not when the delayed update runs.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Re-reads the attached adapter into the field instead of relying on the stored reference. It
     * then builds a new adapter over albums if none is attached, or otherwise swaps its contents
     * through clearAlbums and addAlbums.
     */
    private void updateAdapter() {
        // The view may have gone (the page left) while the update waited.
        if (recyclerView == null) {
            return;
        }
        adapter = (AlbumAdapter) recyclerView.getAdapter();

        if (adapter == null) {

            adapter = new AlbumAdapter(getActivity(), getActivity(), albums, this, true);
            recyclerView.setAdapter(adapter);

        } else {

            adapter.clearAlbums();
            adapter.addAlbums(albums);

        }
    }

    @Override
    public final void onTrackClick(int position) {
        // Indexes the sorted copy, which is the list the adapter was given, so row n opens the
        // n-th album by title.
        OTAlbum album = albums.get(position);
        // The album's tracks are found in the cached library by its product code, and their count
        // becomes the OTTracks size.
        List<OTTrack> albumTracks = TrackListCache.getLibrary().tracks.getTracksByPcode(album.getCode());
        OTTracks tracks = new OTTracks(albumTracks.size(), albumTracks);

        LibraryManager.getInstance();
        String artist = LibraryManager.getArtistNameByProduct(album.getCode());

        new StringBuilder("onListItemClick position => ").append(position).append(" : album => ").append(album.getTitle())
                .append(" : artist=>").append(artist);

        // Unlike the browse screen, this sends a false flag and the source label "library".
        EventBus.getDefault().post(new AlbumOpenEvent(album, tracks, artist, false, "library"));
    }

    /**
     * Not sticky, so this only sees RefreshRowsEvents posted while the fragment is resumed. It
     * redraws the rows from the adapter's current data.
     */
    @Subscribe
    public void refreshRows(RefreshRowsEvent event) {
        adapter.notifyDataSetChanged();
    }

}
