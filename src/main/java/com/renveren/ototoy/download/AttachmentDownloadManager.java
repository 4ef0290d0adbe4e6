/*
 * Starts, tracks and pauses attachment downloads through the FileDownloader library, with one
 * process-wide instance reached by getInstance. startDownload derives a download id from the file
 * url and cache path, skips files already stored or already running, then builds a task tagged
 * with parentId (0) and attachment (1), and attachHolder adds the view holder (2);
 * TaskDownloadListener reads these tags back in its callbacks. Started tasks stay in tasks, keyed
 * by that id, until the listener removes them on completion or pause. pauseAttachment finds tasks
 * by the same id, and pauseAllDelayed schedules it for each attachment.
 */
package com.renveren.ototoy.download;

import android.os.Handler;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.renveren.ototoy.adapters.AttachmentAdapter;
import com.renveren.ototoy.models.OTAttachment;
import com.renveren.ototoy.utils.MediaUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.util.FileDownloadUtils;
import com.liulishuo.filedownloader.FileDownloadConnectListener;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.util.List;

public class AttachmentDownloadManager
{
    public static final String TAG = "a";
    /**
     * The holder class is loaded only on the first getInstance call, so INSTANCE is created lazily
     * and exactly once, and class initialization makes that thread-safe.
     */
    static final class InstanceHolder {
        private static final AttachmentDownloadManager INSTANCE = new AttachmentDownloadManager();
    }

    public static AttachmentDownloadManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public FileDownloadConnectListener downloader;
    /**
     * Keyed by FileDownloadUtils.generateId(fileUrl, cachePath); the same url and path give the
     * same key, so a restarted download replaces its earlier entry through put.
     */
    public SparseArray<BaseDownloadTask> tasks = new SparseArray<>();
    /**
     * Keyed by parentId, not by download id, so all attachments of one album share a single retry
     * budget, which TaskDownloadListener.error counts up to 50; missing keys read as 0.
     */
    SparseIntArray retryCounts = new SparseIntArray();

    public final void startDownload(final Integer parentId, OTAttachment attachment, AttachmentAdapter.AttachmentViewHolder holder, boolean resume) {
        final FileDownloadListener taskListener = new TaskDownloadListener(this);

        final String fileUrl = attachment.fileUrl;
        final String path = MediaUtils.getAttachmentCachePath(parentId, attachment.fileName);
        final Integer downloadId = FileDownloadUtils.generateId(fileUrl, path);
        // Makes the album's attachments folder, which TaskDownloadListener copies the finished
        // file into.
        MediaUtils.getAttachmentPath(parentId, attachment.fileName);

        final byte status = FileDownloader.getImpl().getStatus(downloadId, path);

        // An attachment already in the album folder ends the call before any task exists, so no
        // holder is attached for it either.
        if (MediaUtils.hasAttachment(parentId, attachment.fileName)) { return; }
        // While TrackDownloadManager reports the status as running, no second task is created for the
        // same id.
        if (TrackDownloadManager.getInstance().isRunningStatus(status)) {
            return;
        }

        // Tag indexes 0 and 1 are read back by TaskDownloadListener by position, so changing them
        // here must be matched there; resume goes in as the force-re-download flag, which
        // RetryRunnable later reads from the failed task.
        BaseDownloadTask task = FileDownloader.getImpl().create(fileUrl)
                .setTag(0, parentId)
                .setTag(1, attachment)
                .setPath(MediaUtils.getAttachmentCachePath(parentId, attachment.fileName))
                .setForceReDownload(resume)
                .setListener(taskListener);

        // Stored before the task starts, so callbacks fired by start can already find and remove
        // the entry by id.
        tasks.put(downloadId, task);
        task.start();
        new StringBuilder().append("s:").append(FileDownloader.getImpl().getStatus(downloadId, path));
        // A callback fired before this line finds no tag 2 and skips its UI update; later
        // callbacks reach the row.
        attachHolder(downloadId, holder);
        FileDownloader.getImpl().start(taskListener, false);
        return;
    }

    /**
     * Also used when a row is bound to a download again; it does nothing once completed or paused
     * has removed the task from tasks.
     */
    public final void attachHolder(final int downloadId, final AttachmentAdapter.AttachmentViewHolder holder) {
        final BaseDownloadTask task = tasks.get(downloadId);
        if (task == null) { return; }

        task.setTag(2, holder);
    }

    /**
     * Only statuses that isActiveStatus accepts are paused. Any other status leaves the task
     * untouched. A download that the downloader's service still runs after the app restarted has
     * no task here, and is paused through the service.
     */
    public final void pauseAttachment(final int parentId, final OTAttachment attachment) {
        final String fileUrl = attachment.fileUrl;
        final String path = MediaUtils.getAttachmentCachePath(parentId, attachment.fileName);
        final Integer downloadId = FileDownloadUtils.generateId(fileUrl, path);

        final int status = FileDownloader.getImpl().getStatus(downloadId, path);

        if (isActiveStatus(status)) {
            final BaseDownloadTask task = tasks.get(downloadId);
            if (task == null) { FileDownloadServiceProxy.getImpl().pause(downloadId); return; }
            task.pause();
            // further check
            if (isActiveStatus(task.getStatus())) {
                task.pause();
            }
        }
    }

    /**
     * Each attachment gets its own Runnable, all posted with the same 200 ms delay on a Handler
     * for the calling thread's Looper, so the pauses run together after the delay rather than
     * spaced out; attachments is read at run time and must still hold each position then.
     */
    public final void pauseAllDelayed(final int parentId, final List<OTAttachment> attachments) {
        for (int i = 0; i < attachments.size(); i++) {
            final int position = i;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    final OTAttachment otAttachment = attachments.get(position);

                    pauseAttachment(parentId, otAttachment);
                }
            }, 200);
        }
    }

    /**
     * Deletes each attachment's stored file by list position, then redraws every row with one
     * notifyDataSetChanged whether or not any delete succeeded.
     */
    public static void refreshAdapter(final int parentId, final List<OTAttachment> attachments, final AttachmentAdapter adapter) {
        for (int i = 0; i < attachments.size(); i++) {
            if (MediaUtils.deleteAttachment(parentId, attachments.get(i).fileName)) {
                adapter.getHolder(i);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only pending, connected and progress count as active; every other status, including paused,
     * completed and error, returns false, so pauseAttachment leaves such downloads alone.
     */
    public static boolean isActiveStatus(final int status) {
        switch (status) {
            case FileDownloadStatus.pending:
            case FileDownloadStatus.connected:
            case FileDownloadStatus.progress:
                return true;
            default:
                return false;
        }
    }

}
