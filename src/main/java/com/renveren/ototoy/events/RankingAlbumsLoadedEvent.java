/*
 * Holds one Boolean loaded flag, stored as given and possibly null.
 */
package com.renveren.ototoy.events;

public final class RankingAlbumsLoadedEvent {
    public Boolean loaded;

    public RankingAlbumsLoadedEvent(Boolean loaded) {
        this.loaded = loaded;
    }

}
