/*
 * Orders tracks alphabetically by title, ignoring case, so "abc" comes before "Abd".
 */
package com.renveren.ototoy.comparators;

import com.renveren.ototoy.models.OTTrack;

import java.util.Comparator;

public final class TrackTitleComparator implements Comparator {
        @Override
        public final int compare(Object o, Object o1) {
            OTTrack track1 = (OTTrack) o;
            OTTrack track2 = (OTTrack) o1;
            return track1.getTitle().compareToIgnoreCase(track2.getTitle());
        }
}
