/*
 * Shows an album's tracks as rows and keeps the playing-track highlight in step with playback
 * events from EventBus. Binding a row fills its views, records the holder in viewHolders under the
 * track's code, and applies the current sticky PlaybackStateEvent at once, so rows drawn after
 * playback began look right. While the adapter is attached to a RecyclerView it is registered on
 * EventBus, and adapterChange passes each new event to every recorded holder. Detaching
 * unregisters it and empties the map. Row clicks go to the listener as the position the row was
 * bound at.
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
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.utils.MediaUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists one album's tracks and marks the one currently playing by comparing each track code with
 * the playback event's title.
 */
public class RecentPurchaseTrackListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = RecentPurchaseTrackListAdapter.class.getSimpleName();

    private int scrollOffset = 0;

    private LayoutInflater inflater;
    private Context context;
    private List<OTTrack> tracks;
    private Boolean playing = false;
    /**
     * Holders keyed by track code, so a playback change reaches every bound row. A stale key may
     * point at a recycled holder, but updatePlayback compares against holder.track, so the row
     * still shows its own track's state.
     */
    private Map<String, TrackViewHolder> viewHolders = new HashMap<>();
    /**
     * Called directly from each row's click handler with no null check, so it must be non-null
     * whenever rows can be clicked.
     */
    private OnTrackClickListener listener;

    public RecentPurchaseTrackListAdapter(Context context, List<OTTrack> tracks, OnTrackClickListener listener) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so the adapter shows zero rows instead of failing on
        // the first get. A non-null list is kept by reference, not copied.
        this.tracks = (tracks != null) ? tracks : new ArrayList<OTTrack>();
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Inflated with the parent's context and attachToRoot false, because the RecyclerView adds
        // the row to itself.
        View rowView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.adapter_albumtracksartistnamecellview, viewGroup, false);

        TextView trackNameView = (TextView) rowView.findViewById(R.id.trackname);
        TextView artistNameView = (TextView) rowView.findViewById(R.id.trackartistname);
        TextView trackDurationView = (TextView) rowView.findViewById(R.id.trackduration);
        TextView trackNumberView = (TextView) rowView.findViewById(R.id.tracknumber);

        ImageView playEqView = (ImageView) rowView.findViewById(R.id.play_eq);

        ImageView fileIcon = (ImageView) rowView.findViewById(R.id.icon_file_downloaded);
        ImageView hiresIcon = (ImageView) rowView.findViewById(R.id.icon_hires);

        // The holder keeps direct references to the row's views, so binding never repeats the
        // findViewById lookups.
        TrackViewHolder vh = new TrackViewHolder(rowView, trackNameView, artistNameView, trackDurationView,
                trackNumberView, playEqView, hiresIcon, fileIcon, playing);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, final int position) {
        TrackViewHolder holder = (TrackViewHolder) vh;
        // Set before anything else, because updatePlayback, called further down, reads
        // holder.track.code.
        holder.track = this.tracks.get(position);
        holder.trackNameView.setText(holder.track.getTitle());
        // Each row gets its own drawable instance, so starting or stopping one row's animation
        // leaves other rows alone.
        holder.equalizerAnimation = (AnimationDrawable) ContextCompat.getDrawable(
                OTOTOYApplication.getContext(),
                R.drawable.ic_graphic_eq_white_36dp);
        holder.playEqView.setImageDrawable(holder.equalizerAnimation);
        // Hidden by default. Only updatePlayback shows it, and only for the matching track.
        holder.playEqView.setVisibility(View.INVISIBLE);

        // Both icons are hidden on every bind because holders are recycled; without this a row
        // could keep the previous track's download icon.
        holder.hiresIcon.setVisibility(View.GONE);
        holder.downloadedIcon.setVisibility(View.GONE);

        if (holder.downloaded) {

        }

        holder.durationView.setText(MediaUtils.formatDurationSeconds(holder.track.getDuration()));
        // Zero-padded to at least two digits: 3 becomes "03", 12 stays "12", 123 stays "123".
        holder.trackNumberView.setText(String.format("%02d", holder.track.getNumInPackage()));

        // If a PlaybackStateEvent is returned here, apply it now, using the same empty-title-to-"0"
        // mapping as adapterChange.
        PlaybackStateEvent playbackItem = EventBus.getDefault().getStickyEvent(PlaybackStateEvent.class);
        // Null when no PlaybackStateEvent has been posted yet; the row then keeps the
        // unhighlighted look set above.
        if (playbackItem != null) {
            String playbackTitle = playbackItem.mediaId.isEmpty() ? "0" : playbackItem.mediaId;
            holder.updatePlayback(playbackTitle, playbackItem.state);
        }

        // Shown only when MediaUtils reports a local file for this track code.
        if (MediaUtils.hasLocalFile(holder.track.code)) {
            holder.downloadedIcon.setVisibility(View.VISIBLE);
        }


        // A later bind of the same code replaces the earlier holder, so each code maps to at most
        // one holder.
        this.viewHolders.put(this.tracks.get(position).code, holder);

        // A new listener is set on each bind and captures the position of that bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTrackClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        if (tracks != null)
            return tracks.size();

        return 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The subscriber method is sticky, so registering delivers the last PlaybackStateEvent, if
        // any, to adapterChange straight away.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Unregistered before the map is cleared, so no event reaches holders of a RecyclerView
        // the adapter has left; clearing drops the references to its row views.
        EventBus.getDefault().unregister(this);
        viewHolders.clear();
    }

    /**
     * An empty title is replaced by "0" before being compared with track codes, matching
     * onBindViewHolder.
     */
    @Subscribe(sticky = true)
    public void adapterChange(PlaybackStateEvent event) {
        // mediaId must not be null, since isEmpty is called on it directly.
        String playbackTitle = event.mediaId;
        if (playbackTitle.isEmpty())
            playbackTitle = "0";

        int playbackNumber = event.state;

        // Each holder tests the title against its own track, so the row whose code matches gets
        // the playback state and the others are reset.
        for (Map.Entry<String, TrackViewHolder> entry : viewHolders.entrySet()) {
            TrackViewHolder holder = entry.getValue();
            if (holder != null) {
                holder.updatePlayback(playbackTitle, playbackNumber);
            }
        }
    }

    /**
     * Type 0 for the first row, 1 for every other row. onCreateViewHolder inflates the same layout
     * for both.
     */
    @Override
    public int getItemViewType(int position) {
        // For example, position 0 gives 0 and positions 1 or 7 give 1.
        switch (position) {
            case 0:
                return 0;
        }
        return 1;
    }

    /**
     * Holds one row's views and its bound track; track stays null until onBindViewHolder sets it.
     */
    public final static class TrackViewHolder extends RecyclerView.ViewHolder {
        public OTTrack track;
        public Boolean downloaded = false;
        public TextView trackNumberView;
        public TextView trackNameView;
        public TextView artistNameView;
        public TextView durationView;
        public ImageView playEqView;
        public ImageView downloadedIcon;
        public ImageView hiresIcon;
        public View rowView;

        /**
         * Only passes the root view to the RecyclerView base class; the public constructor calls
         * it first and then fills the fields.
         */
        private TrackViewHolder(View root) {
            super(root);
        }

        public TrackViewHolder(View rowView, TextView trackName, TextView artist, TextView duration,
                               TextView number, ImageView playEq,
                               ImageView hires, ImageView downloadedIcon, Boolean playing) {
            this(rowView);
            this.trackNameView = trackName;
            this.artistNameView = artist;
            this.durationView = duration;
            this.trackNumberView = number;
            this.playEqView = playEq;
            this.downloaded = playing;
            this.hiresIcon = hires;
            this.downloadedIcon = downloadedIcon;
            this.rowView = rowView;

        }

        /**
         * Set by onBindViewHolder to the drawable it puts into playEqView; the else branch of
         * updatePlayback stops this instance.
         */
        AnimationDrawable equalizerAnimation;

        /**
         * For the matching track, states 0 and 1 reset the row, 2 shows the bold title with a
         * still equalizer, and 3 starts the animation. Any other state leaves the row as it is.
         * Every non-matching track is reset.
         */
        public void updatePlayback(String activeTitle, int state) {
            // A new drawable is fetched on each call; each branch below puts it into playEqView,
            // and the matching branch then starts or stops that same instance.
            AnimationDrawable equalizerAnimation = (AnimationDrawable) ContextCompat.getDrawable(OTOTOYApplication.getContext(),
                    R.drawable.ic_graphic_eq_white_36dp);


            // Needs track set by onBindViewHolder first, since the comparison reads
            // this.track.code.
            if (activeTitle.equals(this.track.code)) {
                switch (state) {
                    case PlaybackStateCompat.STATE_NONE:
                    case PlaybackStateCompat.STATE_STOPPED:
                        // Reset look: regular title, track number shown and equalizer hidden in
                        // its place.
                        trackNameView.setTypeface(Typeface.DEFAULT);
                        playEqView.setImageDrawable(equalizerAnimation);
                        equalizerAnimation.stop();
                        trackNumberView.setVisibility(View.VISIBLE);
                        playEqView.setVisibility(View.INVISIBLE);
                        break;

                    case PlaybackStateCompat.STATE_PAUSED:
                        trackNameView.setTypeface(Typeface.DEFAULT_BOLD);
                        playEqView.setImageDrawable(equalizerAnimation);
                        equalizerAnimation.stop();
                        // The equalizer takes the track number's place, showing a still image
                        // since the animation is stopped.
                        trackNumberView.setVisibility(View.INVISIBLE);
                        playEqView.setVisibility(View.VISIBLE);
                        break;
                    case PlaybackStateCompat.STATE_PLAYING:
                        trackNameView.setTypeface(Typeface.DEFAULT_BOLD);
                        playEqView.setImageDrawable(equalizerAnimation);
                        // start runs the AnimationDrawable's frames, giving the moving equalizer
                        // while the number stays hidden.
                        equalizerAnimation.start();
                        trackNumberView.setVisibility(View.INVISIBLE);
                        playEqView.setVisibility(View.VISIBLE);
                        break;
                }
            } else {
                // Same reset look as the stopped case, so a row that lost playback goes back to
                // showing its number.
                trackNameView.setTypeface(Typeface.DEFAULT);
                playEqView.setImageDrawable(equalizerAnimation);
                this.equalizerAnimation.stop();
                trackNumberView.setVisibility(View.VISIBLE);
                playEqView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
