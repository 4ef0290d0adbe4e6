/*
 * Shows the playback queue as a vertical RecyclerView list of library tracks. updateQueue maps
 * each media session queue item to the library track with the same title, puts that list into the
 * adapter, and then scrolls either to the row whose code matches the media id in the sticky
 * PlaybackStateEvent or to the top. Taps on rows come back through onTrackClick. updateQueue
 * dereferences recyclerView and layoutManager, so it only works between onCreateView and
 * onDestroyView.
 */
package com.renveren.ototoy.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.adapters.DividerItemDecoration;
import com.renveren.ototoy.adapters.OnTrackClickListener;
import com.renveren.ototoy.adapters.QueueTrackListAdapter;
import com.renveren.ototoy.data.LibraryManager;
import com.renveren.ototoy.events.QueueItemSelectedEvent;
import com.renveren.ototoy.events.PlaybackStateEvent;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.models.OTTracks;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the playback queue. Tapping a row posts a QueueItemSelectedEvent with the row position.
 */
public class QueueFragment extends Fragment implements OnTrackClickListener {

    public static final String TAG = "m";

    public RecyclerView recyclerView;

    private LinearLayoutManager layoutManager;

    private QueueTrackListAdapter adapter;
    private List<OTTrack> queueTracks;

    /**
     * Application context taken when the field is set; it is used only for the layout manager,
     * while the adapter and the divider get the activity.
     */
    private Context context = OTOTOYApplication.getContext();

    public static QueueFragment newInstance() {

        QueueFragment fragment = new QueueFragment();
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {

        View parent = inflater.inflate(R.layout.fragment_queue, container, false);

        recyclerView = (RecyclerView) parent.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(context,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity()));

        return parent;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // queueTracks holds whatever the last updateQueue call built, and it is null if
        // updateQueue has not run yet.
        adapter = new QueueTrackListAdapter(getActivity(), queueTracks, this);
        recyclerView.setAdapter(adapter);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // clear references
        adapter = null;

        // After this, recyclerView is null, so updateQueue must not be called until onCreateView
        // has run again.
        recyclerView.setAdapter(null);
        recyclerView = null;
        super.onDestroyView();

    }

    public final void updateQueue(List<MediaSessionCompat.QueueItem> queueItems){

        List<OTTrack> trackListAdapterTracks = new ArrayList<>();
        OTTracks allTracks = LibraryManager.getInstance().tracks;

        for (MediaSessionCompat.QueueItem item : queueItems){

            // The lookup uses the description title, not the media id. The title must be non-null,
            // or toString() throws a NullPointerException.
            OTTrack currentTrack = allTracks.getTrackByTitle(item.getDescription().getTitle().toString());

            // Items with no library track of that title are dropped, so the list can be shorter
            // than the queue.
            if(currentTrack != null && currentTrack.getTitle() != null){

                trackListAdapterTracks.add(currentTrack);

            }

        }

        queueTracks = trackListAdapterTracks;
        // The adapter is read back from the RecyclerView, so the field follows whatever adapter
        // the view actually holds.
        adapter = (QueueTrackListAdapter) recyclerView.getAdapter();

        if (adapter == null) {

            adapter = new QueueTrackListAdapter(getActivity(), queueTracks, this);
            recyclerView.setAdapter(adapter);

        } else {

            // The adapter's own tracks list is cleared and refilled in place from queueTracks;
            // queueTracks itself stays a separate list.
            adapter.tracks.clear();
            adapter.notifyDataSetChanged();
            adapter.tracks.addAll(queueTracks);
            adapter.notifyDataSetChanged();

        }

        adapter.notifyDataSetChanged();



        // The sticky PlaybackStateEvent's media id is compared against each track's code. An empty id is
        // compared as "0" instead.
        PlaybackStateEvent playbackState = EventBus.getDefault().getStickyEvent(PlaybackStateEvent.class);

        if(playbackState != null){

            String currentMediaId;

            if(playbackState.mediaId.isEmpty()){

                currentMediaId = "0";

            }else{

                currentMediaId = playbackState.mediaId;

            }

            // A linear search where the first matching code wins. With media id "B" and codes [A,
            // B, C], row 1 is scrolled to the top with offset 0 and the method returns before the
            // fallback.
            for(int i=0;i <queueTracks.size();i++){

                if(queueTracks.get(i).code.equals(currentMediaId)){

                    layoutManager.scrollToPositionWithOffset(i, 0);
                    return;

                }

            }

        }

        // Reached when there is no sticky PlaybackStateEvent or no track code matches; the list
        // shows its first row.
        layoutManager.scrollToPositionWithOffset(0, 0);

    }

    @Override
    public final void onTrackClick(int position) {

        // Position 0 is never posted; only positions above 0 produce a QueueItemSelectedEvent.
        if(position>0) {

            // position is the adapter row, and updateQueue may drop unmatched items, so this can
            // differ from the item's index in the media session queue.
            QueueItemSelectedEvent selectedEvent = new QueueItemSelectedEvent(position);

            EventBus.getDefault().post(selectedEvent);

        }

    }

}
