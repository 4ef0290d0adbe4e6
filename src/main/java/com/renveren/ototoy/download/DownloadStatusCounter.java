/*
 * Implements FileDownloadMonitor.IMonitor as one shared instance from getInstance, keeping tallies
 * of tasks begun and tasks finished since the most recent multi-task request started. The two
 * volatile fields are its only state, and the single-task request and task-started callbacks do
 * nothing.
 */
package com.renveren.ototoy.download;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloadMonitor;

public class DownloadStatusCounter implements FileDownloadMonitor.IMonitor {
    public static final String TAG = "b";

    static final class InstanceHolder {
        private static final DownloadStatusCounter INSTANCE = new DownloadStatusCounter();
    }

    public static DownloadStatusCounter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * onRequestStart(total, ...) resets both counters to zero, and onTaskBegin and onTaskOver each
     * add one. total only feeds the format call.
     */
    private volatile int pendingCount;
    /**
     * Read against pendingCount it gives the tasks still running, e.g. 5 begun and 3 over leaves
     * 2.
     */
    private volatile int finishedCount;

    @Override
    public final void onRequestStart(final int total, final boolean serial, final FileDownloadListener listener) {
        this.pendingCount = 0;
        this.finishedCount = 0;
        String.format("on request start %d %B", total, serial);
    }

    @Override
    public final void onRequestStart(final BaseDownloadTask task) {
    }

    @Override
    public final void onTaskBegin(final BaseDownloadTask task) {
        this.pendingCount += 1;
    }

    @Override
    public final void onTaskStarted(final BaseDownloadTask task) {
    }

    @Override
    public final void onTaskOver(final BaseDownloadTask task) {
        this.finishedCount += 1;
    }
}
