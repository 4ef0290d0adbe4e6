/*
 * Shows recently purchased albums as rows in a RecyclerView, each with title, artist, jacket,
 * status badges, an action menu and a nested list of the album's tracks. The adapter binds each
 * row through AlbumViewHolder.bind and records the holder under its album code in viewHolders.
 * While attached to a RecyclerView it is registered on the default EventBus, so downloadChange can
 * find a row by album code and rebind it. Menu actions and track clicks leave the row as EventBus
 * events or activity starts rather than through the adapter.
 */
package com.renveren.ototoy.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;
import com.renveren.ototoy.ui.ArticleViewActivity;
import com.renveren.ototoy.ui.AttachmentsListActivity;
import com.renveren.ototoy.utils.MediaUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Every row uses the same layout and the same holder type, so the adapter has no view types and
 * onBindViewHolder casts straight to AlbumViewHolder.
 */
public class RecentPurchaseAlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;

    private static final String TAG = RecentPurchaseAlbumAdapter.class.getSimpleName();
    /**
     * Maps album code to the holder last bound for it, which lets event handlers reach a visible
     * row without scanning the list; it is filled in onBindViewHolder and emptied on detach.
     */
    private SparseArray<AlbumViewHolder> viewHolders = new SparseArray<>();
    /**
     * Holds the last sticky PlaybackStateEvent received, or null until one arrives.
     */
    private PlaybackStateEvent playbackState;
    private int selectedPosition = -1;

    /**
     * Never null after construction, because a null argument is replaced by an empty list;
     * getItemCount still checks for null in case the public field is reassigned.
     */
    public List<OTAlbum> albums;
    /**
     * Shared track set passed to every holder, which selects its own album's tracks by product
     * code.
     */
    public OTTracks tracks;
    private boolean hasOverflow = true;
    private Activity activity;

    /**
     * Receives the adapter position when a whole row is clicked.
     */
    private OnTrackClickListener listener;

    /**
     * The activity is kept separately from the context because download actions and holders need
     * an Activity, while inflation only needs the context.
     */
    public RecentPurchaseAlbumAdapter(Context context, Activity activity, List<OTAlbum> albums, OTTracks tracks, OnTrackClickListener listener) {
        super();
        this.context = context;
        this.activity = activity;
        this.inflater = LayoutInflater.from(context);
        this.albums = (albums != null) ? albums : new ArrayList<OTAlbum>();
        this.tracks = (tracks != null) ? tracks : new OTTracks();
        this.listener = listener;

        this.playbackState = null;
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // create a new view
        View rowView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_mylibrary_recentpurchase, viewGroup, false);

        TextView titleView = (TextView) rowView.findViewById(R.id.titleTextView);

        TextView artistView = (TextView) rowView.findViewById(R.id.artistTextView);


        ImageView artworkView = (ImageView) rowView.findViewById(R.id.titleImageView);
        RecyclerView trackRecycler = (RecyclerView) rowView.findViewById(R.id.recyclerview);


        ActionMenuView menuWidget = (ActionMenuView) rowView.findViewById(R.id.action_menu);

        ImageView overflowButton = (ImageView) rowView.findViewById(R.id.more_vert_button);

        ImageView cliped = (ImageView) rowView.findViewById(R.id.icon_clipped);
        ImageView free = (ImageView) rowView.findViewById(R.id.icon_free);
        ImageView playable = (ImageView) rowView.findViewById(R.id.icon_trial);
        TextView duration = (TextView) rowView.findViewById(R.id.trial_duration);

        ImageView article = (ImageView) rowView.findViewById(R.id.icon_article);
        ImageView attachments = (ImageView) rowView.findViewById(R.id.icon_attachements);

        ImageView library_added = (ImageView) rowView.findViewById(R.id.icon_library_added);

        ImageView downloaded = (ImageView) rowView.findViewById(R.id.icon_file_downloaded);
        ImageView hires = (ImageView) rowView.findViewById(R.id.icon_hires);
        ImageView cdquality = (ImageView) rowView.findViewById(R.id.icon_cdquality);

        // The holder keeps every looked-up view, so binding never calls findViewById again on a
        // recycled row.
        return new AlbumViewHolder(rowView, titleView, artistView, artworkView, trackRecycler,
                menuWidget, overflowButton,
                free, playable, duration, article, attachments, cliped, library_added, downloaded, hires, cdquality);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
        AlbumViewHolder holder = (AlbumViewHolder) vh;

        holder.titleView.setText(albums.get(position).getTitle());
        // bind sets the title again from the album, so the setText just above is repeated by it.
        holder.bind(this.activity, this.albums.get(position), this.tracks);
        // The album code is the key that downloadChange uses for its lookup; binding another
        // holder for the same code replaces the earlier entry.
        viewHolders.put(this.albums.get(position).getCode(), holder);


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position captured when this row was bound.
                listener.onTrackClick(position);

            }
        });

    }

    @Override
    public int getItemCount() {
        if (albums != null)
            return albums.size();

        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registering here means sticky playback and download events posted earlier are delivered
        // straight away, and it pairs with the unregister on detach so the adapter is registered
        // at most once.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Unregistering stops events reaching rows that no longer exist; the holders are then
        // dropped so that no stale view is rebound.
        EventBus.getDefault().unregister(this);

        viewHolders.clear();
    }


    /**
     * Keeps the latest playback event. An empty title maps to "0", as in RecentPurchaseTrackListAdapter.
     * Per-track rows are updated by the nested track adapter's own handler.
     */
    @Subscribe(sticky = true)
    public void adapterChange(PlaybackStateEvent event) {
        playbackState = event;
        String playbackTitle = playbackState.mediaId;

        if (playbackTitle.isEmpty())
            playbackTitle = "0";

        for(int i=0; i < viewHolders.size(); i++) {
            AlbumViewHolder holder = viewHolders.valueAt(i);
        }
    }

    @Subscribe(sticky = true)
    public void downloadChange(DownloadStateEvent event) {
        // Looks up the row by the event's product code; a null result means that album has not
        // been bound since the last detach, and then nothing is done.
        AlbumViewHolder vh = viewHolders.get(event.pcode.intValue());
        if (vh != null)
            vh.bind(vh.activity, vh.album, vh.albumTracks);
    }



    /**
     * Acts as the track-click listener for its nested track list, turning a track position into an
     * album-level event.
     */
    public final static class AlbumViewHolder extends RecyclerView.ViewHolder
            implements OnTrackClickListener {

        /**
         * These three are saved on each bind so that a later rebind (from downloadChange or the
         * delete action) can repeat it without the adapter.
         */
        Activity activity;
        OTAlbum album;
        OTTracks albumTracks;

        private String artistName;
        private TextView titleView;
        private TextView artistView;
        private ImageView artworkView;
        private RecyclerView trackRecycler;
        private List<OTTrack> trackList;
        private View rootView;

        /**
         * Reset to zero on each bind and counted only for purchased albums.
         */
        private Integer downloadedCount;
        private boolean allDownloaded;
        /**
         * Read by bind and buildMenu; it decides between the play and preview items and whether
         * the clip, buy and attachments parts apply.
         */
        private Boolean purchased;

        private RecentPurchaseTrackListAdapter trackAdapter;

        private ActionMenuView menuView;
        private ImageView overflowButton;

        private ImageView freeIcon;
        private ImageView trialIcon;
        private TextView trialDuration;


        private ImageView articleIcon;
        private ImageView attachmentsIcon;
        private ImageView clippedIcon;
        private ImageView libraryAddedIcon;

        private ImageView downloadedIcon;
        private ImageView hiresIcon;
        private ImageView cdQualityIcon;

        /**
         * Only the full constructor calls this; it hands the root view to RecyclerView.ViewHolder.
         */
        private AlbumViewHolder(View root) {
            super(root);
        }

        public AlbumViewHolder(View root, TextView title, TextView artist,
                               ImageView artwork, RecyclerView tracks,
                               ActionMenuView menu, ImageView overflowButton,
                               ImageView free, ImageView trial, TextView trialDuration,
                               ImageView article, ImageView attachments, ImageView cliped,
                               ImageView library_added, ImageView downloaded,
                               ImageView hires, ImageView cdquality) {
            this(root);
            titleView = title;
            artistView = artist;
            artworkView = artwork;
            trackRecycler = tracks;
            menuView = menu;
            this.overflowButton = overflowButton;
            freeIcon = free;
            trialIcon = trial;
            this.trialDuration = trialDuration;
            articleIcon = article;
            attachmentsIcon = attachments;
            clippedIcon = cliped;
            libraryAddedIcon = library_added;
            downloadedIcon = downloaded;
            hiresIcon = hires;
            cdQualityIcon = cdquality;

            rootView = root;
        }

        /**
         * Every badge is hidden first, then only the ones that apply are shown, so a recycled
         * holder never keeps badges from another album; after that the menu and the nested track
         * adapter are rebuilt.
         */
        public void bind(Activity activity, OTAlbum album, OTTracks tracks) {
            this.activity = activity;
            this.albumTracks = tracks;
            this.trackAdapter = null;
            this.trackList = null;
            // buildMenu clears the menu as well, but clearing here empties it before any other
            // state changes.
            this.menuView.getMenu().clear();


            freeIcon.setVisibility(View.GONE);
            this.trialIcon.setVisibility(View.GONE);
            this.trialDuration.setVisibility(View.GONE);

            this.clippedIcon.setVisibility(View.GONE);
            this.libraryAddedIcon.setVisibility(View.GONE);

            this.downloadedIcon.setVisibility(View.GONE);
            // Puts the plain badge image back in case a previous bind switched it to the done-all
            // icon.
            this.downloadedIcon.setImageResource(R.color.badge_downloaded);

            this.articleIcon.setVisibility(View.GONE);
            this.attachmentsIcon.setVisibility(View.GONE);

            this.hiresIcon.setVisibility(View.GONE);
            this.cdQualityIcon.setVisibility(View.GONE);



            // Reset on every bind. downloadedCount counts tracks of this album that have a local
            // file.
            this.downloadedCount = 0;
            this.allDownloaded = false;

            this.album = album;


            // Set before buildMenu runs, because buildMenu branches on it.
            purchased = LibraryManager.getInstance().isAlbumInLibrary(this.album.getCode());

            // The track adapter, the badge checks and later track clicks all use this list.
            trackList = tracks.getTracksByPcode(this.album.getCode());

            titleView.setText(this.album.getTitle());
            // Must be set before buildMenu, which compares it with "Various Artists" and checks it
            // for empty to decide on the artist item.
            artistName = LibraryManager.getInstance().getArtistNameByProduct(this.album.getCode());
            artistView.setText(artistName);
            ImageLoader.loadAlbumJacket(artworkView, this.album.getCode());


            // The first track is captured for the artist action (item 9), which takes the artist
            // code from it.
            OTTrack track = trackList.get(0);

            if (purchased) {
                this.libraryAddedIcon.setVisibility(View.VISIBLE);
            } else {

                this.libraryAddedIcon.setVisibility(View.GONE);
            }

            // Check if available in Hires & CD quality
            if (trackList.size() > 0) {
                // Quality badges are judged from the first track only and stand for the whole
                // album.
                if (MediaUtils.isHiRes(trackList.get(0))) {
                    this.hiresIcon.setVisibility(View.VISIBLE);
                }

                if (MediaUtils.isCdQuality(trackList.get(0))) {
                    this.cdQualityIcon.setVisibility(View.VISIBLE);
                }
            }



            if (purchased) {

                // For example, with 3 tracks and 2 local files the badge shows in its plain form
                // and allDownloaded stays false; with 3 of 3 it switches to the done-all icon;
                // with 0 it stays hidden.
                for (OTTrack aTrack : trackList) {
                    if (MediaUtils.hasLocalFile(aTrack.code)) {

                        this.downloadedIcon.setVisibility(View.VISIBLE);
                        downloadedCount++;
                    }
                }

                if (trackList.size() == downloadedCount) {
                    allDownloaded = true;
                    this.downloadedIcon.setImageResource(R.drawable.ic_done_all_grey_18dp);
                }
            }

            // Runs after purchased, album and artistName are set for this bind, since it reads all
            // three.
            buildMenu();

            Boolean variousArtists = false;
            if (artistName.equals("Various Artists"))
                variousArtists = true;

            // The holder itself is the listener, so a track tap arrives in onTrackClick with the
            // track's index in trackList.
            this.trackAdapter = new RecentPurchaseTrackListAdapter(
                    OTOTOYApplication.getContext(),
                    this.trackList,
                    this);
            LinearLayoutManager llm = new LinearLayoutManager(
                    OTOTOYApplication.getContext(),
                    LinearLayoutManager.VERTICAL, false);
            // A new adapter and layout manager are set on each bind, so the nested list never
            // shows tracks of an album that was bound earlier.
            llm.setItemPrefetchEnabled(true);
            this.trackRecycler.setHasFixedSize(true);
            this.trackRecycler.setItemViewCacheSize(20);
            this.trackRecycler.setDrawingCacheEnabled(true);
            this.trackRecycler.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
            this.trackRecycler.setLayoutManager(llm);
            this.trackRecycler.setAdapter(this.trackAdapter);

            // Item ids: 1 article, 3 clip toggle, 4 play/preview, 5 buy, 6 download, 7 delete, 8
            // album page, 9 artist page, 10 attachments. These must match the ids added in
            // buildMenu and in case 6.
            menuView.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Only the buy case assigns a value to this.
                    String url = "";
                    switch (item.getItemId()) {
                        case 1: {
                            Bundle args = new Bundle();
                            // The album code and the article type's ordinal go in a bundle under
                            // "showArticle", which ArticleViewActivity reads.
                            args.putInt("code", AlbumViewHolder.this.album.getCode());
                            args.putInt("article_type", ArticleViewActivity.ArticleType.Album.ordinal());

                            Intent intent = new Intent(OTOTOYApplication.getContext(),
                                    ArticleViewActivity.class);
                            intent.putExtra("showArticle", args);
                            // The activity is started from the application context rather than an
                            // Activity, and Android requires FLAG_ACTIVITY_NEW_TASK for that.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);


                            OTOTOYApplication.getContext().startActivity(intent);
                            break;
                        }

                        case 3: { //CLIP
                            // Toggles the clip state by reading the current state from
                            // LibraryManager, so the badge follows the stored state and not a
                            // local flag; the menu title is not changed until the next buildMenu.
                            if (LibraryManager.getInstance().isClipped(album.getCode())) {

                                clippedIcon.setVisibility(View.GONE);
                                LibraryManager.getInstance().removeTracksFromClip(album.getCode());
                            } else {
                                clippedIcon.setVisibility(View.VISIBLE);
                                LibraryManager.getInstance().addTracksToClip(album.getCode());
                            }
                            break;
                        }

                        case 4: {
                            // Tracks are read from LibraryManager's own track set and not from the
                            // holder's albumTracks, then posted with the album and the value 1.
                            List<OTTrack> tracksList = LibraryManager.getInstance().tracks.getTracksByPcode(album.getCode());
                            AlbumTrackList event = new AlbumTrackList(album, tracksList, 1);
                            EventBus.getDefault().post(event);

                            break;
                        }
                        case 5: { //BUY
                            // The URL is passed as an event, so whoever handles OpenCustomTabEvent
                            // opens the tab; this holder does not.
                            url = MediaUtils.getArtistPageUrl(album.getCode());

                            Uri uri = Uri.parse(url);
                            EventBus.getDefault().post(new OpenCustomTabEvent(uri));

                            break;
                        }
                        case 6: { //DOWNLOAD
                            // Starts the album download with the saved Activity, then swaps the
                            // menu entry for the delete item 7 without waiting for the download to
                            // finish.
                            TrackDownloadManager.getInstance().downloadAlbum(album.getCode(),
                                    AlbumViewHolder.this.activity);
                            AlbumViewHolder.this.menuView.getMenu().removeItem(6);
                            AlbumViewHolder.this.menuView.getMenu().add(Menu.NONE, 7, 0, R.string.actionmenu_download_delete);
                            break;
                        }
                        case 7: {
                            // Downloads are deleted first, so the rebind that follows counts local
                            // files after the deletion.
                            TrackDownloadManager.getInstance().deleteAlbumDownloads(album.getCode());

                            // Rebind so badges, counts and menu reflect the deleted downloads.
                            AlbumViewHolder.this.bind(
                                    AlbumViewHolder.this.activity,
                                    AlbumViewHolder.this.album,
                                    AlbumViewHolder.this.albumTracks);

                            break;
                        }
                        case 8: { //GO ALBUM PAGE

                            List<OTTrack> tracksList = LibraryManager.getInstance().tracks.getTracksByPcode(album.getCode());

                            // The album's tracks are wrapped in a new OTTracks holding the list
                            // and its size, then posted with the artist name, false and "library"
                            // for whoever opens the album page.
                            OTTracks albumTracks = new OTTracks(tracksList.size(), tracksList);
                            String artistName = LibraryManager.getInstance().getArtistNameByProduct(album.getCode());

                            EventBus.getDefault().post(new AlbumOpenEvent(album, albumTracks, artistName, false, "library"));



                            break;
                        }

                        case 9: {//GO ARTIST PAGE
                            // The artist code comes from the first track captured at bind time.
                            OTArtist artist = LibraryManager.getInstance().getArtist(track.getAcode());
                            EventBus.getDefault().post(new ArtistSelection(artist, false));
                            break;
                        }

                        case 10: {
                            Bundle args = new Bundle();
                            // The album code is passed in a bundle under "showAttachments"; the
                            // new-task flag is needed for the same application-context start as
                            // the article case.
                            args.putInt("code", album.getCode());

                            Intent intent = new Intent(OTOTOYApplication.getContext(),
                                    AttachmentsListActivity.class);
                            intent.putExtra("showAttachments", args);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            OTOTOYApplication.getContext().startActivity(intent);

                            break;
                        }

                    }
                    // Returns false for every item, including the ones that were handled.
                    return false;
                }

            });

            // The overflow button opens the ActionMenuView's overflow directly, so the menu items
            // appear through this button.
            overflowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuView.showOverflowMenu();
                }
            });
        }

        /**
         * Rebuilds the menu from scratch; the clear keeps a rebind from duplicating ids. Purchased
         * albums get play, plus attachments when files exist. Others get preview, a clip toggle
         * and buy. The article item depends on hasArticles for the album code.
         */
        private void buildMenu() {
            // For example, a purchased album with articles and attachments by a named artist gets
            // items 4 (play), 1, 10 and 9; an unpurchased clipped "Various Artists" album gets 4
            // (preview), 3 (remove clip) and 5, plus 1 if it has articles.
            menuView.getMenu().clear();
            if (purchased) {
                menuView.getMenu().add(Menu.NONE, 4, 0, R.string.actionmenu_play_album);
            } else {
                menuView.getMenu().add(Menu.NONE, 4, 0, R.string.actionmenu_preview_album);
            }

            if (LibraryManager.getInstance().hasArticles(album.getCode())) {
                this.articleIcon.setVisibility(View.VISIBLE);
                menuView.getMenu().add(Menu.NONE, 1, 0, R.string.actionmenu_read_article);
            } else {
                this.articleIcon.setVisibility(View.GONE);
            }

            if (purchased) {
                if (LibraryManager.getInstance().hasAttachments(album.getCode())) {
                    this.attachmentsIcon.setVisibility(View.VISIBLE);
                    menuView.getMenu().add(Menu.NONE, 10, 0, R.string.actionmenu_list_attachments);
                } else {
                    this.attachmentsIcon.setVisibility(View.GONE);
                }

            }

            if (!purchased) {

                if (LibraryManager.getInstance().isClipped(album.getCode())) {
                    this.clippedIcon.setVisibility(View.VISIBLE);
                    menuView.getMenu().add(Menu.NONE, 3, 0, R.string.actionmenu_remove_clip);
                } else {
                    this.clippedIcon.setVisibility(View.GONE);
                    menuView.getMenu().add(Menu.NONE, 3, 0, R.string.actionmenu_add_clip);
                }
            }
            if (!purchased) {
                menuView.getMenu().add(Menu.NONE, 5, 0, R.string.actionmenu_buy);
            }

            // Compilations and albums with an empty artist name get no artist-page item.
            if (!artistName.isEmpty() && !artistName.equals("Various Artists"))
                menuView.getMenu().add(Menu.NONE, 9, 0, R.string.actionmenu_view_artist);
        }


        @Override
        public void onTrackClick(int position) {
            // The position indexes trackList, which was built for this album in bind, so the event
            // carries both the list and the index.
            AlbumTrackIndex event = new AlbumTrackIndex(album, trackList, position);

            EventBus.getDefault().post(event);
        }
    }

}
