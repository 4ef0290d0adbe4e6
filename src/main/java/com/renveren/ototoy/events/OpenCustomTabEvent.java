/*
 * Wraps a single Uri, stored as given with no checks made.
 */
package com.renveren.ototoy.events;

import android.net.Uri;

public final class OpenCustomTabEvent {
    public Uri uri;

    public OpenCustomTabEvent(Uri uri) {
        this.uri = uri;
    }
}
