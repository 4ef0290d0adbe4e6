/*
 * Downloads album 101 for its signed-in owner into a temporary folder on Wi-Fi and checks that the
 * last track lands under MusicStore/artist/album as number_title, at the size of the server's
 * file.
 */
package com.renveren.ototoy.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renveren.ototoy.AppDriver;
import com.renveren.ototoy.data.ContentLoader;
import com.renveren.ototoy.data.DataTestBase;
import com.renveren.ototoy.utils.MediaUtils;
import com.renveren.ototoy.utils.UrlUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class TrackDownloadManagerTest extends DataTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void downloadingAnAlbumOnWifiPutsItsTrackFilesInTheDownloadFolder() throws Exception {
        AppDriver.downloadOnWifiInto(folder.getRoot());
        signIn("hanako@example.com", "hanako-pass");
        ContentLoader.loadLibrary();
        idle();

        // The download is not awaited here; waitForDownload polls until the file exists and the
        // manager's task list is empty.
        TrackDownloadManager.getInstance().downloadAlbum(101, null);

        File file = new File(folder.getRoot(), "MusicStore/Blue Lantern/Night Signals/04_Late Train.flac");
        AppDriver.waitForDownload(() -> file.exists() && TrackDownloadManager.getInstance().tasks.size() == 0);
        assertTrue(MediaUtils.isTrackFileExists("10104"));
        // Matching the length of the server's bytes for the same download URL shows the file was
        // written in full.
        assertEquals(AppDriver.serverFile(UrlUtils.getDownloadUrl("10104")).length, file.length());
    }
}
