/*
 * Shows the now-playing panel for a track. onCreateView inflates the layout, fills the small and
 * large jacket images, the title and the artist from the fragment arguments, and reveals whichever
 * quality badges the track qualifies for. While resumed the fragment is registered on the default
 * EventBus: status events fade the small jacket spinner and show or hide the large one, panel
 * state events show or hide the quality container and record isPanelOpen, and padding events
 * adjust the touch strip. A tap on the touch strip posts TogglePanelEvent for another subscriber
 * to act on.
 */
package com.renveren.ototoy.fragments;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renveren.ototoy.R;
import com.renveren.ototoy.events.TouchBlockPaddingEvent;
import com.renveren.ototoy.events.PlayStatusEvent;
import com.renveren.ototoy.events.TogglePanelEvent;
import com.renveren.ototoy.events.PanelStateEvent;
import com.renveren.ototoy.images.ImageLoader;
import com.renveren.ototoy.models.OTTrack;
import com.renveren.ototoy.utils.MediaUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NowPlayingFragment extends Fragment {

    public static final String TAG = "k";

    private ProgressBar jacketProgress;
    private ProgressBar largeJacketProgress;
    private ImageView jacketImage;
    private ImageView largeJacketImage;

    private TextView trackNameView;
    private TextView trackDescView;

    private Bundle arguments;
    private LayoutInflater inflater;

    private LinearLayout touchBlock;

    private RelativeLayout qualityContainer;

    private ImageView hiresIcon;
    private ImageView cdQualityIcon;

    /**
     * Starts false, so until a PanelStateEvent arrives the quality container keeps the visibility
     * the layout gives it.
     */
    private Boolean isPanelOpen = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_nowplaying, container, false);
        this.inflater = inflater;

        jacketProgress = (ProgressBar) rootView.findViewById(R.id.nowplaying_dragview_jacketimageprogress);
        largeJacketProgress = (ProgressBar) rootView.findViewById(R.id.jacketlargeimageprogress);
        jacketImage = (ImageView) rootView.findViewById(R.id.nowplaying_dragview_jacketimage);
        largeJacketImage = (ImageView) rootView.findViewById(R.id.nowplay_jacket_large);
        trackNameView = (TextView) rootView.findViewById(R.id.nowplaying_dragview_trackname);
        trackDescView = (TextView) rootView.findViewById(R.id.nowplaying_dragview_trackdesc);
        touchBlock = (LinearLayout) rootView.findViewById(R.id.nowPlayingSlidingPanelTouchBlock);

        qualityContainer = (RelativeLayout) rootView.findViewById(R.id.quality_container);
        hiresIcon = (ImageView) rootView.findViewById(R.id.icon_hires);
        cdQualityIcon = (ImageView) rootView.findViewById(R.id.icon_cdquality);

        // Both badges start hidden, and only the checks further down can reveal them, so a track
        // that passes neither check shows no badge.
        hiresIcon.setVisibility(View.GONE);
        cdQualityIcon.setVisibility(View.GONE);

        touchBlock.setClickable(true);
        // The strip is made clickable and only posts a TogglePanelEvent; it does not open or close
        // the panel itself.
        touchBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                EventBus.getDefault().post(new TogglePanelEvent());

            }
        });

        // arguments is captured in onAttach. Without arguments the views stay as the layout has
        // them, with no track shown.
        if (arguments != null){

            Bundle inputData = getArguments();

            // The keys "track", "artistName" and "trackName" must match what the caller put into
            // the arguments; a missing string key gives null, which leaves that TextView empty.
            OTTrack currentTrack = inputData.getParcelable("track");
            String artistName = inputData.getString("artistName");
            String trackName = inputData.getString("trackName");

            ImageLoader.loadTrackJacket(jacketImage, currentTrack);
            ImageLoader.loadTrackJacketFull(largeJacketImage, currentTrack);

            trackNameView.setText(trackName);
            trackDescView.setText(artistName);

            if (null != currentTrack){

                MediaUtils.getAlbumDirectory(Long.valueOf(currentTrack.pcode));

                // The two checks are independent, so a single track can show both badges at once.
                if(MediaUtils.isHiRes(currentTrack)){
                    hiresIcon.setVisibility(View.VISIBLE);
                }

                if(MediaUtils.isCdQuality(currentTrack)){
                    cdQualityIcon.setVisibility(View.VISIBLE);
                }

            }

            //If Opened, quality Container should be invisible
            if(isPanelOpen){
                // isPanelOpen reflects the last "open"/"close" PanelStateEvent seen, so a view
                // rebuilt while the panel is open starts with the container hidden.
                qualityContainer.setVisibility(View.GONE);
            }

        }


        return rootView;
    }


    @Override
    public void onAttach(Context context) {

        super.onAttach(context);
        // onAttach runs before onCreateView, so this field is set by the time the views are built;
        // it is null when no arguments were given.
        arguments = getArguments();


    }

    //Event Listeners for UI Update
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void playstatus(PlayStatusEvent statusEvent) {

        // Sticky, so the last PlayStatusEvent is redelivered on every register and restores the spinner
        // state after a resume. Statuses other than "prepared" and "prepare" are ignored.
        if(statusEvent.status.equals("prepared")){

            // ThreadMode.MAIN delivers this handler on the main thread, which it needs because it
            // animates and changes views. Here the small spinner fades from alpha 1 to 0 over 200
            // ms but keeps its space in the layout, while the large spinner is removed with GONE.
            ObjectAnimator oa = ObjectAnimator.ofFloat(jacketProgress, "alpha", 1f, 0f);
            oa.setDuration(200);
            oa.start();

            largeJacketProgress.setVisibility(View.GONE);


        }else if(statusEvent.status.equals("prepare")){

            // This is the reverse of the "prepared" branch: the small spinner fades from 0 back to
            // 1 over 200 ms and the large one is shown again.
            ObjectAnimator oa = ObjectAnimator.ofFloat(jacketProgress, "alpha", 0f, 1f);
            oa.setDuration(200);
            oa.start();
            largeJacketProgress.setVisibility(View.VISIBLE);

        }

    }


    /**
     * Not sticky and using the default thread mode, so it runs on the thread that posts, and it
     * only sees events posted while the fragment is resumed.
     */
    @Subscribe
    public void changePadding(TouchBlockPaddingEvent paddingEvent) {

        // Only the right padding follows paddingEvent.pixels, in pixels. The other three sides are
        // reset to 0.
        touchBlock.setPadding(0,0,paddingEvent.pixels, 0);

    }

    /**
     * Sticky, so every register redelivers the last PanelStateEvent and both the container and
     * isPanelOpen catch up with the panel. States other than "close" and "open" change nothing.
     */
    @Subscribe(sticky = true)
    public void changeState(PanelStateEvent panelEvent){

        if(panelEvent.state.equals("close")){
            qualityContainer.setVisibility(View.VISIBLE);
            isPanelOpen = false;
        }else if(panelEvent.state.equals("open")){
            qualityContainer.setVisibility(View.GONE);
            isPanelOpen = true;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Events are delivered only between onResume and onPause; onCreateView has already run by
        // then, so the views the handlers use exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }


}
