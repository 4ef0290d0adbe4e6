/*
 * Shows one album: reads the album, its artist or artist name, and its tracks from the launching
 * intent's "album" bundle, sorts the tracks, and lists them in a RecyclerView under the album
 * jacket image. Playback is only requested here, never performed: both the floating button and a
 * track click post an AlbumTrackList on the default EventBus, carrying the album, the sorted track
 * list and a start position. While resumed the activity is subscribed to the bus, and
 * download-state or refresh-rows events redraw every row. Analytics sessions follow onStart and
 * onStop, and a screen hit plus an album-view event are sent on each resume.
 */
package com.renveren.ototoy.ui;

import analytics.core.tracking.client.EventTracker;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.renveren.ototoy.AnalyticsHelper;
import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.adapters.AlbumTracksAdapter;
import com.renveren.ototoy.adapters.DividerItemDecoration;
import com.renveren.ototoy.adapters.OnTrackClickListener;
import com.renveren.ototoy.comparators.TrackOrderComparator;
import com.renveren.ototoy.events.AlbumTrackList;
import com.renveren.ototoy.events.RefreshRowsEvent;
import com.renveren.ototoy.events.DownloadStateEvent;
import com.renveren.ototoy.images.ImageLoader;
import com.renveren.ototoy.models.OTAlbum;
import com.renveren.ototoy.models.OTArtist;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.cast.framework.CastButtonFactory;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class AlbumViewActivity extends SlidingPanelActivity implements OnTrackClickListener {
	public static final String TAG = "AlbumViewActivity";
	private OTAlbum album;

	private OTArtist artist;
	/**
	 * Sorted once in onCreate. The adapter and every posted AlbumTrackList receive this same list
	 * instance.
	 */
	private List<OTTrack> tracks;
	private ImageView image;

	private int parallaxHeight;
	private Boolean showTrackArtistName;
	private Boolean isTrial = false;
	private RecyclerView trackRecycler;
	private AlbumTracksAdapter adapter;
	/**
	 * Application context taken when the activity object is constructed. It is used only for the
	 * layout manager.
	 */
	private Context context = OTOTOYApplication.getContext();
	private String artistName;
	private String type;
	private boolean loaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_albumview);

		// Keep the sliding panel below the status bar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			LinearLayout mainContent = (LinearLayout) findViewById(R.id.otslidinguppanel);
			SlidingUpPanelLayout.LayoutParams params = new SlidingUpPanelLayout.LayoutParams();
			int height = getStatusBarHeight(this);
			params.setMargins(0, height, 0, 0);
			mainContent.setLayoutParams(params);
		}

		final Intent intent = getIntent();		
		// The bundle and its "tracks" parcelable must be present: a missing one makes the
		// getParcelable or getTracks call below throw a NullPointerException.
		Bundle bundle = intent.getBundleExtra("album");
		album = (OTAlbum) bundle.getParcelable("album");

		artist = (OTArtist) bundle.getParcelable("artist");
		// The artist parcelable is optional. Without it the name comes from a plain "artistName"
		// string, which is not trimmed.
		if (artist != null) {
			artistName = artist.name.trim();
		} else {
			artistName = bundle.getString("artistName");
		}

		type = bundle.getString("type");
		OTTracks otTracks = (OTTracks) bundle.getParcelable("tracks");
		tracks = otTracks.getTracks();
		// Sorts in place, so the list held inside otTracks is reordered as well.
		Collections.sort(tracks, new TrackOrderComparator());

		// getBoolean yields false when the key is absent, so both flags default to off.
		showTrackArtistName = bundle.getBoolean("showTrackArtistName");
		isTrial = bundle.getBoolean("isTrial");
		
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		toolbar.setTitle("");
		setSupportActionBar(toolbar);
		if(getSupportActionBar()!=null){
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}

		CoordinatorLayout coordinatorLayout = (CoordinatorLayout) findViewById(R.id.main_content);
		coordinatorLayout.setFitsSystemWindows(false);

		image = (ImageView) findViewById(R.id.image);


		parallaxHeight = getResources().getDimensionPixelSize(R.dimen.parallax_image_height);


		trackRecycler = (RecyclerView) findViewById(R.id.track_recycle);
		trackRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
		trackRecycler.addItemDecoration(new DividerItemDecoration(this));

		// The final argument is the OnTrackClickListener, so row clicks come back to onTrackClick
		// with the clicked position.
		adapter = new AlbumTracksAdapter(this, this, album, album.getTitle(), artistName, tracks, showTrackArtistName,this);

		trackRecycler.setAdapter(adapter);

		ImageLoader.loadAlbumJacket(image, album.getCode());

		FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Posts start position 1, the lowest position onTrackClick lets through, so the
				// button starts where a click on the first accepted position would.
				AlbumTrackList albumTrackList = new AlbumTrackList(album,tracks,1);
				EventBus.getDefault().post(albumTrackList);
			}
		});

		ready = true;
		bindViews();
		ButterKnife.bind(this);
	}


	@Override
	public void onStart() {
		super.onStart();
		// Paired with stopSession in onStop, so a session spans the time the activity is visible.
		EventTracker.getInstance().startSession(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EventTracker.getInstance().stopSession();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Paired with unregister in onPause, so events arrive only while resumed. A sticky
		// DownloadStateEvent is delivered again on each registration, which redraws the list on every
		// resume.
		EventBus.getDefault().register(this);

		Tracker tracker = AnalyticsHelper.getInstance().getTracker(AnalyticsHelper.TrackerType.APP);
		// "&cd" is the analytics screen-name field. It is set before the screen view so that hit
		// and the event below carry this screen.
		tracker.set("&cd", getString(R.string.analyticsScreenNameAlbumView));
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		tracker.send(new HitBuilders.EventBuilder()
				.setCategory(getString(R.string.analyticsEventCategoryLibrary))
				.setAction(getString(R.string.analyticsEventActionViewAlbum))
				.setLabel(album.getTitle())
				.build());
	}


	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the register in onResume. Without it a second resume would register the same
		// subscriber twice and throw.
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroy() {
		// onPause has already unregistered from the bus, so no handler can reach the nulled
		// adapter after this. Detaching the adapter releases the RecyclerView's hold on it.
		adapter = null;
		trackRecycler.setAdapter(null);
		trackRecycler = null;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.nosearch, menu);
		// The cast button handle goes into the inherited mediaRouteMenuItem field.
		mediaRouteMenuItem = CastButtonFactory.setUpMediaRouteButton(getApplicationContext(), menu, R.id.media_route_menu_item);
		return true;
	}

	@Override
	public final void onTrackClick(int position) {
		// Position 0 posts nothing. For example, position 3 posts AlbumTrackList(album, tracks,
		// 3).
		if (position > 0) {
			AlbumTrackList albumTrackList = new AlbumTrackList(album, tracks, position);
			EventBus.getDefault().post(albumTrackList);
		}
	}

    /**
     * Sticky, so it also receives the last DownloadStateEvent posted before registration. The event's
     * contents are not read; any event redraws every row.
     */
    @Subscribe(sticky = true)
     public void adapterChange(DownloadStateEvent event){
		adapter.notifyDataSetChanged();
    }

	@Subscribe
	public void refreshRows(RefreshRowsEvent event){
		// Not sticky, so only refresh events posted while the activity is resumed reach it.
		adapter.notifyDataSetChanged();
	}

}
