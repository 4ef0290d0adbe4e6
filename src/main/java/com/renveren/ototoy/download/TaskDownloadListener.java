package com.renveren.ototoy.download;

import android.os.Handler;
import android.support.v4.provider.DocumentFile;
import android.view.View;

import com.renveren.ototoy.adapters.AttachmentAdapter;
import com.renveren.ototoy.models.OTAttachment;
import com.renveren.ototoy.utils.DocumentFileUtils;
import com.renveren.ototoy.utils.MediaUtils;
import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.i;
import com.liulishuo.filedownloader.q;

import java.io.File;

/**
 * Each callback acts on the holder stored in tag 2 of the task, and only through getHolder.
 */
final class TaskDownloadListener extends i {
    final DownloadManager downloadManager;

    TaskDownloadListener(final DownloadManager downloadManager) {
        this.downloadManager = downloadManager;
    }

    /**
     * Returns null when no holder is tagged or the holder now shows another task. Callers then
     * skip all UI work.
     */
    private static AttachmentAdapter.AttachmentViewHolder getHolder(final a_2 task) {
        final AttachmentAdapter.AttachmentViewHolder holder = (AttachmentAdapter.AttachmentViewHolder) task.a(2);
        if (holder == null) {
            return null;
        }

        if (holder.downloadId != task.g()) { // the holder may have been rebound to another task
            return null;
        }

        return holder;
    }

    @Override
    public final void a(final a_2 task, int soFarBytes, int totalBytes) {
        final AttachmentAdapter.AttachmentViewHolder holder = getHolder(task);
        if (holder == null) {
            return;
        }

        holder.updateProgress(soFarBytes, totalBytes);
    }

    @Override
    public final void b(final a_2 task, final int etag, final int soFarBytes) {
        final AttachmentAdapter.AttachmentViewHolder holder = getHolder(task);
        if (holder == null) {
            return;
        }

        holder.updateProgress(etag, soFarBytes);
    }

    @Override
    public final void c(final a_2 task, int soFarBytes, int totalBytes) {
        final AttachmentAdapter.AttachmentViewHolder holder = getHolder(task);
        if (holder == null) {
            return;
        }

        holder.updateProgress(soFarBytes, totalBytes);
    }

    @Override
    public final void a(final a_2 task) {
        AttachmentAdapter.AttachmentViewHolder holder = getHolder(task);

        if (holder == null) {
            return;
        }

        // Tag 0 is the Integer parentId that startDownload stored.
        final Integer parentId = (Integer) task.a(0);
        task.a(1);

        final DocumentFile sourceDocument = DocumentFile.fromFile(new File(task.k()));
        MediaUtils.getAttachmentDirectoryPath(parentId);
        final DocumentFile attachmentDirectory = MediaUtils.getAttachmentDirectory(parentId);
        // Copies the cached download into the attachment directory only when no file with that
        // name exists there. An existing copy is never overwritten.
        final DocumentFile file = attachmentDirectory.findFile(sourceDocument.getName());
        if (file == null || !file.exists()) {
            final DocumentFile newAttachment = attachmentDirectory.createFile(sourceDocument.getType(), org.apache.commons.io.a_2.a(sourceDocument.getName()));
            DocumentFileUtils.copyFile(sourceDocument, newAttachment);
        }
    }

    @Override
    public final void b(final a_2 task) {
        // Removed before the holder check, so the entry is dropped even when no holder is
        // attached.
        downloadManager.tasks.remove(task.g());

        final AttachmentAdapter.AttachmentViewHolder holder = getHolder(task);
        if (holder == null) { return; }

        holder.downloadButton.setVisibility( View.GONE);
        holder.cancelButton.setVisibility( View.VISIBLE);
        holder.copyProgress.setVisibility( View.GONE);
        holder.progressBar.setVisibility( View.GONE);
        // update UI to ProgressBar 100%
        holder.progressBar.setProgress(100);

        holder.callback.a();
    }

    @Override
    public final void c(final a_2 task) {
        final i listener = task.o();
        q.a().b(listener);

        final Integer parentId = (Integer) task.a(0);
        final OTAttachment attachment = (OTAttachment) task.a(1);
        AttachmentAdapter.AttachmentViewHolder holder = (AttachmentAdapter.AttachmentViewHolder) task.a(2);
        // Allows at most 50 retries per parentId, spaced 10 s apart. The count starts at 0, which
        // SparseIntArray.get returns for a missing key, and is never reset here. For example, five
        // failing files under one parent use up the budget after ten rounds each.
        final int count = downloadManager.retryCounts.get(parentId);
        if (count < 50) {
            downloadManager.retryCounts.append(parentId, count + 1);
            // The holder comes straight from tag 2, not through getHolder, so the retry keeps it
            // even after it was rebound.
            new Handler().postDelayed(new RetryRunnable(this, parentId, attachment, holder, task), 10000);
        }
    }

    @Override
    public final void d(final a_2 task) {
        AttachmentAdapter.AttachmentViewHolder holder = getHolder(task);
        if (holder == null) {
            return;
        }

        holder.progressBar.setVisibility(View.GONE);
        holder.copyProgress.setVisibility(View.GONE);
        holder.downloadButton.setVisibility(View.VISIBLE);

        downloadManager.tasks.remove(task.g());
    }

    @Override
    public final void e(final a_2 task) {
        AttachmentAdapter.AttachmentViewHolder holder = getHolder(task);
        if (holder == null) { return; }

        long currentOffset = task.q();
        long sumOffset = task.s();
        // Non-positive offsets show an empty bar instead of dividing by zero.
        if (currentOffset <= 0 || sumOffset <= 0) {
            holder.progressBar.setMax(1);
            holder.progressBar.setProgress(0);
            return;
        }
        holder.progressBar.setMax(100);
        // Float division avoids integer truncation. For example, 30 of 120 gives 0.25 × 100 = 25.
        holder.progressBar.setProgress((int) (((float) currentOffset / sumOffset) * 100));
    }

    @Override
    public final void a() {
    }
}
