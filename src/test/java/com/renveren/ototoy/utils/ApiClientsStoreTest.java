/*
 * Checks store calls made without signing in: the free, new-release and ranking track lists, a
 * track search with the popular-word list, and a search result whose contents are JSON null.
 */
package com.renveren.ototoy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bluelinelabs.logansquare.LoganSquare;
import com.renveren.ototoy.models.OTPopularWords;
import com.renveren.ototoy.models.OTSearchTracks;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;

import org.junit.Test;

import java.io.IOException;

public class ApiClientsStoreTest extends ApiClientsTestBase {

    @Test
    public void storeListsFreeNewAndRanking() {
        OTTracks free = api().listTracks("free").toBlocking().single();
        OTTracks newReleases = api().listNewReleases().toBlocking().single();
        OTTracks ranking = api().listRankingTracks("ep").toBlocking().single();

        assertEquals(Integer.valueOf(3), free.count);
        // possibleFormatsWhenFree holds the formats as one comma-separated string.
        assertEquals("mp3,flac", free.getTrackByCode("10501").possibleFormatsWhenFree);
        assertEquals(Integer.valueOf(105), newReleases.getTrack(0).pcode);
        assertEquals(Integer.valueOf(4), ranking.count);
        // The "ep" ranking may hold only tracks whose pcode is 102 or 105; each track is checked.
        for (OTTrack track : ranking.tracks) {
            assertTrue(track.pcode == 102 || track.pcode == 105);
        }
    }

    @Test
    public void searchFindsTracksAndCountsTheWord() {
        OTSearchTracks found = api().searchTracks("月").toBlocking().single();
        OTPopularWords words = api().getPopularWords().toBlocking().single();

        // Both counts are 4, so every entry found for the word has pcode 103.
        assertEquals(4, found.getTracksByPcode(103).size());
        assertEquals(4, found.contents.size());
        assertEquals("月", words.popularWords.get(0).word);
        assertEquals(Integer.valueOf(4), words.popularWords.get(0).count);
    }

    @Test
    public void searchContentsGivenAsNullReadAsNoTracks() throws IOException {
        OTSearchTracks found = LoganSquare.parse("{\"result\":\"OK\",\"contents\":null}", OTSearchTracks.class);

        // With contents given as null, both getContents and getTracksByPcode give empty lists
        // rather than null.
        assertTrue(found.getContents().isEmpty());
        assertTrue(found.getTracksByPcode(103).isEmpty());
    }
}
