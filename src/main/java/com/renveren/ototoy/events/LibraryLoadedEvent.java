/*
 * Pairs a name with a loaded flag, both stored exactly as given.
 */
package com.renveren.ototoy.events;

public class LibraryLoadedEvent {
    public String name;
    public boolean loaded;

    public LibraryLoadedEvent(String name, boolean loaded) {
        this.name = name;
        this.loaded = loaded;
    }
}
