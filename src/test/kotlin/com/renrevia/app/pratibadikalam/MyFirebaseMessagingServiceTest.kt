/*
 * Feeds MyFirebaseMessagingService one notification message and checks that exactly one system
 * notification results, on channel PRATIBADIKALAM, carrying the message title and body, and that
 * tapping it opens SplashScreen.
 */
package com.renrevia.app.pratibadikalam

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class MyFirebaseMessagingServiceTest : AppTest() {

    @Test
    fun aMessageIsShownAsANotificationThatOpensTheSplashScreen() {
        val service = Robolectric.buildService(MyFirebaseMessagingService::class.java).create().get()
        service.onMessageReceived(RemoteMessage(RemoteMessage.Notification("Today's paper", "It is out")))

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // single() fails if the service posted no notification or more than one.
        val notification = shadowOf(manager).allNotifications.single()
        assertEquals("PRATIBADIKALAM", notification.channelId)
        assertEquals("Today's paper", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("It is out", notification.extras.getString(Notification.EXTRA_TEXT))
        // The last intent saved in the PendingIntent is the one a tap would launch.
        val opens = shadowOf(notification.contentIntent).savedIntents.last()
        assertEquals(SplashScreen::class.java.name, opens.component!!.className)
    }
}
