/*
 * Shows one artist's albums in a RecyclerView under the artist picture and turns an album click
 * into an AlbumOpenEvent on the EventBus. The album list is built on the first resume, by one of
 * two paths. For an artist not in the library, it is rebuilt from the API's track list, registered
 * with LibraryManager and MusicProvider, and shown once the catalog load reports back. For a
 * library artist, it is taken from TrackListCache by the album codes of that artist's cached
 * tracks. showAlbums sorts the list and fills the adapter, and onTrackClick reads the albumList
 * and tracks fields that those paths set.
 */
package com.renveren.ototoy.ui;

import analytics.core.tracking.client.EventTracker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.renveren.ototoy.AnalyticsHelper;
import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.adapters.AlbumAdapter;
import com.renveren.ototoy.adapters.OnTrackClickListener;
import com.renveren.ototoy.comparators.FavoriteAlbumComparator;
import com.renveren.ototoy.data.LibraryManager;
import com.renveren.ototoy.events.AlbumOpenEvent;
import com.renveren.ototoy.events.RefreshRowsEvent;
import com.renveren.ototoy.images.ImageLoader;
import com.renveren.ototoy.models.MusicProvider;
import com.renveren.ototoy.models.OTAlbum;
import com.renveren.ototoy.models.OTAlbums;
import com.renveren.ototoy.models.OTArtist;
import com.renveren.ototoy.models.OTArtists;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;
import com.renveren.ototoy.models.TrackListCache;
import com.renveren.ototoy.utils.ApiClients;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArtistViewActivity extends SlidingPanelActivity implements OnTrackClickListener {
	public static final String TAG = "ArtistViewActivity";
	private OTArtist artist;
	private ProgressBar progressBar;
	private RecyclerView recycler;
	private ImageView headerImage;
	private int parallaxHeight;
	private Boolean hasLoaded = false;
	private AlbumAdapter adapter;
	Context context = OTOTOYApplication.getContext();
	/**
	 * On the API path this holds the artist's tracks. On the library path it holds the whole
	 * library's tracks. onTrackClick filters by album code either way.
	 */
	OTTracks tracks;
	OTAlbums albums;
	List<OTAlbum> albumList;
	OTArtists artists;
	/**
	 * Chooses between the API path and the library path in onResume, and is also handed to the
	 * adapter.
	 */
	private boolean inLibrary;
	private boolean isRefreshing = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_artistview);

		// Keep the sliding panel below the status bar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			LinearLayout mainContent = (LinearLayout) findViewById(R.id.otslidinguppanel);
			SlidingUpPanelLayout.LayoutParams params = new SlidingUpPanelLayout.LayoutParams();
			int height = getStatusBarHeight(this);
			params.setMargins(0, height, 0, 0);
			mainContent.setLayoutParams(params);
		}

		final Intent intent = getIntent();
		Bundle bundle = intent.getBundleExtra("artist");

		artist = (OTArtist) bundle.getParcelable("artist");
		// A missing key reads as false, which selects the API path.
		inLibrary = bundle.getBoolean("inLibrary");

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle(artist.name.trim());
		setSupportActionBar(toolbar);
		if(getSupportActionBar()!=null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		progressBar = (ProgressBar) findViewById(R.id.searchprogress);
		recycler = (RecyclerView) findViewById(R.id.content);
		recycler.setHasFixedSize(true);
		
		headerImage =  (ImageView) findViewById(R.id.image);
		parallaxHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);

		ImageLoader.loadArtistPicture(headerImage, artist.code);


		// albumList is still null here. showAlbums fills the adapter once the albums are known.
		adapter = new AlbumAdapter(this, this, albumList, this, inLibrary);
		recycler.setAdapter(adapter);

		ready = true;
		bindViews();
		ButterKnife.bind(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();

		EventBus.getDefault().register(this);

		Tracker tracker = AnalyticsHelper.getInstance().getTracker(AnalyticsHelper.TrackerType.APP);
		tracker.set("&cd", getResources().getString(R.string.analyticsScreenNameArtistView));
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(getResources().getString(R.string.analyticsEventCategoryLibrary))
				.setAction(getResources().getString(R.string.analyticsEventActionViewArtist))
				.setLabel(artist.name.trim())
				.build());

		// Loading starts only while albumList is still null. Once it is set, later resumes send
		// analytics only.
		if (albumList == null) {
			if (!inLibrary) {
				// The spinner appears only for the network path. showAlbums hides it.
				progressBar.setVisibility(ProgressBar.VISIBLE);
				ApiClients.getApiService().listTracksInArtist(artist.code)
						.subscribeOn(Schedulers.newThread())
						.observeOn(AndroidSchedulers.mainThread())
						.subscribe(new Observer<OTTracks>() {
							/**
							 * Rebuilds the albums and artists from the artist's track list, then shows them
							 * through showAlbums.
							 */
							@Override
							public final void onNext(final OTTracks artistTracks) {
								tracks = artistTracks;
								// A result of false shows a toast and leaves the list unset.
								if (tracks.result) {
									final List<OTTrack> trackList = tracks.getTracks();
									final List<OTAlbum> albumsList = new ArrayList<OTAlbum>();
									final List<OTArtist> artistsList = new ArrayList<OTArtist>();
									albums = null;
									artists = null;
									albums = new OTAlbums();
									artists = new OTArtists();
									final List<Integer> albumCodeList = new ArrayList<Integer>();
									final List<Integer> artistCodeList = new ArrayList<Integer>();
									// Deduplicates by code with List.contains, keeping first-seen
									// order. Each album and artist is built from the first track
									// that carries its code. For example, tracks with pcodes 10,
									// 10, 12 give albums 10 and 12, titled from the first and
									// third tracks.
									for (int i = 0; i < trackList.size(); ++i) {
										final OTTrack track = trackList.get(i);
										if (!albumCodeList.contains(track.getPcode())) {
											albumCodeList.add(track.getPcode());
											final OTAlbum album = new OTAlbum(track.getPcode(), track.getPtitle());
											albumsList.add(album);
										}
										if (!artistCodeList.contains(track.getAcode())) {
											artistCodeList.add(track.getAcode());
											final OTArtist artist = new OTArtist(track.getAcode(), track.aname, track.ayomi, track.articlesExist);
											artistsList.add(artist);
										}
									}
									albums.albums = albumsList;
									albums.count = albumsList.size();
									// These lists are built locally rather than returned by the
									// API, so count and result are filled in by hand.
									albums.result = Boolean.TRUE;
									albumList = albums.getAlbums();
									artists.artists = artistsList;
									artists.count = artistsList.size();
									artists.result = Boolean.TRUE;
									// Registers the rebuilt data with LibraryManager. onTrackClick
									// later asks it for the artist name by album code.
									LibraryManager.getInstance().addAlbums(albumList);
									LibraryManager.getInstance().addArtists(artists.artists);
									LibraryManager.getInstance().addTracks(tracks.getTracks());
									// Display waits for the catalog callback, which reaches
									// showAlbums through onLoadFinished.
									MusicProvider.getInstance().loadCatalog(albums, artists, trackList, success -> onLoadFinished(success));
								}
								else {
									Toast.makeText(context, R.string.request_news_error, Toast.LENGTH_LONG).show();
								}
							}

							@Override
							public final void onCompleted() {
							}

							@Override
							public final void onError(final Throwable e) {
								new StringBuilder("Error : ").append(e.toString());
							}

							/**
							 * Calls showAlbums whatever the loaded flag says.
							 */
							private void onLoadFinished(final boolean loaded) {
								showAlbums();
							}
						});
			} else {
                // Synchronous path: everything comes from the cached library, so no spinner is
                // shown.
                OTTracks libraryTracks = TrackListCache.getLibrary().tracks;
                Integer artistCode = artist.code;
                List<Integer> albumCodes = new ArrayList<>();
                for (int index = 0; index < libraryTracks.tracks.size(); index++) {
                    // Codes are boxed Integers, so equals is required: == would compare references
                    // and fail for values outside the small cached range, such as 1000.
                    if (libraryTracks.tracks.get(index).getAcode().equals(artistCode)) {
                        albumCodes.add(libraryTracks.tracks.get(index).getPcode());
                    }
                }
                // Drop duplicate album codes, keeping their first order
                LinkedHashSet<Integer> uniqueCodes = new LinkedHashSet<>();
                // For example, album codes 5, 7, 5 become 5, 7.
                uniqueCodes.addAll(albumCodes);
                albumCodes.clear();
                albumCodes.addAll(uniqueCodes);
                albumList = TrackListCache.getLibrary().albums.getAlbumsByCodes(albumCodes);
                // Keeps the full library track list. onTrackClick narrows it to one album.
                tracks = TrackListCache.getLibrary().tracks;
                showAlbums();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		EventTracker.getInstance().startSession(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventTracker.getInstance().stopSession();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.nosearch, menu);
		mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
		return true;
	}

	@Override
	public void onDestroy() {
		adapter = null;
		// Nulling recycler is the signal showAlbums checks, so a load that finishes after
		// destruction does nothing.
		recycler.setAdapter(null);
		recycler = null;
		super.onDestroy();
	}

	final void showAlbums() {
			// The screen may have gone while the albums loaded.
			if (recycler == null) {
				return;
			}
			// Sorts in place, so albumList, which onTrackClick indexes by position, is in the same
			// order the adapter receives.
			Collections.sort(albumList, new FavoriteAlbumComparator());

			// The adapter is only nulled in onDestroy, together with recycler, so past the guard
			// above this normally refills the existing adapter.
			if (adapter == null) {
				adapter = new AlbumAdapter(this, this, albumList, this, inLibrary);
				recycler.setAdapter(adapter);
			} else {
				adapter.clearAlbums();
				adapter.addAlbums(albumList);
			}
			progressBar.setVisibility(View.GONE);
	}

	@Override
	public final void onTrackClick(int position) {
		// The position indexes the sorted albumList that showAlbums set.
		OTAlbum album = albumList.get(position);
		// Selects this album's tracks by code from either the artist's or the library's track
		// list, then wraps them with their count.
		List<OTTrack> otTracks = tracks.getTracksByPcode(album.getCode());
		OTTracks tracks = new OTTracks(otTracks.size(), otTracks);
		String artistName = LibraryManager.getInstance().getArtistNameByProduct(album.getCode());

		new StringBuilder("onListItemClick position => ").append(position).append(" : album => ")
				.append(album.getTitle()).append(" : artist=>").append(artistName);

		// Posted for another subscriber to open the album. This class does not handle the event
		// itself.
		AlbumOpenEvent openEvent = new AlbumOpenEvent(album, tracks, artistName, false, "library");
		EventBus.getDefault().post(openEvent);
	}

	@Subscribe
	public void refreshRows(RefreshRowsEvent event){
		// Not sticky: only refreshes posted while the activity is resumed redraw the rows.
		adapter.notifyDataSetChanged();
	}
}
