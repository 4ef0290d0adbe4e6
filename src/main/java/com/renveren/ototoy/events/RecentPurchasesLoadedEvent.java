/*
 * Holds one Boolean loaded flag, stored as given and possibly null.
 */
package com.renveren.ototoy.events;

public final class RecentPurchasesLoadedEvent {
    public Boolean loaded;

    public RecentPurchasesLoadedEvent(Boolean loaded) {
        this.loaded = loaded;
    }

}
