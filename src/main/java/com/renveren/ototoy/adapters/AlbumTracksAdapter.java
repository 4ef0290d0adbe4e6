/*
 * Builds an album screen list from two row types. The header row's views, badges and overflow menu
 * are filled from LibraryManager lookups by album code. Track rows are filled from the list given
 * to the constructor. onCreateViewHolder picks the layout from getItemViewType. onBindViewHolder
 * fills each row and records every track holder by its track code in holdersByTrackId. Each
 * PlaybackStateEvent, including the sticky one applied at bind time, is passed to every recorded
 * holder, so the current track's row is the only one shown as playing or paused.
 */
package com.renveren.ototoy.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.data.LibraryManager;
import com.renveren.ototoy.download.TrackDownloadManager;
import com.renveren.ototoy.events.AlbumTrackList;
import com.renveren.ototoy.events.ArtistSelection;
import com.renveren.ototoy.events.PlaybackStateEvent;
import com.renveren.ototoy.events.OpenCustomTabEvent;
import com.renveren.ototoy.models.OTAlbum;
import com.renveren.ototoy.models.OTArtist;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;
import com.renveren.ototoy.ui.ArticleViewActivity;
import com.renveren.ototoy.ui.AttachmentsListActivity;
import com.renveren.ototoy.utils.ApiClients;
import com.renveren.ototoy.utils.MediaUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Shows an album as one header row at position 0 followed by its tracks, so track i sits at
 * adapter position i + 1. While attached to a RecyclerView it listens for PlaybackStateEvent events to
 * mark the playing track.
 */
public class AlbumTracksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String logTag = AlbumTracksAdapter.class.getSimpleName();
    private int anchorPosition = 0;

    /**
     * Holds one track row's views and the track bound to it. track and equalizerIcon are set in
     * onBindViewHolder, not in the constructor, so updatePlayState must run only after a bind.
     */
    public static final class TrackViewHolder extends RecyclerView.ViewHolder {
        public OTTrack    track;

        /**
         * Set in onBindViewHolder to the drawable placed in playIcon when the row is bound.
         */
        AnimationDrawable equalizerIcon;

        public TextView nameView;
        public TextView artistView;
        public TextView durationView;
        public TextView numberView;
        public ImageView playIcon;
        /**
         * Copied from the adapter's hiResAvailable when the holder is created, so every track row
         * gets the same value.
         */
        public Boolean hiRes = false;
        public ImageView downloadedIcon;
        public ImageView hiresIcon;
        public View rootView;

        /**
         * Reached only through this(itemView) in the public constructor below.
         */
        private TrackViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Takes the child views onCreateViewHolder already looked up, so binding never searches
         * the view tree again; rootView is the row view itself.
         */
        public TrackViewHolder(
                View itemView,
                TextView nameView,
                TextView artistView,
                TextView durationView,
                TextView numberView,
                ImageView playIcon,
                ImageView hiresIcon,
                ImageView downloadedIcon,
                Boolean hiRes) {
            this(itemView);
            this.nameView = nameView;
            this.artistView = artistView;
            this.durationView = durationView;
            this.numberView = numberView;
            this.playIcon = playIcon;
            this.hiRes = hiRes;
            this.downloadedIcon = downloadedIcon;
            this.hiresIcon = hiresIcon;
            this.rootView = itemView;
        }

        /**
         * Compares title, a media id, with this row's track code and sets the row's look from the
         * playback state number. For the matching row, playing gives a bold name and a running
         * equalizer in place of the number. Paused keeps the bold name and icon but halts the
         * animation. None or stopped restores the number and a regular name. Any other state
         * leaves the matching row as it was, since the switch has no default. Example: title "X"
         * with STATE_PAUSED on the row whose code is "X" gives a bold name, a still icon and a
         * hidden number.
         */
        public final void updatePlayState(String title, int number) {
            // In the matching-track branches this one drawable is both set into playIcon and
            // started or stopped, so the animation that changes is the one on screen.
            AnimationDrawable eqAnimation = (AnimationDrawable) ContextCompat.getDrawable(OTOTOYApplication.getContext(), R.drawable.ic_graphic_eq_white_36dp);
            // Calls equals on title, so title must not be null; both callers in the adapter pass
            // "0" in place of an empty media id.
            if(title.equals(track.code)) {
                switch(number) {
                    case PlaybackStateCompat.STATE_PLAYING:
                        // playing
                        nameView.setTypeface(Typeface.DEFAULT_BOLD);
                        playIcon.setImageDrawable(eqAnimation);
                        eqAnimation.start();
                        // INVISIBLE rather than GONE keeps the number's space, so the row does not
                        // shift when the icon takes its place.
                        numberView.setVisibility(View.INVISIBLE);
                        playIcon.setVisibility(View.VISIBLE);
                        break;
                    case PlaybackStateCompat.STATE_NONE:
                    // NONE and STOPPED share the same reset look as a row that is not current.
                    case PlaybackStateCompat.STATE_STOPPED:
                        nameView.setTypeface(Typeface.DEFAULT);
                        playIcon.setImageDrawable(eqAnimation);
                        eqAnimation.stop();
                        numberView.setVisibility(View.VISIBLE);
                        playIcon.setVisibility(View.INVISIBLE);
                        break;
                    case PlaybackStateCompat.STATE_PAUSED:
                        // paused
                        nameView.setTypeface(Typeface.DEFAULT_BOLD);
                        playIcon.setImageDrawable(eqAnimation);
                        eqAnimation.stop();
                        numberView.setVisibility(View.INVISIBLE);
                        playIcon.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                // Every row that is not the current track returns to the plain look with its
                // number showing.
                nameView.setTypeface(Typeface.DEFAULT);
                playIcon.setImageDrawable(eqAnimation);
                equalizerIcon.stop();
                numberView.setVisibility(View.VISIBLE);
                playIcon.setVisibility(View.INVISIBLE);
            }
        }
    }
    /**
     * Holds the header row's views and the album state that bind works out: the album's tracks
     * from LibraryManager, whether it is in the library, and how many tracks have local files.
     * rebuildMenu reads purchased, allDownloaded and artistName, so it must run after bind has set
     * them.
     */
    public static final class AlbumHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView artistView;
        private TextView priceView;
        private ImageView clipIcon;
        private ImageView articleIcon;
        private ImageView attachmentsIcon;
        private ImageView moreButton;
        private ActionMenuView actionMenu;
        private ImageView libraryAddedIcon;
        private ImageView downloadedIcon;
        private ImageView hiresIcon;
        private ImageView cdQualityIcon;
        private View rootView;

        private String artistName;
        private OTAlbum album;
        private List<OTTrack> albumTracks;
        private Boolean purchased;
        private Activity activity;
        /**
         * True only when the album is in the library and every track in albumTracks has a local
         * file; rebuildMenu leaves out the download item when it is true.
         */
        private boolean allDownloaded;
        private Boolean downloadQueued;
        /**
         * Count of tracks with a local file, reset to 0 at the start of every bind.
         */
        private Integer downloadedCount;


        private AlbumHeaderViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Takes the child views onCreateViewHolder already looked up; rootView is the header row
         * itself.
         */
        public AlbumHeaderViewHolder(
                View itemView,
                TextView titleView,
                TextView artistView,
                TextView priceView,
                ImageView clipIcon,
                ImageView articleIcon,
                ImageView attachmentsIcon,
                ImageView moreButton,
                ActionMenuView actionMenu,
                ImageView libraryAddedIcon,
                ImageView downloadedIcon,
                ImageView hiresIcon,
                ImageView cdQualityIcon) {

            this(itemView);
            this.titleView         = titleView;
            this.artistView        = artistView;
            this.priceView         = priceView;
            this.clipIcon          = clipIcon;
            this.articleIcon       = articleIcon;
            this.attachmentsIcon   = attachmentsIcon;
            this.moreButton        = moreButton;
            this.actionMenu        = actionMenu;
            this.libraryAddedIcon  = libraryAddedIcon;
            this.downloadedIcon    = downloadedIcon;
            this.hiresIcon         = hiresIcon;
            this.cdQualityIcon     = cdQualityIcon;
            this.rootView          = itemView;
        }

        /**
         * Resets every badge, counter and the price to hidden or zero, then shows only what
         * applies to this album. Holders are recycled, and bind also runs again after downloads
         * are deleted, so clearing first keeps an earlier album's or state's badges from carrying
         * over. The menu is rebuilt and both click listeners are set on every call.
         */
        public final void bind(Activity activity, OTAlbum album) {

            this.activity = activity;
            this.album = album;
            // This lookup can differ from the adapter's own track list. The badges, price and menu
            // below all use it, and size() is read on it, so it must not return null.
            this.albumTracks = LibraryManager.getInstance().tracks.getTracksByPcode(this.album.getCode());

            priceView.setVisibility(View.GONE);

            downloadedCount = 0;
            allDownloaded = false;
            downloadQueued = false;

            articleIcon.setVisibility(View.GONE);
            attachmentsIcon.setVisibility(View.GONE);
            clipIcon.setVisibility(View.GONE);
            libraryAddedIcon.setVisibility(View.GONE);
            downloadedIcon.setVisibility(View.GONE);
            // Starts as the single-download badge and is swapped for the done-all icon below when
            // every track is local.
            downloadedIcon.setImageResource(R.color.badge_downloaded);
            hiresIcon.setVisibility(View.GONE);
            cdQualityIcon.setVisibility(View.GONE);

            titleView.setText(this.album.getTitle());
            artistName = LibraryManager.getInstance().getArtistNameByProduct(album.getCode());
            artistView.setText(artistName);

            purchased = LibraryManager.getInstance().isAlbumInLibrary(this.album.getCode());

            // The downloaded badge shows as soon as one track has a local file.
            if (purchased) {
                for (OTTrack track : albumTracks) {
                    if (MediaUtils.hasLocalFile(track.code)) {
                        downloadedIcon.setVisibility(View.VISIBLE);
                        downloadedCount++;
                    }
                }
            }
            // Example: 10 tracks with 10 local files gives allDownloaded true and the done-all
            // icon. 9 of 10 keeps the plain badge and leaves the download item in the menu. An
            // owned album with no tracks here also counts as all downloaded, since 0 equals 0.
            if (purchased && albumTracks.size() == downloadedCount) {
                downloadQueued = false;
                allDownloaded = true;
                downloadedIcon.setImageResource(R.drawable.ic_done_all_grey_18dp);
            }
            if (purchased) {
                libraryAddedIcon.setVisibility(View.VISIBLE); // Added in library
            }

            // Quality badges are judged from the first track alone; an empty list shows neither.
            if (albumTracks.size() > 0) {
                if (MediaUtils.isHiRes(albumTracks.get(0))) {
                    hiresIcon.setVisibility(View.VISIBLE);
                }
                if (MediaUtils.isCdQuality(albumTracks.get(0))) {
                    cdQualityIcon.setVisibility(View.VISIBLE);
                }
            }

            if (!purchased) {
                // albumPrice must be a decimal integer string. For example "2000" is shown as a
                // yen amount with grouping, like ¥2,000. An album with no tracks here shows no price.
                NumberFormat format = NumberFormat.getCurrencyInstance(Locale.JAPAN);
                if (albumTracks.size() > 0 && albumTracks.get(0).albumPrice != null) {
                    // A price that is not a plain integer makes Integer.valueOf throw
                    // NumberFormatException out of bind.
                    String price = format.format(Integer.valueOf(albumTracks.get(0).albumPrice));
                    priceView.setText(price);
                    priceView.setVisibility(View.VISIBLE);
                }
            }

            // Must come after purchased, allDownloaded and artistName are set above, because the
            // menu items depend on them.
            rebuildMenu();

            // Item ids must match those added in rebuildMenu and in case 6: 1 article, 3 clip
            // toggle, 4 post track list, 5 buy, 6 download, 7 delete downloads, 8 artist, 9
            // attachments.
            actionMenu.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    int id = item.getItemId();
                    // Looked up again at click time instead of reusing the field, so each action
                    // sees the library's tracks as they are when clicked.
                    List<OTTrack> albumTracks     = LibraryManager.getInstance().tracks.getTracksByPcode(album.getCode());

                    switch(id) {
                        // Started from the application context, which is not an Activity, so
                        // FLAG_ACTIVITY_NEW_TASK is needed. The album code and article type travel
                        // in a bundle under the showArticle extra.
                        case 1:
                            Bundle data = new Bundle();
                            data.putInt("code", album.getCode());
                            data.putInt("article_type", ArticleViewActivity.ArticleType.Album.ordinal());
                            Intent showArticle = new Intent(OTOTOYApplication.getContext(), ArticleViewActivity.class);
                            showArticle.putExtra("showArticle", data);
                            showArticle.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            OTOTOYApplication.getContext().startActivity(showArticle);
                            break;
                        // Flips the clip state in LibraryManager and shows or hides the clip icon
                        // directly, without a rebind.
                        case 3:
                            if (LibraryManager.getInstance().isClipped(album.getCode())) {
                                clipIcon.setVisibility(View.GONE);
                                LibraryManager.getInstance().removeTracksFromClip(album.getCode());
                            } else {
                                clipIcon.setVisibility(View.VISIBLE);
                                LibraryManager.getInstance().addTracksToClip(album.getCode());
                            }
                            break;
                        // Hands the album and its current tracks to whichever subscriber handles
                        // AlbumTrackList events.
                        case 4:
                            AlbumTrackList trackEvent = new AlbumTrackList(album, albumTracks, 1);
                            EventBus.getDefault().post(trackEvent);
                            break;
                        case 5:
                            // The request runs on a new thread and its result is observed on the
                            // main thread.
                            ApiClients.getApiService().listTracksInAlbum(album.getCode())
                                .subscribeOn(Schedulers.newThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<OTTracks>() {
                                  @Override
                                  public void onCompleted() {
                                  }

                                  @Override
                                  public void onError(Throwable e) {
                                  }

                                  @Override
                                  public void onNext(OTTracks response) {
                                      // On a true result, a cart URL is built from the returned
                                      // tracks and posted as an OpenCustomTabEvent. On a false
                                      // result, a long toast is shown instead.
                                      if (response.result) {
                                          String cartUrl = MediaUtils.getCartUrl(response.getTracks());
                                          Uri cartUri = Uri.parse(cartUrl);
                                          EventBus.getDefault().post(new OpenCustomTabEvent(cartUri));
                                      } else {
                                          Toast.makeText(OTOTOYApplication.getContext(), R.string.request_news_error, Toast.LENGTH_LONG).show();
                                      }
                                  }
                                });
                            break;
                        // After the album download starts, the live menu swaps the download item
                        // for the delete item (id 7) without a full rebuild.
                        case 6:
                            TrackDownloadManager.getInstance().downloadAlbum(album.getCode(), activity);
                            actionMenu.getMenu().removeItem(6);
                            actionMenu.getMenu().add(0, 7, 0, R.string.actionmenu_download_delete);
                            break;
                        // Rebinding recounts local files and rebuilds the menu, so the download
                        // item comes back once the files are gone.
                        case 7:
                            TrackDownloadManager.getInstance().deleteAlbumDownloads(album.getCode());
                            bind(activity, AlbumHeaderViewHolder.this.album);
                            break;
                        // Uses the first track's artist code, so albumTracks must be non-empty.
                        // rebuildMenu adds this item only when artistName is non-empty and not
                        // "Various Artists".
                        case 8:
                            OTArtist artist = LibraryManager.getInstance().getArtist(albumTracks.get(0).getAcode());
                            EventBus.getDefault().post(new ArtistSelection(artist, false));
                            break;
                        // Like the article case, this starts from the application context with
                        // FLAG_ACTIVITY_NEW_TASK and passes the album code in a bundle under the
                        // showAttachments extra.
                        case 9:
                            Bundle attachmentsArgs = new Bundle();
                            attachmentsArgs.putInt("code", album.getCode());
                            Intent showAttachments = new Intent(OTOTOYApplication.getContext(), AttachmentsListActivity.class);
                            showAttachments.putExtra("showAttachments", attachmentsArgs);
                            showAttachments.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            OTOTOYApplication.getContext().startActivity(showAttachments);
                            break;
                    }
                    // Returns false in every case, reporting the click to ActionMenuView as not
                    // consumed.
                    return false;
                }
            });

            // The more button only opens the action menu's overflow; the items there are the ones
            // rebuildMenu added.
            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionMenu.showOverflowMenu();
                }
            });

        }

        /**
         * Clears the menu and adds items in a fixed order: article, attachments, then the clip
         * toggle and buy for albums not in the library, download for owned albums not fully local,
         * and last the artist. Each badge's visibility is set next to its item, so the header
         * icons and the menu agree.
         */
        private void rebuildMenu() {
            actionMenu.getMenu().clear();
            // The article item and icon follow hasArticles for the album code.
            if (LibraryManager.getInstance().hasArticles(album.getCode())) {
                articleIcon.setVisibility(View.VISIBLE);
                actionMenu.getMenu().add(0, 1, 0, R.string.actionmenu_read_article);
            } else {
                articleIcon.setVisibility(View.GONE);
            }
            if (LibraryManager.getInstance().hasAttachments(album.getCode())) {
                attachmentsIcon.setVisibility(View.VISIBLE);
                actionMenu.getMenu().add(0, 9, 0, R.string.actionmenu_list_attachments);
            } else {
                attachmentsIcon.setVisibility(View.GONE);
            }
            if (!purchased) {
                if (LibraryManager.getInstance().isClipped(album.getCode())) {
                    clipIcon.setVisibility(View.VISIBLE);
                    actionMenu.getMenu().add(0, 3, 0, R.string.actionmenu_remove_clip);
                } else {
                    clipIcon.setVisibility(View.GONE);
                    actionMenu.getMenu().add(0, 3, 0, R.string.actionmenu_add_clip);
                }
            }
            // An owned album never offers buy, and an owned album with every track local offers no
            // download item.
            if (!purchased) {
                actionMenu.getMenu().add(0, 5, 0, R.string.actionmenu_buy_album);
            } else if (!allDownloaded) {
                actionMenu.getMenu().add(0, 6, 0, R.string.actionmenu_download_album);
            }
            // isEmpty is called on artistName, so the name lookup in bind must not return null.
            if (!artistName.isEmpty() && !"Various Artists".equals(artistName)) {
                actionMenu.getMenu().add(0, 8, 0, R.string.actionmenu_view_artist);
            }
        }
    }

    /* FIELDS */
    private List<OTTrack>           tracks;

    private LayoutInflater          inflater;
    /**
     * Called with the row's adapter position on every row click, header included. It is invoked
     * without a null check.
     */
    private OnTrackClickListener    clickListener;

    private Context                 context;
    /**
     * Passed to the header's bind, which hands it to the album download request.
     */
    private Activity                activity;
    private OTAlbum                 album;
    private String                  albumKey;

    /**
     * Handed to every track holder as its hiRes flag.
     */
    private Boolean                 hiResAvailable = false;
    private String                  albumName;

    /**
     * Maps a track code to the last holder bound for it, so playback events reach rows without
     * walking the RecyclerView. A recycled holder can stay under its old code as well as its new
     * one. Both entries point to the same holder, and updatePlayState checks against that holder's
     * current track.
     */
    private Map<String, TrackViewHolder> holdersByTrackId = new HashMap<>();

    /* METHODS */
    public AlbumTracksAdapter(
            Context         context,
            Activity        activity,
            OTAlbum         album,
            String          albumKey,
            String          albumName,
            List<OTTrack>   tracks,
            Boolean         hiResAvailable,
            OnTrackClickListener listener) {

        this.context            = context;
        this.activity           = activity;
        this.inflater           = LayoutInflater.from(context);
        this.album              = album;
        // A null list becomes an empty one, so getItemCount always counts a list, and an album
        // with no tracks shows the header alone.
        this.tracks             = tracks != null ? tracks : new ArrayList<OTTrack>();
        this.clickListener      = listener;
        this.hiResAvailable     = hiResAvailable;
        this.albumKey           = albumKey;
        this.albumName          = albumName;
    }

    /**
     * Looks up each child view once and passes it into the holder constructor. Any type besides
     * ALBUM and TRACK throws, so a new row type needs a branch here and in getItemViewType.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (viewType == VType.TRACK) {
            View inflate = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_albumtracksartistnamecellview, parent, false);

            TextView nameView = (TextView) inflate.findViewById(R.id.trackname);
            TextView artistView = (TextView) inflate.findViewById(R.id.trackartistname);
            TextView durationView = (TextView) inflate.findViewById(R.id.trackduration);
            TextView numberView = (TextView) inflate.findViewById(R.id.tracknumber);
            ImageView playIcon = (ImageView) inflate.findViewById(R.id.play_eq);
            ImageView downloadedIcon = (ImageView) inflate.findViewById(R.id.icon_file_downloaded);
            ImageView hiresIcon = (ImageView) inflate.findViewById(R.id.icon_hires);

            return new TrackViewHolder(inflate, nameView, artistView, durationView, numberView, playIcon, hiresIcon, downloadedIcon, hiResAvailable);

        } else if (viewType == VType.ALBUM) {
            View inflate = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_albumtracksheadercell, parent, false);

            TextView titleView = (TextView) inflate.findViewById(R.id.title);
            TextView artistView = (TextView) inflate.findViewById(R.id.artist);
            TextView priceView = (TextView) inflate.findViewById(R.id.albumprice);
            ImageView clipIcon = (ImageView) inflate.findViewById(R.id.icon_clipped);
            ImageView libraryIcon = (ImageView) inflate.findViewById(R.id.icon_library_added);
            ImageView articleIcon = (ImageView) inflate.findViewById(R.id.icon_article);
            ImageView attachmentsIcon = (ImageView) inflate.findViewById(R.id.icon_attachements);
            ImageView moreButton = (ImageView) inflate.findViewById(R.id.more_vert_button);
            ActionMenuView actionMenu = (ActionMenuView) inflate.findViewById(R.id.action_menu);
            ImageView downloadedIcon = (ImageView) inflate.findViewById(R.id.icon_file_downloaded);
            ImageView hiresIcon = (ImageView) inflate.findViewById(R.id.icon_hires);
            ImageView cdQualityIcon = (ImageView) inflate.findViewById(R.id.icon_cdquality);

            return new AlbumHeaderViewHolder(inflate, titleView, artistView, priceView, clipIcon, articleIcon, attachmentsIcon, moreButton, actionMenu, libraryIcon, downloadedIcon, hiresIcon, cdQualityIcon);
        }

        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof TrackViewHolder) {
            TrackViewHolder trackHolder = (TrackViewHolder) holder;

            // The header occupies position 0, so tracks are read one back; position 3 shows
            // tracks.get(2).
            trackHolder.track = tracks.get(position - 1);
            trackHolder.nameView.setText(trackHolder.track.getTitle());
            // A fresh equalizer drawable is attached on each bind, replacing the one left by the
            // row's earlier track.
            trackHolder.equalizerIcon = (AnimationDrawable) ContextCompat.getDrawable(OTOTOYApplication.getContext(), R.drawable.ic_graphic_eq_white_36dp);
            trackHolder.playIcon.setImageDrawable(trackHolder.equalizerIcon);
            trackHolder.playIcon.setVisibility(View.INVISIBLE);
            trackHolder.downloadedIcon.setVisibility(View.GONE);
            trackHolder.hiresIcon.setVisibility(View.GONE);

            if (trackHolder.hiRes) {
            }

            trackHolder.durationView.setText(MediaUtils.formatDurationSeconds(trackHolder.track.getDuration()));
            // Pads the in-package number to two digits; track 7 becomes "07", while 123 stays
            // "123".
            trackHolder.numberView.setText(String.format("%02d", trackHolder.track.getNumInPackage()));

            // switch it to the current state
            PlaybackStateEvent playbackState = EventBus.getDefault().getStickyEvent(PlaybackStateEvent.class);
            if(playbackState != null) {
                // An empty media id becomes "0", the same substitution adapterChange makes, so
                // both paths compare the same way.
                trackHolder.updatePlayState(playbackState.mediaId.isEmpty() ? "0" : playbackState.mediaId, playbackState.state);
            }

            // set icons for track
            if (MediaUtils.hasLocalFile(trackHolder.track.code)) {
                trackHolder.downloadedIcon.setVisibility(View.VISIBLE);
            }

            // Records the holder under its track code so later PlaybackStateEvents through
            // adapterChange can update this row.
            holdersByTrackId.put(tracks.get(position-1).code, trackHolder);
        } else if (holder instanceof AlbumHeaderViewHolder) {
            AlbumHeaderViewHolder headerHolder = (AlbumHeaderViewHolder) holder;
            headerHolder.bind(activity, this.album);
        }

        // Set on header and track rows alike with the position given at bind time, so the listener
        // gets 0 for the header and i + 1 for track i.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onTrackClick(position);
            }
        });
    }

    /**
     * With the constructor's null guard, an empty track list gives 1, the header alone.
     */
    @Override
    public int getItemCount() {
        /* The header should be included */
        return tracks != null ? tracks.size() + 1 : 0;
    }

    /**
     * Registers only while a RecyclerView holds the adapter; the matching unregister is in
     * onDetachedFromRecyclerView. EventBus throws if the same subscriber registers twice without
     * unregistering.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Registering delivers the last sticky PlaybackStateEvent at once, along with later posts.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);

        // Clearing the map means that after reattaching, events reach only rows that are bound
        // again.
        EventBus.getDefault().unregister(this);

        // Free memory
        holdersByTrackId.clear();
    }

    /**
     * Runs on the posting thread by default and touches views, so PlaybackStateEvent must be posted from
     * the main thread.
     */
    @Subscribe(sticky = true)
    public void adapterChange(PlaybackStateEvent playbackState) {
        // An empty media id is replaced with "0" before it is compared with track codes.
        String title;
        if (playbackState.mediaId.isEmpty()) {
            title = "0";
        } else {
            title = playbackState.mediaId;
        }

        int number = playbackState.state;

        // Every recorded holder is updated, so the row that was playing is reset in the same pass
        // that marks the new one.
        for(Map.Entry<String, TrackViewHolder> entry: holdersByTrackId.entrySet()) {
            TrackViewHolder holder = entry.getValue();

            if(holder != null) {
                holder.updatePlayState(title,number);
            }
        }
    }

    /**
     * Position 0 is always the header and every other position is a track, which matches the
     * position - 1 offset in onBindViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? VType.ALBUM : VType.TRACK;
    }

    /* SUBTYPES */
    private class VType {
        /**
         * Only compared inside this adapter, so the two values need only stay distinct.
         */
        public static final int
            ALBUM = 0,
            TRACK = 1;
    }
}
