/*
 * Shows the play queue as a "now playing" header row at position 0 followed by one row per
 * OTTrack, so adapter position p shows tracks[p-1]. Track rows get jacket, title, "artist-album"
 * text from LibraryManager and duration, and are highlighted when their track code matches the
 * playback media id. That state comes from the sticky PlaybackStateEvent read at bind time and,
 * while attached, from adapterChange, which pushes each event to the holders recorded in
 * viewHolders. Attach registers with the default EventBus; detach unregisters and empties the map.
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
import com.renveren.ototoy.data.LibraryManager;
import com.renveren.ototoy.events.PlaybackStateEvent;
import com.renveren.ototoy.images.ImageLoader;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.utils.MediaUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueueTrackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String EMPTY_TEXT = "";

    public List<OTTrack> tracks;
    private int selectedIndex = 0;
    private Boolean isPlaying = false;
    private Context context;
    private LayoutInflater inflater;
    private OnTrackClickListener listener;
    /**
     * Bound track holders keyed by track code; a duplicate code keeps only the holder bound last.
     * The header holder is never added.
     */
    private Map<String, TrackViewHolder> viewHolders = new HashMap<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Type 1 is a track row and type 0 the header, matching getItemViewType.
        if (viewType == 1) {
            view =
                    LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.adapter_mylibrary_trackscellview, parent, false);
            ImageView jacketView;
            TextView titleView;
            TextView descView;
            TextView durationView;
            ImageView eqIcon;
            jacketView = (ImageView) view.findViewById(R.id.jacketimage);
            titleView = (TextView) view.findViewById(R.id.trackname);
            descView = (TextView) view.findViewById(R.id.trackdesc);
            durationView = (TextView) view.findViewById(R.id.trackduration);
            eqIcon = (ImageView) view.findViewById(R.id.play_eq);
            return new TrackViewHolder(view, jacketView, titleView, descView, durationView, eqIcon);
        }
        else if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_queueheadercell, parent, false);
            TextView titleView = (TextView) view.findViewById(R.id.title);
            return new HeaderViewHolder(view, titleView);
        }

        // Any other type throws; getItemViewType returns only 0 and 1, so this is reached only if
        // that method changes.
        throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
    }

    public QueueTrackListAdapter(Context context, List<OTTrack> tracks, OnTrackClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, giving a header-only queue rather than zero rows.
        this.tracks = tracks == null ? new ArrayList<>() : tracks;
        this.listener = listener;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if(holder instanceof TrackViewHolder) {
            TrackViewHolder trackHolder = (TrackViewHolder) holder;
            // Position 0 is the header, so track rows are shifted by one: position 3 binds
            // tracks.get(2).
            trackHolder.track = this.tracks.get(position - 1);
            ImageLoader.loadTrackJacket(trackHolder.jacketView, trackHolder.track);
            trackHolder.titleView.setText(trackHolder.track.getTitle());
            String artistName = LibraryManager.getInstance().getArtistName(trackHolder.track.getAcode());
            String albumName = LibraryManager.getInstance().getAlbumName(trackHolder.track.getPcode());
            String desc = artistName + "-" + albumName;
            trackHolder.descView.setText(desc);
            // eqAnimation must be set before updatePlayState, whose non-matching branch stops this
            // field.
            trackHolder.eqAnimation = (AnimationDrawable) ContextCompat.getDrawable(OTOTOYApplication.getContext(), R.drawable.ic_graphic_eq_white_36dp);
            trackHolder.eqIcon.setImageDrawable(trackHolder.eqAnimation);
            trackHolder.durationView.setText(MediaUtils.formatDurationSeconds(trackHolder.track.getDuration()));

            // Reading the sticky event lets a row bound after the last event show the current
            // state; an empty media id becomes "0" before the compare.
            PlaybackStateEvent playbackState = EventBus.getDefault().getStickyEvent(PlaybackStateEvent.class);
            if(playbackState != null) {
                trackHolder.updatePlayState(playbackState.mediaId.isEmpty() ? "0" : playbackState.mediaId, playbackState.state);
            }
            // Recorded under the same code updatePlayState compares against, so adapterChange can
            // reach this row later.
            viewHolders.put(tracks.get(position - 1).code, trackHolder);
        }
        else if(holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            // The header is only labelled; it has no track and is never recorded for playback
            // updates.
            headerViewHolder.titleView.setText(R.string.now_playing);
        }


            // Set for header and track rows alike with the raw adapter position: a header click
            // reports 0 and the first track reports 1, one more than its index in tracks.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTrackClick(position);
                }
            });

    }

    @Override
    public int getItemCount() {
        // One extra row for the header: 5 tracks give 6 rows, an empty list gives 1, and only a
        // null list (tracks is public) gives 0.
        return tracks != null ? tracks.size()+1 : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Registering delivers the last sticky PlaybackStateEvent to adapterChange at once; with
        // no holders recorded yet the loop has nothing to update.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        EventBus.getDefault().unregister(this);
        // Clearing drops the references so holders of a detached list get no further updates.
        viewHolders.clear();
    }

    /**
     * Runs on the posting thread, since no thread mode is given; each recorded holder checks for
     * itself whether the event names its track.
     */
    @Subscribe(sticky = true)
    public void adapterChange(PlaybackStateEvent playbackState) {
        String title = playbackState.mediaId.isEmpty() ? "0" : playbackState.mediaId;
        int number = playbackState.state;
        for (Map.Entry<String, TrackViewHolder> entry : viewHolders.entrySet()) {
            TrackViewHolder holder = entry.getValue();
            if(holder != null) {
                holder.updatePlayState(title, number);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return  1;
    }

    public static final class TrackViewHolder extends RecyclerView.ViewHolder {
        public Boolean selected = false;
        public View itemView;
        public TextView titleView;
        public ImageView jacketView;
        public TextView descView;
        public TextView durationView;
        public ImageView eqIcon;
        public OTTrack track;
        AnimationDrawable eqAnimation;
        /**
         * Last state matched to this row's track, recorded even when the switch leaves the views
         * as they are.
         */
        private int playState;

        private TrackViewHolder(View container) {
            super(container);
        }

        public TrackViewHolder(View container, ImageView jacketView, TextView titleView, TextView descView, TextView durationView, ImageView eqIcon) {
            this(container);
            this.titleView = titleView;
            this.jacketView = jacketView;
            this.descView = descView;
            this.durationView = durationView;
            this.eqIcon = eqIcon;
            this.itemView = container;
        }


        /**
         * For a matching code, NONE or STOPPED show the jacket and a plain title, PLAYING shows
         * the animating equalizer over a hidden jacket with a bold title, PAUSED the same with the
         * animation stopped; BUFFERING and any unlisted state change nothing. For any other code
         * the row returns to the plain, jacket-shown look.
         */
        public void updatePlayState(String title, int number) {
            // A new drawable is created on every call, installed in eqIcon and started or stopped
            // below.
            AnimationDrawable animationDrawable = (AnimationDrawable) ContextCompat.getDrawable(OTOTOYApplication.getContext(), R.drawable.ic_graphic_eq_white_36dp);
            if(title.equals(track.code)) {
                playState = number;
                switch (number) {
                    case PlaybackStateCompat.STATE_NONE:
                    case PlaybackStateCompat.STATE_STOPPED:
                        this.titleView.setTypeface(Typeface.DEFAULT);
                        this.eqIcon.setImageDrawable(animationDrawable);
                        animationDrawable.stop();
                        this.jacketView.setVisibility(View.VISIBLE);
                        this.eqIcon.setVisibility(View.INVISIBLE);
                        break;
                    case PlaybackStateCompat.STATE_PLAYING:
                        this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
                        this.eqIcon.setImageDrawable(animationDrawable);
                        animationDrawable.start();
                        this.jacketView.setVisibility(View.INVISIBLE);
                        this.eqIcon.setVisibility(View.VISIBLE);

                        break;
                    case PlaybackStateCompat.STATE_PAUSED:
                        this.titleView.setTypeface(Typeface.DEFAULT_BOLD);
                        this.eqIcon.setImageDrawable(animationDrawable);
                        animationDrawable.stop();
                        this.jacketView.setVisibility(View.INVISIBLE);
                        this.eqIcon.setVisibility(View.VISIBLE);

                        break;
                    case PlaybackStateCompat.STATE_BUFFERING:
                        break;
                }

            } else {
                this.titleView.setTypeface(Typeface.DEFAULT);
                this.eqIcon.setImageDrawable(animationDrawable);
                // Stops the drawable installed at bind time rather than the fresh one just set.
                this.eqAnimation.stop();
                this.jacketView.setVisibility(View.VISIBLE);
                this.eqIcon.setVisibility(View.INVISIBLE);

            }
        }
    }

    public static final class HeaderViewHolder extends RecyclerView.ViewHolder {
        private View itemView;
        TextView titleView;

        private HeaderViewHolder(View container) {
            super(container);
        }

        public HeaderViewHolder(View container, TextView textView) {
            this(container);
            this.titleView = textView;
            this.itemView = container;
        }
    }

}
