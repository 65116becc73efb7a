/*
 * Turns incoming Firebase Cloud Messaging messages that carry a notification payload into a system
 * notification. A message without that payload is only logged. On Android 8 and later, the
 * "PRATIBADIKALAM" channel is created before the notification is built with that channel id.
 * Tapping the notification opens SplashScreen through a task stack built for it.
 */
package com.renrevia.app.pratibadikalam

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Intent
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {

    val TAG = "PushNotifService"

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */


    override fun onMessageReceived(remoteMessage : RemoteMessage) {
        Log.d(TAG,"test notification Recived from firebase")

        // Only the notification part of the message is read, so data fields are ignored. A null
        // title or body is passed through as null.
        if (remoteMessage.notification != null) {
            showNotification(remoteMessage.notification?.title, remoteMessage.notification?.body)
            Log.d(TAG, remoteMessage.notification!!.title.toString())
            Log.d(TAG, remoteMessage.notification!!.body.toString())
        }
    }

    private fun showNotification(title: String?, body: String?) {
        val manager = applicationContext.getSystemService(NOTIFICATION_SERVICE) as NotificationManager


        // Channels exist only from API 26 onward, and the builder's channel id must match the id
        // created here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel("PRATIBADIKALAM", "PRATIBADIKALAM Official App", importance)
            manager.createNotificationChannel(notificationChannel)
        }

        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(applicationContext, "PRATIBADIKALAM")
            .setSmallIcon(R.drawable.ic_kalamershakti) //a resource for your custom small icon
            .setLargeIcon(BitmapFactory.decodeResource(this.resources, R.mipmap.logo_kalamershakti))
            .setTicker("Notification Alert!")
            .setContentTitle(title)
            .setContentText(body)
            .setStyle(NotificationCompat.BigTextStyle()
                .bigText(body))
            .setAutoCancel(false)
            .setSound(alarmSound)

        // This overrides the small icon set in the builder chain. On API 21 and below, the mipmap
        // logo is used instead of the drawable.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(R.mipmap.logo_kalamershakti)
        } else {
            notificationBuilder.setSmallIcon(R.drawable.ic_kalamershakti)
        }

        val resultIntent = Intent(this, SplashScreen::class.java)
        val stackBuilder = TaskStackBuilder.create(applicationContext)
        stackBuilder.addNextIntent(resultIntent)
        // Request code 0 and FLAG_UPDATE_CURRENT mean every notification reuses one PendingIntent,
        // with its extras updated in place.
        val resultPendingIntent =stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT)

        notificationBuilder.setContentIntent(resultPendingIntent)
        val notification = notificationBuilder.build()
        // The fixed id 1 means each new message replaces the notification currently shown instead
        // of adding another. Because auto-cancel is false, tapping it does not remove it.
        manager.notify(1, notification)

    }
}
