package com.renveren.ototoy.ui;

import android.widget.Toast;

import com.renveren.ototoy.R;
import com.renveren.ototoy.data.LibraryManager;
import com.renveren.ototoy.models.MusicProvider;
import com.renveren.ototoy.models.OTAlbum;
import com.renveren.ototoy.models.OTAlbums;
import com.renveren.ototoy.models.OTArtist;
import com.renveren.ototoy.models.OTArtists;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;

import java.util.ArrayList;
import java.util.List;

import rx.Observer;

/**
 * Rebuilds the owner's albums and artists from the artist's track list, then shows them through
 * onAction.
 */
final class ArtistViewActivity$1 implements Observer {
    private final ArtistViewActivity owner;

    ArtistViewActivity$1(final ArtistViewActivity owner) {
        this.owner = owner;
    }

    @Override
    public final void onNext(final Object o) {
        final OTTracks tracks1 = (OTTracks) o;
        this.owner.tracks = tracks1;
        if (this.owner.tracks.result) {
            final List<OTTrack> trackList = this.owner.tracks.getTracks();
            final List<OTAlbum> albumsList = new ArrayList<OTAlbum>();
            final List<OTArtist> artistsList = new ArrayList<OTArtist>();
            this.owner.albums = null;
            this.owner.artists = null;
            this.owner.albums = new OTAlbums();
            this.owner.artists = new OTArtists();
            final List<Integer> albumCodeList = new ArrayList<Integer>();
            final List<Integer> artistCodeList = new ArrayList<Integer>();
            // Keeps the first occurrence of each album and artist code, in order of appearance.
            // For example, album codes 7, 7, 9 give two albums, 7 and 9.
            for (int i = 0; i < trackList.size(); ++i) {
                final OTTrack track = trackList.get(i);
                if (!albumCodeList.contains(track.getPcode())) {
                    albumCodeList.add(track.getPcode());
                    // Each album holds only the code and ptitle of its first track.
                    final OTAlbum album = new OTAlbum(track.getPcode(), track.getPtitle());
                    albumsList.add(album);
                }
                if (!artistCodeList.contains(track.getAcode())) {
                    artistCodeList.add(track.getAcode());
                    final OTArtist artist = new OTArtist(track.getAcode(), track.aname, track.ayomi, track.articlesExist);
                    artistsList.add(artist);
                }
            }
            this.owner.albums.albums = albumsList;
            this.owner.albums.count = albumsList.size();
            this.owner.albums.result = Boolean.TRUE;
            this.owner.albumList = this.owner.albums.getAlbums();
            this.owner.artists.artists = artistsList;
            this.owner.artists.count = artistsList.size();
            this.owner.artists.result = Boolean.TRUE;
            // Registered with LibraryManager before loadCatalog runs. The albums appear only once
            // loadCatalog calls back.
            LibraryManager.getInstance().addAlbums(this.owner.albumList);
            LibraryManager.getInstance().addArtists(this.owner.artists.artists);
            LibraryManager.getInstance().addTracks(this.owner.tracks.getTracks());
            MusicProvider.getInstance().loadCatalog(this.owner.albums, this.owner.artists, trackList, z -> onLoadFinished(z));
        }
        else {
            // When result is false, albumList stays null and the progress bar stays visible.
            Toast.makeText(this.owner.context, R.string.request_news_error, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public final void onCompleted() {
        String tag = ArtistViewActivity.TAG6;
    }

    @Override
    public final void onError(final Throwable obj) {
        String tag = ArtistViewActivity.TAG6;
        new StringBuilder("Error : ").append(obj.toString());
    }

    /**
     * Calls onAction whatever the loaded flag says.
     */
    private void onLoadFinished(final boolean loaded) {
        String tag = ArtistViewActivity.TAG6;
        this.owner.onAction();
    }
}
