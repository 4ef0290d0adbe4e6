/*
 * Orders tracks by disc number, which is parsed from a string, then by track position within the
 * package.
 */
package com.renveren.ototoy.comparators;

import com.renveren.ototoy.models.OTTrack;

import java.util.Comparator;

public final class TrackOrderComparator implements Comparator {
        @Override
        public final int compare(Object o, Object o1) {
            OTTrack track1 = (OTTrack) o;
            OTTrack track2 = (OTTrack) o1;
            Integer num1 = track1.getNumInPackage();
            Integer num2 = track2.getNumInPackage();
            // Integer.parseInt throws NumberFormatException when a disc number is null or not a
            // decimal integer.
            Integer dnum1 = Integer.parseInt(track1.getDiscNum());
            Integer dnum2 = Integer.parseInt(track2.getDiscNum());

            if (dnum1 < dnum2) return -1;
            else if (dnum1 > dnum2) return 1;

            // throws NullPointerException if null in either variable
            return num1.compareTo(num2);
        }
}
