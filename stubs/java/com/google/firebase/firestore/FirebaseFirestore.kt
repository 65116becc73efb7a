// Stand-in for Cloud Firestore: one in-memory document store for the process, starting empty.
// Reads and writes complete real Tasks; snapshot listeners are called on the main thread.
package com.google.firebase.firestore

import android.os.Handler
import android.os.Looper
import java.util.concurrent.CopyOnWriteArrayList

class FirebaseFirestore private constructor() {

    private val documents = HashMap<String, Map<String, Any?>>()
    private val listeners = HashMap<String, CopyOnWriteArrayList<Registration>>()

    fun collection(collectionPath: String): CollectionReference {
        // Firestore also accepts nested paths such as "a/b/c", but this stub takes only one
        // top-level collection id.
        require(collectionPath.isNotEmpty() && !collectionPath.contains('/')) { "Invalid collection path: '$collectionPath'" }
        return CollectionReference(this, collectionPath)
    }

    internal fun read(path: String): DocumentSnapshot = synchronized(this) {
        DocumentSnapshot(path.substringAfterLast('/'), documents[path])
    }

    /** Replaces the document, or with [merge] overwrites only the fields given; then tells the listeners. */
    internal fun write(path: String, data: Map<String, Any?>, merge: Boolean) = synchronized(this) {
        val old = documents[path]
        val new = LinkedHashMap<String, Any?>()
        if (merge && old != null) new.putAll(old)
        new.putAll(data)
        documents[path] = new
        if (new != old) {
            val snapshot = DocumentSnapshot(path.substringAfterLast('/'), new)
            listeners[path]?.forEach { deliver(it, snapshot) }
        }
    }

    internal fun listen(path: String, listener: EventListener<in DocumentSnapshot>): ListenerRegistration =
        synchronized(this) {
            val registration = Registration(path, listener)
            listeners.getOrPut(path) { CopyOnWriteArrayList() }.add(registration)
            deliver(registration, DocumentSnapshot(path.substringAfterLast('/'), documents[path]))
            registration
        }

    // Posted while holding the lock, so events reach the main thread in the order of the writes.
    private fun deliver(registration: Registration, snapshot: DocumentSnapshot) {
        Handler(Looper.getMainLooper()).post { if (registration.active) registration.listener.onEvent(snapshot, null) }
    }

    private inner class Registration(
        val path: String,
        val listener: EventListener<in DocumentSnapshot>
    ) : ListenerRegistration {
        @Volatile
        var active = true

        override fun remove() {
            active = false
            synchronized(this@FirebaseFirestore) { listeners[path]?.remove(this) }
        }
    }

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance(): FirebaseFirestore = instance
    }
}
