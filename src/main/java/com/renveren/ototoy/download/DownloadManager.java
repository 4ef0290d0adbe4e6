package com.renveren.ototoy.download;

import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.renveren.ototoy.adapters.AttachmentAdapter;
import com.renveren.ototoy.models.OTAttachment;
import com.renveren.ototoy.utils.MediaUtils;
import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.d.f;
import com.liulishuo.filedownloader.e;
import com.liulishuo.filedownloader.i;
import com.liulishuo.filedownloader.q;

import java.util.List;

/**
 * Single process-wide instance. tasks and retryCounts live as long as the process.
 */
public class DownloadManager
{
    public static final String TAG = "a";
    static final class InstanceHolder {
        private static final DownloadManager INSTANCE = new DownloadManager();
    }

    public static DownloadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public e downloader;
    public SparseArray<a_2> tasks = new SparseArray<>();
    /**
     * Keyed by parentId rather than download id, so all attachments of one parent share one retry
     * budget.
     */
    SparseIntArray retryCounts = new SparseIntArray();

    public final void startDownload(final Integer parentId, OTAttachment attachment, AttachmentAdapter.AttachmentViewHolder holder, boolean resume) {
        final i taskListener = new TaskDownloadListener(this);

        final String fileUrl = attachment.fileUrl;
        final String path = MediaUtils.getAttachmentPath(parentId, attachment.fileName);
        final Integer downloadId = f.a(fileUrl, path);

        final byte status = q.a().a(downloadId, path);

        // An attachment already on disk returns before any task is built.
        if (MediaUtils.hasAttachment(parentId, attachment.fileName)) { return; }
        // While DownloadManager2 reports the status as running, no second task is created for the
        // same id.
        if (DownloadManager2.getInstance().isRunningStatus(status)) {
            final a_2 task = tasks.get(downloadId);
            return;
        }

        // Tags 0, 1 and 2 hold parentId, attachment and holder. TaskDownloadListener reads them
        // back by these indexes, so the numbering must stay in step.
        a_2 task = q.a().a(fileUrl)
                .a(0, parentId)
                .a(1, attachment)
                .a(MediaUtils.getAttachmentCachePath(parentId, attachment.fileName))
                .a().b().a(resume)
                .a(taskListener);

        new StringBuilder().append("downloadID:").append(downloadId);
        new StringBuilder().append("task ID:").append(task.g());
        // Stored under downloadId so that attachHolder and pauseAttachment can find it later.
        tasks.put(downloadId, task);
        task.c();
        new StringBuilder().append("s:").append(q.a().a(downloadId, path));
        attachHolder(downloadId, holder);
        q.a().a(taskListener);
        return;
    }

    /**
     * Does nothing when no task is tracked under this id.
     */
    public final void attachHolder(final int downloadId, final AttachmentAdapter.AttachmentViewHolder holder) {
        final a_2 task = tasks.get(downloadId);
        if (task == null) { return; }

        task.a(2, holder);
    }

    /**
     * Only statuses that isActiveStatus accepts are paused. Any other status leaves the task
     * untouched.
     */
    public final void pauseAttachment(final int parentId, final OTAttachment attachment) {
        final String fileUrl = attachment.fileUrl;
        final String path = MediaUtils.getAttachmentPath(parentId, attachment.fileName);
        final Integer downloadId = f.a(fileUrl, path);

        final int status = q.a().a(downloadId, path);

        if (isActiveStatus(status)) {
            new StringBuilder().append("task paused:").append(attachment.fileName);
            final a_2 task = tasks.get(downloadId);
            task.f();
            // further check
            if (isActiveStatus(task.t())) {
                task.f();
            }
        }
    }

    /**
     * new Handler() needs a Looper on the calling thread. Every runnable uses the same 200 ms
     * delay, so the pauses run together, not staggered.
     */
    public final void pauseAllDelayed(final int parentId, final List<OTAttachment> attachments) {
        for (int i = 0; i < attachments.size(); i++) {
            final int position = i;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The list is read when the runnable runs, so it must still have an element at
                    // position then.
                    final OTAttachment otAttachment = attachments.get(position);

                    pauseAttachment(parentId, otAttachment);
                }
            }, 200);
        }
    }

    /**
     * notifyDataSetChanged rebinds every row, even when no file was deleted.
     */
    public static void refreshAdapter(final int parentId, final List<OTAttachment> attachments, final AttachmentAdapter adapter) {
        for (int i = 0; i < attachments.size(); i++) {
            if (MediaUtils.deleteAttachment(parentId, attachments.get(i).fileName)) {
                adapter.findHolder(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only 1, 2 and 3 count as active. Every other value, including negative ones, does not.
     */
    public static boolean isActiveStatus(final int status) {
        switch (status) {
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

}
