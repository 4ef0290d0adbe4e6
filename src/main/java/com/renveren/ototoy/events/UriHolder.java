package com.renveren.ototoy.events;

import android.net.Uri;

public final class UriHolder {
    public Uri uri;

    public UriHolder(Uri uri) {
        this.uri = uri;
    }
}
