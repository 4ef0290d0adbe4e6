/*
 * Event carrying an album, its track list wrapped in a new OTTracks, and a position stored
 * unchanged.
 */
package com.renveren.ototoy.events;

import com.renveren.ototoy.models.OTAlbum;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;

import java.util.List;

// 0...n-1

public final class AlbumTrackIndex {
	public OTAlbum album;
	public OTTracks tracks;
	public int position;

	public AlbumTrackIndex(OTAlbum album, List<OTTrack> list, int position) {
		this.album = album;
		tracks = new OTTracks();
		tracks.tracks = list;
		// The count mirrors the list size, so a null list throws NullPointerException here.
		tracks.count = list.size();
		this.position = position;
	}
}
