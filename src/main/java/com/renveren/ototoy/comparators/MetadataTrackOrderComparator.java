/*
 * Orders media metadata by disc number, then by track number within the same disc.
 */
package com.renveren.ototoy.comparators;

import android.support.v4.media.MediaMetadataCompat;

import java.util.Comparator;

public final class MetadataTrackOrderComparator implements Comparator {
        @Override
        public final int compare(Object o, Object o1) {
            MediaMetadataCompat metadata1 = (MediaMetadataCompat) o;
            MediaMetadataCompat metadata2 = (MediaMetadataCompat) o1;
            Long num1 = metadata1.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER);
            Long num2 = metadata2.getLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER);
            Long dnum1 = metadata1.getLong(MediaMetadataCompat.METADATA_KEY_DISC_NUMBER);
            Long dnum2 = metadata2.getLong(MediaMetadataCompat.METADATA_KEY_DISC_NUMBER);

            // Example: disc 1 track 9 against disc 2 track 1 returns -1 here; track numbers are
            // compared only when the discs match.
            if (dnum1 < dnum2) return -1;
            else if (dnum1 > dnum2) return 1;

            return num1.compareTo(num2);
        }
}
