/*
 * Abstract base fragment that gives each list screen its own empty album and artist collections
 * and the shared MusicProvider instance, all set when the fragment object is constructed.
 */
package com.renveren.ototoy.data;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.models.MusicProvider;
import com.renveren.ototoy.models.OTAlbums;
import com.renveren.ototoy.models.OTArtists;

public abstract class BaseListFragment extends Fragment {
    private static final String TAG = "a";

    private Context context = OTOTOYApplication.getContext();
    public OTAlbums albums = new OTAlbums();
    public OTArtists artists = new OTArtists();
    public MusicProvider library = MusicProvider.getInstance();

}
