/*
 * Lists the download tasks held by TrackDownloadManager, one row per task, with the track's
 * jacket, title and artist, a progress bar and a cancel button. onBindViewHolder takes the task at
 * the row's index, tags the task with the holder and binds the OTTrack stored on the task. The
 * holder's public updateProgress and refreshOnUiThread change the row from outside, and the cancel
 * button hands the bound track back to TrackDownloadManager.
 */
package com.renveren.ototoy.adapters;

import android.app.Activity;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renveren.ototoy.R;
import com.renveren.ototoy.data.LibraryManager;
import com.renveren.ototoy.download.TrackDownloadManager;
import com.renveren.ototoy.images.ImageLoader;
import com.renveren.ototoy.models.OTTrack;
import com.liulishuo.filedownloader.BaseDownloadTask;

/**
 * Adapter over TrackDownloadManager's task collection. Rows follow its index order, and the count is
 * its size.
 */
public class DownloadAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private static final String TAG = "e";
    private int position=0;
    private LayoutInflater inflater;

    public DownloadAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View itemView = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.adapter_downloadmanager_cellview, parent, false);

        ImageView jacketView = (ImageView) itemView.findViewById(R.id.jacketimage);
        TextView trackNameView = (TextView) itemView.findViewById(R.id.trackname);
        TextView trackDescView = (TextView) itemView.findViewById(R.id.trackdesc);

        ImageButton btnCancel = (ImageButton) itemView.findViewById(R.id.button_cancel);
        ContentLoadingProgressBar copyProgressIndicator = (ContentLoadingProgressBar) itemView.findViewById(R.id.copy_progress);

        ProgressBar progressBar = (ProgressBar)itemView.findViewById(R.id.trackprogress);


        return new DownloadViewHolder(itemView, jacketView, trackNameView, trackDescView, progressBar, btnCancel, copyProgressIndicator);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
    {
        // valueAt reads by index, not by id, so rows follow the collection's internal order, and a
        // change in its size needs a refresh to keep the rows in line.
        final BaseDownloadTask task = TrackDownloadManager.getInstance().tasks.valueAt(position);
        final DownloadViewHolder viewHolder = (DownloadViewHolder)holder;
        // The task id is kept so the task can be looked up by key below.
        viewHolder.downloadId = task.getId();
        viewHolder.position = position;

        // attach this holder to the running task so progress reaches it
        // The task carries two tags: key 1 holds the holder it reports to, and key 0 holds the
        // OTTrack used below. A recycled holder is tagged again onto the task it now shows.
        BaseDownloadTask runningTask = TrackDownloadManager.getInstance().tasks.get(viewHolder.downloadId);
        if (runningTask != null) {
            runningTask.setTag(1, viewHolder);
        }

        // Tag 0 must hold an OTTrack; bind reads its title and artist code.
        viewHolder.bind(this.activity, (OTTrack)task.getTag(0));

    }

    @Override
    public int getItemCount() {
        return TrackDownloadManager.getInstance().tasks.size();
    }

    public static final class DownloadViewHolder extends RecyclerView.ViewHolder {
        public ImageView jacketView;
        public TextView trackNameView;
        public TextView trackDescView;
        public ImageButton cancelButton;
        public ProgressBar progressBar;
        public ContentLoadingProgressBar copyProgressBar;

        public OTTrack track;
        public int downloadId;

        Activity activity;
        int position;

        private DownloadViewHolder(View v) {
            super(v);
        }

        public DownloadViewHolder(View holder, final ImageView jacketView, final TextView trackNameView, final TextView trackDescView, final ProgressBar progressBar, final ImageButton cancelButton, final ContentLoadingProgressBar copyProgressIndicator) {
            this(holder);
            this.jacketView = jacketView;

            this.trackNameView = trackNameView;
            this.trackDescView = trackDescView;
            this.progressBar = progressBar;

            this.cancelButton = cancelButton;
            this.copyProgressBar = copyProgressIndicator;

        }

        /**
         * Converts bytes to a percentage: 512 of 2048 gives 0.25 × 100 = 25. The cast truncates,
         * so 999 of 1000 gives 99.
         */
        public final void updateProgress(long downloaded, long total) {
            int finished = (int) (((float)downloaded / total) * 100);
            progressBar.setMax(100);
            progressBar.setProgress(finished);
        }


        /**
         * May be called from any thread; the view change is posted to the bound activity's UI
         * thread, so bind must have run first.
         */
        public final void refreshOnUiThread() {
            activity.runOnUiThread(() -> showCompleted());
        }

        /**
         * Hides cancel, shows the copy indicator and fills the bar.
         */
        private void showCompleted() {
            cancelButton.setVisibility(View.GONE);
            copyProgressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(100);
        }


        /**
         * Restores the not-yet-progressed look because a recycled holder may still show another
         * task's completion.
         */
        public final void bind(Activity activity, OTTrack track) {
            this.track = track;
            this.activity = activity;
            progressBar.setMax(100);
            progressBar.setProgress(0);
            cancelButton.setVisibility(View.VISIBLE);
            copyProgressBar.setVisibility(View.GONE);

            ImageLoader.loadTrackJacket(this.jacketView, track);

            this.trackNameView.setText(track.getTitle());
            this.trackDescView.setText(LibraryManager.getInstance().getArtistName(this.track.getAcode()));

            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the track field at click time, so a rebound holder cancels the track
                    // it currently shows.
                    TrackDownloadManager.getInstance().cancelTrackDownload(DownloadViewHolder.this.track);
                }
            });

        }


    }
}
