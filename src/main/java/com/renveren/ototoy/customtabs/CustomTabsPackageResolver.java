package com.renveren.ototoy.customtabs;

import android.app.Activity;
import android.support.customtabs.CustomTabsClient;

/**
 * Finds the package of a browser that provides Custom Tabs.
 */
public final class CustomTabsPackageResolver
{
    private CustomTabsPackageResolver()
    {
    }

    /**
     * @return the default browser when it supports Custom Tabs, else another browser that does, or
     *         null when no installed browser supports them.
     */
    public static String resolvePackage( final Activity activity )
    {
        return CustomTabsClient.getPackageName( activity, null );
    }
}
