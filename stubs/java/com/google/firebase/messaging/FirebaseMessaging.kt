// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: a registration token made once per
// process (a random UUID) and a record of the topics subscribed to. No messages arrive.
package com.google.firebase.messaging

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet

class FirebaseMessaging private constructor() {

    private val topics = CopyOnWriteArraySet<String>()

    fun subscribeToTopic(topic: String): Task<Void> {
        topics.add(topic)
        val source = TaskCompletionSource<Void>()
        source.setResult(null)
        return source.task
    }

    val token: Task<String>
        get() {
            val source = TaskCompletionSource<String>()
            source.setResult(processToken)
            return source.task
        }

    companion object {
        /** This process's registration token; FirebaseInstanceId hands out the same one. */
        internal val processToken: String = UUID.randomUUID().toString()

        private val instance = FirebaseMessaging()

        @JvmStatic
        fun getInstance(): FirebaseMessaging = instance
    }
}
