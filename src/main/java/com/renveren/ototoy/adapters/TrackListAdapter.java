/*
 * Turns a list of OTTrack into inflated track-row views showing title, duration and a zero-padded
 * track number, plus an equalizer icon. It tags the number view "trackNumberView" and the icon
 * "playEqView", and AlbumListAdapter.updatePlayingState finds them by those tags. getView keeps
 * per-row widgets in a TrackViewHolder stored as the row's tag, and it also stores the latest
 * number and icon views in adapter-wide fields that the rest of getView writes to.
 */
package com.renveren.ototoy.adapters;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.utils.MediaUtils;

import java.util.List;

public class TrackListAdapter extends ArrayAdapter<OTTrack> {
    // データを保持しておくためのクラス
    // View上のwidgetにキャストしたオブジェクトを置いておくことで、毎回キャストのコストを削減する
    final class TrackViewHolder {
        OTTrack track;
        TextView trackName;
        TextView artistName;
        TextView duration;
        TextView trackNumber;
        ImageView playEqIcon;
    }

    private static final String TAG = "f";
    private Context context;
    private LayoutInflater inflater;
    private Boolean variousArtists = false;
    /**
     * Overwritten each time a row is inflated, so it always refers to the number view of the most
     * recently inflated row.
     */
    public TextView trackNumber;
    public ImageView playEqIcon;
    private AnimationDrawable eqAnimation;

    public TrackListAdapter(Context context, List<OTTrack> tracks, Boolean variousArtists) {
        super(context, 0, tracks);
        this.context = context;
        this.variousArtists = variousArtists;
        // The inflater is obtained from the constructor's context, while the drawable in getView
        // comes from the application context.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TrackViewHolder holder;
        View view = convertView;

        // convertViewの再利用
        if (convertView == null) {
            // convertViewが空の場合は、layout.xmlからViewを生成する
            holder = new TrackViewHolder();
            // The track is bound only when a new row is inflated; a reused row keeps the track
            // stored in its holder's tag.
            holder.track = getItem(position);

            // With parent null and attachToRoot false, the row is inflated without parent layout
            // params; AlbumListAdapter passes null here.
            view = inflater.inflate(R.layout.adapter_albumtracksartistnamecellview, parent, false);

            // convertViewのタグにviewHolderを登録
            holder.trackName = (TextView) view.findViewById(R.id.trackname);
            holder.artistName = (TextView) view.findViewById(R.id.trackartistname);
            holder.duration = (TextView) view.findViewById(R.id.trackduration);
            holder.trackNumber = (TextView) view.findViewById(R.id.tracknumber);
            trackNumber = holder.trackNumber;
            // updatePlayingState looks up this tag, so changing it would break the playback
            // indicator.
            trackNumber.setTag("trackNumberView");

            holder.playEqIcon = (ImageView) view.findViewById(R.id.play_eq);
            playEqIcon = holder.playEqIcon;
            playEqIcon.setTag("playEqView");

            view.setTag(holder);
        } else {
            holder = (TrackViewHolder) convertView.getTag();
        }

        holder.trackName.setText(holder.track.getTitle());
        holder.duration.setText(MediaUtils.formatDurationSeconds(holder.track.getDuration()));
        holder.duration.setVisibility(View.VISIBLE);
        // The number is written through the adapter-wide field, not the holder, and is padded to
        // two digits: track 3 shows "03", track 12 shows "12".
        trackNumber.setText(String.format("%02d", holder.track.getNumInPackage()));

        eqAnimation = (AnimationDrawable) ContextCompat.getDrawable(OTOTOYApplication.getContext(), R.drawable.ic_graphic_eq_white_36dp);
        // Each call installs a drawable in its initial, unstarted state; updatePlayingState later
        // starts or stops it per row.
        playEqIcon.setImageDrawable(eqAnimation);

        final TrackViewHolder finalHolder = holder;
        // AlbumListAdapter sets its own click listener on the returned view, replacing this one.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new StringBuilder("CLICK:").append(finalHolder.track.getTitle());
            }
        });
        return view;
    }
}
