package com.renveren.ototoy.customtabs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsIntent;
import android.support.customtabs.CustomTabsServiceConnection;
import android.support.customtabs.CustomTabsSession;
import android.text.TextUtils;

/**
 * Opens links in a Custom Tab, or hands them to a fallback callback when no
 * Custom Tabs provider is available.
 */
public final class CustomTabsHelper implements ConnectionListener
{
    private CustomTabsSession session;
    private CustomTabsClient client;
    private CustomTabsServiceConnection connection;
    public Marker marker;

    /**
     * Falls back to the callback when no provider package resolves, so the uri still reaches
     * someone. Otherwise the launch is pinned to the resolved package before it starts.
     */
    public static void open( final Activity activity, final CustomTabsIntent intent, final Uri uri, final UrlCallback callback )
    {
        final String packageName = CustomTabsPackageResolver.resolvePackage( activity );
        if ( packageName == null )
        {
            callback.onUrlOpened( uri );
            return;
        }

        intent.intent.setPackage( packageName );
        intent.launchUrl( activity, uri );
    }

    /**
     * Unbinds the Activity from the Custom Tabs Service that was bound in
     * {@link CustomTabsHelper#bind(Activity)}
     *
     * @param activity
     *        The application's activity
     */
    public final void unbind( final Activity activity )
    {
        // Does nothing when bind never created a connection or unbind already ran. unbindService
        // would throw for a connection that is not bound.
        if ( connection == null )
        {
            return;
        }

        activity.unbindService( connection );
        // All three fields are cleared together, so a later bind starts fresh and getSession
        // cannot return a session from the old client.
        client = null;
        session = null;
        connection = null;
    }

    /**
     * Creates or retrieves an existing CustomTabsSession.
     *
     * @return a CustomTabsSession, or null when no client is connected.
     */
    public final CustomTabsSession getSession()
    {
        // A cached session never outlives its client. It is created lazily, once per connected
        // client.
        if ( client == null )
        {
            session = null;
        }
        else if ( session == null )
        {
            session = client.newSession( null );
        }
        return session;
    }

    /**
     * Binds the Activity to the Custom Tabs Service.
     *
     * @param activity the activity that wants to connect to the service.
     */
    public final void bind( final Activity activity )
    {
        // Once a client is connected, a second bind would only open another connection.
        if ( client != null )
        {
            return;
        }

        final String packageName = CustomTabsPackageResolver.resolvePackage( activity );
        if ( packageName == null )
        {
            return;
        }
        // The connection holds this helper weakly, so the binding alone does not keep it
        // reachable.
        connection = new WeakServiceConnection( this );
        final Intent intent = new Intent( "android.support.customtabs.action.CustomTabsService" );
        if ( !TextUtils.isEmpty( packageName ) )
        {
            intent.setPackage( packageName );
        }
        // BIND_WAIVE_PRIORITY stops the binding from raising the provider process to this app's
        // priority.
        activity.bindService( intent, connection, Context.BIND_AUTO_CREATE | Context.BIND_WAIVE_PRIORITY );
    }

    /**
     * Tells the CustomTabs Service that the given url may be launched.
     *
     * @param url the expected url.
     * @return if the service decided to accept the request or not.
     */
    public final boolean mayLaunch( final Uri url )
    {
        // Before onConnected has delivered a client, this returns false instead of creating a
        // session.
        if ( client == null )
        {
            return false;
        }

        // getSession can still return null here, so the check below is needed.
        final CustomTabsSession currentSession = getSession();

        if ( currentSession == null )
        {
            return false;
        }
        else
        {
            return currentSession.mayLaunchUrl( url, null, null );
        }
    }

    @Override
    public final void onConnected( final CustomTabsClient newClient )
    {
        this.client = newClient;
        client.warmup( 0L );
    }

    @Override
    public final void onDisconnected()
    {
        // connection is kept on purpose, so unbind can still release the binding after a
        // disconnect.
        client = null;
        session = null;
    }

    /**
     * Receives the uri when no Custom Tabs provider is available to open it.
     */
    public interface UrlCallback
    {
        void onUrlOpened( Uri url );
    }

    public interface Marker
    {
    }
}
