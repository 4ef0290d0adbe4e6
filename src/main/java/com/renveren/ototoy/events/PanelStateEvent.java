/*
 * Wraps a single state string, stored as given with no checks.
 */
package com.renveren.ototoy.events;

public final class PanelStateEvent {
    public String state;

    public PanelStateEvent(String state) {
        this.state = state;
    }
}
