/*
 * Tells whether a package name exactly equals one fixed package string; a null name gives false.
 */
package com.renveren.ototoy.utils;

public class GearheadChecker {

    private static final String TAG = LogHelper.getTag(GearheadChecker.class);

    public static boolean isGearheadPackage(String packageName){
        return "com.google.android.projection.gearhead".equals(packageName);
    }
}
