package com.renveren.ototoy.customtabs;

import android.support.c.b_2;

/**
 * A listener that listens to connection/disconnection to the Custom Tabs Service.
 */
public interface ConnectionListener
{
    /**
     * @param client a newly available CustomTabsClient.
     */
    void onConnected( b_2 client );

    /**
     * A callback for when the Service is disconnected.
     */
    void onDisconnected();
}
