/*
 * Holds what a failed attachment download needs to be started again, and restarts it through the
 * download manager when run. TaskDownloadListener.error builds one from the failed task's tags and
 * posts it on a Handler with a 10000 ms delay.
 */
package com.renveren.ototoy.download;

import com.renveren.ototoy.adapters.AttachmentAdapter;
import com.renveren.ototoy.models.OTAttachment;
import com.liulishuo.filedownloader.BaseDownloadTask;

final class RetryRunnable implements Runnable {
    final TaskDownloadListener taskListener;
    final Integer parentId;
    final OTAttachment attachment;
    final AttachmentAdapter.AttachmentViewHolder holder;
    /**
     * Only its force-re-download flag is read; the failed task itself is never started again.
     */
    final BaseDownloadTask task;

    RetryRunnable(final TaskDownloadListener taskListener, final Integer parentId, final OTAttachment attachment, final AttachmentAdapter.AttachmentViewHolder holder, final BaseDownloadTask task) {
        this.taskListener = taskListener;
        this.parentId = parentId;
        this.attachment = attachment;
        this.holder = holder;
        this.task = task;
    }

    @Override
    public void run() {
        // The resume flag is taken from task.isForceReDownload() on the failed task. The new task is built through
        // startDownload.
        taskListener.downloadManager.startDownload(parentId, attachment, holder, task.isForceReDownload());
    }
}
