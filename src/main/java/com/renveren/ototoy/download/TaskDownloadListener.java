/*
 * Receives FileDownloader callbacks for attachment tasks created by AttachmentDownloadManager and
 * turns them into row updates, a copy into the album folder, retries and bookkeeping. Callbacks
 * read the task's tags: 0 is the parentId, 1 the OTAttachment and 2 the view holder. UI work goes
 * through getHolder, which drops updates for rows no longer showing this task. completed, and
 * paused when a row matches, remove the task from the manager's tasks map, while error pauses the
 * task and posts a RetryRunnable, bounded by the manager's retryCounts.
 */
package com.renveren.ototoy.download;

import android.os.Handler;
import android.support.v4.provider.DocumentFile;
import android.view.View;

import com.renveren.ototoy.adapters.AttachmentAdapter;
import com.renveren.ototoy.models.OTAttachment;
import com.renveren.ototoy.utils.DocumentFileUtils;
import com.renveren.ototoy.utils.MediaUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import org.apache.commons.io.FilenameUtils;

import java.io.File;

final class TaskDownloadListener extends FileDownloadListener {
    /**
     * RetryRunnable reaches the manager through this field, so a retry uses the same tasks map and
     * retryCounts.
     */
    final AttachmentDownloadManager downloadManager;

    TaskDownloadListener(final AttachmentDownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * Returns null when tag 2 is unset, such as for a callback that ran before attachHolder, or
     * when the holder now shows another download id.
     */
    private static AttachmentAdapter.AttachmentViewHolder getHolder(final BaseDownloadTask task) {
        final AttachmentAdapter.AttachmentViewHolder holder = (AttachmentAdapter.AttachmentViewHolder) task.getTag(2);
        if (holder == null) {
            return null;
        }

        if (holder.downloadId != task.getId()) { // the holder may have been rebound to another task
            return null;
        }

        return holder;
    }

    /**
     * pending, connected and progress forward the byte counts the same way; warn computes its own
     * percentage instead.
     */
    @Override
    public final void pending(final BaseDownloadTask task, int soFarBytes, int totalBytes) {
        final AttachmentAdapter.AttachmentViewHolder holder = getHolder(task);
        if (holder == null) {
            return;
        }

        holder.updateProgress(soFarBytes, totalBytes);
    }

    @Override
    public final void connected(final BaseDownloadTask task, final String etag, final boolean isContinue, final int soFarBytes, final int totalBytes) {
        final AttachmentAdapter.AttachmentViewHolder holder = getHolder(task);
        if (holder == null) {
            return;
        }

        holder.updateProgress(soFarBytes, totalBytes);
    }

    @Override
    public final void progress(final BaseDownloadTask task, int soFarBytes, int totalBytes) {
        final AttachmentAdapter.AttachmentViewHolder holder = getHolder(task);
        if (holder == null) {
            return;
        }

        holder.updateProgress(soFarBytes, totalBytes);
    }

    @Override
    public final void blockComplete(final BaseDownloadTask task) {
        // The copy needs no holder: it runs also when the row is gone or shows another file.
        // Tag 0 is the Integer parentId that startDownload stored.
        final Integer parentId = (Integer) task.getTag(0);
        task.getTag(1);

        // getTargetFilePath is the cache path set in startDownload, and its file name is what the
        // album folder is searched for.
        final DocumentFile sourceDocument = DocumentFile.fromFile(new File(task.getTargetFilePath()));
        MediaUtils.getAttachmentDirectoryPath(parentId);
        final DocumentFile attachmentDirectory = MediaUtils.getAttachmentDirectory(parentId);
        // A same-named file already in the folder is left as is, so finishing the same attachment
        // again copies nothing.
        final DocumentFile file = attachmentDirectory.findFile(sourceDocument.getName());
        if (file == null || !file.exists()) {
            // createFile takes the MIME type and a display name separately, so the base name
            // without extension is passed.
            final DocumentFile newAttachment = attachmentDirectory.createFile(sourceDocument.getType(), FilenameUtils.getBaseName(sourceDocument.getName()));
            DocumentFileUtils.copyFile(sourceDocument, newAttachment);
        }
    }

    @Override
    public final void completed(final BaseDownloadTask task) {
        // Removed before the holder check, so the map is cleared even when no row shows this task.
        downloadManager.tasks.remove(task.getId());

        final AttachmentAdapter.AttachmentViewHolder holder = getHolder(task);
        if (holder == null) { return; }

        holder.downloadButton.setVisibility( View.GONE);
        holder.cancelButton.setVisibility( View.VISIBLE);
        holder.copyProgress.setVisibility( View.GONE);
        holder.progressBar.setVisibility( View.GONE);
        // update UI to ProgressBar 100%
        holder.progressBar.setProgress(100);

        // Notified only when a holder matched, so a download that finishes off screen triggers no
        // onAction.
        holder.callback.onAction();
    }

    @Override
    public final void error(final BaseDownloadTask task, final Throwable e) {
        final FileDownloadListener listener = task.getListener();
        // Each startDownload makes a new listener, so pausing by this task's listener stops only
        // this one task before the retry.
        FileDownloader.getImpl().pause(listener);

        final Integer parentId = (Integer) task.getTag(0);
        final OTAttachment attachment = (OTAttachment) task.getTag(1);
        // Taken straight from tag 2 without getHolder's id check, so the retry reattaches the row
        // even if it shows another download now.
        AttachmentAdapter.AttachmentViewHolder holder = (AttachmentAdapter.AttachmentViewHolder) task.getTag(2);
        // E.g. once 50 failures are counted for parentId 7, no further retry is posted for any
        // attachment of that album.
        final int count = downloadManager.retryCounts.get(parentId);
        if (count < 50) {
            downloadManager.retryCounts.append(parentId, count + 1);
            // Runs on the Looper of the thread that calls error, which new Handler() requires that
            // thread to have.
            new Handler().postDelayed(new RetryRunnable(this, parentId, attachment, holder, task), 10000);
        }
    }

    @Override
    public final void paused(final BaseDownloadTask task, final int soFarBytes, final int totalBytes) {
        AttachmentAdapter.AttachmentViewHolder holder = getHolder(task);
        if (holder == null) {
            return;
        }

        holder.progressBar.setVisibility(View.GONE);
        holder.copyProgress.setVisibility(View.GONE);
        holder.downloadButton.setVisibility(View.VISIBLE);

        // This removal sits after the holder check, so a paused task with no matching row stays in
        // tasks.
        downloadManager.tasks.remove(task.getId());
    }

    @Override
    public final void warn(final BaseDownloadTask task) {
        AttachmentAdapter.AttachmentViewHolder holder = getHolder(task);
        if (holder == null) { return; }

        // Long byte counts give the percentage, e.g. 30 of 120 bytes is 0.25 * 100 = 25; when
        // either count is zero or less, an empty bar with max 1 is shown instead of dividing.
        long currentOffset = task.getLargeFileSoFarBytes();
        long sumOffset = task.getLargeFileTotalBytes();
        if (currentOffset <= 0 || sumOffset <= 0) {
            holder.progressBar.setMax(1);
            holder.progressBar.setProgress(0);
            return;
        }
        holder.progressBar.setMax(100);
        holder.progressBar.setProgress((int) (((float) currentOffset / sumOffset) * 100));
    }

    /**
     * Never reporting itself invalid keeps the library delivering callbacks to this listener.
     */
    @Override
    public final boolean isInvalid() {
        return false;
    }
}
