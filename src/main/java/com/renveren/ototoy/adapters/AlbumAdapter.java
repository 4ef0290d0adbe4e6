/*
 * Shows a list of OTAlbum entries as cards in a RecyclerView, each with badges and its own action
 * menu. onBindViewHolder passes each album to AlbumViewHolder.bind. bind reads the album's tracks
 * and library state from LibraryManager, sets the badges, price and ranking, and rebuilds the menu
 * through updateMenu; for library albums a background task also counts local files and then
 * refreshes the menu. While attached to a RecyclerView the adapter is registered on the default
 * EventBus, and a DownloadStateEvent rebinds the holder last bound for that album code. Menu
 * choices start activities, post bus events, queue or delete downloads, or fetch a cart link.
 */
package com.renveren.ototoy.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.ActionMenuView;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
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
import com.renveren.ototoy.events.DownloadStateEvent;
import com.renveren.ototoy.events.OpenCustomTabEvent;
import com.renveren.ototoy.images.ImageLoader;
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
import java.util.List;
import java.util.Locale;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Adapter for album cards. Every row is inflated from the same card layout whatever its view type.
 * The most recently bound holder for each album code is kept so that a sticky DownloadStateEvent event
 * can rebind just that card.
 */
public class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "c";
    private static final int TYPE_LISTITEM = 1;
    private static final int TYPE_HEADER = 0;
    private int sourceType = 0;
    private Activity activity;

    /**
     * Row positions index straight into this list, so its order is the display order.
     */
    private List<OTAlbum> albums;
    /**
     * Receives the row index of a tapped card, not the album itself.
     */
    private OnTrackClickListener listener;
    private LayoutInflater inflater;
    /**
     * Keyed by album code and filled on every bind. A holder recycled for another album can stay
     * under its old code too, and adapterChange then rebinds whatever album the holder now holds,
     * because it uses the holder's own fields.
     */
    private SparseArray<AlbumViewHolder> holdersById = new SparseArray<>();
    /**
     * When true each card shows a rank of position + 1. bind tests it as a boolean, so it must not
     * be null.
     */
    private Boolean showRanking = false;
    private Context context;
    /**
     * Handed to every holder created in onCreateViewHolder.
     */
    private boolean compactMode = false;


    public AlbumAdapter(Context context, Activity activity, List<OTAlbum> albums, OnTrackClickListener listener, boolean compactMode) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        // A null list becomes a fresh ArrayList so clearAlbums and addAlbums can change it. A non-null
        // list is stored by reference, so the caller's list and this adapter see the same changes.
        this.albums = albums == null ? new ArrayList<OTAlbum>() : albums;
        this.listener = listener;
        this.activity = activity;
        this.compactMode= compactMode;
    }

    public AlbumAdapter(Context context, Activity activity, List<OTAlbum> albums, Boolean showRankings, OnTrackClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);

        this.albums = albums == null ? new ArrayList<OTAlbum>() : albums;
        this.listener = listener;
        this.showRanking = showRankings;
        this.activity = activity;
        this.compactMode= false;
    }

    /**
     * Empties the shared list in place and asks for a full refresh, so every attached card is
     * rebound or dropped.
     */
    public final void clearAlbums() {
        this.albums.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the shared list; addAll throws on a null argument. The full refresh also rebinds
     * the cards already shown, which renews the positions their click listeners captured.
     */
    public final void addAlbums(List<OTAlbum> newAlbums) {
        this.albums.addAll(newAlbums);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with attachToRoot false because RecyclerView adds the item view to itself;
            // the view type is not consulted.
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.adapter_browsealbumcardview, parent, false);
            ImageView jacket = (ImageView) itemView.findViewById(R.id.jacketimage);
            TextView albumName = (TextView) itemView.findViewById(R.id.albumname);
            TextView artistName = (TextView) itemView.findViewById(R.id.artistname);
            TextView price = (TextView) itemView.findViewById(R.id.albumprice);
            ImageView cliped_icon = (ImageView) itemView.findViewById(R.id.icon_clipped);
            ImageView libraryadded_icon = (ImageView) itemView.findViewById(R.id.icon_library_added);
            ImageView article_icon = (ImageView) itemView.findViewById(R.id.icon_article);
            ImageView attachments_icon = (ImageView) itemView.findViewById(R.id.icon_attachements);
            ImageView more_button = (ImageView) itemView.findViewById(R.id.more_vert_button);
            ActionMenuView menuview = (ActionMenuView) itemView.findViewById(R.id.action_menu);
            ImageView downloaded = (ImageView) itemView.findViewById(R.id.icon_file_downloaded);
            ImageView ishires = (ImageView) itemView.findViewById(R.id.icon_hires);
            ImageView iscdquality = (ImageView) itemView.findViewById(R.id.icon_cdquality);
            View icon_ranking = itemView.findViewById(R.id.icon_ranking);
            TextView icon_ranking_text = (TextView) itemView.findViewById(R.id.icon_ranking_text);
            return new AlbumViewHolder(itemView, this,jacket,albumName,artistName,price,cliped_icon,article_icon,attachments_icon,more_button,menuview,icon_ranking,icon_ranking_text,libraryadded_icon,downloaded, ishires, iscdquality,this.compactMode);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The cast holds because onCreateViewHolder only ever creates AlbumViewHolder.
        AlbumViewHolder viewHolder = (AlbumViewHolder) holder;
        viewHolder.bind(this.activity, albums.get(position), position, this.showRanking);
        // Links the album code to the holder that now shows it, for lookup by adapterChange.
        holdersById.put(albums.get(position).getCode(), viewHolder);
        // The position is captured when the row is bound, so the listener reports the index the
        // row had at its last bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTrackClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The constructors never leave albums null, so the zero branch is only a fallback.
        return albums != null ? albums.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registering here makes the last sticky DownloadStateEvent arrive at once. EventBus
        // throws if an object registers twice, so the unregister on detach is what lets a later
        // attach succeed.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Unregistering also stops the bus from keeping this adapter reachable after the list lets
        // it go.
        EventBus.getDefault().unregister(this);
        // The holders are let go; the map fills again from the binds after a later attach.
        this.holdersById.clear();
    }

    /**
     * Because the subscription is sticky, the last posted DownloadStateEvent arrives as soon as register
     * runs, and later posts arrive as they happen. The Long key is narrowed to int to match album
     * codes from getCode().
     */
    @Subscribe(sticky = true)
    public void adapterChange(DownloadStateEvent info) {
            // No threadMode is given, so this runs on the thread that posted the event, and bind
            // below touches views.
            AlbumViewHolder albumViewHolder = holdersById.get(info.pcode.intValue());
            // Null when no card for this code has been bound since the last attach.
            if (albumViewHolder != null) {
                // Rebinding recomputes the download badge and menu from the current library and
                // download state.
                albumViewHolder.bind(albumViewHolder.activity, albumViewHolder.album, albumViewHolder.position, albumViewHolder.showRanking);
            }
    }


    @Override
    public int getItemViewType(int position) {
        // Only position 0 reports the header type: positions 0, 1, 2 give types 0, 1, 1.
        // RecyclerView pools holders by type, so the holder made for row 0 is reused only for type
        // 0.
        if (position == TYPE_HEADER) {
            return TYPE_HEADER;
        } else {
            return TYPE_LISTITEM;
        }
    }


    /**
     * Holds the card's views plus the state from the last bind. updateMenu, the menu handler and
     * adapterChange all read that state, so bind must run before any of them.
     */
    public static final class AlbumViewHolder extends RecyclerView.ViewHolder {
        private ImageView jacketView;
        private TextView albumNameView;
        private TextView artistNameView;
        private TextView priceView;
        private ImageView clippedIcon;
        private ImageView articleIcon;
        private ImageView attachmentsIcon;
        private ImageView moreButton;
        private ActionMenuView menuView;
        private View rankingView;
        private TextView rankingText;
        private ImageView libraryAddedIcon;
        private ImageView downloadedIcon;
        private ImageView hiresIcon;
        private ImageView cdQualityIcon;
        private AlbumAdapter owner;
        private boolean compactMode;

        /**
         * Package-private so the outer adapter can rebind with the same album.
         */
        OTAlbum album;
        /**
         * The list from the latest bind. The background count compares against this reference to
         * tell whether its result is still current.
         */
        private List<OTTrack> tracks;
        private Boolean owned;
        private String artistName;
        /**
         * Set by the background count. allDownloaded removes the download entry from the menu, and
         * downloadQueued turns entry 6 (download) into 7 (delete).
         */
        private Integer downloadedCount;
        private boolean allDownloaded;
        private Boolean downloadQueued;
        Integer position;

        Boolean showRanking;

        private AlbumViewHolder(View v) {
            super(v);
        }

        public AlbumViewHolder(View view, AlbumAdapter adapter, ImageView jacketView, TextView albumNameView, TextView artistNameView, TextView priceView, ImageView cliped_icon, ImageView article_icon, ImageView attachmentsicon, ImageView more_button, ActionMenuView menu, View icon_ranking, TextView icon_ranking_text, ImageView libraryadded, ImageView file_downloaded, ImageView ishires, ImageView iscdquality,boolean compactMode) {
            this(view);

            this.jacketView = jacketView;
            this.jacketView = jacketView;
            this.albumNameView = albumNameView;
            this.artistNameView = artistNameView;
            this.priceView = priceView;
            this.clippedIcon = cliped_icon;
            this.articleIcon = article_icon;
            this.attachmentsIcon = attachmentsicon;
            this.moreButton = more_button;
            this.menuView = menu;
            this.owner = adapter;
            this.rankingView = icon_ranking;


            this.rankingText = icon_ranking_text;
            this.libraryAddedIcon = libraryadded;
            this.downloadedIcon = file_downloaded;
            this.hiresIcon = ishires;
            this.cdQualityIcon = iscdquality;
            this.compactMode=compactMode;

        }

        Activity activity;

        /**
         * Every badge is first reset to hidden and the download state cleared, because a recycled
         * holder still shows the previous album's state. Only the badges that apply are then shown
         * again.
         */
        public final void bind(Activity activity, OTAlbum album, Integer position, Boolean showRanking) {
            this.activity = activity;
            this.album = album;
            this.position = position;
            this.showRanking = showRanking;

            // Tracks come from the local library by album code; the hi-res and CD-quality badges
            // and the price depend on them.
            tracks = LibraryManager.getInstance().tracks.getTracksByPcode(this.album.getCode());
            downloadedCount = 0;
            allDownloaded = false;
            downloadQueued = false;
            priceView.setVisibility(View.GONE);
            articleIcon.setVisibility(View.GONE);
            attachmentsIcon.setVisibility(View.GONE);
            clippedIcon.setVisibility(View.GONE);
            libraryAddedIcon.setVisibility(View.GONE);
            downloadedIcon.setVisibility(View.GONE);
            // Resets the badge image, which the background count swaps for the done-all drawable
            // once every track has a local file.
            downloadedIcon.setImageResource(R.color.badge_downloaded);
            hiresIcon.setVisibility(View.GONE);
            cdQualityIcon.setVisibility(View.GONE);
            ImageLoader.loadAlbumJacket(this.jacketView, this.album.getCode());
            owned = LibraryManager.getInstance().isAlbumInLibrary(this.album.getCode());

            albumNameView.setText(this.album.getTitle());
            LibraryManager.getInstance();
            // Kept in a field because updateMenu decides on the artist entry from it and calls
            // isEmpty on it.
            artistName = LibraryManager.getArtistNameByProduct(album.getCode());
            artistNameView.setText(artistName);

            // Only albums in the library look for local files. The scan runs off the main thread,
            // and onPostExecute updates the icon and menu on the main thread, unless the holder
            // was bound again meanwhile (recycled for another album, or refreshed).
            if(owned) {
                // Captured before the task starts so onPostExecute can compare it with the field
                // that a later bind may have replaced.
                final List<OTTrack> boundTracks = tracks;
                // counts the album's tracks that already have a local file
                new AsyncTask() {
                    @Override
                    protected Object doInBackground(Object[] objects) {
                        // Runs off the main thread and only reads files; views are touched only in
                        // onPostExecute.
                        Integer count = 0;

                        for (OTTrack track : boundTracks) {

                            if (MediaUtils.hasLocalFile(track.code)) {
                                count++;
                            }
                        }
                        return count;
                    }

                    @Override
                    protected void onPostExecute(Object o) {
                        // Reference comparison: if a later bind stored a different list, the count
                        // belongs to another bind and is dropped.
                        if (tracks != boundTracks) return;
                        AlbumViewHolder.this.downloadedCount = (Integer) o;

                        // Example: with 12 tracks and 5 local files the badge shows in its plain
                        // colour; with 12 of 12 it switches to the done-all drawable, and
                        // allDownloaded removes the download entry from the menu.
                        if (AlbumViewHolder.this.downloadedCount > 0) {

                            downloadedIcon.setVisibility(View.VISIBLE);

                            if (tracks.size() == AlbumViewHolder.this.downloadedCount) {
                                AlbumViewHolder.this.allDownloaded = true;
                                AlbumViewHolder.this.downloadQueued = false;
                                downloadedIcon.setImageResource(R.drawable.ic_done_all_grey_18dp);
                            }
                        }
                        // Runs again because the call at the end of bind happened before the count
                        // was known.
                        updateMenu();
                    }
                }.execute();
            }

            // Both quality badges are judged from the first track alone; an album with no tracks
            // shows neither.
            if(tracks.size()>0) {
                if (MediaUtils.isHiRes(tracks.get(0))) {
                    hiresIcon.setVisibility(View.VISIBLE);
                }
                if (MediaUtils.isCdQuality(tracks.get(0))) {
                    cdQualityIcon.setVisibility(View.VISIBLE);
                }
            }

            if (owned) {
                libraryAddedIcon.setVisibility(View.VISIBLE);
            }


            if (showRanking) {
                rankingView.setVisibility(View.VISIBLE);
                // Position 0 shows "1", position 9 shows "10".
                rankingText.setText(String.valueOf(this.position + 1));
            }

            if(!owned) {
                // The first track that carries an albumPrice gives the card's price, formatted as
                // Japanese yen with no fraction digits. If no track has one, the price stays
                // hidden.
                NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.JAPAN);
                for (int i = 0; i < this.tracks.size(); i++) {
                    OTTrack track = this.tracks.get(i);
                    if (track.albumPrice != null) {
                        priceView.setText(currencyFormat.format(Integer.valueOf(track.albumPrice)));
                        priceView.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }

            // The first menu build uses download state from the reset above; the background count
            // rebuilds it later.
            updateMenu();

            // Set on every bind, replacing the previous listener. The ids match those added in
            // updateMenu: 1 article, 3 clip, 4 play or preview, 5 buy, 6 download, 7 delete
            // download, 8 artist, 9 attachments.
            menuView.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    int id = menuItem.getItemId();
                    // Read again at click time so the handler sees the library's current track
                    // list rather than the one from the bind.
                    final List<OTTrack> tracks = LibraryManager.getInstance().tracks.getTracksByPcode(AlbumViewHolder.this.album.getCode());
                    switch (id) {
                        case 1:
                            Bundle bundle = new Bundle();
                            bundle.putInt("code", AlbumViewHolder.this.album.getCode());
                            bundle.putInt("article_type", ArticleViewActivity.ArticleType.Album.ordinal());
                            // The activity is started from the application context, which needs
                            // FLAG_ACTIVITY_NEW_TASK because there is no calling activity's task
                            // to join.
                            Intent intent = new Intent(OTOTOYApplication.getContext(), ArticleViewActivity.class);
                            intent.putExtra("showArticle", bundle);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            OTOTOYApplication.getContext().startActivity(intent);
                            break;
                        case 3:
                            // Toggles the clip state and shows or hides the clip badge straight
                            // away, without waiting for a rebind.
                            if (LibraryManager.getInstance().isClipped(AlbumViewHolder.this.album.getCode())) {
                                clippedIcon.setVisibility(View.GONE);
                                LibraryManager.getInstance().removeTracksFromClip(AlbumViewHolder.this.album.getCode());
                            } else {
                                clippedIcon.setVisibility(View.VISIBLE);
                                LibraryManager.getInstance().addTracksToClip(AlbumViewHolder.this.album.getCode());
                            }
                            break;
                        case 4:

                            // Posts the album with its current tracks on the bus; this holder
                            // plays nothing itself.
                            AlbumTrackList albumTrackList = new AlbumTrackList(AlbumViewHolder.this.album, tracks, 1);
                            EventBus.getDefault().post(albumTrackList);
                            break;
                        case 5:
                            // Asks the API for the album's tracks on a new thread and handles the
                            // reply on the main thread. A successful result becomes a cart URL
                            // posted as an OpenCustomTabEvent, and an unsuccessful one shows a
                            // toast.
                            ApiClients.getApiService()
                                    .listTracksInAlbum(AlbumViewHolder.this.album.getCode())
                                    .subscribeOn(Schedulers.newThread())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Observer<OTTracks>() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable throwable) {

                                        }

                                        @Override
                                        public void onNext(OTTracks tracks) {
                                            if(tracks.result) {
                                                final Uri cartUri = Uri.parse(MediaUtils.getCartUrl(tracks.getTracks()));
                                                EventBus.getDefault().post(new OpenCustomTabEvent(cartUri));
                                            }
                                            else {
                                                Toast.makeText(OTOTOYApplication.getContext(), R.string.request_news_error, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    });
                            break;
                        case 6:
                            // After queuing, entry 6 is swapped for 7 in place. downloadQueued
                            // makes later updateMenu calls keep entry 7 until the next bind resets
                            // it.
                            TrackDownloadManager.getInstance().downloadAlbum(AlbumViewHolder.this.album.getCode(), AlbumViewHolder.this.activity);

                            AlbumViewHolder.this.downloadQueued = true;
                            AlbumViewHolder.this.menuView.getMenu().removeItem(6);
                            AlbumViewHolder.this.menuView.getMenu().add(0, 7, 0, R.string.actionmenu_download_delete);
                            break;
                        case 7:
                            // Rebinding below resets downloadQueued and runs the local-file count
                            // again, so the menu offers download again if files were removed.
                            TrackDownloadManager.getInstance().deleteAlbumDownloads(album.getCode());
                            // Rebinding after the delete refreshes the icons and menu for the
                            // album's new state.
                            AlbumViewHolder.this.bind(AlbumViewHolder.this.activity, AlbumViewHolder.this.album, AlbumViewHolder.this.position, AlbumViewHolder.this.showRanking);
                            break;
                        case 8:
                            // The artist is taken from the first track's artist code.
                            OTArtist artist = LibraryManager.getInstance().getArtist(tracks.get(0).getAcode());
                            String name = artist.name.trim();
                            new StringBuilder("onListItemClick position => ").append(position).append(" : artist=>").append(name);
                            // The owned flag goes with the selection so the receiver knows whether
                            // the album is in the library.
                            EventBus.getDefault().post(new ArtistSelection(artist, AlbumViewHolder.this.owned));
                            break;

                        case 9:
                            // Like case 1, it launches from the application context with NEW_TASK
                            // and passes the album code in a bundle.
                            Bundle showattachmentsbundle = new Bundle();
                            showattachmentsbundle.putInt("code", AlbumViewHolder.this.album.getCode());

                            Intent attachmentsintent = new Intent(OTOTOYApplication.getContext(), AttachmentsListActivity.class);
                            attachmentsintent.putExtra("showAttachments", showattachmentsbundle);
                            attachmentsintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            OTOTOYApplication.getContext().startActivity(attachmentsintent);
                            break;
                    }

                    return false;
                }
            });

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the overflow of the menu built by updateMenu.
                    AlbumViewHolder.this.menuView.showOverflowMenu();
                }
            });

        }

        /**
         * Clears and rebuilds the whole menu; every item has order 0, so the add order is the
         * display order. Example: an owned album with articles, not fully downloaded, not queued
         * and by a named artist gets play, article, download, artist. An unowned clipped album
         * with no articles gets preview, remove clip, buy, artist.
         */
        private void updateMenu() {
            menuView.getMenu().clear();
            if (owned) {
                menuView.getMenu().add(0, 4, 0, R.string.actionmenu_play_album);
            } else {
                menuView.getMenu().add(0, 4, 0, R.string.actionmenu_preview_album);
            }
            if (LibraryManager.getInstance().hasArticles(this.album.getCode())) {
                articleIcon.setVisibility(View.VISIBLE);
                menuView.getMenu().add(0, 1, 0, R.string.actionmenu_read_article);
            } else {
                articleIcon.setVisibility(View.GONE);
            }
            if (LibraryManager.getInstance().hasAttachments(this.album.getCode())) {
                attachmentsIcon.setVisibility(View.VISIBLE);
                menuView.getMenu().add(0, 9, 0, R.string.actionmenu_list_attachments);
            } else {
                attachmentsIcon.setVisibility(View.GONE);
            }
            // Clip entries are offered only for albums not in the library.
            if (!owned) {
                if (LibraryManager.getInstance().isClipped(this.album.getCode())) {
                    clippedIcon.setVisibility(View.VISIBLE);
                    menuView.getMenu().add(0, 3, 0, R.string.actionmenu_remove_clip);
                } else {
                    clippedIcon.setVisibility(View.GONE);
                    menuView.getMenu().add(0, 3, 0, R.string.actionmenu_add_clip);
                }
            }
            if (!owned) {
                menuView.getMenu().add(0, 5, 0, R.string.actionmenu_buy_album);
            } else if (!allDownloaded) {
                // Owned and not fully downloaded: a queued album offers delete (7), otherwise
                // download (6). A fully downloaded album gets neither.
                menuView.getMenu().add(0, downloadQueued ? 7 : 6, 0, downloadQueued ? R.string.actionmenu_download_delete : R.string.actionmenu_download_album);
            }
            // No artist entry for an empty name or the literal "Various Artists".
            if (!artistName.isEmpty() && !"Various Artists".equals(artistName)) {
                menuView.getMenu().add(0, 8, 0, R.string.actionmenu_view_artist);
            }


        }

    }
}
