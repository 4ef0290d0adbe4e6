/*
 * Orders albums alphabetically by title, ignoring case; arguments that are not albums fail the
 * cast with ClassCastException.
 */
package com.renveren.ototoy.comparators;

import com.renveren.ototoy.models.OTAlbum;

import java.util.Comparator;

public final class AlbumTitleComparator implements Comparator {
    @Override
    public final int compare(Object o, Object o1) {
        OTAlbum album1 = (OTAlbum)o;
        OTAlbum album2 = (OTAlbum)o1;
        return album1.getTitle().compareToIgnoreCase(album2.getTitle());
    }
}
