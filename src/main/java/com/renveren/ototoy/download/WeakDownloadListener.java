package com.renveren.ototoy.download;

import com.liulishuo.filedownloader.FileDownloadConnectListener;

import java.lang.ref.WeakReference;

/**
 * Holds its referent weakly. Both callbacks return at once when the reference is null or its
 * referent has been collected.
 */
public final class WeakDownloadListener extends FileDownloadConnectListener {
    final DownloadManager manager;
    final WeakReference reference;

    public WeakDownloadListener(final DownloadManager manager, final WeakReference reference) {
        this.manager = manager;
        this.reference = reference;
    }

    @Override
    public final void connected() {
        if (reference == null || reference.get() == null) {
            return;
        }

        reference.get();
    }

    @Override
    public final void disconnected() {
        if (reference == null || reference.get() == null) {
            return;
        }

        reference.get();
    }
}
