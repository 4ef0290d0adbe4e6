package com.renveren.ototoy.events;

import com.renveren.ototoy.models.OTArtist;

public final class ArtistSelection {
    public OTArtist artist;
    public boolean selected = false;

    public ArtistSelection(OTArtist artist, boolean selected) {
        this.artist = artist;
        this.selected = selected;
    }
}
