/*
 * Holds one Boolean loaded flag, stored as given and possibly null.
 */
package com.renveren.ototoy.events;

public final class PopularLoadedEvent {
    public Boolean loaded;

    public PopularLoadedEvent(Boolean loaded) {
        this.loaded = loaded;
    }
}
