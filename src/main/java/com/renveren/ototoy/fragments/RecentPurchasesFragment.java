/*
 * Lists the albums of recently purchased tracks, one row per distinct product code, with
 * pull-to-refresh and an empty view. onCreateView starts ContentLoader.loadRecent, and
 * pull-to-refresh calls it again. Results return as a RecentPurchasesLoadedEvent, received only
 * while the fragment is registered between onResume and onPause. loadDone reads the tracks from
 * TrackListCache, builds an OTAlbums from each first-seen product code and shows or hides the
 * empty view. After a delay scaled by tab position, updateAdapter installs a new adapter or
 * refills the attached one, passing the tracks along with the albums.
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
import com.renveren.ototoy.adapters.RecentPurchaseAlbumAdapter;
import com.renveren.ototoy.adapters.OnTrackClickListener;
import com.renveren.ototoy.data.ContentLoader;
import com.renveren.ototoy.events.RefreshRowsEvent;
import com.renveren.ototoy.events.RecentPurchasesLoadedEvent;
import com.renveren.ototoy.models.OTAlbum;
import com.renveren.ototoy.models.OTAlbums;
import com.renveren.ototoy.models.OTArtist;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;
import com.renveren.ototoy.models.TrackListCache;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the albums of recently purchased tracks. The list is rebuilt from the track cache each
 * time a sticky RecentPurchasesLoadedEvent with loaded set arrives.
 */
public class RecentPurchasesFragment extends Fragment implements OnTrackClickListener {
	private Context context = OTOTOYApplication.getContext();
	private static final String TAG = RecentPurchasesFragment.class.getSimpleName();
	private RecyclerView recyclerView;
	private RecentPurchaseAlbumAdapter adapter;
	private FrameLayout emptyView;
	private SwipeRefreshLayout refreshLayout;
	private List<OTTrack> trackList;
	private OTTracks tracks;
	private OTAlbums albums;
	/**
	 * Tab index from the arguments; loadDone waits position times 200 ms before updating, for
	 * example 400 ms for tab 2.
	 */
	private int position;

	/**
	 * Creates a new instance with the given tab position as an argument.
	 *
	 * @param position
	 */
	public static RecentPurchasesFragment newInstance(int position) {
		RecentPurchasesFragment f = new RecentPurchasesFragment();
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

	/**
	 * Albums built by loadDone and handed to the adapter; null before the first load.
	 */
	private List<OTAlbum> albumList;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_mylibrary_recyclerview_no_scroller, container, false);
		// Requires creation through newInstance, since without arguments getArguments() returns
		// null and this line throws.
		position = getArguments().getInt("position");

		refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
		refreshLayout.setColorSchemeResources(R.color.refresh_color_scheme_1_1, R.color.refresh_color_scheme_1_2, R.color.refresh_color_scheme_1_3, R.color.refresh_color_scheme_1_4);
		refreshLayout.setOnRefreshListener(
				() -> reloadAlbums()
		);
		// A load starts on every view creation, before the list is set up; its result comes back
		// only by event.
		ContentLoader.loadRecent();

		recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
		// Inset
		final int inset = getResources().getDimensionPixelSize(R.dimen.tracklist_margin);
		recyclerView.setPadding(inset, 0, inset, 0);

		recyclerView.setHasFixedSize(true);

		final RecyclerView.LayoutManager llm = new LinearLayoutManager(context,
				LinearLayoutManager.VERTICAL, false);
		// Prefetching rows, keeping up to 20 scrolled-off rows bound and a high-quality drawing
		// cache all spend memory to make scrolling smoother.
		llm.setItemPrefetchEnabled(true);
		recyclerView.setLayoutManager(llm);
		recyclerView.setItemViewCacheSize(20);
		recyclerView.setDrawingCacheEnabled(true);
		recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		// albumList and tracks are null on a fresh fragment, and onViewCreated replaces this
		// adapter before it is attached.
		adapter =
				new RecentPurchaseAlbumAdapter(getActivity(), getActivity(), albumList, tracks, this);
		emptyView = (FrameLayout) rootView.findViewById(R.id.empty_tracks);

		return rootView;
	}

	private static void reloadAlbums() {
		ContentLoader.loadRecent();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter =
				new RecentPurchaseAlbumAdapter(getActivity(), getActivity(), albumList, tracks, this);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Events are received only between onResume and onPause. Non-sticky events posted while
		// paused are lost, but the last sticky RecentPurchasesLoadedEvent is delivered again when the fragment
		// registers.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override public void onDestroyView() {
		adapter = null;
		recyclerView.setAdapter(null);
		recyclerView = null;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override public void onDetach() {
		super.onDetach();
	}

	/**
	 * Because this is sticky, it runs again on every onResume with the last RecentPurchasesLoadedEvent, so the album
	 * list is rebuilt on each resume.
	 */
	@Subscribe(sticky = true)
	public void loadDone(RecentPurchasesLoadedEvent loadedEvent) {
		if (loadedEvent.loaded) {
			tracks = TrackListCache.getRecentPurchase().tracks;
			trackList = tracks.getTracks();

			// Collect the distinct albums and artists of the purchased tracks
			List<OTAlbum> newAlbums = new ArrayList<>();
			List<OTArtist> newArtists = new ArrayList<>();
			albums = null;
			albums = new OTAlbums();
			// Seen codes are kept in lists, so each contains is a linear scan, and the loop grows
			// with the square of the track count.
			List<Integer> albumCodeList = new ArrayList<>();
			List<Integer> artistCodeList = new ArrayList<>();
			for (int i = 0; i < trackList.size(); i++) {
				OTTrack track = trackList.get(i);
				// Only the first track of each product code makes an album and supplies its title.
				// For tracks with codes 10, 10 and 12, two albums result, 10 then 12, in
				// first-seen order.
				if (!albumCodeList.contains(track.getPcode())) {
					albumCodeList.add(track.getPcode());
					OTAlbum album = new OTAlbum(track.getPcode(), track.getPtitle());
					newAlbums.add(album);
				}
				if (!artistCodeList.contains(track.getAcode())) {
					artistCodeList.add(track.getAcode());
					OTArtist artist = new OTArtist(track.getAcode(), track.aname, track.ayomi, track.articlesExist);
					newArtists.add(artist);
				}
			}

			albums.albums = newAlbums;
			// count is kept equal to the number of albums built.
			albums.count = newAlbums.size();
			albums.result = true;

			albumList = albums.getAlbums();

			// Emptiness is judged by tracks. Any track yields at least one album, so an empty view
			// and a non-empty album list never appear together.
			if (trackList.size() > 0) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}

			// Stagger the update by tab position
			new Handler().postDelayed(
					() -> updateAdapter(),
					position * 200);
			refreshLayout.setRefreshing(false);
		}
	}

	private void updateAdapter() {
		// The view may have gone (the page left) while the update waited.
		if (recyclerView == null) {
			return;
		}
		// Reads the adapter actually attached to the list. If one exists, its albums are cleared
		// and refilled in place, and it receives the new tracks as well.
		adapter = (RecentPurchaseAlbumAdapter) recyclerView.getAdapter();
		if (null == adapter) {
			adapter = new RecentPurchaseAlbumAdapter(getActivity(), getActivity(), this.albumList,
					this.tracks, this);
			recyclerView.setAdapter(adapter);
		} else {
			adapter.albums.clear();
			adapter.notifyDataSetChanged();
			adapter.albums.addAll(this.albumList);
			adapter.tracks = this.tracks;
			adapter.notifyDataSetChanged();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public final void onTrackClick(int position) {

	}

	@SuppressWarnings("unused")
	@Subscribe
	public void refreshRows(RefreshRowsEvent event) {
		adapter.notifyDataSetChanged();
	}
}
