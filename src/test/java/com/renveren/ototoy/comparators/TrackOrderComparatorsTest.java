/*
 * Checks that both track comparators sort by disc first and by track number within a disc: one on
 * media metadata, the other on OTTrack, whose disc is a string.
 */
package com.renveren.ototoy.comparators;

import static org.junit.Assert.assertEquals;

import android.support.v4.media.MediaMetadataCompat;

import com.renveren.ototoy.models.OTTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackOrderComparatorsTest {

    /**
     * Only id, disc and track are set; the id, read back through the description, names each
     * result.
     */
    private static MediaMetadataCompat metadata(String id, long disc, long number) {
        return new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
                .putLong(MediaMetadataCompat.METADATA_KEY_DISC_NUMBER, disc)
                .putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, number).build();
    }

    private static OTTrack track(String code, String disc, int numInPackage) {
        OTTrack track = new OTTrack();
        track.code = code;
        track.discNum = disc;
        track.numInPackage = numInPackage;
        return track;
    }

    @Test
    public void discComesBeforeTrackNumber() {
        // In the input, disc and track are both out of order; a comparator ranking track before
        // disc would keep d2t1 ahead of d1t2.
        List<MediaMetadataCompat> queue = new ArrayList<>(List.of(metadata("d2t1", 2, 1), metadata("d1t2", 1, 2), metadata("d1t1", 1, 1)));
        Collections.sort(queue, new MetadataTrackOrderComparator());
        assertEquals("d1t1", queue.get(0).getDescription().getMediaId());
        assertEquals("d1t2", queue.get(1).getDescription().getMediaId());
        assertEquals("d2t1", queue.get(2).getDescription().getMediaId());

        // Discs "10" and "2": as strings "10" sorts first, so expecting disc 2 ahead shows the
        // disc is compared as a number; within disc 2, numInPackage 3 precedes 4.
        List<OTTrack> tracks = new ArrayList<>(List.of(track("c", "10", 1), track("b", "2", 4), track("a", "2", 3)));
        Collections.sort(tracks, new TrackOrderComparator());
        assertEquals(List.of("a", "b", "c"), List.of(tracks.get(0).code, tracks.get(1).code, tracks.get(2).code));
    }
}
