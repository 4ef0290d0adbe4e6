package com.renveren.ototoy.customtabs;

import android.support.customtabs.CustomTabsClient;

/**
 * A listener that listens to connection/disconnection to the Custom Tabs Service.
 */
public interface ConnectionListener
{
    /**
     * @param client a newly available CustomTabsClient.
     */
    void onConnected( CustomTabsClient client );

    /**
     * A callback for when the Service is disconnected.
     */
    void onDisconnected();
}
