/*
 * Forwards Custom Tabs service connection callbacks to a ConnectionListener without keeping that
 * listener reachable, so a bound service does not hold the listener in memory.
 * CustomTabsHelper.bind creates one for each bind, passing itself in, and these callbacks then set
 * or clear its client and session.
 */
package com.renveren.ototoy.customtabs;

import android.content.ComponentName;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

import java.lang.ref.WeakReference;

/**
 * A ServiceConnection that holds a WeakReference to a {@link ConnectionListener}.
 * If the listener has been garbage collected, connection events are dropped.
 */
public final class WeakServiceConnection extends CustomTabsServiceConnection
{

    private WeakReference<ConnectionListener> listener;

    public WeakServiceConnection( final ConnectionListener value )
    {
        listener = new WeakReference<>( value );
    }

    @Override
    public final void onCustomTabsServiceConnected( final ComponentName componentName, final CustomTabsClient client )
    {
        // The referent is read once into a local, so the null check and the call always act on the
        // same object even if collection happens in between.
        final ConnectionListener value = listener.get();
        if ( value != null )
        {
            value.onConnected( client );
        }
    }

    @Override
    public final void onServiceDisconnected( final ComponentName componentName )
    {
        final ConnectionListener value = listener.get();
        if ( value != null )
        {
            value.onDisconnected();
        }
    }
}
