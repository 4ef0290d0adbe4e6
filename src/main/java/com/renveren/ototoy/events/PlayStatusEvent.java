/*
 * Wraps a single status string, stored as given with no checks.
 */
package com.renveren.ototoy.events;

public final class PlayStatusEvent {
    public String status;

    public PlayStatusEvent(String status) {
        this.status = status;
    }
}
