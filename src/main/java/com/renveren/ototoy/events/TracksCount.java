/*
 * Plain holder pairing an OTTracks with a separate total count.
 */
package com.renveren.ototoy.events;

import com.renveren.ototoy.models.OTTracks;

public final class TracksCount {
	public OTTracks tracks;
	public int total;
}
