/*
 * Shows a RecyclerView list of album cards, each with cover, title, artist, badge icons, its own
 * list of tracks taken from OTSearchTracks and an action menu whose items depend on whether the
 * album is in the library. While attached to a RecyclerView the adapter is registered with
 * EventBus, and every bind stores its holder under the album code. Playback events change the
 * track-cell indicators on every stored holder; download events rebind just the card for one album
 * code. Track taps and most menu actions post events to EventBus or start activities; the adapter
 * only keeps per-card views and state.
 */
package com.renveren.ototoy.adapters;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.data.LibraryManager;
import com.renveren.ototoy.download.TrackDownloadManager;
import com.renveren.ototoy.events.AlbumOpenEvent;
import com.renveren.ototoy.events.AlbumTrackIndex;
import com.renveren.ototoy.events.AlbumTrackList;
import com.renveren.ototoy.events.ArtistSelection;
import com.renveren.ototoy.events.DownloadStateEvent;
import com.renveren.ototoy.events.PlaybackStateEvent;
import com.renveren.ototoy.events.OpenCustomTabEvent;
import com.renveren.ototoy.images.ImageLoader;
import com.renveren.ototoy.models.OTAlbum;
import com.renveren.ototoy.models.OTArtist;
import com.renveren.ototoy.models.OTSearchTracks;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;
import com.renveren.ototoy.ui.ArticleViewActivity;
import com.renveren.ototoy.ui.AttachmentsListActivity;
import com.renveren.ototoy.utils.MediaUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class FreeTrialCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used as the log tag when the view-artist menu item is chosen.
     */
    private static final String TAG = FreeTrialCardAdapter.class.getSimpleName();

    /**
     * Maps an album code to the holder last bound for it. Filled in onBindViewHolder, read by both
     * event handlers, emptied on detach.
     */
    private SparseArray<FreeTrialCardViewHolder> viewHolders = new SparseArray<FreeTrialCardViewHolder>();
    /**
     * Highest adapter position that has played the entry animation; starting at -1 lets position 0
     * animate on the first bind.
     */
    private int lastAnimatedPosition = -1;
    /**
     * When false, the test in onBindViewHolder admits every bind, so every card animates, even
     * when scrolled back to.
     */
    private boolean animateItems = true;
    private Context context;
    private Activity activity;
    private LayoutInflater inflater;
    private OnTrackClickListener albumClickListener;
    /**
     * Last playback event received, or null before any arrives; each later bind replays it onto
     * the new card.
     */
    private PlaybackStateEvent pendingTrackChange;

    public List<OTAlbum> albums;
    public OTSearchTracks searchTracks;

    /**
     * A null albums list becomes an empty ArrayList and a null searchTracks becomes a new
     * OTSearchTracks. This lets getItemCount, clearAlbums and bind use them without null checks. A
     * non-null list is kept as the same object.
     */
    public FreeTrialCardAdapter(Context context, Activity activity, List<OTAlbum> albums, OTSearchTracks searchTracks, OnTrackClickListener albumClickListener) {
        super();
        this.context = context;
        this.activity = activity;
        inflater = LayoutInflater.from(context);
        this.albums = albums == null ? new ArrayList<OTAlbum>() : albums;
        this.searchTracks = searchTracks == null ? new OTSearchTracks() : searchTracks;
        this.albumClickListener = albumClickListener;
        pendingTrackChange = null;
    }

    /**
     * Empties the adapter's list in place, so a list handed to the constructor is emptied for its
     * owner too. The full refresh then shows zero cards.
     */
    public final void clearAlbums() {
        albums.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // Inflated with attachToRoot false because the RecyclerView adds the card itself.
        final View rootView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_freetrialcardview, viewGroup, false);

        TextView titleView = (TextView)rootView.findViewById(R.id.titleTextView);
        TextView artistView = (TextView) rootView.findViewById(R.id.artistTextView);
        ImageView coverView = (ImageView) rootView.findViewById(R.id.titleImageView);
        LinearLayout trackContainer = (LinearLayout)rootView.findViewById(R.id.wrapper);
        ActionMenuView menuView = (ActionMenuView)rootView.findViewById(R.id.action_menu);
        ImageView overflowButton = (ImageView) rootView.findViewById(R.id.more_vert_button);
        ImageView freeIcon = (ImageView) rootView.findViewById(R.id.icon_free);
        ImageView trialIcon = (ImageView)rootView.findViewById(R.id.icon_trial);
        TextView trialDurationView = (TextView)rootView.findViewById(R.id.trial_duration);
        ImageView articleIcon = (ImageView)rootView.findViewById(R.id.icon_article);
        ImageView attachmentsIcon = (ImageView)rootView.findViewById(R.id.icon_attachements);
        ImageView clipIcon = (ImageView)rootView.findViewById(R.id.icon_clipped);
        ImageView libraryaddedIcon = (ImageView)rootView.findViewById(R.id.icon_library_added);
        ImageView downloadedIcon = (ImageView)rootView.findViewById(R.id.icon_file_downloaded);

        // All child views are looked up once here and held by the holder, so bind never searches
        // the layout again.
        return new FreeTrialCardViewHolder(
                rootView,
                titleView,
                artistView,
                coverView,
                trackContainer,
                menuView,
                overflowButton,
                freeIcon,
                trialIcon,
                trialDurationView,
                articleIcon,
                attachmentsIcon,
                clipIcon,
                libraryaddedIcon,
                downloadedIcon
        );
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        final FreeTrialCardViewHolder viewHolder = (FreeTrialCardViewHolder)holder;

        // Hides the card so the entry animation can fade it in. The no-animation branch below sets
        // alpha back to 1, so one of the two branches must always run after this.
        viewHolder.itemView.setAlpha(0);
        viewHolder.titleView.setText(albums.get(position).getTitle());
        // bind clears and rebuilds the whole card, so a recycled holder keeps nothing from the
        // album it showed before.
        viewHolder.bind(activity, albums.get(position), searchTracks);

        // Replays the last playback state so a newly bound card marks the playing track at once,
        // not only on the next event.
        if (pendingTrackChange != null) {
            viewHolder.updateTrackIndicators(pendingTrackChange.mediaId, pendingTrackChange.state);
        }

        // Stored under the album code so downloadChange can find the card for a
        // DownloadStateEvent's pcode.
        viewHolders.put(albums.get(position).getCode(), viewHolder);

        // animation
        int adapterPosition = viewHolder.getAdapterPosition();
        // Animates only cards at positions beyond any animated before. Example: after positions 0
        // to 4 have animated, binding position 5 animates and sets the mark to 5; scrolling back
        // to position 2 takes the else branch and shows the card at rest.
        if (!animateItems || adapterPosition > lastAnimatedPosition) {
            // One animator moves alpha from 0 to 1 and translationY from 100 to 0 together, so the
            // card fades in while sliding up.
            Animator[] anims = {
                    ObjectAnimator.ofPropertyValuesHolder(viewHolder.itemView, PropertyValuesHolder.ofFloat("alpha", 0, 1), PropertyValuesHolder.ofFloat("translationY", 100, 0))
            };

            // delay before the animation starts
            int delay = 200;

            // Each animator waits 200 ms, then runs for 500 ms with a slight overshoot.
            for (Animator anim : anims) {
                anim.setDuration(500);
                anim.setStartDelay(delay);
                anim.start();
                anim.setInterpolator(new OvershootInterpolator(0.5f));
            }
            lastAnimatedPosition = adapterPosition;
        } else {
            // Puts every transform back to rest. This undoes the alpha 0 set above and any partly
            // run animation left on a recycled view.
            final View view = viewHolder.itemView;

            ViewCompat.setAlpha(view, 1);
            ViewCompat.setScaleY(view, 1);
            ViewCompat.setScaleX(view, 1);
            ViewCompat.setTranslationY(view, 0);
            ViewCompat.setTranslationX(view, 0);
            ViewCompat.setRotation(view, 0);
            ViewCompat.setRotationY(view, 0);
            ViewCompat.setRotationX(view, 0);
            // Pivot goes to the view's centre from its measured size, which may still be 0 if the
            // view has not been measured yet.
            ViewCompat.setPivotY(view, view.getMeasuredHeight() / 2);
            ViewCompat.setPivotX(view, view.getMeasuredWidth() / 2);
            ViewCompat.animate(view).setInterpolator(null);
        }

        // The listener captures the position given to this bind, so a tap reports that value until
        // the card is bound again.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                albumClickListener.onTrackClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 when albums is null.
        if (albums != null) {
            return albums.size();
        } else {
            return 0;
        }
    }

    /**
     * Registration here pairs with the unregister on detach; attach and detach have to alternate,
     * since EventBus refuses to register the same subscriber twice.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // After unregistering, the stored holders are dropped so no later event can reach views of
        // a detached list.
        EventBus.getDefault().unregister(this);

        viewHolders.clear();
    }

    /**
     * Sticky subscription: on register, EventBus immediately delivers the last posted PlaybackStateEvent,
     * so cards show the current playback state as soon as the adapter attaches. The event is also
     * kept in pendingTrackChange so holders bound later can replay it.
     */
    @Subscribe(sticky = true)
    public void adapterChange(PlaybackStateEvent event) {
        // Kept so cards bound later can replay the same state in onBindViewHolder.
        pendingTrackChange = event;
        // An empty media id is replaced by "0" before it is compared with each track cell's code
        // tag.
        String title = pendingTrackChange.mediaId.isEmpty() ? "0" : pendingTrackChange.mediaId;
        int number = pendingTrackChange.state;

        // Every stored holder is updated, and null entries are skipped.
        for (int i = 0; i < viewHolders.size(); i++) {
            FreeTrialCardViewHolder viewHolder = viewHolders.valueAt(i);
            if (viewHolder != null) {
                viewHolder.updateTrackIndicators(title, number);
            }
        }
    }

    /**
     * Sticky, like adapterChange. Rebinds only the card stored under event.pcode, reusing that
     * holder's own activity, album and tracks, so its icons and menu reflect the new download
     * state.
     */
    @Subscribe(sticky = true)
    public void downloadChange(DownloadStateEvent event) {
        // Unboxes pcode and looks up the holder; if no card is stored for that code, nothing
        // happens.
        FreeTrialCardViewHolder viewHolder = viewHolders.get(event.pcode.intValue());

        if (viewHolder != null) {
            viewHolder.bind(viewHolder.activity, viewHolder.album, viewHolder.searchTracks);
        }
    }

    /**
     * Holds the looked-up views of one card plus the album, tracks and flags of its last bind. The
     * adapter reads activity, album and searchTracks directly to rebind the card.
     */
    public static final class FreeTrialCardViewHolder extends RecyclerView.ViewHolder{
        private View rootView;
        private TextView titleView;
        private TextView artistView;
        private ImageView coverView;
        private LinearLayout trackContainer;
        private ActionMenuView menuView;
        private ImageView overflowButton;
        private ImageView freeIcon;
        private ImageView trialIcon;
        private TextView trialDurationView;
        private ImageView articleIcon;
        private ImageView attachmentsIcon;
        private ImageView clipIcon;
        private ImageView libraryAddedIcon;
        private TrackListAdapter trackAdapter;
        private ImageView downloadedIcon;

        /**
         * Reset on each bind. The count is raised for every track of an owned album with a local
         * file, and the flag is set when that count equals the track count.
         */
        private Integer downloadedTrackCount;
        private boolean allTracksDownloaded;
        /**
         * Package-private so downloadChange can rebind the card with the same arguments it was
         * last bound with.
         */
        Activity activity;
        OTAlbum album;
        OTSearchTracks searchTracks;
        /**
         * Library membership of the bound album; it decides the library badge, the download check
         * and which menu items buildMenu adds.
         */
        private Boolean owned;
        private String artistName;
        /**
         * Tracks of the bound album from searchTracks; tap events send this list together with the
         * tapped index.
         */
        private List<OTTrack> tracks;

        /**
         * Only hands the root to the base class; the public constructor calls it first, then fills
         * in the child views.
         */
        private FreeTrialCardViewHolder(View rootView) {
            super(rootView);
        }

        public FreeTrialCardViewHolder(
                View rootView,
                TextView titleView,
                TextView artistView,
                ImageView coverView,
                LinearLayout trackContainer,
                ActionMenuView menuView,
                ImageView overflowButton,
                ImageView freeIcon,
                ImageView trialIcon,
                TextView trialDurationView,
                ImageView articleIcon,
                ImageView attachmentsIcon,
                ImageView clipIcon,
                ImageView libraryAddedIcon,
                ImageView downloadedIcon
        ) {
            this(rootView);
            this.titleView = titleView;
            this.artistView = artistView;
            this.coverView = coverView;
            this.trackContainer = trackContainer;
            this.menuView = menuView;
            this.overflowButton = overflowButton;
            this.freeIcon = freeIcon;
            this.trialIcon = trialIcon;
            this.trialDurationView = trialDurationView;
            this.articleIcon = articleIcon;
            this.attachmentsIcon = attachmentsIcon;
            this.clipIcon = clipIcon;
            this.libraryAddedIcon = libraryAddedIcon;
            this.downloadedIcon = downloadedIcon;
            this.rootView = rootView;
        }

        /**
         * Walks the track container and handles only children tagged "trackCell", so the divider
         * views between cells are skipped. A cell whose code tag equals title follows number:
         * stopped or none shows the track number, paused shows a still equalizer, playing runs the
         * equalizer. Any other state leaves that cell as it was. Every other cell shows its
         * number. Each cell must contain views tagged "trackNumberView" and "playEqView", or
         * get(0) throws.
         */
        public final void updateTrackIndicators(String title, int number) {
            final LinearLayout rootView = trackContainer;

            for (int i = 0; i < rootView.getChildCount(); i++) {
                final View childView = rootView.getChildAt(i);

                if (childView.getTag(R.id.TAG_FREE_TRIAL_CARD_VIEW_ADAPTER_TRACK_CELL_VIEW_TYPE) != null
                        && childView.getTag(R.id.TAG_FREE_TRIAL_CARD_VIEW_ADAPTER_TRACK_CELL_VIEW_TYPE).equals("trackCell")) {

                    // The code tag is set in bind from the track's code and is turned into a
                    // string here so it can be compared with the media id.
                    String viewCode = childView.getTag(R.id.TAG_FREE_TRIAL_CARD_VIEW_ADAPTER_TRACK_CELL_TRACK_CODE).toString();

                    ViewGroup viewGroup = (ViewGroup)childView;

                    ArrayList<View> textViews = MediaUtils.findViewsByTag(viewGroup, "trackNumberView");
                    ArrayList<View> imageViews = MediaUtils.findViewsByTag(viewGroup, "playEqView");

                    TextView trackNumberView = (TextView)textViews.get(0);
                    ImageView playEqView = (ImageView)imageViews.get(0);

                    // The equalizer drawable is fetched for each cell and cast to
                    // AnimationDrawable, so the drawable resource has to be an animation list.
                    AnimationDrawable playEq = (AnimationDrawable) ContextCompat.getDrawable(OTOTOYApplication.getContext(), R.drawable.ic_graphic_eq_white_36dp);

                    // Example: a media id of "1234" matches only the cell whose code tag reads
                    // "1234"; every other cell falls to the else branch and shows its number.
                    if (title.equals(viewCode)) {
                        switch (number) {
                            case PlaybackStateCompat.STATE_NONE:
                            case PlaybackStateCompat.STATE_STOPPED: // Stop
                                playEqView.setImageDrawable(playEq);
                                playEq.stop();
                                trackNumberView.setVisibility(View.VISIBLE);
                                playEqView.setVisibility(View.INVISIBLE);
                                break;
                            case PlaybackStateCompat.STATE_PAUSED: // Pause
                                playEqView.setImageDrawable(playEq);
                                playEq.stop();
                                trackNumberView.setVisibility(View.INVISIBLE);
                                playEqView.setVisibility(View.VISIBLE);
                                break;
                            case PlaybackStateCompat.STATE_PLAYING: // Start
                                playEqView.setImageDrawable(playEq);
                                playEq.start();
                                trackNumberView.setVisibility(View.INVISIBLE);
                                playEqView.setVisibility(View.VISIBLE);
                                break;
                        }
                    } else {
                        playEqView.setImageDrawable(playEq);
                        playEq.stop();
                        trackNumberView.setVisibility(View.VISIBLE);
                        playEqView.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }

        /**
         * Resets every badge, the menu and the track list before filling them in, because recycled
         * holders still carry the previous album's state. album, owned and artistName must be set
         * before buildMenu runs, since it reads them. The album needs at least one track in
         * searchTracks: an empty list makes get(0) throw.
         */
        public final void bind(final Activity activity, final OTAlbum album, final OTSearchTracks searchTracks) {
            this.activity = activity;
            this.searchTracks = searchTracks;
            trackAdapter = null;
            tracks = null;

            trackContainer.removeAllViews();
            menuView.getMenu().clear();

            freeIcon.setVisibility(View.GONE);
            trialIcon.setVisibility(View.GONE);
            trialDurationView.setVisibility(View.GONE);
            clipIcon.setVisibility(View.GONE);
            libraryAddedIcon.setVisibility(View.GONE);
            downloadedIcon.setVisibility(View.GONE);
            // Puts back the plain downloaded badge, since an earlier bind may have swapped in the
            // done-all icon.
            downloadedIcon.setImageResource(R.color.badge_downloaded);
            articleIcon.setVisibility(View.GONE);
            attachmentsIcon.setVisibility(View.GONE);

            final int allTracksIcon = R.drawable.ic_done_all_grey_18dp;

            downloadedTrackCount = 0;
            allTracksDownloaded = false;

            this.album = album;

            owned = LibraryManager.getInstance().isAlbumInLibrary(this.album.getCode());
            tracks = searchTracks.getTracksByPcode(this.album.getCode());

            titleView.setText(this.album.getTitle());

            artistName = LibraryManager.getInstance().getArtistNameByProduct(this.album.getCode());

            artistView.setText(artistName);
            ImageLoader.loadAlbumJacket(coverView, this.album.getCode());

            final OTTrack firstTrack = tracks.get(0);

            if (owned) {
                libraryAddedIcon.setVisibility(View.VISIBLE);
            } else {
                libraryAddedIcon.setVisibility(View.GONE);
            }

            // Downloads are counted only for albums in the library. One local file is enough to
            // show the downloaded badge.
            if (owned) {
                for (OTTrack albumTrack : tracks) {
                    if (MediaUtils.hasLocalFile(albumTrack.code)) {
                        downloadedIcon.setVisibility(View.VISIBLE);
                        downloadedTrackCount++;
                    }
                }

                // Every track counted above switches the icon to the done-all image, e.g. 12 of 12
                // tracks counted; 11 of 12 keeps the layout's image, set again above.
                if (tracks.size() == downloadedTrackCount) {
                    allTracksDownloaded = true;
                    downloadedIcon.setImageResource(allTracksIcon);
                }
            }

            // Rebuilds the menu and sets the article, attachment and clip icons from the values
            // set above.
            buildMenu();

            // Passed to the track list adapter for an artist name of exactly "Various Artists".
            Boolean variousArtists = artistName.equals("Various Artists") ? true : false;

            // The track list adapter is used only to create row views, which are added straight
            // into the LinearLayout instead of a list view.
            trackAdapter = new TrackListAdapter(OTOTOYApplication.getContext(), tracks, variousArtists);

            // For each track, a 1-pixel divider is added before its cell. The container therefore
            // alternates divider, cell, divider, cell, which is why updateTrackIndicators filters
            // children by tag.
            for (int i = 0, count = trackAdapter.getCount(); i < count; i++) {
                final int position = i;

                View view = trackAdapter.getView(position, null, null);

                view.setTag(R.id.TAG_FREE_TRIAL_CARD_VIEW_ADAPTER_TRACK_CELL_VIEW_TYPE, "trackCell");
                // The code tag is what updateTrackIndicators compares with the playing media id.
                view.setTag(R.id.TAG_FREE_TRIAL_CARD_VIEW_ADAPTER_TRACK_CELL_TRACK_CODE, trackAdapter.getItem(position).code);
                view.setClickable(true);

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the holder's album and tracks at tap time, so after a rebind the
                        // event carries the new album's list and the tapped index.
                        AlbumTrackIndex trackIndex = new AlbumTrackIndex(FreeTrialCardViewHolder.this.album, FreeTrialCardViewHolder.this.tracks, position);
                        EventBus.getDefault().post(trackIndex);
                    }
                });

                FrameLayout divider = new FrameLayout(OTOTOYApplication.getContext());
                divider.setBackgroundColor(ContextCompat.getColor(OTOTOYApplication.getContext(), R.color.divider_color));

                trackContainer.addView(divider, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1));
                trackContainer.addView(view);
            }

            // Item ids match those given in buildMenu and case 6. The listener returns false after
            // each action.
            menuView.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case 1: // R.string.actionmenu_read_article
                            Bundle articleBundle = new Bundle();

                            // The album code and the Album article type's ordinal are sent in one
                            // bundle under "showArticle".
                            articleBundle.putInt("code", album.getCode());
                            articleBundle.putInt("article_type", ArticleViewActivity.ArticleType.Album.ordinal());

                            Intent articleIntent = new Intent(OTOTOYApplication.getContext(), ArticleViewActivity.class);
                            articleIntent.putExtra("showArticle", articleBundle);
                            // Needed because the activity is started from the application context,
                            // not from an Activity.
                            articleIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            OTOTOYApplication.getContext().startActivity(articleIntent);

                            break;
                        case 3: // R.string.actionmenu_remove_clip
                            // Toggles clip state and the clip icon. The item's label is only
                            // refreshed by the next buildMenu.
                            if (LibraryManager.getInstance().isClipped(album.getCode())) {
                                clipIcon.setVisibility(View.GONE);
                                LibraryManager.getInstance().removeTracksFromClip(album.getCode());
                            } else {
                                clipIcon.setVisibility(View.VISIBLE);
                                LibraryManager.getInstance().addTracksToClip(album.getCode());
                            }

                            break;
                        case 4: // R.string.actionmenu_play_album
                            // Takes the album's tracks from LibraryManager's track set, not from
                            // the card's search results.
                            List<OTTrack> trackList = LibraryManager.getInstance().tracks.getTracksByPcode(album.getCode());
                            AlbumTrackList albumTrackList = new AlbumTrackList(album, trackList, 1);

                            EventBus.getDefault().post(albumTrackList);

                            break;
                        case 5: // R.string.actionmenu_buy_album
                            Uri uri = Uri.parse(MediaUtils.getArtistPageUrl(album.getCode()));

                            EventBus.getDefault().post(new OpenCustomTabEvent(uri));

                            break;
                        case 6:
                            // Starts the album download, then swaps this item for the cancel item
                            // with id 7.
                            TrackDownloadManager.getInstance().downloadAlbum(album.getCode(), activity);
                            menuView.getMenu().removeItem(6);
                            menuView.getMenu().add(0, 7, 0, R.string.actionmenu_download_delete);

                            break;
                        case 7: // R.string.actionmenu_download_delete
                            // Cancels the downloads and rebinds the card, which rebuilds the menu
                            // and the downloaded badge.
                            TrackDownloadManager.getInstance().cancelAlbumDownloads(album.getCode());
                            bind(activity, FreeTrialCardViewHolder.this.album, searchTracks);

                            break;
                        case 8: // R.string.actionmenu_view_album
                            trackList = LibraryManager.getInstance().tracks.getTracksByPcode(album.getCode());

                            // Wraps the album's library tracks with their count for the open-album
                            // event, tagged "library".
                            OTTracks albumTracks = new OTTracks(trackList.size(), trackList);
                            String albumArtistName = LibraryManager.getInstance().getArtistNameByProduct(album.getCode());
                            AlbumOpenEvent albumOpenEvent = new AlbumOpenEvent(album, albumTracks, albumArtistName, false, "library");

                            EventBus.getDefault().post(albumOpenEvent);

                            break;
                        case 9: // R.string.actionmenu_view_artist
                            // Uses the artist code of the first track captured when the card was
                            // bound.
                            OTArtist artist = LibraryManager.getInstance().getArtist(firstTrack.getAcode());

                            Log.d(TAG, "code:" + album.getCode());

                            EventBus.getDefault().post(new ArtistSelection(artist, false));

                            break;
                        case 10: // R.string.actionmenu_list_attachments
                            Bundle attachmentsBundle = new Bundle();
                            attachmentsBundle.putInt("code", album.getCode());

                            // Same pattern as the article item: code in a bundle, new-task flag
                            // because the start comes from the application context.
                            Intent attachmentsIntent = new Intent(OTOTOYApplication.getContext(), AttachmentsListActivity.class);
                            attachmentsIntent.putExtra("showAttachments", attachmentsBundle);
                            attachmentsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            OTOTOYApplication.getContext().startActivity(attachmentsIntent);

                            break;
                    }

                    return false;
                }
            });

            // The card's own button opens the overflow of the action menu.
            overflowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuView.showOverflowMenu();
                }
            });
        }

        /**
         * Adds items in a fixed order. Example: an owned album with articles and attachments by a
         * named artist gets play, read article, attachments, view album, view artist. An album not
         * in the library, already clipped, with no articles and artist "Various Artists" gets
         * preview, remove clip, buy, view album.
         */
        private void buildMenu() {
            menuView.getMenu().clear();

            if (owned == true) {
                menuView.getMenu().add(0, 4, 0, R.string.actionmenu_play_album);
            } else {
                menuView.getMenu().add(0, 4, 0, R.string.actionmenu_preview_album);
            }

            if (LibraryManager.getInstance().hasArticles(album.getCode())) {
                articleIcon.setVisibility(View.VISIBLE);
                menuView.getMenu().add(0, 1, 0, R.string.actionmenu_read_article);
            } else {
                articleIcon.setVisibility(View.GONE);
            }

            // Attachments are offered only for owned albums, clip and buy only for albums not
            // owned.
            if (owned == true) {
                if (LibraryManager.getInstance().hasAttachments(album.getCode())) {
                    attachmentsIcon.setVisibility(View.VISIBLE);
                    menuView.getMenu().add(0, 10, 0, R.string.actionmenu_list_attachments);
                } else {
                    attachmentsIcon.setVisibility(View.GONE);
                }
            }

            if (owned == false) {
                if (LibraryManager.getInstance().isClipped(album.getCode())) {
                    clipIcon.setVisibility(View.VISIBLE);
                    menuView.getMenu().add(0, 3, 0, R.string.actionmenu_remove_clip);
                } else {
                    clipIcon.setVisibility(View.GONE);
                    menuView.getMenu().add(0, 3, 0, R.string.actionmenu_add_clip);
                }
            }

            if (owned == false) {
                menuView.getMenu().add(0, 5, 0, R.string.actionmenu_buy_album);
            }

            menuView.getMenu().add(0, 8, 0, R.string.actionmenu_view_album);

            // The view-artist item is left out when the name is empty or is exactly "Various
            // Artists".
            if (!(artistName.isEmpty()) && !artistName.equals("Various Artists")) {
                menuView.getMenu().add(0, 9, 0, R.string.actionmenu_view_artist);
            }
        }
    }
}
