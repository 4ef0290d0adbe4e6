/*
 * Shows new-release albums in a fast-scrolling RecyclerView with pull-to-refresh. The fragment is
 * registered on EventBus between onResume and onPause, so the sticky NewReleasesLoadedEvent is
 * replayed on each resume. loadDone takes the albums from TrackListCache and, after a delay scaled
 * by tab position, either installs a new AlbumAdapter or refills the attached one. Pull-to-refresh
 * asks ContentLoader to load again, with the result arriving through the same event. Clicking an
 * album collects its tracks from the same cache by product code, looks up the artist name and
 * posts an AlbumOpenEvent.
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
import com.renveren.ototoy.events.NewReleasesLoadedEvent;
import com.renveren.ototoy.models.OTAlbum;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;
import com.renveren.ototoy.models.TrackListCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

/**
 * Shows new-release albums. The list is filled when a sticky NewReleasesLoadedEvent with loaded set arrives.
 */
public class NewReleasesFragment extends BaseListFragment implements OnTrackClickListener {
	private Context context = OTOTOYApplication.getContext();
	private static final String TAG = NewReleasesFragment.class.getSimpleName();
	private RecyclerView recyclerView;
	private SwipeRefreshLayout refreshLayout;
	private AlbumAdapter adapter;
	private List<OTAlbum> newReleaseAlbums;
	/**
	 * Tab index from the arguments, used as a delay multiplier: tab 1 waits 200 ms before its
	 * adapter update, tab 3 waits 600 ms.
	 */
	private int position;

	/**
	 * Creates a new instance with the given tab position as an argument.
	 *
	 * @param position
	 */
	public static NewReleasesFragment newInstance(int position) {
		NewReleasesFragment f = new NewReleasesFragment();
		// Supply the position as an argument.
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_browse_albums, container, false);
		// Requires creation through newInstance, since without arguments getArguments() returns
		// null and this line throws.
		position = getArguments().getInt("position");
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setColorSchemeResources(R.color.refresh_color_scheme_1_1, R.color.refresh_color_scheme_1_2, R.color.refresh_color_scheme_1_3, R.color.refresh_color_scheme_1_4);
		refreshLayout.setOnRefreshListener(
				() -> reloadAlbums()
		);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
		// Tells RecyclerView that item changes never resize the view itself, so it can skip a full
		// relayout when rows change.
		recyclerView.setHasFixedSize(true);

		VerticalRecyclerViewFastScroller fastScroller = (VerticalRecyclerViewFastScroller) rootView.findViewById(R.id.fast_scroller);

		// Connect the recycler to the scroller (to let the scroller scroll the list)
		fastScroller.setRecyclerView(recyclerView);

		// Connect the scroller to the recycler (to let the recycler scroll the scroller's handle)
		recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());

		return rootView;
	}

	private static void reloadAlbums() {
		// The result of this reload comes back as a NewReleasesLoadedEvent handled by loadDone.
		ContentLoader.loadNewReleases();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Starts from the album field; the loaded albums are put in later by loadDone.
		adapter =
				new AlbumAdapter(getActivity(), getActivity(), this.newReleaseAlbums, this, false);
		recyclerView.setAdapter(adapter);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		EventBus.getDefault().register(this);
	}

	@Override public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override public void onDetach() {
		super.onDetach();
	}

	@Override public void onDestroyView() {
		// The adapter is detached before the superclass call, and recyclerView is left null after
		// the view is gone.
		adapter = null;
		recyclerView.setAdapter(null);
		recyclerView = null;
		super.onDestroyView();
	}

	@Override public void onDestroy() {
		super.onDestroy();
	}

	@SuppressWarnings("unused")
	@Subscribe(sticky = true)
	public void loadDone(NewReleasesLoadedEvent loadedEvent) {

		// Because this is sticky, it runs again on every onResume with the last event.
		if (loadedEvent.loaded) {
			// The albums come from TrackListCache, not from the event; the event only gates the
			// update through its loaded flag.
			List<OTAlbum> albums
					= TrackListCache.getNewRelease().albums.getAlbums();

			// Captured before the delay, so the delayed update works on the adapter that was
			// attached when the event arrived.
			AlbumAdapter currentAdapter = (AlbumAdapter) recyclerView.getAdapter();
			// Stagger the update by tab position
			new Handler().postDelayed(
					() -> updateAdapter(currentAdapter, albums),
					position * 200);
			// The spinner stops immediately, not when the delayed update runs.
			refreshLayout.setRefreshing(false);
		}
	}

	private void updateAdapter(AlbumAdapter currentAdapter, List<OTAlbum> albums) {
		// With no adapter attached, a new one is set with the albums. Otherwise the attached
		// adapter is emptied and refilled in place.
		if (null == currentAdapter) {
			AlbumAdapter newAdapter
					= new AlbumAdapter(getActivity(), getActivity(), albums, this, false);
			recyclerView.setAdapter(newAdapter);
		} else {
			currentAdapter.clearAlbums();
			currentAdapter.addAlbums(albums);
			currentAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onTrackClick(int position) {
		// The row index goes straight into the cached album list, which matches the rows because
		// the adapter was filled from that same list.
		OTAlbum album = TrackListCache.getNewRelease().albums.getAlbums().get(position);
		// Picks this album's tracks out of all cached new-release tracks by product code and wraps
		// them with their count in a new OTTracks.
		List<OTTrack> trackList = TrackListCache.getNewRelease().tracks.getTracksByPcode(album.getCode());
		OTTracks tracks = new OTTracks(trackList.size(), trackList);
		String aname = LibraryManager.getInstance().
				getArtistNameByProduct(album.getCode().intValue());
		EventBus.getDefault().post(new AlbumOpenEvent(album, tracks, aname, true, "newRelease"));
	}

	@SuppressWarnings("unused")
	@Subscribe
	public void refreshRows(RefreshRowsEvent event) {
		adapter.notifyDataSetChanged();
	}
}
