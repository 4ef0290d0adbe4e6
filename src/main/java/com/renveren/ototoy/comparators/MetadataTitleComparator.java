/*
 * Orders media metadata entries case-insensitively by their title key.
 */
package com.renveren.ototoy.comparators;

import android.support.v4.media.MediaMetadataCompat;

import java.util.Comparator;

public final class MetadataTitleComparator implements Comparator {
    @Override
    public final int compare(Object o, Object o1) {
        MediaMetadataCompat metadata1 = (MediaMetadataCompat) o;
        MediaMetadataCompat metadata2 = (MediaMetadataCompat) o1;
        // A missing title makes getString return null, and this call then throws
        // NullPointerException.
        return metadata1.getString(MediaMetadataCompat.METADATA_KEY_TITLE).compareToIgnoreCase(metadata2.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
    }
}
