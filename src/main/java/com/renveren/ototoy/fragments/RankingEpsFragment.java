/*
 * Shows the EP ranking as a list with a fast scroller and pull to refresh, following the same flow
 * as the album ranking tab but with the singles data. onResume registers on EventBus and onPause
 * unregisters. loadDone hands the cached list to updateAdapter after a delay, and updateAdapter
 * either creates an adapter or replaces the rows of the existing one. A row tap resolves the
 * album, its tracks and the artist name, then posts an AlbumOpenEvent for another subscriber to
 * open.
 */
package com.renveren.ototoy.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.renveren.ototoy.events.RankingSinglesLoadedEvent;
import com.renveren.ototoy.models.OTAlbum;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;
import com.renveren.ototoy.models.TrackListCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

/**
 * EP ranking tab. The list is filled from TrackListCache.getRankingSingle() when a sticky
 * RankingSinglesLoadedEvent with loaded set arrives.
 */
public class RankingEpsFragment extends BaseListFragment implements OnTrackClickListener {

    private static final String TAG = "o";

    private Context context = OTOTOYApplication.getContext();

    /**
     * Tab index from the arguments; it only sets the refill delay in loadDone.
     */
    private int position;

    private RecyclerView recyclerView;

    private AlbumAdapter adapter;
    private List<OTAlbum> rankingEps;

    private SwipeRefreshLayout swipeRefresh;

    public static RankingEpsFragment newInstance(int position) {

        RankingEpsFragment fragment = new RankingEpsFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        View parent = inflater.inflate(R.layout.fragment_browse_albums, container, false);

        // Requires creation through newInstance; without a "position" argument, getArguments() is
        // null here.
        position = getArguments().getInt("position");

        swipeRefresh = (SwipeRefreshLayout) parent.findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setColorSchemeResources(R.color.refresh_color_scheme_1_1,R.color.refresh_color_scheme_1_2,R.color.refresh_color_scheme_1_3,R.color.refresh_color_scheme_1_4);
        // A pull to refresh calls ContentLoader.loadRankingSingles(). The spinner stops only when
        // loadDone receives a RankingSinglesLoadedEvent with loaded set.
        swipeRefresh.setOnRefreshListener(RankingEpsFragment::refreshAlbums);

        recyclerView = (RecyclerView) parent.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);

        VerticalRecyclerViewFastScroller fastScroller = (VerticalRecyclerViewFastScroller) parent.findViewById(R.id.fast_scroller);
        fastScroller.setRecyclerView(recyclerView);

        // Connect the recycler to the scroller (to let the scroller scroll the list)
        recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());

        return parent;

    }

    /**
     * Static and stateless: it only starts the reload, and its result comes back through loadDone.
     */
    private static void refreshAlbums() {

        ContentLoader.loadRankingSingles();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // Uses the constructor that puts the boolean before the listener, while updateAdapter
        // calls the form that takes the listener first and false.
        adapter = new AlbumAdapter(getActivity(), getActivity(), rankingEps, true, this);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);

    }

    @Override
    public void onResume() {

        super.onResume();
        // RankingSinglesLoadedEvent is sticky, so it is redelivered on each register and the list is refilled
        // every time the tab resumes.
        EventBus.getDefault().register(this);

    }

    @Override
    public void onPause() {

        super.onPause();
        // Unregistering stops new events, but a refill already posted to the Handler in loadDone
        // still runs when its delay ends.
        EventBus.getDefault().unregister(this);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {

        // clear references
        adapter = null;

        recyclerView.setAdapter(null);
        recyclerView = null;
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe(sticky = true)
    public void loadDone(RankingSinglesLoadedEvent loadedEvent) {

        if(loadedEvent.loaded){

            // The list is read when the event arrives, so the delayed update shows the data as it
            // was at that moment.
            List<OTAlbum> albumList = TrackListCache.getRankingSingle().albums.getAlbums();

            // Null when no adapter is set yet; updateAdapter handles that case by creating one.
            AlbumAdapter currentAdapter = (AlbumAdapter) recyclerView.getAdapter();

            // The update is staggered by tab position. Under StoreFragment this tab is
            // position 4, so it waits 800 ms. The adapter is captured now, not when the delay
            // ends.
            new Handler().postDelayed(() -> updateAdapter(currentAdapter, albumList), position*200);

            // Refreshing stops immediately, without waiting for the delayed update to finish.
            swipeRefresh.setRefreshing(false);

        }

    }

    private void updateAdapter(AlbumAdapter adapter, List<OTAlbum> albums) {

        // This branch sets the new adapter on the view and the parameter only; the adapter field
        // keeps the one from onViewCreated.
        if (adapter == null) {

            adapter = new AlbumAdapter(getActivity(), getActivity(), albums, this, false);
            recyclerView.setAdapter(adapter);

        } else {

            // Replacing rather than appending keeps exactly one copy of each ranked EP after every
            // reload.
            adapter.clearAlbums();
            adapter.addAlbums(albums);
            adapter.notifyDataSetChanged();

        }

    }

    @Override
    public final void onTrackClick(int position) {

        // The tapped row is mapped straight onto the cached singles list, so the adapter order
        // must match it; an index past the end throws.
        OTAlbum album = TrackListCache.getRankingSingle().albums.getAlbums().get(position);
        List<OTTrack> albumTracks = TrackListCache.getRankingSingle().tracks.getTracksByPcode(album.getCode());
        // The size given to OTTracks is the number of tracks matched by the album's code, and it
        // may be 0.
        OTTracks tracks = new OTTracks(albumTracks.size(),albumTracks);
        LibraryManager libraryManager = LibraryManager.getInstance();

        String artistName = libraryManager.getArtistNameByProduct(album.getCode());

        // Sends the same true flag and "newRelease" string as the album ranking tab.
        EventBus.getDefault().post(new AlbumOpenEvent(album, tracks, artistName, true, "newRelease"));

    }


    @Subscribe
    public void refreshRows(RefreshRowsEvent event) {

        // RefreshRowsEvent only triggers a redraw of every row.
        adapter.notifyDataSetChanged();

    }

}
