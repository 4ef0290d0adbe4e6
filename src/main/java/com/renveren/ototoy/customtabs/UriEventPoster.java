package com.renveren.ototoy.customtabs;

import android.net.Uri;

import com.renveren.ototoy.events.OpenCustomTabEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Posts the uri as an event on the event bus.
 */
public final class UriEventPoster implements CustomTabsHelper.UrlCallback
{
    @Override
    public final void onUrlOpened( final Uri url )
    {
        // Wraps the uri in a OpenCustomTabEvent without opening it. This receives uris that no Custom Tabs
        // provider could take.
        EventBus.getDefault().post( new OpenCustomTabEvent( url ) );
    }
}
