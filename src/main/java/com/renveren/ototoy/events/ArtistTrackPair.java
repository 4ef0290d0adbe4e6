/*
 * Plain holder pairing an artist with one track.
 */
package com.renveren.ototoy.events;

import com.renveren.ototoy.models.OTArtist;
import com.renveren.ototoy.models.OTTrack;

public final class ArtistTrackPair {
	public OTArtist artist;
	public OTTrack track;
}
