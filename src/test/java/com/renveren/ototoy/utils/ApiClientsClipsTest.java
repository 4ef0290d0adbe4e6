/*
 * Checks clipping and unclipping tracks for a signed-in user, and that paid purchases are refused.
 * Clip counts are compared with the count taken before the change, so the test does not depend on
 * what the list already holds.
 */
package com.renveren.ototoy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renveren.ototoy.models.OTTracks;

import org.junit.Test;

public class ApiClientsClipsTest extends ApiClientsTestBase {

    private static int clippedCount() {
        return api().listClippedTracks().toBlocking().single().tracks.size();
    }

    @Test
    public void clipAndUnclipChangeTheClippedList() {
        login("taro@example.com", "taro-pass");
        int before = clippedCount();

        // Codes go in one comma-separated string, and the two codes must add two tracks to the
        // clipped list.
        assertTrue(api().clipTrack("10101,10102").toBlocking().single().result);
        OTTracks clipped = api().listClippedTracks().toBlocking().single();
        assertEquals(before + 2, clipped.tracks.size());
        assertTrue(clipped.getTrackByCode("10102").clipped);

        assertTrue(api().unclipTrack("10101,10102").toBlocking().single().result);
        assertEquals(before, clippedCount());
    }

    @Test
    public void paidPurchaseAndLicenceAreRefused() {
        login("taro@example.com", "taro-pass");

        assertFalse(api().purchaseTrack("10101").toBlocking().single().result);
        assertFalse(api().purchaseHires("1200", "JPY", "android", "receipt").toBlocking().single().result);
        // Neither refused purchase may show up among the recent purchases.
        assertEquals(0, api().listRecentPurchaseTracks().toBlocking().single().tracks.size());
    }
}
