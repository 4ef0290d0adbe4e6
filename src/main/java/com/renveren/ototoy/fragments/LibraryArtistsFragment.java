/*
 * Lists the artists in the library, sorted by name, with fast scroll, pull-to-refresh and an
 * empty-state view. It follows the same flow as LibraryAlbumsFragment. A pull calls
 * ContentLoader.loadLibrary, and the sticky LibraryLoadedEvent named "library" reaches loadDone.
 * loadDone copies and sorts the cached artists, switches the empty view and posts updateAdapter
 * after a delay based on the page position. Tapping an artist posts an ArtistSelection for that
 * artist, and events arrive only while the fragment is resumed.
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
import com.renveren.ototoy.adapters.ArtistListAdapter;
import com.renveren.ototoy.adapters.OnTrackClickListener;
import com.renveren.ototoy.comparators.ArtistNameComparator;
import com.renveren.ototoy.data.ContentLoader;
import com.renveren.ototoy.events.ArtistSelection;
import com.renveren.ototoy.events.LibraryLoadedEvent;
import com.renveren.ototoy.models.OTArtist;
import com.renveren.ototoy.models.TrackListCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

public class LibraryArtistsFragment extends Fragment implements OnTrackClickListener {

    private static final String TAG = "e";
    public SwipeRefreshLayout swipeRefreshLayout;
    public RecyclerView recyclerView;
    public FrameLayout emptyView;
    /**
     * The sorted copy shown in the list. onTrackClick indexes it, so it has to match the adapter's
     * rows.
     */
    public List<OTArtist> artists;
    private ArtistListAdapter adapter;
    /**
     * Tab index passed in through newInstance. It sets how long each list update waits.
     */
    private int position;
    public Context context = OTOTOYApplication.getContext();

    public LibraryArtistsFragment() {
    }

    // newInstance constructor
    public static LibraryArtistsFragment newInstance(int position) {

        LibraryArtistsFragment page = new LibraryArtistsFragment();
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


        // LibraryAlbumsFragment inflates the same layout and looks up the same view ids.
        View view = inflater.inflate(R.layout.fragment_mylibrary_autofitrecyclerview, container, false);

        position = getArguments().getInt("position");

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_color_scheme_1_1, R.color.refresh_color_scheme_1_2, R.color.refresh_color_scheme_1_3, R.color.refresh_color_scheme_1_4);

        swipeRefreshLayout.setOnRefreshListener(() -> refreshLibrary());

        /* AUTOFITRECYCLERVIEW */
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);

        VerticalRecyclerViewFastScroller fastScroller = (VerticalRecyclerViewFastScroller) view.findViewById(R.id.fast_scroller);
        //Connect RecyclerView and RecyclerViewFastScroller
        fastScroller.setRecyclerView(recyclerView);
        //Connect RecyclerViewFastScroller to RecyclerView's scroll listener
        recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());

        // Shown when a load yields zero artists and hidden otherwise; loadDone switches it.
        emptyView = (FrameLayout) view.findViewById(R.id.empty_library);

        return view;
    }

    /**
     * Static because it uses no fragment state.
     */
    private static void refreshLibrary() {
        ContentLoader.loadLibrary();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts from the artists field, which loadDone replaces with a fresh sorted copy on each
        // load.
        adapter = new ArtistListAdapter(getActivity(), artists, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering redelivers the latest sticky LibraryLoadedEvent, which runs loadDone again
        // with the current cache.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached while recyclerView is still reachable, and then both fields are
        // cleared so that the destroyed views are released.
        adapter = null;
        recyclerView.setAdapter(null);
        recyclerView = null;
        super.onDestroyView();
    }


    /**
     * Only events named "library" are handled, and any other name passes both checks untouched.
     * Because the subscription is sticky, a load that finished while the fragment was paused is
     * applied on the next resume.
     */
    @Subscribe(sticky = true)
    public void loadDone(LibraryLoadedEvent loadedEvent) {
        // The early exit needs both the "library" name and a null artist set in the cache. A
        // non-null set falls through to the reload below.
        if (loadedEvent.name.equals("library") && TrackListCache.getLibrary().artists == null) {
            // A first load that failed (a false flag) leaves no library to show.
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        if (loadedEvent.name.equals("library")) {
            // A copy, so clearing the adapter's list never empties the cached library.
            artists = new ArrayList<>(TrackListCache.getLibrary().artists.artists);
            // Sorting the copy with ArtistNameComparator orders the rows without reordering the
            // cached artists.
            Collections.sort(artists, new ArtistNameComparator());


            // A size of 0 shows the empty view, and one or more artists hide it.
            if (artists.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }


            Handler handler = new Handler();

            // stagger the update by the tab position
            final long delayInMillis = position * 200;
            handler.postDelayed(() -> updateAdapter(), delayInMillis);

            // The spinner stops now, before the delayed update runs.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Re-reads the attached adapter into the field, then builds a new one over artists if none is
     * attached, or otherwise refills the attached one in place.
     */
    private void updateAdapter() {
        // The view may have gone (the page left) while the update waited.
        if (recyclerView == null) {
            return;
        }
        adapter = (ArtistListAdapter) recyclerView.getAdapter();
        if (adapter == null) {
            adapter = new ArtistListAdapter(getActivity(), artists, this);
            recyclerView.setAdapter(adapter);
        } else {

            // Clears and refills the adapter's own artists list. Because the artists field is a
            // separate copy, the clear cannot empty it before addAll reads it. The first notify
            // reports the emptied list and the second reports the refilled one.
            adapter.artists.clear();
            adapter.notifyDataSetChanged();
            adapter.artists.addAll(artists);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final void onTrackClick(int position) {
        // Indexes the sorted copy, so row n selects the n-th artist by name.
        OTArtist artist = artists.get(position);
        String artistName = artist.name.trim();
        new StringBuilder("onListItemClick position => ").append(position).append(" : artist=>").append(artistName);
        // Posts the chosen artist with a true flag. Subscribers to ArtistSelection decide what
        // opens.
        EventBus.getDefault().post(new ArtistSelection(artist, true));

    }
}
