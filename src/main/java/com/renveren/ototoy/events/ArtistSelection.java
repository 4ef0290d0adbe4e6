/*
 * Event carrying an artist and an inLibrary flag, both set only through the constructor.
 */
package com.renveren.ototoy.events;

import com.renveren.ototoy.models.OTArtist;

public final class ArtistSelection {
    public OTArtist artist;
    public boolean inLibrary = false;

    public ArtistSelection(OTArtist artist, boolean inLibrary) {
        this.artist = artist;
        this.inLibrary = inLibrary;
    }
}
