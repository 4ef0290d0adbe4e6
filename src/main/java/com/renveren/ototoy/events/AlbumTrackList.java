/*
 * Event built the same way as AlbumTrackIndex, except that the caller passes a one-based position
 * and it is stored zero-based.
 */
package com.renveren.ototoy.events;

import com.renveren.ototoy.models.OTAlbum;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;

import java.util.List;

// 1...n

public final class AlbumTrackList {
	public OTAlbum album;
	public OTTracks tracks;
	public int position;

	public AlbumTrackList(OTAlbum album, List<OTTrack> list, int position) {
		this.album = album;
		tracks = new OTTracks();
		tracks.tracks = list;
		// A null list fails here with NullPointerException.
		tracks.count = list.size();
		this.position = position - 1;	// 1...n => 0...n-1
	}
}
