/*
 * Stand-in for the Cast framework's CastButtonFactory. The served Cast framework needs AndroidX, which
 * this support-library app does not use, and no Cast device can be had here: the button item stays
 * hidden.
 */
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

public final class CastButtonFactory {

    public static MenuItem setUpMediaRouteButton(Context context, Menu menu, int menuResourceId) {
        MenuItem item = menu.findItem(menuResourceId);
        if (item != null) {
            item.setVisible(false);
        }
        return item;
    }
}
