// Stand-in for Firebase Instance ID: hands out the same per-process token as FirebaseMessaging.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.messaging.FirebaseMessaging

class FirebaseInstanceId private constructor() {

    fun getInstanceId(): Task<InstanceIdResult> {
        val source = TaskCompletionSource<InstanceIdResult>()
        source.setResult(InstanceIdResult(FirebaseMessaging.processToken))
        return source.task
    }

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance(): FirebaseInstanceId = instance
    }
}
