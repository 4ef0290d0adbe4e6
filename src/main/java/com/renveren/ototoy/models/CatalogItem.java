/*
 * Pairs a track code with its metadata for the catalog map. equals and hashCode look only at the
 * id, so two items with the same id are equal even when their metadata differs, and metadata can
 * be swapped without changing either.
 */
package com.renveren.ototoy.models;

import android.support.v4.media.MediaMetadataCompat;
import android.text.TextUtils;

/**
 * Simple data structure to encapsulate the track id and the metadata of a track.
 */
public class CatalogItem {

    public final String id;
    public MediaMetadataCompat metadata;

    public CatalogItem(String trackId, MediaMetadataCompat metadata) {
        this.metadata = metadata;
        this.id = trackId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ((o == null) || (o.getClass() != CatalogItem.class)) return false;

        CatalogItem item = (CatalogItem) o;
        return TextUtils.equals(id, item.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
