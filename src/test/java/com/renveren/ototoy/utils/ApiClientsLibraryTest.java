/*
 * Checks the library lists (albums, artists and tracks) and an owned album's attachments for a
 * signed-in user, and how the album, artist and track models read a list given as JSON null. The
 * library calls here pass an empty string, where ApiClientsStoreTest passes "free" to listTracks
 * for the store's free list.
 */
package com.renveren.ototoy.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bluelinelabs.logansquare.LoganSquare;
import com.renveren.ototoy.models.OTAlbums;
import com.renveren.ototoy.models.OTArtists;
import com.renveren.ototoy.models.OTAttachment;
import com.renveren.ototoy.models.OTAttachments;
import com.renveren.ototoy.models.OTTracks;

import org.junit.Test;

import java.io.IOException;

public class ApiClientsLibraryTest extends ApiClientsTestBase {

    @Test
    public void libraryListsHoldTheUsersAlbum() {
        login("hanako@example.com", "hanako-pass");

        OTAlbums albums = api().listAlbums("").toBlocking().single();
        OTArtists artists = api().listArtists("").toBlocking().single();
        OTTracks tracks = api().listTracks("").toBlocking().single();

        // getAlbumTitle looks an album up by its code; 101 is also the album whose attachments are
        // read below.
        assertEquals("Night Signals", albums.getAlbumTitle(101));
        assertEquals(1, albums.albums.size());
        assertEquals("Blue Lantern", artists.artists.get(0).name);
        assertTrue(artists.artists.get(0).articlesExist);
        assertEquals(Integer.valueOf(4), tracks.count);
        assertEquals("10101", tracks.getTrack(0).code);
        assertNotNull(tracks.getTrack(0).purchaseDate);
    }

    @Test
    public void attachmentsOfAnOwnedAlbum() {
        login("hanako@example.com", "hanako-pass");

        OTAttachments attachments = api().getAttachments(101).toBlocking().single();

        assertTrue(attachments.result);
        assertEquals(2, attachments.attachments.size());
        OTAttachment booklet = attachments.attachments.get(0);
        assertEquals("booklet.pdf", booklet.fileName);
        // Attachment links must come back absolute, built on the server's base URL from the album
        // code and the file name.
        assertEquals(server.getBaseUrl() + "attachment/101/booklet.pdf", booklet.fileUrl);
        assertFalse(booklet.optimized);
    }

    @Test
    public void listsGivenAsNullReadAsEmptyAndWriteBack() throws IOException {
        // Each list arrives as JSON null; the lookups below must work on it without throwing.
        OTAlbums albums = LoganSquare.parse("{\"result\":\"OK\",\"albums\":null}", OTAlbums.class);
        OTArtists artists = LoganSquare.parse("{\"result\":\"OK\",\"artists\":null}", OTArtists.class);
        OTTracks tracks = LoganSquare.parse("{\"result\":\"OK\",\"tracks\":null}", OTTracks.class);

        // With no albums the title falls back to "Unknown Album", and with no artists the lookup
        // gives null.
        assertEquals("Unknown Album", albums.getAlbumTitle(101));
        assertNull(artists.findArtistById(1));
        assertTrue(tracks.getTracks().isEmpty());
        // Written back, each null list comes out as an empty array, so parsing leaves an empty
        // list rather than null.
        assertTrue(LoganSquare.serialize(albums).contains("\"albums\":[]"));
        assertTrue(LoganSquare.serialize(tracks).contains("\"tracks\":[]"));
    }
}
