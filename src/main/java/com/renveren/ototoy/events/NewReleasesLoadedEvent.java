/*
 * NewReleasesFragment fills its album list from this sticky event when loaded is true.
 */
package com.renveren.ototoy.events;

public final class NewReleasesLoadedEvent {
    public Boolean loaded;

    public NewReleasesLoadedEvent(Boolean loaded) {
        this.loaded = loaded;
    }
}
