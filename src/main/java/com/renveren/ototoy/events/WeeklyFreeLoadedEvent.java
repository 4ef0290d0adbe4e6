/*
 * Holds one Boolean loaded flag, stored as given and possibly null.
 */
package com.renveren.ototoy.events;

public class WeeklyFreeLoadedEvent {
    public Boolean loaded;
    public WeeklyFreeLoadedEvent(Boolean loaded) {
        this.loaded = loaded;
    }
}
