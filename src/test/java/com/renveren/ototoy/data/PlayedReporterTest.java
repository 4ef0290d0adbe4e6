/*
 * Checks that PlayedReporter reports nothing while the send-played setting is off, and with it on
 * counts a comma-separated list once per listed code. Play counts are compared with their starting
 * values, since the shared server may already have counted these tracks.
 */
package com.renveren.ototoy.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;


import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class PlayedReporterTest extends DataTestBase {

    @Test
    public void reportsEveryListedTrackOnlyWhileTheSettingIsOn() {
        signIn("taro@example.com", "taro-pass");
        // The reporter keeps the context it first saw; Robolectric makes a new application per test.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(
                ReflectionHelpers.<Context>getStaticField(PlayedReporter.class, "context"));
        int first = playCount("10401");
        int second = playCount("10402");

        settings.edit().putBoolean("settings_send_played_key", false).commit();
        PlayedReporter.reportPlayed("10401");
        idle();
        assertEquals(first, playCount("10401"));

        settings.edit().putBoolean("settings_send_played_key", true).commit();
        // One call with two codes must raise each count by exactly one.
        PlayedReporter.reportPlayed("10401,10402");
        idle();
        assertEquals(first + 1, playCount("10401"));
        assertEquals(second + 1, playCount("10402"));
    }
}
