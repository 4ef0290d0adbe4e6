/*
 * Lists a folder's attachments, showing each file's name and a type label with its size, and keeps
 * each row in step with the cache and with FileDownloader. Every bind derives a download id from
 * the file URL and its cache path, then registers the holder under that id in downloadHolders and
 * with AttachmentDownloadManager. getHolder later rebuilds the same id from a position to find the
 * row. The row's buttons follow whether the file is already cached and whether a download for it
 * is running. The download button and the row report their position to the click listener. The
 * delete button confirms in a dialog, removes the cached file and then calls Callback.onAction.
 */
package com.renveren.ototoy.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renveren.ototoy.OTOTOYApplication;
import com.renveren.ototoy.R;
import com.renveren.ototoy.download.AttachmentDownloadManager;
import com.renveren.ototoy.models.OTAttachment;
import com.renveren.ototoy.utils.MediaUtils;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.util.ArrayList;
import java.util.List;

public class AttachmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static final String TAG = AttachmentAdapter.class.getSimpleName();

    private LayoutInflater inflater;
    public List<OTAttachment> attachments;
    private Activity activity;
    private Callback callback;
    private Integer folderId;
    /**
     * Maps a download id to the holder most recently bound for it; getHolder reads it to push
     * progress to the right row.
     */
    public SparseArray<AttachmentViewHolder> downloadHolders = new SparseArray();
    private OnTrackClickListener clickListener;

    public AttachmentAdapter(Activity activity, List<OTAttachment> attachments, Integer folderId, Callback callback, OnTrackClickListener clickListener) {
        super();
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        // A null list becomes an empty one, so getItemCount returns 0 and no row is bound.
        this.attachments = attachments != null?attachments:new ArrayList<OTAttachment>();
        this.folderId = folderId;
        this.callback = callback;
        this.clickListener = clickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_attachmentlistcell, parent, false);

        TextView name = (TextView)layoutView.findViewById(R.id.filename);
        TextView description = (TextView)layoutView.findViewById(R.id.filedescription);
        ImageButton cancelButton = (ImageButton) layoutView.findViewById(R.id.button_cancel);
        ImageButton downloadButton = (ImageButton) layoutView.findViewById(R.id.button_download);
        ContentLoadingProgressBar copyProgress = (ContentLoadingProgressBar) layoutView.findViewById(R.id.copy_progress);
        ProgressBar progressBar = (ProgressBar) layoutView.findViewById(R.id.trackprogress);

        return new AttachmentViewHolder(layoutView, name, description, progressBar, cancelButton, downloadButton, copyProgress, callback, clickListener, this.activity);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        final AttachmentViewHolder attachmentHolder = (AttachmentViewHolder)holder;
        // Holders are recycled across folders and rows, so the folder id is set again on every
        // bind; the delete action reads it.
        attachmentHolder.parentId = this.folderId;
        final OTAttachment item = attachments.get(position);
        attachmentHolder.attachment = item;
        // Holders are recycled, so progress and the cancel and progress views are reset first;
        // otherwise a reused row could still show another file's download state.
        attachmentHolder.progressBar.setMax(100);
        attachmentHolder.progressBar.setProgress(0);
        attachmentHolder.cancelButton.setVisibility(View.GONE);
        attachmentHolder.copyProgress.setVisibility(View.GONE);
        attachmentHolder.progressBar.setVisibility(View.GONE);

        String fileName = attachmentHolder.attachment.fileName;
        attachmentHolder.name.setText(fileName);
        String description;
        String type;
        // The first matching test wins. A video with the optimized flag gets the optimized-movie
        // label, any other video the plain movie label, and a name matching none of the tests gets
        // the misc label.
        if (MediaUtils.isImageFile(fileName)) {
            type = attachmentHolder.context.getString(R.string.image);
        } else if (MediaUtils.isPdfFile(fileName)) {
            type = attachmentHolder.context.getString(R.string.document);
        } else if (MediaUtils.isVideoFile(fileName) && item.optimized) {
            type = attachmentHolder.context.getString(R.string.movie_optimized);
        } else if (MediaUtils.isVideoFile(fileName)) {
            type = attachmentHolder.context.getString(R.string.movie);
        } else if (MediaUtils.isDsdFile(fileName)) {
            type = attachmentHolder.context.getString(R.string.highres);
        } else if (MediaUtils.isAudioFile(fileName)) {
            type = attachmentHolder.context.getString(R.string.audio);
        } else {
            type = attachmentHolder.context.getString(R.string.misc);
        }

        // The label is the type string, then " - ", then the size as formatted by
        // MediaUtils.formatFileSize.
        description = type + " - " + MediaUtils.formatFileSize(item.size);
        attachmentHolder.description.setText(description);

        attachmentHolder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachmentHolder.clickListener.onTrackClick(position);
            }
        });

        attachmentHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The positive button is labeled cancel and does nothing. The negative button,
                // labeled delete, performs the deletion.
                new AlertDialog.Builder(attachmentHolder.activity)
                        .setTitle(attachmentHolder.context.getString(R.string.alert_download_title))
                        .setMessage(attachmentHolder.context.getString(R.string.alert_delete_attachment))
                        .setPositiveButton(attachmentHolder.context.getString(R.string.cancel), (dialog, which) -> {
                        })
                        .setNegativeButton(attachmentHolder.context.getString(R.string.delete), (dialog, which) -> {
                            // Only a deletion that reports success switches the row back to the
                            // download button and notifies the callback; a failed one leaves the
                            // row unchanged.
                            if (MediaUtils.deleteAttachment(attachmentHolder.parentId, attachmentHolder.attachment.fileName)) {
                                attachmentHolder.updateButtons(false, attachmentHolder.attachment.fileName);
                                attachmentHolder.callback.onAction();
                            }
                        })
                        .show();
            }
        });
        // These checks take the text after the last dot, so the file name needs a dot.
        // updateButtons, called further down, sets the alpha and both buttons again from
        // MediaUtils.isSupportedFile, and its result is what the row ends up showing.
        if (AttachmentAdapter.AttachmentViewHolder.isPdf(fileName) || AttachmentAdapter.AttachmentViewHolder.isPdf(fileName) || AttachmentAdapter.AttachmentViewHolder.isMovie(fileName) || AttachmentAdapter.AttachmentViewHolder.isAudio(fileName)) {
            attachmentHolder.name.setAlpha(1f);
            attachmentHolder.name.setAlpha(1f);
        } else {
            attachmentHolder.name.setAlpha(0.3f);
            attachmentHolder.name.setAlpha(0.3f);
            attachmentHolder.cancelButton.setVisibility(View.GONE);
            attachmentHolder.downloadButton.setVisibility(View.GONE);
        }

        String url = attachments.get(position).fileUrl;
        String path = MediaUtils.getAttachmentCachePath(folderId, attachments.get(position).fileName);


        // FileDownloadUtils.generateId yields the id FileDownloader assigns to a task for this URL
        // and target path, so the same pair always maps back to the same running download.
        Integer downloadId = FileDownloadUtils.generateId(url, path);
        this.downloadHolders.put(downloadId, attachmentHolder);
        attachmentHolder.downloadId = downloadId;
        // Registering with the download manager lets progress events for this id reach the row
        // currently bound to it.
        AttachmentDownloadManager.getInstance().attachHolder(attachmentHolder.downloadId, attachmentHolder);
        attachmentHolder.position = position;
        // The cache check decides between the delete and download buttons before any active
        // download hides the download button below.
        attachmentHolder.updateButtons(MediaUtils.hasAttachment(this.folderId, this.attachments.get(position).fileName), this.attachments.get(position).fileName);
        byte status = FileDownloader.getImpl().getStatus(downloadId, path);
        // A download for this file is still running: show the progress views
        if (AttachmentDownloadManager.getInstance().isActiveStatus(status)) {

            if (attachmentHolder.progressBar.getVisibility() == View.GONE) {
                attachmentHolder.progressBar.setVisibility(View.VISIBLE);
            }

            if (attachmentHolder.copyProgress.getVisibility() == View.GONE) {
                attachmentHolder.copyProgress.setVisibility(View.VISIBLE);
            }

            if (attachmentHolder.downloadButton.getVisibility() == View.VISIBLE) {
                attachmentHolder.downloadButton.setVisibility(View.GONE);
            }

            // The bar restarts at 0 and moves once the next updateProgress call for this id
            // arrives.
            attachmentHolder.progressBar.setMax(100);
            attachmentHolder.progressBar.setProgress(0);



        }

        // A tap anywhere on the row reports the same position as the download button.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onTrackClick(position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return this.attachments != null ? this.attachments.size() : 0;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    /**
     * Rebuilds the id the same way onBindViewHolder does, so it finds the holder bound to that
     * attachment, or null if none has been bound yet.
     */
    public final AttachmentViewHolder getHolder(int position) {
        Integer downloadId = FileDownloadUtils.generateId(attachments.get(position).fileUrl,
                MediaUtils.getAttachmentCachePath(folderId, attachments.get(position).fileName));
        return downloadHolders.get(downloadId.intValue());
    }

    public static final class AttachmentViewHolder extends RecyclerView.ViewHolder {
        int position;
        public int downloadId;
        public OTAttachment attachment;
        public int parentId;
        /**
         * Filled from the application context and used only for string lookups. The dialog is
         * built on the activity instead, since a dialog needs an activity window.
         */
        Context context;
        Activity activity;
        public TextView name;
        public TextView description;
        public ProgressBar progressBar;
        public ImageButton cancelButton;
        public ImageButton downloadButton;
        public ContentLoadingProgressBar copyProgress;
        public Callback callback;
        OnTrackClickListener clickListener;

        private AttachmentViewHolder(final View itemView) {
            super(itemView);
        }

        public AttachmentViewHolder(View itemView, TextView name, TextView description, ProgressBar progressBar, ImageButton cancelButton, ImageButton downloadButton, ContentLoadingProgressBar copyProgress, Callback callback, OnTrackClickListener clickListener, Activity activity) {
            this(itemView);
            this.context = OTOTOYApplication.getContext();
            this.activity = activity;
            this.name = name;
            this.description = description;
            this.progressBar = progressBar;
            this.cancelButton = cancelButton;
            this.downloadButton = downloadButton;
            this.copyProgress = copyProgress;
            this.callback = callback;
            this.clickListener = clickListener;
        }

        /**
         * For a supported file, a cached copy shows the delete button and hides download, and an
         * uncached one does the opposite. An unsupported file is dimmed to 30% with both buttons
         * hidden, whatever its cached state.
         */
        public void updateButtons(boolean downloaded, String fileName) {
            if (MediaUtils.isSupportedFile(fileName)) {
                this.name.setAlpha(1f);
                this.description.setAlpha(1f);
                if (downloaded) {
                    this.cancelButton.setVisibility(View.VISIBLE);
                    this.downloadButton.setVisibility(View.GONE);
                } else {
                    this.cancelButton.setVisibility(View.GONE);
                    this.downloadButton.setVisibility(View.VISIBLE);
                }
            } else {
                this.name.setAlpha(0.3f);
                this.description.setAlpha(0.3f);
                this.cancelButton.setVisibility(View.GONE);
                this.downloadButton.setVisibility(View.GONE);
            }
        }

        /**
         * Shows both progress views, hides the download button, and maps downloaded/total onto a
         * 0–100 bar.
         */
        public void updateProgress(long downloaded, long total) {

            if (this.progressBar.getVisibility() == View.GONE) {
                this.progressBar.setVisibility(View.VISIBLE);
            }

            if (this.copyProgress.getVisibility() == View.GONE) {
                this.copyProgress.setVisibility(View.VISIBLE);
            }

            if (this.downloadButton.getVisibility() == View.VISIBLE) {
                this.downloadButton.setVisibility(View.GONE);
            }

            // The cast comes before the division so it is not integer division. For example, 512
            // of 2048 bytes gives 0.25, and the bar shows 25.
            float percentage = (float)downloaded / total;
            this.progressBar.setMax(100);
            this.progressBar.setProgress((int)(percentage * 100));
        }


        /**
         * Matching is case-insensitive and ignores trailing spaces, so "Clip.MOV " yields ".mov"
         * and counts as a movie. The name must contain a dot.
         */
        static Boolean isMovie(String fileName) {
            String extension = fileName.substring(fileName.lastIndexOf("."));
            extension = extension.toLowerCase().trim();
            switch (extension) {
                case ".mp4":
                case ".m4v":
                case ".mov":
                case ".3gp":
                    return Boolean.TRUE;
                default:
                    break;
            }
            return Boolean.FALSE;
        }

        /**
         * Only the .mp3 and .wav extensions count, compared case-insensitively.
         */
        static Boolean isAudio(String fileName) {
            String extension = fileName.substring(fileName.lastIndexOf("."));
            extension = extension.toLowerCase().trim();
            switch (extension) {
                case ".mp3":
                case ".wav":
                    return Boolean.TRUE;
                default:
                    break;
            }
            return Boolean.FALSE;
        }

        /**
         * The extension from the last dot is lowercased and trimmed before being compared with
         * ".pdf".
         */
        static Boolean isPdf(String fileName) {
            String extension = fileName.substring(fileName.lastIndexOf("."));
            if (extension.toLowerCase().trim().equals(".pdf")) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        }
    }


}
