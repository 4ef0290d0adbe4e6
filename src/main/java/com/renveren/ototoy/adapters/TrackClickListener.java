package com.renveren.ototoy.adapters;

import android.view.View;

import com.renveren.ototoy.events.AlbumTrackIndex;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts an AlbumTrackIndex built from the holder's album and track list and the row index given at
 * bind time. The holder's fields are read at tap time, so the event matches the card's current
 * binding.
 */
final class TrackClickListener implements View.OnClickListener {
    final AlbumListAdapter.AlbumViewHolder viewHolder;
    final int position;

    TrackClickListener(AlbumListAdapter.AlbumViewHolder viewHolder, int position) {
        this.viewHolder = viewHolder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        AlbumTrackIndex albumTrack = new AlbumTrackIndex(this.viewHolder.album, this.viewHolder.trackList, this.position);
        EventBus.getDefault().post(albumTrack);
    }
}
