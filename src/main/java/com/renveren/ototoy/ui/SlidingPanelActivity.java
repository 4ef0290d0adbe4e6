/*
 * Base screen that keeps a now-playing panel above a subclass's views and drives it from a media
 * session. onStart connects a MediaBrowserCompat to MusicService. On connect, a
 * MediaControllerCompat is attached to the activity, and its callback refills the track pager from
 * the session queue, moves the pager to the playing title, and updates the toggles, seek bar,
 * duration and quality icons. Taps in lists arrive as event-bus events and become playFromMediaId
 * calls with a path-like media ID, while pager swipes, buttons and the seek bar become transport
 * commands. queueIndex, swipeInProgress and lastPageState are shared by the pager listener and
 * updateNowPlaying so that only user swipes skip tracks.
 */
package com.renveren.ototoy.ui;

import analytics.core.tracking.client.EventTracker;

import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import butterknife.OnClick;

import com.renveren.ototoy.OTLoopButton;
import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.adapters.TrackPagerAdapter;
import com.renveren.ototoy.customtabs.CustomTabsPackageResolver;
import com.renveren.ototoy.events.AlbumOpenEvent;
import com.renveren.ototoy.events.AlbumTrackData;
import com.renveren.ototoy.events.AlbumTrackIndex;
import com.renveren.ototoy.events.AlbumTrackList;
import com.renveren.ototoy.events.ArtistSelection;
import com.renveren.ototoy.events.ArtistTrackPair;
import com.renveren.ototoy.events.LogoutEvent;
import com.renveren.ototoy.events.SessionExpiredEvent;
import com.renveren.ototoy.events.LibraryLoadedEvent;
import com.renveren.ototoy.events.WeeklyFreeLoadedEvent;
import com.renveren.ototoy.events.QueueItemSelectedEvent;
import com.renveren.ototoy.events.TouchBlockPaddingEvent;
import com.renveren.ototoy.events.TogglePanelEvent;
import com.renveren.ototoy.events.PanelStateEvent;
import com.renveren.ototoy.events.ToastEvent;
import com.renveren.ototoy.events.PlaybackStateEvent;
import com.renveren.ototoy.events.TracksCount;
import com.renveren.ototoy.events.OpenCustomTabEvent;
import com.renveren.ototoy.fragments.QueueFragment;
import com.renveren.ototoy.models.Account;
import com.renveren.ototoy.models.MusicProvider;
import com.renveren.ototoy.models.OTAlbum;
import com.renveren.ototoy.models.OTArtist;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;
import com.renveren.ototoy.models.TrackListCache;
import com.renveren.ototoy.data.LibraryManager;
import com.renveren.ototoy.services.MusicService;
import com.renveren.ototoy.utils.AuthCookieStore;
import com.renveren.ototoy.utils.MediaUtils;
import com.renveren.ototoy.utils.LogHelper;
import com.google.common.base.Joiner;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A holding activity that has a sliding panel with the NowPlaying music player
 * Player controls "float" above the actual Activity views.
 */
public abstract class SlidingPanelActivity extends BaseActivity {

    /**
     * ロガー用タグ
     */
    public static final String TAG = SlidingPanelActivity.class.getSimpleName();

    /**
     * Media Utils
     */
    private MediaUtils musicUtils = new MediaUtils();

    /**
     * Vars to hold UI data in playback
     */
    private int lastPageState;
    /**
     * Shown only when the current metadata's __ARTICLE_EXIST__ string is exactly "true"; its click
     * opens the album's article screen.
     */
    public Button showArticleButton;
    /**
     * Pages mirror the session queue through nowPlayingAdapter; the current page follows the
     * playing track, and a user swipe sends a skip to the session.
     */
    public ViewPager nowPlayingPager;
    /**
     * Sliding drawer
     */
    public SlidingUpPanelLayout slidingPanel;
    /**
     * Holds the queue as OTTracks in its tracks field, which updateNowPlaying searches by title to
     * find the playing page.
     */
    public TrackPagerAdapter nowPlayingAdapter;
    /**
     * Play and pause button
     */
    public ToggleButton playPauseButton;
    /**
     * Both play/pause toggles are set together from the playback state, and a click on either
     * sends play when it ends up checked and pause otherwise.
     */
    public ToggleButton musicPlayerPlayPauseButton;
    /**
     * Views to show + update information about what is playing in the UI
     * The progress bar in the UI for the current play position
     */
    public SeekBar seekBar;
    /**
     * Updated only while the panel is expanded, from the position extrapolated in updateProgress.
     */
    public TextView nowTimeText;
    /**
     * Artwork and duration
     */
    public ProgressBar jacketProgress;
    public ImageView jacketImage;
    public TextView durationText;
    protected Toolbar toolbar;
    protected Button prevButton;
    protected Button nextButton;
    /**
     * Queue Management
     */
    private boolean seekBarTracking = false;
    /**
     * Pager index of the playing track, taken from the matched page in updateNowPlaying (and set
     * early from the library index in receiveTrack); onPageScrolled compares scroll positions with
     * it to choose the skip direction.
     */
    private int queueIndex = 0;
    private boolean queueSyncing = false;
    private boolean swipeInProgress = false;
    /**
     * View helpers
     */
    protected final int sdkVersion = Build.VERSION.SDK_INT;
    protected final int kitkatApiLevel = Build.VERSION_CODES.KITKAT;
    protected final int lollipopApiLevel = Build.VERSION_CODES.LOLLIPOP;
    /**
     * Queue
     */
    private OTLoopButton loopButton;
    /**
     * Holds one of the CUSTOM_ACTION_LOOP_ strings, the same value that is written to
     * MusicProvider.loopMode.
     */
    private String loopMode;
    private ToggleButton shuffleButton;
    private QueueFragment queueFragment;
    /**
     * Holds the session's queue title from the last updatePagerQueue call that saw a non-null
     * queue.
     */
    private String queueTitle = "";
    /**
     * Created while the activity is built on the main thread, so runnables posted to it touch
     * views on that thread.
     */
    private Handler handler = new Handler();
    /**
     * One shared Runnable, so each tick of the scheduler posts the same updateProgress call.
     */
    private final Runnable progressUpdater = this::updateProgress;
    /**
     * Its single thread only wakes the ticker; all view work is handed on to handler.
     */
    private final ScheduledExecutorService progressExecutor = Executors.newSingleThreadScheduledExecutor();
    private int selectedIndex = -1;
    /**
     * State
     */
    private MediaBrowserCompat mediaBrowser;
    /**
     * Row shown while the panel is expanded; collapseDragviewControls is its counterpart shown
     * while collapsed, and the panel and pager listeners swap or fade the two.
     */
    private LinearLayout expandDragviewControls;
    private LinearLayout collapseDragviewControls;
    private ScheduledFuture<?> progressTask;
    private SharedPreferences preferences;
    private ImageView hiresIcon;
    private ImageView cdQualityIcon;
    private ToggleButton showQueueButton;
    /**
     * Last non-null state seen by updatePlaybackState; updateProgress extrapolates the position
     * from it between session updates.
     */
    private PlaybackStateCompat playbackState;
    /**
     * Our OnSeekBarChangeListener
     */
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        // Progress changes, user drags included, are not acted on here; the position goes to the
        // session only when the thumb is released.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seekBarTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekBarTracking = false;
            // The seek bar's max is the track duration in milliseconds (see updateDuration), so
            // progress is passed straight on as a position in milliseconds.
            MediaControllerCompat.getMediaController(SlidingPanelActivity.this).getTransportControls().seekTo(
                    seekBar.getProgress());
            // startProgressUpdates cancels any running ticker first, so the release leaves exactly
            // one running.
            startProgressUpdates();
        }
    };
    /**
     * Our PanelSlideListener
     */
    public SlidingUpPanelLayout.PanelSlideListener panelStateListener = new SlidingUpPanelLayout.SimplePanelSlideListener() {
        // Panel moves pass through DRAGGING, so a drag from EXPANDED to COLLAPSED arrives as two
        // calls: the prev branch below handles the first, the newState branch handles the second.
        @Override
        public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState prev,
                                        SlidingUpPanelLayout.PanelState newState) {
            new StringBuilder("onPanelStateChanged prev").append(prev);
            new StringBuilder("onPanelStateChanged new").append(newState);

            // Leaving EXPANDED posts a sticky "close"; leaving COLLAPSED posts a sticky "open"
            // plus an open_playing analytics event. Posting sticky lets a subscriber that
            // registers later still read the last panel state.
            if (prev == SlidingUpPanelLayout.PanelState.EXPANDED) {
                expandDragviewControls.setVisibility(View.GONE);
                collapseDragviewControls.setVisibility(View.VISIBLE);
                EventBus.getDefault().postSticky(new PanelStateEvent("close"));
            } else if (prev == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                expandDragviewControls.setVisibility(View.VISIBLE);
                collapseDragviewControls.setVisibility(View.GONE);
                EventBus.getDefault().postSticky(new PanelStateEvent("open"));
                EventTracker.getInstance().logEvent("open_playing", null);
            }

            // The control rows are set again from the state reached, because the prev branch alone
            // misses changes into a state from elsewhere, such as HIDDEN to COLLAPSED.
            if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                expandDragviewControls.setVisibility(View.VISIBLE);
                collapseDragviewControls.setVisibility(View.GONE);
            } else if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                expandDragviewControls.setVisibility(View.GONE);
                collapseDragviewControls.setVisibility(View.VISIBLE);
                // Collapsing also hides the queue list and unchecks its toggle, so the next expand
                // starts with the queue closed.
                getSupportFragmentManager().beginTransaction()
                        .hide(queueFragment)
                        .commit();
                showQueueButton.setChecked(false);
            }
        }
    };
    /**
     * Page Change Listener to handle swipe events
     */
    public ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        /**
         * This method will be invoked when the current page is scrolled, either as part
         * of a programmatically initiated smooth scroll or a user initiated touch scroll.
         *
         * @param position             Position index of the first page currently being displayed.
         *                             Page position+1 will be visible if positionOffset is nonzero.
         * @param positionOffset       Value from [0, 1) indicating the offset from the page at position.
         * @param positionOffsetPixels Value in pixels indicating the offset from position.
         */
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // swipeInProgress is true from a drag handing over to settling until the swipe's one
            // skip is sent (or the settle reaches idle). So only a user swipe reaches the skip calls,
            // once each, while queueIndex waits for the new track's metadata. The setCurrentItem
            // call in updateNowPlaying never drags, so it never skips.
            if (swipeInProgress) {
                // Example: queueIndex is 3 and the user drags toward the next page. position stays
                // 3 while page 4 slides in and becomes 4 as the settle lands, and skipToNext fires
                // then. Clearing the flag first keeps later scroll callbacks of the same settle
                // from sending a second skip.
                if (position > queueIndex){
                    swipeInProgress = false;
                    MediaControllerCompat.getMediaController(SlidingPanelActivity.this).getTransportControls().skipToNext();
                    return;
                }

                // Dragging back from page 3, position drops to 2 as soon as page 2 shows at all,
                // so skipToPrevious is sent as soon as the settle starts.
                if (position < queueIndex){
                    swipeInProgress = false;
                    MediaControllerCompat.getMediaController(SlidingPanelActivity.this).getTransportControls().skipToPrevious();
                    return;
                }
            } else {
                swipeInProgress = false;
            }
        }

        /**
         * This method will be invoked when a new page becomes selected. Animation is not
         * necessarily complete.
         *
         * @param position Position index of the new selected page.
         */
        @Override
        public void onPageSelected(int position) {}

        /**
         * Called when the scroll state changes. Useful for discovering when the user
         * begins dragging, when the pager is automatically settling to the current page,
         * or when it is fully stopped/idle.
         *
         * @param state The new scroll state.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            // Both control rows go fully transparent while a page is being dragged.
            if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                expandDragviewControls.setAlpha(0);
                collapseDragviewControls.setAlpha(0);
            } else if (state == ViewPager.SCROLL_STATE_IDLE && collapseDragviewControls.getAlpha() < 1) {
                // Each row fades from 0 to 1 over 100 ms.
                ObjectAnimator expandFade = ObjectAnimator.ofFloat(expandDragviewControls, "alpha", 0f, 1).setDuration(100);
                expandFade.start();
                ObjectAnimator collapseFade = ObjectAnimator.ofFloat(collapseDragviewControls, "alpha", 0f, 1).setDuration(100);
                collapseFade.start();
            }

            // Only a drag that hands over to settling, which is a user release, arms the skip; a
            // settle that reaches idle disarms it.
            if (lastPageState == ViewPager.SCROLL_STATE_DRAGGING && state == ViewPager.SCROLL_STATE_SETTLING) {
                swipeInProgress = true;
            } else if (lastPageState == ViewPager.SCROLL_STATE_SETTLING && state == ViewPager.SCROLL_STATE_IDLE) {
                swipeInProgress = false;
            }

            // Kept so the next call can tell which transition happened.
            lastPageState = state;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On Lollipop and later, the recents entry shows the activity title with the app icon and
        // the dark primary color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(getTitle().toString(),
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_ototoy_white),
                    ContextCompat.getColor(this, R.color.dark_primary_color));
            setTaskDescription(taskDescription);
        }

        // The browser is built once here, then connected in onStart and disconnected in onStop;
        // connectionCallback finishes setup on each connect.
        mediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, MusicService.class),
                connectionCallback,
                null);

        // Created once per activity; bindViews attaches it hidden, and the queue toggle shows it.
        queueFragment = QueueFragment.newInstance();
        preferences = PreferenceManager.getDefaultSharedPreferences(OTOTOYApplication.getContext());
    }

    /**
     * Bind Views
     */
    protected final void bindViews() {
        // The current layout must contain all these ids. onResume and the media callbacks use the
        // fields set here, so this must run before onResume.
        playPauseButton = (ToggleButton) this.findViewById(R.id.playPauseButton);
        musicPlayerPlayPauseButton = (ToggleButton) this.findViewById(R.id.musicPlayerPlayPauseButton);
        jacketProgress = (ProgressBar) this.findViewById(R.id.nowplaying_dragview_jacketimageprogress);
        jacketImage = (ImageView) this.findViewById(R.id.nowplaying_dragview_jacketimage);
        slidingPanel = (SlidingUpPanelLayout) this.findViewById(R.id.sliding_layout);
        // The panel starts hidden. updateNowPlaying collapses it once the playing track matches a
        // pager page. It is hidden before the listener is added, which would otherwise take this
        // first change for a panel leaving COLLAPSED while the control rows are not yet bound.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        slidingPanel.addPanelSlideListener(panelStateListener);
        seekBar = (SeekBar) this.findViewById(R.id.musicplayer_seekbar);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        nowTimeText = (TextView) this.findViewById(R.id.musicplayer_nowTime);
        durationText = (TextView) this.findViewById(R.id.musicplayer_duration);
        nowPlayingPager = (ViewPager) this.findViewById(R.id.nowPlayingPager);
        // This listener is what turns user swipes into track skips.
        nowPlayingPager.setOnPageChangeListener(pageChangeListener);

        FragmentManager fm = getSupportFragmentManager();
        // The adapter builds its pages with the activity's fragment manager.
        nowPlayingAdapter = new TrackPagerAdapter(fm);
        nowPlayingPager.setAdapter(nowPlayingAdapter);

        LinearLayout slidingUpPanel = (LinearLayout) this.findViewById(R.id.otslidinguppanel);
        // The article button is looked up inside the panel layout rather than the whole window.
        showArticleButton = (Button) slidingUpPanel.findViewById(R.id.showArticleButton);

        prevButton = (Button) this.findViewById(R.id.musicPlayerPrevButton);
        nextButton = (Button) this.findViewById(R.id.musicPlayerNextButton);

        loopButton = (OTLoopButton) this.findViewById(R.id.musicPlayerLoopButton);
        shuffleButton = (ToggleButton) this.findViewById(R.id.musicPlayerShuffleButton);

        expandDragviewControls = (LinearLayout) this.findViewById(R.id.expandDragviewControll);
        collapseDragviewControls = (LinearLayout) this.findViewById(R.id.collapseDragviewControll);

        showQueueButton = (ToggleButton) this.findViewById(R.id.showQueueButton);
        hiresIcon = (ImageView) this.findViewById(R.id.icon_hires);
        cdQualityIcon = (ImageView) this.findViewById(R.id.icon_cdquality);

        // Both quality icons start hidden until updateQualityIcons sees a track.
        hiresIcon.setVisibility(View.GONE);
        cdQualityIcon.setVisibility(View.GONE);

        // The queue fragment is added and hidden in one transaction, so it exists for updateQueue
        // calls but stays invisible until the toggle shows it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.queue_frame, queueFragment, QueueFragment.TAG)
                .hide(queueFragment)
                .commit();
    }

    @Override
    public void onStart() {
        super.onStart();
        LogHelper.info(TAG, "Activity onStart");
        // Each start reconnects; onConnected then builds a fresh controller and resyncs the whole
        // panel.
        mediaBrowser.connect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loop state is read from the MusicProvider singleton, which the loop click handler
        // writes. A null mode leaves the button as it was; any unknown string clears both loop
        // flags.
        loopMode = MusicProvider.getInstance().loopMode;
        if (loopMode != null) {
            switch (loopMode) {
                case "CUSTOM_ACTION_LOOP_QUEUE":
                    loopButton.setLoopQueue(true);
                    loopButton.setLoopSong(false);
                    break;

                case "CUSTOM_ACTION_LOOP_SONG":
                    loopButton.setLoopQueue(false);
                    loopButton.setLoopSong(true);
                    break;

                default:
                    loopButton.setLoopQueue(false);
                    loopButton.setLoopSong(false);
                    break;
            }
        }

        // The shuffle toggle mirrors MusicProvider.shuffleEnabled, which the shuffle click handler writes.
        boolean isShuffled = MusicProvider.getInstance().shuffleEnabled;
        shuffleButton.setChecked(isShuffled);
    }

    @Override
    public void onStop() {
        super.onStop();

        // The controller exists only after onConnected, so it is null if the connection never
        // completed. Unregistering before disconnecting keeps callbacks from reaching a stopped
        // screen.
        if (MediaControllerCompat.getMediaController(this) != null) {
            MediaControllerCompat.getMediaController(this).unregisterCallback(mediaControllerCallback);
        }
        mediaBrowser.disconnect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The progress ticker's thread ends with the screen (a shut-down executor cancels its
        // repeating task and takes no new one).
        progressExecutor.shutdown();

        // Playback stops with the screen unless the account's keepPlaying flag is set, and only if
        // a controller was ever attached.
        if (!Account.getInstance().keepPlaying) {
            if (MediaControllerCompat.getMediaController(this) != null) {
                MediaControllerCompat.getMediaController(this).getTransportControls().stop();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The saved flag is true only when the panel is EXPANDED.
        final boolean panelExpanded = slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED;
        slidingPanel.getPanelState();
        outState.putBoolean("saved_state_action_bar_hidden", panelExpanded);
    }

    // -------------------------------------------------------------------------
    // Event Handlers
    // -------------------------------------------------------------------------

    /**
     * Event Bus Receiver.
     * Gives the Track that was clicked in the tracklist
     */
    @Subscribe
    public void receiveTrack(OTTrack otTrack) {
        // Tracks that MediaUtils reports as blocked are dropped here without any message.
        if (MediaUtils.isPlaybackBlocked(otTrack)) return;

        new StringBuilder("onListItemClick track => ").append(otTrack.getTitle()).append(" code =>").append(otTrack.code);

        TrackListCache.getLibrary();
        // queueIndex is set from the library position before the session answers, so a swipe
        // compares against the tapped track until updateNowPlaying replaces the value.
        queueIndex = TrackListCache.getLibrary().tracks.indexOfTrack(otTrack);
        // Media IDs join a category path and the clicked track's code with '|'; a track with code
        // 123 gives "__BY_ALL_TRACK__/alltracks|123".
        String mediaId = "__BY_ALL_TRACK__/alltracks|" + otTrack.code.toString();
        MediaControllerCompat.getMediaController(SlidingPanelActivity.this).getTransportControls().playFromMediaId(mediaId, null);
    }

    /**
     * Event Bus Receiver.
     * Gives the Track that was clicked in the Album tracklist
     */
    @Subscribe
    public void receiveAlbumTrack(AlbumTrackList albumTrackList) {
        // The event's position field selects the tapped track in its list.
        OTTrack otTrack = albumTrackList.tracks.getTrack(albumTrackList.position);
        if (MediaUtils.isPlaybackBlocked(otTrack)) return;
        // Album media IDs put the album code before the '|'; album code 5 and track code 42 give
        // "__BY_ALBUM__/5|42".
        String mediaId = "__BY_ALBUM__/" + albumTrackList.album.getCode() + "|" + otTrack.code.toString();
        MediaControllerCompat.getMediaController(SlidingPanelActivity.this).getTransportControls().playFromMediaId(mediaId, null);
    }

    /**
     * Event Bus Receiver
     * Gives the track that was clicked in an album tracklist
    */
    @Subscribe
    public void receiveAlbumTrackFree(AlbumTrackIndex albumTrackIndex) {
        OTTrack otTrack = albumTrackIndex.tracks.getTrack(albumTrackIndex.position);
        if (MediaUtils.isPlaybackBlocked(otTrack)) return;
        // Same format as receiveAlbumTrack; string concatenation turns the code into text without
        // an explicit toString.
        String mediaId = "__BY_ALBUM__/" + albumTrackIndex.album.getCode() + "|" + otTrack.code;
        MediaControllerCompat.getMediaController(SlidingPanelActivity.this).getTransportControls().playFromMediaId(mediaId, null);
    }
    
    /**
     * Event Bus Receiver
     * Gives the track clicked in a new release album
     */
    @Subscribe
    public void receiveAlbumTrackNewRelease(AlbumTrackData albumTrackData) {
        OTTrack otTrack = albumTrackData.tracks.getTrack(albumTrackData.position);
        if (MediaUtils.isPlaybackBlocked(otTrack)) return;
        // The new-release path puts the album title, not its code, before the '|'.
        String mediaId = "__BY_ALBUM_NEW_RELEASE__/" + albumTrackData.album.getTitle() + "|" + otTrack.code.toString();
        MediaControllerCompat.getMediaController(SlidingPanelActivity.this).getTransportControls().playFromMediaId(mediaId, null);
    }

    /**
     * Event Bus Receiver
     * Gives the track clicked in the artist listing
     */
    @Subscribe
    public void receiveArtistTrack(ArtistTrackPair artistTrackPair) {
        OTTrack otTrack = artistTrackPair.track;
        if (MediaUtils.isPlaybackBlocked(otTrack)) return;
        // Artist media IDs carry the artist name with surrounding spaces trimmed.
        String mediaId = "__BY_ARTIST__/" + artistTrackPair.artist.name.trim() + "|" + otTrack.code.toString();
        MediaControllerCompat.getMediaController(SlidingPanelActivity.this).getTransportControls().playFromMediaId(mediaId, null);
    }

    /**
     * Event Bus Receiver
     * Gives the track that was clicked in the recent purchases
     */
    @Subscribe
    public void receiveRecentPurchaseTrack(TracksCount tracksCount) {
        List<OTTrack> otTracks = tracksCount.tracks.getTracks();
        // The event's total field is used as the index of the tapped track in its list.
        if (MediaUtils.isPlaybackBlocked(otTracks.get(tracksCount.total))) return;

        // Every track code in the list goes into the ID, joined by commas. For example, codes 11,
        // 12 and 13 with total 1 give "__BY_RECENT_PURCHASE__/11,12,13|12".
        List<String> codes = new ArrayList<>();
        if (otTracks.size() > 0) {
            for (int i = 0; i < otTracks.size(); i++) {
                codes.add(otTracks.get(i).code.toString());
            }
        }

        String mediaId = "__BY_RECENT_PURCHASE__/" + Joiner.on(",").join(codes) + "|" + otTracks.get(tracksCount.total).code;
        MediaControllerCompat.getMediaController(SlidingPanelActivity.this).getTransportControls().playFromMediaId(mediaId, null);
    }

    /**
     * Event Bus Receiver
     * Gives the track that was clicked from the Now Playing queue
     */
    @Subscribe
    public void onQueuePlayEventReceive(QueueItemSelectedEvent selectedEvent) {
        // The event's index is passed to the session as the queue item id to skip to.
        MediaControllerCompat.getMediaController(SlidingPanelActivity.this).getTransportControls().skipToQueueItem(selectedEvent.index);
    }

    /**
     * Event Bus Receiver
     * Opens a Custom Tab
     */
    @Subscribe
    public void receiveOpenCustomTabEvent(OpenCustomTabEvent customTabEvent) {
        // The tab has a share item, a toolbar that hides on scroll, the web header color and a
        // back-arrow close icon.
        CustomTabsIntent tabIntent = new CustomTabsIntent.Builder()
                .addDefaultShareMenuItem()
                .enableUrlBarHiding()
                .setToolbarColor(ContextCompat.getColor(this, R.color.ototoy_web_header_bg))
                .setCloseButtonIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_arrow_back_white_24dp))
                .build();

        // The resolved browser package is pinned on the intent before the URI is launched.
        String packageName = CustomTabsPackageResolver.resolvePackage(this);
        tabIntent.intent.setPackage(packageName);
        tabIntent.launchUrl(this, customTabEvent.uri);
    }

    /**
     * Event Bus Receiver
     * Opens the AlbumViewActivity
     */
    @Subscribe
    public void viewAlbumSelectedReceive(AlbumOpenEvent albumOpenEvent) {
        OTAlbum otAlbum = albumOpenEvent.album;
        OTTracks otTracks = albumOpenEvent.tracks;
        String artistName = albumOpenEvent.artistName;
        Boolean isTrial = albumOpenEvent.isTrial;
        String albumType = albumOpenEvent.type;

        // All values travel inside one Bundle stored under the "album" extra; showTrackArtistName
        // is always true from this path.
        Bundle args = new Bundle();
        args.putParcelable("album", otAlbum);
        args.putParcelable("tracks", otTracks);
        args.putString("artistName", artistName);
        args.putBoolean("showTrackArtistName", true);
        args.putBoolean("isTrial", isTrial);
        args.putString("type", albumType);
        Intent intent = new Intent(getApplication(), AlbumViewActivity.class);
        intent.putExtra("album", args);
        startActivity(intent);
    }

    /**
     * Event Bus Receiver
     * Opens the ArtistViewActivity
     */
    @Subscribe
    public void viewArtistSelectedReceive(ArtistSelection artistSelection) {
        OTArtist otArtist = artistSelection.artist;
        boolean inLibrary = artistSelection.inLibrary;

        // The artist and its library flag go into a Bundle under the "artist" extra.
        Bundle args = new Bundle();
        args.putParcelable("artist", otArtist);
        args.putBoolean("inLibrary", inLibrary);
        Intent intent = new Intent(getApplication(), ArtistViewActivity.class);
        intent.putExtra("artist", args);
        startActivity(intent);
    }

    /**
     * Event Bus Receiver
     * Toggles the Sliding Panel
    */
    @Subscribe
    public void onSlidingPanelStateReceive(TogglePanelEvent placeholder) {
        // Any state other than EXPANDED, HIDDEN included, is sent to EXPANDED; only EXPANDED goes
        // back to COLLAPSED.
        if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        else
            slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    /**
     * Event Bus Receiver
     * Logs out the user
     */
    @Subscribe(sticky = true)
    public void doLogout(LogoutEvent token) {
        // A sticky subscription delivers a logout that was posted before this activity subscribed;
        // removing the event stops the next activity from receiving it again.
        EventBus.getDefault().removeStickyEvent(token);
        // The load flags of this session would send the login screen straight on to the main one.
        EventBus.getDefault().removeStickyEvent(WeeklyFreeLoadedEvent.class);
        EventBus.getDefault().removeStickyEvent(LibraryLoadedEvent.class);
        // The account, auth cookies and track caches are cleared before the login screen starts.
        Account.getInstance().clear();
        new AuthCookieStore(getApplicationContext()).removeAll();
        TrackListCache.clearCaches();
        // Unregistering first stops this finishing screen from handling any further events.
        EventBus.getDefault().unregister(this);
        Intent intent = new Intent(this, LoginActivity.class);
        // The flags start login as a new task and clear the back stack, so Back cannot return to a
        // logged-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The stream server answered that the session has expired: the same logout. Not sticky, so an
     * answer that comes after the logout (the player retrying) can't end the next session.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void sessionExpired(SessionExpiredEvent event) {
        // Any sticky copy is removed; the logout then runs on the main thread because of
        // ThreadMode.MAIN.
        EventBus.getDefault().removeStickyEvent(event);
        doLogout(new LogoutEvent());
    }

    @Subscribe
    public void showToast(ToastEvent toastEvent) {
        // A long toast on the application context, so it keeps showing after this screen finishes.
        Toast.makeText(getApplicationContext(), toastEvent.label, Toast.LENGTH_LONG).show();
    }

    // -------------------------------------------------------------------------
    // Player Callbacks
    // -------------------------------------------------------------------------

    /**
     * Updates the controls, the now playing pager, the duration and the quality icons
     * when the playback state or the metadata changes.
     */
    private final MediaControllerCompat.Callback mediaControllerCallback = new MediaControllerCompat.Callback() {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            // Visibility is decided from the controller's stored state and metadata, not from the
            // state argument.
            if (hasActivePlayback()) {
                showControls();
            } else {
                Object[] message = {"mediaControllerCallback.onPlaybackStateChanged: hiding controls because state is ",
                        state.getState()};
                LogHelper.verbose();
                hideControls();
            }

            // Order matters: the state and toggles are applied first, then the pager is refilled,
            // then the playing title is looked up in it.
            updatePlaybackState(state);
            updatePagerQueue();
            // A new queue's metadata comes before the pager holds it, so the playing track's page
            // is found again in the refilled pager.
            updateNowPlaying(MediaControllerCompat.getMediaController(SlidingPanelActivity.this).getMetadata());
        }

        @Override
        public void onMetadataChanged(final MediaMetadataCompat metadata) {
            if (hasActivePlayback()) {
                showControls();
            } else {
                Object[] message = {"mediaControllerCallback.onMetadataChanged: hiding controls because metadata is null"};
                LogHelper.verbose();
                hideControls();
            }

            // Metadata is applied in this order: page position and article button, then seek bar
            // max and duration text, then the quality icons.
            updateNowPlaying(metadata);
            updateDuration(metadata);
            updateQualityIcons(metadata);
        }
    };

    /**
     * Method to decide if playback controls should be visible based on
     * the state of the player.
     */
    protected final boolean hasActivePlayback() {
        boolean active = true;

        MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(SlidingPanelActivity.this);
        // A missing controller, metadata or state means there is no active playback.
        if (mediaController == null || mediaController.getMetadata() == null ||
                mediaController.getPlaybackState() == null) {
            return false;
        }

        // ERROR, NONE and STOPPED count as inactive; PLAYING, PAUSED, BUFFERING and every other
        // state keep the controls.
        switch (mediaController.getPlaybackState().getState()) {
            case PlaybackStateCompat.STATE_ERROR:
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
                active = false;
                break;
        }
        return active;
    }

    private void updatePagerQueue() {
        // A null queue leaves the pager and queueTitle as they were.
        if (MediaControllerCompat.getMediaController(SlidingPanelActivity.this).getQueue() != null) {
            String newQueueTitle = MediaControllerCompat.getMediaController(this).getQueueTitle().toString();

            queueSyncing = false;
            // The adapter is refilled from the session queue and told to rebuild its pages.
            nowPlayingAdapter.updateQueue(MediaControllerCompat.getMediaController(this).getQueue());
            nowPlayingAdapter.notifyDataSetChanged();
            queueSyncing = true;
            queueTitle = newQueueTitle;
        }
    }

    /**
     * Handle Updates
     */
    private void updateNowPlaying(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }
        // The match is by title, so if two queued tracks share a title, the first one's page is
        // chosen.
        String title = metadata.getDescription().getTitle().toString();
        int index;
        OTTracks currentTracks = nowPlayingAdapter.tracks;
        for (index = 0; index < currentTracks.tracks.size(); index++) {
            if (currentTracks.tracks.get(index).getTitle().equals(title)){
                break;
            }
        }
        // Running off the end means no page matched; -1 leaves the pager position, queueIndex and
        // the panel untouched.
        if (index >= currentTracks.tracks.size()) {
            index = -1;
        }
        if (index >= 0) {
            // Jumping without animation produces no drag, so pageChangeListener sends no skip for
            // it.
            nowPlayingPager.setCurrentItem(index, false);
            queueIndex = index;
            
            // A hidden panel is revealed collapsed; an expanded or collapsed panel is left as it
            // is.
            if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
                slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }

        String isArticleExist = metadata.getString("__ARTICLE_EXIST__");
        // Heights are in dp: 60 normally, or 80 when the article button shows.
        int height = 60;

        if (isArticleExist != null && isArticleExist.equals("true")) {
            height = 80;
            showArticleButton.setVisibility(View.VISIBLE);
        } else {
            showArticleButton.setVisibility(View.GONE);
        }

        final float scale = getResources().getDisplayMetrics().density;
        // Rounded dp-to-pixel conversion: 80 dp at density 3.0 gives 240.5, truncated to 240; 60
        // dp at density 2.0 gives 120.5, truncated to 120.
        int pixels = (int) (height * scale + 0.5f);

        // The pixel height is posted, not sticky, each time metadata is handled here.
        EventBus.getDefault().post(new TouchBlockPaddingEvent(pixels));
    }

    private void refreshQueue() {
        // The fragment's list and the pager receive the same queue list.
        List<MediaSessionCompat.QueueItem> queue = MediaControllerCompat.getMediaController(this).getQueue();
        queueFragment.updateQueue(queue);
        nowPlayingAdapter.updateQueue(queue);
        nowPlayingAdapter.notifyDataSetChanged();
        // The playing track has a new place in the refilled pager (a shuffle puts it first).
        updateNowPlaying(MediaControllerCompat.getMediaController(this).getMetadata());
    }

    private void startProgressUpdates() {
        // Cancelling first keeps at most one ticker scheduled.
        stopProgressUpdates();
        // Scheduling on a shut-down executor would throw, so nothing is scheduled after onDestroy.
        if (!progressExecutor.isShutdown()) {
            // The first tick comes after 100 ms, then one every second; the executor thread only
            // posts progressUpdater to the main-thread handler.
            progressTask = progressExecutor.scheduleAtFixedRate(() -> handler.post(progressUpdater), 100, 1000, TimeUnit.MILLISECONDS);
        }
    }

    private void stopProgressUpdates() {
        if (progressTask != null) {
            // cancel(false) lets a tick that is already running finish; that tick only posts to
            // the handler.
            progressTask.cancel(false);
        }
    }

    private void updateDuration(MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }

        // The duration is read in milliseconds, cast to int, and used as both the seek bar max and
        // the duration text.
        int duration = (int) metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION);
        seekBar.setMax(duration);
        durationText.setText(MediaUtils.formatDuration(duration));
        // The ticker restarts on every metadata change whatever the state; while paused,
        // updateProgress keeps showing the stored position.
        startProgressUpdates();
    }

    private void updateQualityIcons (MediaMetadataCompat metadata) {
        if (metadata == null) {
            return;
        }
        // The track is looked up in the library by METADATA_KEY_MEDIA_ID, the track code.
        OTTrack otTrack = LibraryManager.getInstance().tracks.getTrackByCode(metadata.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));

        MediaUtils.hasLocalFile(otTrack.code);
        // Both icons are cleared first so a new track never keeps the previous track's icon; both
        // can show if both checks pass.
        hiresIcon.setVisibility(View.GONE);
        cdQualityIcon.setVisibility(View.GONE);

        if (MediaUtils.isHiRes(otTrack)) hiresIcon.setVisibility(View.VISIBLE);
        if (MediaUtils.isCdQuality(otTrack)) cdQualityIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Updates the player controls for the given playback state.
     */
    private void updatePlaybackState(PlaybackStateCompat state) {
        LogHelper.info(TAG, "onPlaybackStateChanged ", state);
        if (state == null) {
            return;
        }
        // Stored for updateProgress even when the switch below does nothing for this state.
        playbackState = state;
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(SlidingPanelActivity.this);
        // Extras can be null (a session that set none, or a host that does not pass them on).
        String castName = controller.getExtras() == null ? null : controller.getExtras().getString("com.example.android.uamp.CAST_NAME");
        if (castName != null) {
            getResources().getString(R.string.casting_to_device, castName);
        }
        // Stays empty when the controller has no metadata, and is posted that way.
        String mediaId = "";
        if (controller.getMetadata() != null) {
            mediaId = controller.getMetadata().getDescription().getMediaId();
        }

        switch (state.getState()) {
            // PLAYING and PAUSED set both play/pause toggles and start or stop the ticker. These
            // two, plus NONE and STOPPED, post a sticky PlaybackStateEvent with the media ID so
            // later subscribers see the latest state. BUFFERING only stops the ticker.
            case PlaybackStateCompat.STATE_PLAYING:
                playPauseButton.setChecked(true);
                musicPlayerPlayPauseButton.setChecked(true);
                startProgressUpdates();
                EventBus.getDefault().postSticky(new PlaybackStateEvent(mediaId, state.getState()));
                break;
            case PlaybackStateCompat.STATE_PAUSED:
                playPauseButton.setChecked(false);
                musicPlayerPlayPauseButton.setChecked(false);
                stopProgressUpdates();
                EventBus.getDefault().postSticky(new PlaybackStateEvent(mediaId, state.getState()));
                break;
            case PlaybackStateCompat.STATE_NONE:
            case PlaybackStateCompat.STATE_STOPPED:
                stopProgressUpdates();
                EventBus.getDefault().postSticky(new PlaybackStateEvent(mediaId, state.getState()));
                break;
            case PlaybackStateCompat.STATE_BUFFERING:
                stopProgressUpdates();
                break;
            default:
                Object[] message = {"Unhandled state ", state.getState()};
                LogHelper.verbose();
        }

        // INVISIBLE rather than GONE keeps the other buttons in place when the session does not
        // offer a skip action.
        nextButton.setVisibility(
                (state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) == 0 ? View.INVISIBLE : View.VISIBLE);

        prevButton.setVisibility(
                (state.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) == 0 ? View.INVISIBLE: View.VISIBLE);
    }

    private void updateProgress() {
        // There is nothing to show before the first playback state arrives.
        if (playbackState == null) {
            return;
        }
        long currentPosition = playbackState.getPosition();
        // Example: a stored position of 30000 ms updated 2000 ms ago at speed 1.0 gives 32000 ms.
        // While paused, the stored position is used as is.
        if (playbackState.getState() != PlaybackStateCompat.STATE_PAUSED) {
            // Calculate the elapsed time between the last position update and now and unless
            // paused, we can assume (delta * speed) + current position is approximately the
            // latest position. This ensure that we do not repeatedly call the getPlaybackState()
            // on MediaControllerCompat.
            long timeDelta = SystemClock.elapsedRealtime() -
                    playbackState.getLastPositionUpdateTime();
            currentPosition += (int) timeDelta * playbackState.getPlaybackSpeed();
        }
        // The seek bar is updated on every tick; the time text below only while the panel is
        // expanded.
        seekBar.setProgress((int) currentPosition);

        if (slidingPanel != null && slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            final long position = currentPosition;
            // The text is set in a runnable posted to the text view.
            nowTimeText.post(new Runnable() {
                @Override
                public void run() {
                    nowTimeText.setText(MediaUtils.formatDuration((int) position));
                }
            });
        }
    }

    private final MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {
        @Override
        public void onConnected() {
            Object[] connectedMessage = {"onConnected"};
            LogHelper.verbose();
            try {
                // The session token comes from the connected browser. The controller built from it
                // is attached to the activity, and every getMediaController call in this class
                // reads it back.
                MediaSessionCompat.Token token = mediaBrowser.getSessionToken();
                MediaControllerCompat mediaController = new MediaControllerCompat(SlidingPanelActivity.this, token);
                MediaControllerCompat.setMediaController(SlidingPanelActivity.this, mediaController);
                mediaController.registerCallback(mediaControllerCallback);
                if (hasActivePlayback()) {
                    showControls();
                } else {
                    Object[] message = {"connectionCallback.onConnected: hiding controls because metadata is null"};
                    LogHelper.verbose();
                    hideControls();
                }

                PlaybackStateCompat state = MediaControllerCompat.getMediaController(SlidingPanelActivity.this).getPlaybackState();
                // The stored state is applied and the position drawn once straight away, without
                // waiting for a change.
                updatePlaybackState(state);
                updateProgress();
                // updatePlaybackState stops the ticker for BUFFERING, so it is started again here
                // for buffering as well as playing.
                if (state != null && (state.getState() == PlaybackStateCompat.STATE_PLAYING ||
                        state.getState() == PlaybackStateCompat.STATE_BUFFERING)) {
                    startProgressUpdates();
                }
                // The pager is filled before the metadata is applied, so updateNowPlaying can find
                // the playing page.
                updatePagerQueue();
                MediaMetadataCompat metadata = MediaControllerCompat.getMediaController(SlidingPanelActivity.this).getMetadata();
                if (metadata != null) {
                    updateNowPlaying(metadata);
                    updateDuration(metadata);
                    updateQualityIcons(metadata);
                }
            } catch (RemoteException e) {
                LogHelper.errorWithThrowable(TAG, e, "could not connect media controller");
                hideControls();
            }
        }
    };

    // ---------------------------------------------------------
    // toolbar element onclick
    // ---------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home item just finishes this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the status bar height in pixels, or 0 if the resource is not found.
     */
    public static int getStatusBarHeight(Context context) {
        // The platform's status_bar_height dimen is looked up by name; an identifier of 0 means it
        // was not found.
        int identifier = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return identifier > 0 ? context.getResources().getDimensionPixelSize(identifier) : 0;
    }

    protected final void showControls() {
        // The panel state is read, but the panel is left as it is
        if (MediaUtils.isNetworkConnected()) {
            slidingPanel.getPanelState();
        }
    }

    protected final void hideControls() {
        // HIDDEN is also the starting state set in bindViews; updateNowPlaying brings the panel
        // back as collapsed once a playing track matches a page.
        slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    /**
     * OnClick
     */

    @OnClick(R.id.playPauseButton)
    void onClickPlayPauseButton(ToggleButton button) {
        // The toggle has already flipped when the click arrives, so checked means the user asked
        // to play.
        if (button.isChecked()) {
            MediaControllerCompat.getMediaController(SlidingPanelActivity.this).getTransportControls().play();
        } else {
            MediaControllerCompat.getMediaController(SlidingPanelActivity.this).getTransportControls().pause();
        }
    }

    @OnClick(R.id.showArticleButton)
    void onClickShowArticleButton(Button button) {
        MediaMetadataCompat metadata = MediaControllerCompat.getMediaController(SlidingPanelActivity.this).getMetadata();

        new StringBuilder("acode:").append(metadata.getLong("__PCODE__"));
        new StringBuilder("Artist Code:").append(metadata.getLong("__ACODE__"));

        Bundle args = new Bundle();
        // The article code comes from the __PCODE__ long, cast to int, and the type is Album's
        // ordinal; both go into a Bundle under the "showArticle" extra.
        args.putInt("code", (int) metadata.getLong("__PCODE__"));
        args.putInt("article_type", ArticleViewActivity.ArticleType.Album.ordinal());
        Intent intent = new Intent(this, ArticleViewActivity.class);
        intent.putExtra("showArticle", args);
        startActivity(intent);
    }

    /**
     * Same behavior as onClickPlayPauseButton, for the expanded player's toggle.
     */
    @OnClick(R.id.musicPlayerPlayPauseButton)
    void onClickMusicPlayerPlayPauseButton(ToggleButton button) {
        if (button.isChecked()) {
            MediaControllerCompat.getMediaController(SlidingPanelActivity.this).getTransportControls().play();
        } else {
            MediaControllerCompat.getMediaController(SlidingPanelActivity.this).getTransportControls().pause();
        }
    }

    @OnClick(R.id.musicPlayerNextButton)
    void onClickMusicPlayerNextButton(){
        // Next and previous go straight to the session; updatePlaybackState hides these buttons
        // when the state lacks the matching skip action.
        MediaControllerCompat.getMediaController(SlidingPanelActivity.this).getTransportControls().skipToNext();
    }

    @OnClick(R.id.musicPlayerPrevButton)
    void onClickMusicPlayerPrevButton() {
        MediaControllerCompat.getMediaController(SlidingPanelActivity.this).getTransportControls().skipToPrevious();
    }

    @OnClick(R.id.musicPlayerShuffleButton)
    void onClickMusicPlayerShuffleButton(ToggleButton button){
        // The shared flag is written before the custom action is sent, and onResume reads it back
        // into the toggle.
        MusicProvider.getInstance().shuffleEnabled = button.isChecked();
        MediaControllerCompat.getMediaController(this).getTransportControls().sendCustomAction("com.renveren.ototoy.SET_SHUFFLE", new Bundle());

        Handler handler = new Handler();
        // refreshQueue runs one second later on the main thread and reads whatever queue the
        // session holds at that moment.
        handler.postDelayed(() -> SlidingPanelActivity.this.refreshQueue(), 1000);
    }

    @OnClick(R.id.musicPlayerLoopButton)
    void onClickMusicPlayerLoopButton(OTLoopButton button) {
        // Each click steps queue loop, then song loop, then no loop, then back to queue loop,
        // updating the button, the field and MusicProvider.loopMode together.
        if(button.loopQueue){
            button.setLoopQueue(false);
            button.setLoopSong(true);
            loopMode = "CUSTOM_ACTION_LOOP_SONG";
            MusicProvider.getInstance().loopMode = "CUSTOM_ACTION_LOOP_SONG";
        } else if (button.loopSong) {
            button.setLoopQueue(false);
            button.setLoopSong(false);
            loopMode = "CUSTOM_ACTION_LOOP_NONE";
            MusicProvider.getInstance().loopMode = "CUSTOM_ACTION_LOOP_NONE";
        } else {
            button.setLoopQueue(true);
            button.setLoopSong(false);
            loopMode = "CUSTOM_ACTION_LOOP_QUEUE";
            MusicProvider.getInstance().loopMode = "CUSTOM_ACTION_LOOP_QUEUE";
        }
    }

    @OnClick(R.id.showQueueButton)
    void onClickShowQueueButton(ToggleButton button) {
        List<MediaSessionCompat.QueueItem> queue = MediaControllerCompat.getMediaController(SlidingPanelActivity.this).getQueue();

        // With no queue nothing happens, although the toggle has already flipped.
        if (queue != null) {
            if (button.isChecked()) {
                getSupportFragmentManager().beginTransaction()
                        .show(queueFragment)
                        .commit();
                queueFragment.updateQueue(queue);
                // The panel is given the queue's list so that scrolling the list is not taken as a
                // panel drag.
                slidingPanel.setScrollableView(queueFragment.recyclerView);
            } else  {
                getSupportFragmentManager().beginTransaction()
                        .hide(queueFragment)
                        .commit();
            }
        }
    }
}
