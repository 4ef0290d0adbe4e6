/*
 * On this event, NewReleasesFragment's refreshRows rebinds every row of its adapter.
 */
package com.renveren.ototoy.events;

public final class RefreshRowsEvent {
	public RefreshRowsEvent() {
	}
}
