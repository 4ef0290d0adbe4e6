/*
 * Supplies one NowPlayingFragment page per track in a ViewPager, reading from a shared OTTracks
 * list. updateQueue rebuilds that list from a media session queue by matching each item's title
 * against the LibraryManager library. getItemPosition returns POSITION_NONE, which makes the pager
 * rebuild every page once it is told the data changed.
 */
package com.renveren.ototoy.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.ViewGroup;

import com.renveren.ototoy.data.LibraryManager;
import com.renveren.ototoy.fragments.NowPlayingFragment;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;

import java.util.ArrayList;
import java.util.List;

public class TrackPagerAdapter extends FragmentStatePagerAdapter {

    public static final String EMPTY_STRING = "";

    public OTTracks tracks;


    public TrackPagerAdapter(FragmentManager fm) {
        super(fm);
        tracks = new OTTracks();
    }

    @Override
    public Fragment getItem(int i) {
        // Each page gets the track itself, the artist name looked up by the track's acode, and the
        // title as arguments, so the fragment needs no access to this adapter.
        OTTrack track = tracks.getTrack(i);
        LibraryManager manager = LibraryManager.getInstance();
        String artistName = manager.getArtistName(track.getAcode());
        Bundle bundle = new Bundle();
        bundle.putParcelable("track", track);
        bundle.putString("artistName", artistName);
        bundle.putString("trackName", track.getTitle());
        track.getTitle();
        NowPlayingFragment fragment = new NowPlayingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getCount() {
        return tracks.getTracks().size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged discard and recreate all pages
        // instead of keeping fragments bound to stale positions.
        return POSITION_NONE;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // After the base class detaches the page, the fragment is also removed through its own
        // manager in a separately committed transaction.
        super.destroyItem(container, position, object);
        if (position <= getCount()) {
            FragmentManager manager = ((Fragment) object).getFragmentManager();
            FragmentTransaction trans = manager.beginTransaction();
            trans.remove((Fragment) object);
            trans.commit();
        }
    }

    public final void updateQueue(List<MediaSessionCompat.QueueItem> queue) {
        List<OTTrack> tracks = new ArrayList<>();
        OTTracks libraryTracks = LibraryManager.getInstance().tracks;
        // Queue order is kept; items whose title matches no library track, or whose matched track
        // has no title, are dropped, so the page count can be lower than the queue size.
        for (MediaSessionCompat.QueueItem queueItem : queue) {
            OTTrack track = libraryTracks.getTrackByTitle(queueItem.getDescription().getTitle().toString());
            if(track != null && track.getTitle() != null)
                tracks.add(track);
        }
        // Replaces the list inside the existing OTTracks; this method does not call
        // notifyDataSetChanged.
        this.tracks.tracks = tracks;
    }
}
