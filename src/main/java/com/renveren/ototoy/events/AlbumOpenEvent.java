/*
 * Carries an album with its tracks and artist name; NewReleasesFragment posts it with isTrial true
 * and type "newRelease".
 */
package com.renveren.ototoy.events;

import com.renveren.ototoy.models.OTAlbum;
import com.renveren.ototoy.models.OTTracks;

public final class AlbumOpenEvent {
	public OTAlbum album;
	public OTTracks tracks;
	public String artistName;
	public Boolean isTrial;
	public String type;

	public AlbumOpenEvent(OTAlbum album, OTTracks tracks, String artistName, Boolean isTrial, String type) {
		this.album = album;
		this.tracks = tracks;
		this.artistName = artistName;
		this.isTrial = isTrial;
		this.type = type;
	}
}
