/*
 * Starts downloads for every attachment of one album when the confirmation dialog is clicked,
 * calling AttachmentDownloadManager.startDownload once per item with resume false and with the
 * adapter's holder at the same position.
 */
package com.renveren.ototoy.download;

import android.content.DialogInterface;

import com.renveren.ototoy.adapters.AttachmentAdapter;
import com.renveren.ototoy.models.OTAttachment;

import java.util.List;

public final class ConfirmDownloadListener implements DialogInterface.OnClickListener {
    final AttachmentDownloadManager downloadManager;
    /**
     * A raw List: each element is cast to OTAttachment in onClick, so any other element type
     * throws ClassCastException there.
     */
    final List attachments;
    final AttachmentAdapter adapter;
    final Integer parentId;

    public ConfirmDownloadListener(final AttachmentDownloadManager downloadManager, final List attachments, final AttachmentAdapter adapter, final Integer parentId) {
        this.downloadManager = downloadManager;
        this.attachments = attachments;
        this.adapter = adapter;
        this.parentId = parentId;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // The same index picks both the attachment and the adapter row, so the list order must
        // match the adapter's row order; which is ignored.
        for (int i = 0; i < attachments.size(); i++) {
            final OTAttachment attachment = (OTAttachment) attachments.get(i);
            final AttachmentAdapter.AttachmentViewHolder holder = adapter.getHolder(i);

            downloadManager.startDownload(parentId, attachment, holder, false);
        }
    }
}
