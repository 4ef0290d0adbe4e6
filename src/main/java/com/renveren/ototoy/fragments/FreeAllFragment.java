/*
 * Shows the weekly free albums from TrackListCache in a one-column grid, with pull-to-refresh. A
 * pull calls ContentLoader.loadWeeklyFree, and the sticky WeeklyFreeLoadedEvent that follows goes
 * to loadDone. loadDone copies the cached albums and posts updateAdapter after a delay based on
 * the page position. updateAdapter then attaches a new AlbumListAdapter or refills the one already
 * attached. The fragment listens to EventBus only between onResume and onPause, and tapping a row
 * does nothing.
 */
package com.renveren.ototoy.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.adapters.AlbumListAdapter;
import com.renveren.ototoy.adapters.OnTrackClickListener;
import com.renveren.ototoy.data.ContentLoader;
import com.renveren.ototoy.events.WeeklyFreeLoadedEvent;
import com.renveren.ototoy.models.OTAlbum;
import com.renveren.ototoy.models.OTAlbums;
import com.renveren.ototoy.models.TrackListCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class FreeAllFragment extends Fragment implements OnTrackClickListener {

    private static final String TAG = "c";
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private AlbumListAdapter adapter;
    /**
     * The cached album set from the last successful load. albumItems holds the copy that the list
     * actually shows.
     */
    private OTAlbums albumsData;
    private List<OTAlbum> albumItems;
    /**
     * Page index read from the arguments in onCreateView. It sets the update delay in loadDone.
     */
    private int position;
    private Context context = OTOTOYApplication.getContext();

    public FreeAllFragment() {
    }

    // newInstance constructor
    public static FreeAllFragment newInstance(int position) {
        FreeAllFragment page = new FreeAllFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_free_all, container, false);

        // Access to the argument
        position = getArguments().getInt("position");

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setColorSchemeResources(R.color.refresh_color_scheme_1_1, R.color.refresh_color_scheme_1_2, R.color.refresh_color_scheme_1_3, R.color.refresh_color_scheme_1_4);

        swipeRefreshLayout.setOnRefreshListener(() -> refreshAlbums());


        /* RECYCLERVIEW */
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

        // A span count of 1 makes the grid lay its rows out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(context, 1));

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Starts from albumItems, which each successful load replaces before the delayed
        // updateAdapter runs.
        adapter = new AlbumListAdapter(getActivity(), albumItems, this);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // The adapter is detached while recyclerView is still reachable, and then both references
        // are dropped so that the destroyed views are not kept.
        adapter = null;
        recyclerView.setAdapter(null);
        recyclerView = null;
        super.onDestroyView();
    }

    /**
     * Sticky, so the latest WeeklyFreeLoadedEvent is delivered again on every resume; a false flag (a
     * failed load) only stops the spinner.
     */
    @Subscribe(sticky = true)
    public void loadDone(WeeklyFreeLoadedEvent loadedEvent) {
        if (loadedEvent.loaded) {
            albumsData = TrackListCache.getWeeklyFree().albums;
            // A copy, so clearing the adapter's list never empties the cached albums.
            albumItems = new ArrayList<>(albumsData.getAlbums());

            // The attached adapter is read now, and this same reference is handed to updateAdapter
            // after the delay.
            AlbumListAdapter adapter = (AlbumListAdapter) recyclerView.getAdapter();

            Handler handler = new Handler();
            final AlbumListAdapter finalAdapter = adapter;
            // stagger the update by the tab position
            final long delayInMillis = position * 200;

            // new Handler() binds to the looper of the thread running loadDone, so updateAdapter
            // later runs on that same thread.
            handler.postDelayed(() -> updateAdapter(finalAdapter), delayInMillis);

            // The spinner stops right away, before the delayed update puts the new rows on screen.
            swipeRefreshLayout.setRefreshing(false);
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * With no adapter, builds one over albumItems. Otherwise it clears and refills the adapter's
     * own albums list in place. Because albumItems is a separate copy, the clear cannot empty it
     * before addAll reads it.
     */
    private void updateAdapter(AlbumListAdapter adapter) {

        if (adapter == null) {

            AlbumListAdapter albumListAdapter = new AlbumListAdapter(getActivity(), albumItems, this);
            recyclerView.setAdapter(albumListAdapter);

        } else {

            adapter.albums.clear();
            // The first notify reports the emptied list. The second one, after addAll, reports the
            // new rows.
            adapter.notifyDataSetChanged();

            adapter.albums.addAll(albumItems);
            adapter.notifyDataSetChanged();
        }
    }

    private void refreshAlbums() {
        ContentLoader.loadWeeklyFree();
    }

    @Override
    public final void onTrackClick(int position) {
        // nothing
    }

}
