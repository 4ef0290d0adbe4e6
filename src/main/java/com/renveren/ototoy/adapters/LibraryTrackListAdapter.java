/*
 * Shows OTTrack rows with jacket, title, "artist-album" text, duration and badges for a local
 * file, hi-res and CD quality, and highlights the row whose track code matches the playback media
 * id. Playback state arrives two ways: each bind reads the sticky PlaybackStateEvent from the
 * default EventBus, and while the adapter is attached, adapterChange pushes each new event to the
 * holders recorded in viewHolders. onBindViewHolder fills that map, onAttachedToRecyclerView
 * registers, and onDetachedFromRecyclerView unregisters and empties the map.
 */
package com.renveren.ototoy.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.events.PlaybackStateEvent;
import com.renveren.ototoy.images.ImageLoader;
import com.renveren.ototoy.models.OTAlbums;
import com.renveren.ototoy.models.OTArtists;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.TrackListCache;
import com.renveren.ototoy.utils.MediaUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LibraryTrackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for the artist or album part when the cache's list is null; e.g. no album list and
     * artist "A" gives the description "A-".
     */
    private static final String EMPTY_STRING = "";

    private int selectedIndex = 0;
    private Context context;
    public List<OTTrack> tracks;
    private LayoutInflater inflater;
    private Boolean enabled = false;

    private OnTrackClickListener clickListener;

    /**
     * Bound holders keyed by track code, read by adapterChange. Two tracks with the same code
     * share one key, so only the holder bound last gets events; a holder rebound to another track
     * also stays under its old key, but updatePlaybackState compares against its current track.
     */
    private Map<String, TrackViewHolder> viewHolders = new HashMap<>();

    public LibraryTrackListAdapter(Context context, List<OTTrack> tracks, OnTrackClickListener clickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getItemCount and binding start from a non-null
        // list.
        this.tracks = tracks == null ? new ArrayList<OTTrack>() : tracks;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is not read, so type 0 (position 0) and type 1 (every other position) from
        // getItemViewType get the same layout and holder.
        View rootView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_mylibrary_trackscellview, parent, false);

        ImageView playbackIcon = (ImageView) rootView.findViewById(R.id.play_eq);
        ImageView cdQualityIcon = (ImageView) rootView.findViewById(R.id.icon_cdquality);
        ImageView hiresIcon = (ImageView) rootView.findViewById(R.id.icon_hires);
        ImageView downloadedIcon = (ImageView) rootView.findViewById(R.id.icon_file_downloaded);
        ImageView jacketImage = (ImageView) rootView.findViewById(R.id.jacketimage);
        TextView trackName = (TextView) rootView.findViewById(R.id.trackname);
        TextView trackDesc = (TextView) rootView.findViewById(R.id.trackdesc);
        TextView trackDuration = (TextView) rootView.findViewById(R.id.trackduration);

        TrackViewHolder holder = new TrackViewHolder(rootView, jacketImage,
                trackName, trackDesc, trackDuration, playbackIcon, hiresIcon, downloadedIcon, cdQualityIcon);


        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holderSuper, final int position) {
        final TrackViewHolder holder = (TrackViewHolder) holderSuper;

        // track is set first because updatePlaybackState below compares against track.code.
        holder.track = tracks.get(position);
        // All three badges are hidden first, since a recycled holder keeps the visibility from its
        // previous track; the checks below show only those that apply.
        holder.downloadedIcon.setVisibility(View.GONE);
        holder.hiresIcon.setVisibility(View.GONE);
        holder.cdQualityIcon.setVisibility(View.GONE);

        OTAlbums otAlbums = TrackListCache.getLibrary().albums;
        OTArtists otArtists = TrackListCache.getLibrary().artists;

        ImageLoader.loadTrackJacket(holder.jacketImage, holder.track);
        holder.trackName.setText(holder.track.getTitle());

        String artistName = otArtists != null ? otArtists.getArtistName(holder.track.getAcode()) : EMPTY_STRING;
        String albumTitle = otAlbums != null ? otAlbums.getAlbumTitle(holder.track.getPcode()) : EMPTY_STRING;
        holder.trackDesc.setText(artistName + "-" + albumTitle);
        // eqDrawable must be assigned before updatePlaybackState runs, because its non-matching
        // branch stops this field rather than the fresh drawable it creates.
        holder.eqDrawable = (AnimationDrawable) ContextCompat.getDrawable(OTOTOYApplication.getContext(), R.drawable.ic_graphic_eq_white_36dp);
        holder.playEqIcon.setImageDrawable(holder.eqDrawable);
        holder.trackDuration.setText(MediaUtils.formatDurationSeconds(holder.track.getDuration()));
        // Gives the most recent sticky PlaybackStateEvent, or null if none was posted, so a row
        // bound after the event still shows the current state.
        PlaybackStateEvent tn = EventBus.getDefault().getStickyEvent(PlaybackStateEvent.class);
        if(tn != null) {
            // An empty media id is replaced by "0" before the compare, so it matches only a track
            // whose code is "0" and otherwise resets the row to its idle look.
            String title = tn.mediaId.isEmpty() ? "0" : tn.mediaId;
            int number = tn.state;
            holder.updatePlaybackState(title, number);
        }
        if (MediaUtils.hasLocalFile(holder.track.code)) {
            holder.downloadedIcon.setVisibility(View.VISIBLE);
        }
        if (MediaUtils.isHiRes(holder.track)) {
            holder.hiresIcon.setVisibility(View.VISIBLE);
        }
        if (MediaUtils.isCdQuality(holder.track)) {
            holder.cdQualityIcon.setVisibility(View.VISIBLE);
        }
        // Same key as holder.track.code; recording the holder here is what lets adapterChange
        // reach it later.
        viewHolders.put(tracks.get(position).code, holder);
        holderSuper.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time, not one looked up at click time.
                clickListener.onTrackClick(position);
            }
        });
    }

    public static final class TrackViewHolder extends RecyclerView.ViewHolder {
        public ImageView jacketImage;
        public TextView trackName;
        public TextView trackDesc;
        public TextView trackDuration;
        public ImageView downloadedIcon;
        public ImageView playEqIcon;
        public ImageView hiresIcon;
        public ImageView cdQualityIcon;
        public View itemView;
        public OTTrack track;
        private int playbackState;
        AnimationDrawable eqDrawable;

        private TrackViewHolder(View rootView) {
            super(rootView);
        }

        public TrackViewHolder(View itemView, ImageView jacketImage,
                               TextView trackName, TextView trackDesc, TextView trackDuration,
                               ImageView playEqIcon, ImageView hiresIcon, ImageView downloadedIcon, ImageView cdQualityIcon) {
            this(itemView);
            this.jacketImage = jacketImage;
            this.trackName = trackName;
            this.trackDesc = trackDesc;
            this.trackDuration = trackDuration;
            this.playEqIcon = playEqIcon;
            this.hiresIcon = hiresIcon;
            this.cdQualityIcon = cdQualityIcon;
            this.downloadedIcon = downloadedIcon;
            this.itemView = itemView;
        }

        /**
         * For a matching code, NONE or STOPPED give a plain title with the jacket shown, PLAYING a
         * bold title with the equalizer animating over a hidden jacket, PAUSED the same with the
         * animation stopped; other states change no view. A non-matching code resets the row to
         * the plain, jacket-shown look. Example: an event for code "12" bolds the row of track
         * "12" and resets every other recorded row.
         */
        public final void updatePlaybackState(String code, int state) {

            // A new drawable is created on every call and is the one installed and started or
            // stopped below.
            AnimationDrawable eqDrawable = (AnimationDrawable) ContextCompat.getDrawable(OTOTOYApplication.getContext(), R.drawable.ic_graphic_eq_white_36dp);
            if (code.equals(track.code)) {
                playbackState = state;
                switch (state) {
                    case PlaybackStateCompat.STATE_NONE:
                    case PlaybackStateCompat.STATE_STOPPED:
                        trackName.setTypeface(Typeface.DEFAULT);
                        playEqIcon.setImageDrawable(eqDrawable);
                        eqDrawable.stop();
                        jacketImage.setVisibility(View.VISIBLE);
                        playEqIcon.setVisibility(View.INVISIBLE);
                        break;
                    case PlaybackStateCompat.STATE_PLAYING:
                        trackName.setTypeface(Typeface.DEFAULT_BOLD);
                        playEqIcon.setImageDrawable(eqDrawable);
                        eqDrawable.start();
                        jacketImage.setVisibility(View.INVISIBLE);
                        playEqIcon.setVisibility(View.VISIBLE);
                        break;
                    case PlaybackStateCompat.STATE_PAUSED:
                        trackName.setTypeface(Typeface.DEFAULT_BOLD);
                        playEqIcon.setImageDrawable(eqDrawable);
                        eqDrawable.stop();
                        jacketImage.setVisibility(View.INVISIBLE);
                        playEqIcon.setVisibility(View.VISIBLE);
                        break;
                    default:
                        break;
                }
            } else {
                trackName.setTypeface(Typeface.DEFAULT);
                playEqIcon.setImageDrawable(eqDrawable);
                // Stops the drawable installed at bind time, not the fresh one set on the line
                // above.
                this.eqDrawable.stop();
                jacketImage.setVisibility(View.VISIBLE);
                playEqIcon.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return tracks != null ? tracks.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        switch (position) {
            case 0:
                return 0;
            default:
                return 1;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registering delivers the last sticky PlaybackStateEvent to adapterChange at once; with
        // no holders recorded yet the loop does nothing, which is why binding reads the sticky
        // event itself.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Unregistering and clearing together stop updates to holders of a list no longer shown
        // and release the map's references to them.
        EventBus.getDefault().unregister(this);
        viewHolders.clear();
        //タイトルごとのメモリをキル
    }

    /**
     * With no thread mode given, EventBus calls this on the thread that posted the event; each
     * recorded holder checks for itself whether the event names its track.
     */
    @Subscribe(sticky = true)
    public void adapterChange(PlaybackStateEvent tn) {
        String title = tn.mediaId.isEmpty() ? "0" : tn.mediaId;
        int number = tn.state;
        for(Map.Entry<String, TrackViewHolder> entry : viewHolders.entrySet()) {
            TrackViewHolder holder = entry.getValue();
            if(holder != null)
                holder.updatePlaybackState(title, number);
        }
    }
}
