/*
 * Pairs a media id string with an int state, both stored unchanged.
 */
package com.renveren.ototoy.events;

public class PlaybackStateEvent {

	public String mediaId;
	public int state;

	public PlaybackStateEvent(String mediaId, int state) {
		this.mediaId = mediaId;
		this.state = state;
	}
}
