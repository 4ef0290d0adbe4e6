/*
 * On each connectivity broadcast, posts a RefreshRowsEvent on the default EventBus so subscribers
 * can refresh their rows, whatever the active network's state.
 */
package com.renveren.ototoy.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.renveren.ototoy.events.RefreshRowsEvent;

import org.greenrobot.eventbus.EventBus;

public class ConnectivityReceiver extends BroadcastReceiver {
    private static final String TAG = ConnectivityReceiver.class.getSimpleName();

    @Override public void onReceive(final Context context, final Intent intent) {
        final ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = conMgr.getActiveNetworkInfo();

        // A plain post rather than a sticky one, so only subscribers registered at this moment
        // receive it.
        EventBus.getDefault().post(new RefreshRowsEvent());
    }
}
