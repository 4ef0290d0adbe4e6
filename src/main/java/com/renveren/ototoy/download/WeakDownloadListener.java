package com.renveren.ototoy.download;

import com.liulishuo.filedownloader.FileDownloadConnectListener;

import java.lang.ref.WeakReference;

/**
 * Holds its referent weakly. Both callbacks return at once when the reference is null or its
 * referent has been collected. It is made for an AttachmentDownloadManager or for a TrackDownloadManager.
 */
public final class WeakDownloadListener extends FileDownloadConnectListener {
    final AttachmentDownloadManager attachmentManager;
    final TrackDownloadManager trackManager;
    final WeakReference reference;

    public WeakDownloadListener(final AttachmentDownloadManager manager, final WeakReference reference) {
        this.attachmentManager = manager;
        this.trackManager = null;
        this.reference = reference;
    }

    public WeakDownloadListener(TrackDownloadManager manager, WeakReference reference) {
        super();
        attachmentManager = null;
        trackManager = manager;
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
