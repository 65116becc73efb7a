// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService: a Service whose subclass
// handles messages in onMessageReceived (called directly, e.g. by tests; nothing delivers any).
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

abstract class FirebaseMessagingService : Service() {

    open fun onMessageReceived(remoteMessage: RemoteMessage) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
