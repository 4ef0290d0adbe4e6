/*
 * Starts the push listener service with hand-built intents and checks three things: the
 * notification it posts, that the notification setting turns posting off, and that a new token
 * reaches the server's device list. receive puts a text under the "message" extra of an intent
 * with the messaging event action, then creates a service instance and has it handle that intent
 * through startCommand.
 */
package com.renveren.ototoy.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;

import com.renveren.ototoy.AppDriver;
import com.renveren.ototoy.AppTestCase;
import com.renveren.ototoy.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

public class OTFcmListenerServiceTest extends AppTestCase {

    /**
     * The test application and its notification manager, whose shadow records what is posted.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    private void receive(String message) {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("message", message);
        // A new service instance per call; create followed by startCommand delivers the intent as
        // the system would.
        Robolectric.buildService(OTFcmListenerService.class, push).create().startCommand(0, 1);
    }

    @Test
    public void aPushMessageIsShownAndOpensTheMainScreen() {
        receive("新譜が出ました");

        // The posted notification is looked up under id 0, and its content text must be the
        // message.
        Notification shown = shadowOf(notifications).getNotification(0);
        assertEquals("新譜が出ました", shadowOf(shown).getContentText().toString());
        // The intent saved in the pending intent is what a tap would start.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void noNotificationWhenTheUserTurnedThemOff() {
        // commit writes at once, so the service created next reads notifications as off.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("settings_enable_notification_key", false).commit();

        receive("新譜が出ました");

        // Nothing posted at all, not merely a different notification.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void aNewTokenIsRegisteredWithTheServer() {
        // nanoTime makes the token unique, so a match cannot come from a device registered
        // earlier.
        String token = "token-" + System.nanoTime();
        Intent newToken = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token);
        Robolectric.buildService(OTFcmListenerService.class, newToken).create().startCommand(0, 1);
        // Runs the main looper's queued work so the registration completes before the server's
        // data is read.
        ShadowLooper.idleMainLooper();

        // The server's device list sits in private fields and is read by reflection.
        List<String> devices = ReflectionHelpers.getField(ReflectionHelpers.getField(AppDriver.server(), "data"), "devices");
        // A matching line must end in " debug ", the token and " ja"; the whole list is the
        // failure message.
        assertTrue(devices.toString(), devices.stream().anyMatch(line -> line.endsWith(" debug " + token + " ja")));
    }
}
