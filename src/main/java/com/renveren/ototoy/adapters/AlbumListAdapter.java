/*
 * Binds a RecyclerView of album cards built from the weekly free track cache. onCreateViewHolder
 * inflates a card, and onBindViewHolder fills its title, artist, jacket, free-or-trial labels, a
 * rebuilt action menu and one inflated row per track, then records the holder under its album
 * code. While the adapter is attached to a RecyclerView it is subscribed to sticky
 * PlaybackStateEvent posts. Each event is stored and pushed to every recorded holder, whose
 * updatePlayingState shows an equalizer icon instead of the track number on the matching row.
 * Menu, overflow and track-row taps go to MenuItemClickListener, OverflowClickListener and
 * TrackClickListener, each built around the holder it serves.
 */
package com.renveren.ototoy.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.data.LibraryManager;
import com.renveren.ototoy.events.PlaybackStateEvent;
import com.renveren.ototoy.images.ImageLoader;
import com.renveren.ototoy.models.OTAlbum;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;
import com.renveren.ototoy.models.TrackListCache;
import com.renveren.ototoy.utils.MediaUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one card per album. Each card has inline track rows and an action menu, and is kept in
 * sync with sticky PlaybackStateEvent playback events.
 */
public class AlbumListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final static String TAG = "g";

    private Context context;
    private LayoutInflater inflater;
    /**
     * Public and reassignable from outside, which is why getItemCount still guards against null
     * even though the constructor never leaves it null.
     */
    public List<OTAlbum> albums;
    /**
     * Receives the adapter position when a whole card is tapped; track rows report through the
     * event bus instead.
     */
    private OnTrackClickListener listener;
    /**
     * Latest playback event, replayed onto each card as it is bound so that recycled or newly
     * shown cards match the current playback state.
     */
    private PlaybackStateEvent playbackEvent;

    public AlbumListAdapter(Context context, List<OTAlbum> albums, OnTrackClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.albums = (albums != null) ? albums : new ArrayList<OTAlbum>();
        this.listener = listener;
        // Stays null until the first PlaybackStateEvent arrives; until then, binding leaves every row in
        // its default state.
        this.playbackEvent = null;
    }

    /**
     * Holds a card's widgets plus the album, its track list and derived values from the latest
     * bind. The click listeners created in onBindViewHolder read these fields when they fire, so
     * those listeners always see the current binding.
     */
    public static final class AlbumViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView artistView;
        ImageView jacketView;
        LinearLayout trackContainer;
        ActionMenuView actionMenu;
        ImageView overflowButton;
        ImageView freeLabel;
        ImageView clipLabel;
        TextView trialDuration;
        ImageView articleIcon;
        ImageView clipIcon;
        ImageView libraryAddedIcon;
        TrackListAdapter trackAdapter;
        /**
         * Filled on every bind before anything reads it; it is unboxed in the free-album branch,
         * so it must be set before that branch runs.
         */
        Boolean isInLibrary;
        OTAlbum album;
        OTTracks tracks;
        List<OTTrack> trackList;
        String artistName;

        private View rootView;

        private AlbumViewHolder(View rootView) {
            super(rootView);
        }

        /**
         * The fields are assigned in parameter order. onCreateViewHolder passes the view with id
         * icon_clipped as clipIcon and the view with id icon_library_added as libraryAddedIcon.
         */
        public AlbumViewHolder(View rootView, TextView titleView, TextView artistView, ImageView jacketView, LinearLayout trackContainer, ActionMenuView actionMenu, ImageView overflowButton, ImageView freeLabel, ImageView clipLabel, TextView trialDuration, ImageView articleIcon, ImageView clipIcon, ImageView libraryAddedIcon) {
            this(rootView);
            this.titleView = titleView;
            this.artistView = artistView;
            this.jacketView = jacketView;
            this.trackContainer = trackContainer;
            this.actionMenu = actionMenu;
            this.overflowButton = overflowButton;
            this.freeLabel = freeLabel;
            this.clipLabel = clipLabel;
            this.trialDuration = trialDuration;
            this.articleIcon = articleIcon;
            this.clipIcon = clipIcon;
            this.libraryAddedIcon = libraryAddedIcon;
            this.rootView = rootView;
        }

        /**
         * Walks the card's track rows and sets each row's icon from title, which is compared
         * against the track code stored as a tag on the row. For example, with title "123" and
         * STATE_PLAYING, the row tagged 123 hides its number and shows a running equalizer, and
         * every other row shows its number. For STATE_PAUSED the equalizer stays visible but
         * stopped. Any state other than none, stopped, paused or playing leaves the matching row
         * unchanged.
         */
        public void updatePlayingState(final String title, final int playingState) {
            for (int i = 0; i < trackContainer.getChildCount(); i++) {
                View wrapper = trackContainer.getChildAt(i);

                // Divider frames added between rows carry no view-type tag, so only the rows
                // tagged "trackCell" in onBindViewHolder are processed.
                if (wrapper.getTag(R.id.TAG_FREE_TRIAL_CARD_VIEW_ADAPTER_TRACK_CELL_VIEW_TYPE) == null || !wrapper.getTag(R.id.TAG_FREE_TRIAL_CARD_VIEW_ADAPTER_TRACK_CELL_VIEW_TYPE).equals("trackCell"))
                    continue;
                Object trackCode = wrapper.getTag(R.id.TAG_FREE_TRIAL_CARD_VIEW_ADAPTER_TRACK_CELL_TRACK_CODE);
                String tc = trackCode.toString();

                TextView trackNo = null;
                ImageView trackEq = null;
                ViewGroup v = (ViewGroup) wrapper;
                ArrayList<View> trackNos = MediaUtils.findViewsByTag(v, "trackNumberView");
                ArrayList<View> trackEqs = MediaUtils.findViewsByTag(v, "playEqView");

                // Requires each row to contain views tagged "trackNumberView" and "playEqView";
                // TrackListAdapter.getView sets both tags when it inflates a row.
                trackNo = (TextView) trackNos.get(0);
                trackEq = (ImageView) trackEqs.get(0);
                // A drawable is fetched for every row, and the equalizer in every state is given
                // it before the animation is started or stopped.
                AnimationDrawable eqAnimation = (AnimationDrawable) ContextCompat.getDrawable(OTOTOYApplication.getContext(), R.drawable.ic_graphic_eq_white_36dp);

                if (title.equals(tc)) { // このトラックが再生対象
                    switch (playingState) {
                        case PlaybackStateCompat.STATE_NONE:
                        case PlaybackStateCompat.STATE_STOPPED:
                            trackEq.setImageDrawable(eqAnimation);
                            eqAnimation.stop();
                            trackNo.setVisibility(View.VISIBLE);
                            trackEq.setVisibility(View.INVISIBLE);
                            break;
                        case PlaybackStateCompat.STATE_PAUSED:
                            trackEq.setImageDrawable(eqAnimation);
                            eqAnimation.stop();
                            trackNo.setVisibility(View.INVISIBLE);
                            trackEq.setVisibility(View.VISIBLE);
                            break;
                        case PlaybackStateCompat.STATE_PLAYING:
                            trackEq.setImageDrawable(eqAnimation);
                            eqAnimation.start();
                            trackNo.setVisibility(View.INVISIBLE);
                            trackEq.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                } else { // このトラックは再生対象ではない
                    trackEq.setImageDrawable(eqAnimation);
                    eqAnimation.stop();
                    trackNo.setVisibility(View.VISIBLE);
                    trackEq.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false, because RecyclerView attaches item views itself.
        View rootView = inflater.inflate(R.layout.adapter_freetrialcardview, parent, false);
        TextView titleView = (TextView) rootView.findViewById(R.id.titleTextView);
        TextView artistView = (TextView) rootView.findViewById(R.id.artistTextView);
        ImageView jacketView = (ImageView) rootView.findViewById(R.id.titleImageView);
        LinearLayout wrapper = (LinearLayout) rootView.findViewById(R.id.wrapper);
        ActionMenuView actionMenu = (ActionMenuView) rootView.findViewById(R.id.action_menu);
        ImageView overflowButton = (ImageView) rootView.findViewById(R.id.more_vert_button);
        ImageView clipedLabel = (ImageView) rootView.findViewById(R.id.icon_clipped);
        ImageView freeLabel = (ImageView) rootView.findViewById(R.id.icon_free);
        ImageView clipLabel = (ImageView) rootView.findViewById(R.id.icon_trial);
        TextView trialDuration = (TextView) rootView.findViewById(R.id.trial_duration);
        ImageView articleIcon = (ImageView) rootView.findViewById(R.id.icon_article);
        ImageView clipIcon = (ImageView) rootView.findViewById(R.id.icon_library_added);
        // These two placeholder items are removed again when onBindViewHolder clears the menu, so
        // the items a user sees come only from binding.
        actionMenu.getMenu().add(0, 1, 0, "メニュー1");
        actionMenu.getMenu().add(0, 2, 0, "メニュー2");

        // Argument order matters here: clipedLabel (icon_clipped) lands in the holder's clipIcon,
        // and clipIcon (icon_library_added) lands in libraryAddedIcon.
        return new AlbumListAdapter.AlbumViewHolder(rootView, titleView, artistView, jacketView, wrapper, actionMenu, overflowButton, freeLabel, clipLabel, trialDuration, articleIcon, clipedLabel, clipIcon);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        AlbumViewHolder holder = (AlbumViewHolder) viewHolder;
        holder.titleView.setText(albums.get(position).getTitle());

        // 初期化
        final OTAlbum album = this.albums.get(position);
        // A holder may be recycled from another album, so its old rows and menu items are
        // discarded first; without removeAllViews the new rows would pile up after the old ones.
        holder.trackAdapter = null;
        holder.trackList = null;
        holder.trackContainer.removeAllViews();
        holder.actionMenu.getMenu().clear();

        // load new
        holder.album = album;
        // Track data always comes from the weekly free cache, filtered by the album's product
        // code.
        holder.tracks = TrackListCache.getWeeklyFree().tracks;
        holder.trackList = holder.tracks.getTracksByPcode(holder.album.getCode());

        // メニュー判定
        holder.isInLibrary = LibraryManager.getInstance().isAlbumInLibrary(holder.album.getCode());

        // スタティックデータ
        holder.titleView.setText(holder.album.getTitle());
        holder.artistName = LibraryManager.getInstance().getArtistNameByProduct(holder.album.getCode());
        holder.artistView.setText(holder.artistName);
        ImageLoader.loadAlbumJacket(holder.jacketView, holder.album.getCode());

        // 無料or視聴中判定
        OTTrack exampleTrack = holder.trackList.get(0);
        if (LibraryManager.getInstance().hasArticles(holder.album.getCode())) {
            holder.articleIcon.setVisibility(View.VISIBLE);
            // Menu item ids are the contract with MenuItemClickListener: 1 article, 2 add to
            // library, 3 clip toggle, 5 buy, 8 view album, 9 view artist.
            holder.actionMenu.getMenu().add(Menu.NONE, 1, Menu.NONE, R.string.actionmenu_read_article);
        } else {
            holder.articleIcon.setVisibility(View.GONE);
        }
        // A track with no expiry is shown as free. Otherwise the card shows the trial label and
        // the expiry date.
        if (exampleTrack.expiresAt == null) { // 無料配信中
            holder.freeLabel.setVisibility(View.VISIBLE);
            holder.clipLabel.setVisibility(View.GONE);
            holder.trialDuration.clearComposingText();
            holder.trialDuration.setVisibility(View.GONE);
            if (holder.isInLibrary) {
                holder.libraryAddedIcon.setVisibility(View.VISIBLE);
                // The library item keeps id 2 but sits in group 1, which is then disabled, so it
                // appears greyed out and cannot reach the add-to-library handler.
                holder.actionMenu.getMenu().add(1, 2, 0, "マイライブラリに追加済みです");
                holder.actionMenu.getMenu().setGroupEnabled(1, false);
            } else {
                holder.libraryAddedIcon.setVisibility(View.GONE);
                holder.actionMenu.getMenu().add(Menu.NONE, 2, Menu.NONE, R.string.actionmenu_add_to_mylibrary);
            }
        } else { // クリップ中
            holder.freeLabel.setVisibility(View.GONE);
            holder.clipLabel.setVisibility(View.VISIBLE);
            holder.trialDuration.setVisibility(View.VISIBLE);
            // expiresAt is narrowed to an int and then widened to long before
            // MediaUtils.formatDate formats it.
            holder.trialDuration.setText("\u301c " + MediaUtils.formatDate((long) exampleTrack.expiresAt.intValue()));
            if (LibraryManager.getInstance().isClipped(holder.album.getCode())) {
                holder.clipIcon.setVisibility(View.VISIBLE);
                holder.actionMenu.getMenu().add(Menu.NONE, 3, Menu.NONE, R.string.actionmenu_remove_clip);
            } else {
                holder.clipIcon.setVisibility(View.GONE);
                holder.actionMenu.getMenu().add(Menu.NONE, 3, Menu.NONE, R.string.actionmenu_add_clip);
            }
        }

        // The flag is true only when the artist name exactly equals "Various Artists", and it is
        // passed to TrackListAdapter for every row.
        Boolean variousArtists = false;
        if (!holder.artistName.isEmpty()) {
            if (holder.artistName.equals("Various Artists")) {
                variousArtists = true;
            }
        }

        // Tracks container
        holder.trackAdapter = new TrackListAdapter(OTOTOYApplication.getContext(), holder.trackList, variousArtists);
        final int trackCount = holder.trackAdapter.getCount();
        // Each track adds a one-pixel divider followed by its row, so the container's children
        // alternate. Three tracks give six children, with the rows at indexes 1, 3 and 5.
        for (int i = 0; i < trackCount; i++) {
            // Passing null for convertView means getView always inflates a new row here, and
            // TrackListAdapter fills the row's holder from position i.
            View v = holder.trackAdapter.getView(i, null, null);
            v.setTag(R.id.TAG_FREE_TRIAL_CARD_VIEW_ADAPTER_TRACK_CELL_VIEW_TYPE, "trackCell");
            // This code is what updatePlayingState compares against the media id of each playback
            // event.
            v.setTag(R.id.TAG_FREE_TRIAL_CARD_VIEW_ADAPTER_TRACK_CELL_TRACK_CODE, holder.trackAdapter.getItem(i).code);

            v.setClickable(true);
            // This replaces the click listener TrackListAdapter set on the row, so a tap posts an
            // AlbumTrackIndex with index i.
            v.setOnClickListener(new TrackClickListener(holder, i));

            final FrameLayout divider = new FrameLayout(OTOTOYApplication.getContext());
            divider.setBackgroundColor(ContextCompat.getColor(OTOTOYApplication.getContext(), R.color.divider_color));

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 1);
            holder.trackContainer.addView(divider, params);

            holder.trackContainer.addView(v);
        }
        // The buy item is offered only for albums that are not already in the library; view album
        // is always offered, and view artist only when there is a single named artist.
        if (!holder.isInLibrary) {
            holder.actionMenu.getMenu().add(Menu.NONE, 5, Menu.NONE, R.string.actionmenu_buy_album);
        }
        holder.actionMenu.getMenu().add(Menu.NONE, 8, Menu.NONE, R.string.actionmenu_view_album);
        if (!holder.artistName.isEmpty() && !holder.artistName.equals("Various Artists")) {
            holder.actionMenu.getMenu().add(Menu.NONE, 9, Menu.NONE, R.string.actionmenu_view_artist);
        }

        // メニューのクリックイベント
        holder.actionMenu.setOnMenuItemClickListener(new MenuItemClickListener(holder, album, exampleTrack));

        // オーバーフロー
        holder.overflowButton.setOnClickListener(new OverflowClickListener(holder));

        // 再生中を読み込んで更新
        if (this.playbackEvent != null) {
            // Here the raw playbackEvent title is used; adapterChange substitutes "0" for an empty title,
            // but this path does not.
            holder.updatePlayingState(this.playbackEvent.mediaId, this.playbackEvent.state);
        }

        // Recording the holder under its album code is what lets adapterChange reach bound cards.
        // A recycled holder may also stay under an earlier code, in which case it is just updated
        // once per key.
        viewHolders.put(this.albums.get(position).getCode(), holder);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is captured at bind time, so the listener reports the index the card
                // had when it was last bound.
                listener.onTrackClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return (this.albums != null) ? this.albums.size() : 0;
    }

    /**
     * Keyed by album code and filled only by onBindViewHolder; it is emptied on detach.
     */
    private SparseArray<AlbumListAdapter.AlbumViewHolder> viewHolders = new SparseArray<>();

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Because the subscription is sticky, registering immediately delivers the last posted
        // PlaybackStateEvent, restoring play state on attach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Unregistering stops adapterChange from reaching this adapter, and clearing the map drops
        // the holders of the detached list.
        EventBus.getDefault().unregister(this);
        viewHolders.clear();
    }

    /**
     * Sticky, so registration receives the last event posted before it. Events replace the stored
     * playbackEvent in arrival order.
     */
    @Subscribe(sticky = true)
    public void adapterChange(PlaybackStateEvent event) {
        this.playbackEvent = event;
        String title = (this.playbackEvent.mediaId.isEmpty()) ? "0" : this.playbackEvent.mediaId;
        int playingState = this.playbackEvent.state;
        // Every recorded holder is updated in place, without notifying the adapter, so no card is
        // rebound.
        for (int i = 0; i < viewHolders.size(); i++) {
            AlbumViewHolder h = viewHolders.valueAt(i);
            if (h != null) h.updatePlayingState(title, playingState);
        }
    }
}
