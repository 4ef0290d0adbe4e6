/*
 * Orders artists case-insensitively by their sort name.
 */
package com.renveren.ototoy.comparators;

import com.renveren.ototoy.models.OTArtist;

import java.util.Comparator;

public final class ArtistNameComparator implements Comparator {
    @Override
    public final int compare(Object o, Object o1) {
        OTArtist artist1 = (OTArtist)o;
        OTArtist artist2 = (OTArtist)o1;
        String s1 = artist1.nameForSort;
        String s2 = artist2.nameForSort;

        // A null sort name is treated as an empty string, so that artist sorts ahead of any
        // non-empty name.
        if (s1 == null) s1 = "";
        if (s2 == null) s2 = "";

        return s1.compareToIgnoreCase(s2);
    }
}
