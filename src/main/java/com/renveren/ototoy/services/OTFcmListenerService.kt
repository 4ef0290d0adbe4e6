/*
 * Shows each incoming push message as a notification and registers each new push token with the
 * server. onMessageReceived reads the message text from the data payload and checks a user
 * setting. It then builds the notification, creating its channel first on Android 8.0 and later.
 * onNewToken marks the token as sent in the default shared preferences, then sends it with the
 * build type and a language string on a background thread.
 */
package com.renveren.ototoy.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.preference.PreferenceManager
import android.support.v4.app.NotificationCompat

import com.renveren.ototoy.BuildConfig
import com.renveren.ototoy.OTOTOYApplication
import com.renveren.ototoy.R
import com.renveren.ototoy.ui.MainActivity
import com.renveren.ototoy.utils.ApiClients
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class OTFcmListenerService : FirebaseMessagingService() {
    private val defaultTopics = arrayOf("global")
    private val sentTokenKey = "sentTokenToServer"
    private val registrationCompleteKey = "registrationComplete"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // A payload with no message entry yields the text "null", since toString is called on the
        // nullable lookup result.
        val message = remoteMessage.data["message"].toString()

        val preferences = PreferenceManager.getDefaultSharedPreferences(OTOTOYApplication.context)
        // Notifications are shown unless the user has turned this setting off; a setting that was
        // never stored counts as on.
        val showNotification = preferences.getBoolean("settings_enable_notification_key", true)
        if (showNotification) {
            val context = this
            val intent = Intent(context, MainActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            // With request code 0 and FLAG_ONE_SHOT the pending intent can be used once; the tap
            // reopens MainActivity, and CLEAR_TOP drops any activities above an existing instance.
            val pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT)
            var icon = BitmapFactory.decodeResource(resources, R.drawable.ototoy_icon_round)
            val res = OTOTOYApplication.context.resources
            val height = res.getDimension(android.R.dimen.notification_large_icon_height).toInt()
            val width = res.getDimension(android.R.dimen.notification_large_icon_width).toInt()
            // The round app icon is scaled without filtering to the platform's large icon size in
            // pixels before it is set as the large icon.
            icon = Bitmap.createScaledBitmap(icon, width, height, false)

            val channelId = getString(R.string.default_notification_channel_id)
            val channelName = getString(R.string.default_notification_channel_name)

            // The channel id must match the channel created below on API 26+. DEFAULT_ALL turns on
            // every default: sound, vibration and lights.
            val notificationBuilder = NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setLargeIcon(icon)
                    .setTicker(getString(R.string.notification_ticker))
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(message)
                    .setShowWhen(true)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_ALL)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                    .setContentIntent(pendingIntent)
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channelDescription = getString(R.string.notification_channel_description)
                // IMPORTANCE_HIGH on the channel matches PRIORITY_MAX on the builder, which older
                // versions use instead; creating a channel whose id already exists does not add a
                // second one.
                val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH).apply {
                    description = channelDescription
                    setShowBadge(true)
                    lockscreenVisibility = android.app.Notification.VISIBILITY_PUBLIC
                }
                notificationManager.createNotificationChannel(channel)
            }

            val notification = notificationBuilder.build()
            // The fixed id 0 means each new message replaces the previous notification instead of
            // adding another.
            notificationManager.notify(0, notification)
        }
    }

    override fun onNewToken(token: String?) {
        // A null token does nothing. Otherwise the sent flag is stored before the token is sent.
        token?.let {
            val preferences = PreferenceManager.getDefaultSharedPreferences(this)
            preferences.edit().putBoolean(sentTokenKey, true).apply()
            // Any build type other than debug is reported as release.
            val deviceType = if (BuildConfig.BUILD_TYPE == "debug") "debug" else "release"
            val language = getString(R.string.language)
            // Both the result and error handlers are empty, so the outcome of the request is
            // discarded and the stored flag stays set either way.
            ApiClients.getApiService().registerDevice(deviceType, it, language)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({}, {})
        }
    }

    companion object {
        private const val TAG = "OTFcmListenerService"
    }
}
