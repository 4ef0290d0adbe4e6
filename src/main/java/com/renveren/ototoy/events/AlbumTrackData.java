/*
 * Mutable holder that groups an album, its tracks and a position.
 */
package com.renveren.ototoy.events;

import com.renveren.ototoy.models.OTAlbum;
import com.renveren.ototoy.models.OTTracks;

public final class AlbumTrackData {
	public OTAlbum album;
	public OTTracks tracks;
	public int position;
}
