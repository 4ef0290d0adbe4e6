package com.renveren.ototoy.download;

import com.liulishuo.filedownloader.FileDownloadConnectListener;

import java.lang.ref.WeakReference;

/**
 * Callbacks return early when the reference is absent or cleared, so nothing happens once the
 * referent is collected.
 */
public final class WeakDownloadListener2 extends FileDownloadConnectListener {
    final DownloadManager2 manager;
    final WeakReference weakRef;

    public WeakDownloadListener2(DownloadManager2 mManager, WeakReference mRef) {
        super();
        manager = mManager;
        weakRef = mRef;
    }

    @Override
    public final void connected() {
        if (weakRef == null || weakRef.get() == null) { return; }
        String s = DownloadManager2.TAG;
        weakRef.get();
    }

    @Override
    public final void disconnected() {
        if (weakRef == null || weakRef.get() == null) { return; }
        String s = DownloadManager2.TAG;
        weakRef.get();
    }
}
