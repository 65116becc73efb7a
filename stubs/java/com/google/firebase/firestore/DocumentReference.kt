// Stand-in for Cloud Firestore's DocumentReference: reads, writes and watches one document of the
// in-memory store. Every Task is already complete; its listeners run on the main thread.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource

class DocumentReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val path: String
) {
    fun get(): Task<DocumentSnapshot> {
        val source = TaskCompletionSource<DocumentSnapshot>()
        source.setResult(firestore.read(path))
        return source.task
    }

    fun set(data: Map<String, Any?>): Task<Void> = write(data, false)

    fun set(data: Map<String, Any?>, options: SetOptions): Task<Void> = write(data, options.merge)

    fun addSnapshotListener(listener: EventListener<in DocumentSnapshot>): ListenerRegistration =
        firestore.listen(path, listener)

    private fun write(data: Map<String, Any?>, merge: Boolean): Task<Void> {
        firestore.write(path, data, merge)
        val source = TaskCompletionSource<Void>()
        source.setResult(null)
        return source.task
    }
}
