/*
 * Holds one Boolean loaded flag, stored as given and possibly null.
 */
package com.renveren.ototoy.events;

public final class RankingSinglesLoadedEvent {
    public Boolean loaded;

    public RankingSinglesLoadedEvent(Boolean loaded) {
        this.loaded = loaded;
    }

}
