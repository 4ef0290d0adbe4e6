/*
 * Orders albums so that those in the library come before those that are not; albums within each
 * group compare equal.
 */
package com.renveren.ototoy.comparators;

import com.renveren.ototoy.data.LibraryManager;
import com.renveren.ototoy.models.OTAlbum;

import java.util.Comparator;

public final class FavoriteAlbumComparator implements Comparator {
    @Override
    public final int compare(Object o, Object o1) {
        OTAlbum album1 = (OTAlbum)o;
        OTAlbum album2 = (OTAlbum)o1;
        boolean result = LibraryManager.getInstance().isAlbumInLibrary(album1.getCode());

        // The arguments are reversed: album1 in the library and album2 not gives compare(false,
        // true), which is negative, so album1 sorts first.
        return Boolean.compare(LibraryManager.getInstance().isAlbumInLibrary(album2.getCode()), result);
    }
}
