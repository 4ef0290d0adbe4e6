/*
 * Shows the user's library as a title-sorted track list with a divider, fast scroller, empty view
 * and pull-to-refresh. The fragment is registered on EventBus only between onResume and onPause,
 * and registering replays the last sticky LibraryLoadedEvent. On each resume, loadDone therefore
 * copies and sorts the cached library, shows or hides the empty view and schedules updateAdapter
 * after a delay scaled by tab position. Pull-to-refresh asks ContentLoader for the library again,
 * and the answer returns through the same event. A row click posts the matching OTTrack on the
 * bus.
 */
package com.renveren.ototoy.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.adapters.DividerItemDecoration;
import com.renveren.ototoy.adapters.OnTrackClickListener;
import com.renveren.ototoy.adapters.LibraryTrackListAdapter;
import com.renveren.ototoy.comparators.TrackTitleComparator;
import com.renveren.ototoy.data.ContentLoader;
import com.renveren.ototoy.events.RefreshRowsEvent;
import com.renveren.ototoy.events.LibraryLoadedEvent;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;
import com.renveren.ototoy.models.TrackListCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

/**
 * Lists library tracks sorted by title. The list is filled when a sticky LibraryLoadedEvent named "library"
 * arrives.
 */
public class LibraryTracksFragment extends Fragment implements OnTrackClickListener {
	/**
	 * Taken from the application when the fragment is constructed rather than from the activity;
	 * here it only feeds the layout manager.
	 */
	private Context context = OTOTOYApplication.getContext();
	private static final String TAG = LibraryTracksFragment.class.getSimpleName();
	private RecyclerView recyclerView;
	private LibraryTrackListAdapter adapter;
	private SwipeRefreshLayout refreshLayout;
	/**
	 * Sorted copy built by loadDone and null before it. onTrackClick indexes it by row, which
	 * works because updateAdapter fills the adapter from this list in the same order.
	 */
	private List<OTTrack> trackList;
	private OTTracks tracks;
	private FrameLayout emptyView;
	/**
	 * Tab index from the arguments; each load waits position times 200 ms before touching the
	 * adapter, so tab 0 updates at once and tab 2 after 400 ms.
	 */
	private int position;

	/**
	 * Creates a new instance with the given tab position as an argument.
	 *
	 * @param position
	 */
	public static LibraryTracksFragment newInstance(int position) {
		LibraryTracksFragment f = new LibraryTracksFragment();
		// Supply the position as an argument.
		Bundle args = new Bundle();
		args.putInt("position", position);
		f.setArguments(args);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_mylibrary_recyclerview, container, false);
		// Requires creation through newInstance, since without arguments getArguments() returns
		// null and this line throws.
		position = getArguments().getInt("position");
		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setColorSchemeResources(R.color.refresh_color_scheme_1_1, R.color.refresh_color_scheme_1_2, R.color.refresh_color_scheme_1_3, R.color.refresh_color_scheme_1_4);
		refreshLayout.setOnRefreshListener(
				() -> reloadLibrary()
		);

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
		// Inset
		final int inset = getResources().getDimensionPixelSize(R.dimen.tracklist_margin);
		recyclerView.setPadding(inset, 0, inset, 0);
		recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL,
				false)); // Set the layout manager
		VerticalRecyclerViewFastScroller fastScroller = (VerticalRecyclerViewFastScroller) rootView.findViewById(R.id.fast_scroller);
		// Separator
		recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));
		fastScroller.setRecyclerView(recyclerView);
		recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());

		// trackList is still null on a fresh fragment, and onViewCreated replaces this adapter
		// before it is ever attached.
		adapter =
				new LibraryTrackListAdapter(getActivity(), this.trackList, this);

		emptyView = (FrameLayout) rootView.findViewById(R.id.empty_library);
		return rootView;
	}

	private static void reloadLibrary() {
		// A pull-to-refresh requests the library again. The result comes back as a LibraryLoadedEvent
		// handled by loadDone.
		ContentLoader.loadLibrary();
	}

	@Override
	public void onViewCreated(View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter =
				new LibraryTrackListAdapter(getActivity(), this.trackList, this);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Registering hands over the last sticky LibraryLoadedEvent straight away, so the list is
		// rebuilt on every resume; non-sticky events posted while paused are missed.
		EventBus.getDefault().register(this);
		// Redraws the existing rows on resume; refreshAdapter skips the call when no adapter is
		// held.
		getActivity().runOnUiThread(
				this::refreshAdapter);
	}

	private void refreshAdapter() {
		if (null != adapter)
			adapter.notifyDataSetChanged();
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		// Detaching the adapter drops the list's link to it. Once recyclerView is null, a delayed
		// updateAdapter that runs later simply returns.
		adapter = null;
		recyclerView.setAdapter(null);
		recyclerView = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override public void onDetach() {
		super.onDetach();
	}

	@SuppressWarnings("unused")
	@Subscribe
	public void refreshRows(RefreshRowsEvent event) {
		adapter.notifyDataSetChanged();
	}

	@Subscribe(sticky = true)
	public void loadDone(LibraryLoadedEvent loadedEvent) {
		// Only events named "library" do anything; events with other names pass both checks and
		// change nothing.
		if (loadedEvent.name.equals("library") && TrackListCache.getLibrary().tracks == null) {
			// A first load that failed (a false flag) leaves no library to show.
			refreshLayout.setRefreshing(false);
			return;
		}
		if (loadedEvent.name.equals("library")) {

			tracks = TrackListCache.getLibrary().tracks;
			// A copy, so clearing the adapter's list never empties the cached library.
			trackList = new ArrayList<>(tracks.getTracks());
			Collections.sort(trackList, new TrackTitleComparator());

			if (trackList.size() > 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}

			// Stagger the update by tab position
			new Handler().postDelayed(
					() -> updateAdapter(),
					position * 200);
			// The spinner stops at once, before the delayed adapter update runs.
			refreshLayout.setRefreshing(false);
		}
	}

	private void updateAdapter() {
		// The view may have gone (the page left) while the update waited.
		if (recyclerView == null) {
			return;
		}
		// Reads the adapter actually attached to the list. If one exists, its own track list is
		// cleared and refilled in place, so the adapter keeps the same list object.
		adapter = (LibraryTrackListAdapter) recyclerView.getAdapter();
		if (null == adapter) {
			adapter = new LibraryTrackListAdapter(getActivity(), this.trackList, this);
			recyclerView.setAdapter(adapter);
		} else {
			adapter.tracks.clear();
			adapter.tracks.addAll(this.trackList);
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onTrackClick(int position) {
		// The row index maps straight onto trackList. The OTTrack itself is posted as the event
		// for any subscriber of OTTrack.
		OTTrack track = this.trackList.get(position);
		EventBus.getDefault().post(track);
	}
}
