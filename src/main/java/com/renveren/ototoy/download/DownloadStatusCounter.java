package com.renveren.ototoy.download;

import com.liulishuo.filedownloader.l;

public class DownloadStatusCounter implements l.a_2 {
    public static final String TAG = "b";

    static final class InstanceHolder {
        private static final DownloadStatusCounter INSTANCE = new DownloadStatusCounter();
    }

    public static DownloadStatusCounter getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * a(total) resets both counters to zero, and b() and c() each add one. total only feeds the
     * format call.
     */
    private volatile int pendingCount;
    private volatile int finishedCount;

    @Override
    public final void a(final int total) {
        this.pendingCount = 0;
        this.finishedCount = 0;
        String.format("on request start %d %B", total, true);
    }

    @Override
    public final void b() {
        this.pendingCount += 1;
    }

    @Override
    public final void c() {
        this.finishedCount += 1;
    }
}
