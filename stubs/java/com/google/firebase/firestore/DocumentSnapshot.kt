// Stand-in for Cloud Firestore's DocumentSnapshot: an unchanging copy of one document (or of its
// absence) taken from the in-memory store.
package com.google.firebase.firestore

class DocumentSnapshot internal constructor(
    private val id: String,
    private val fields: Map<String, Any?>?
) {
    fun exists() = fields != null

    /** The document's fields, or null when the document does not exist. */
    @Suppress("UNCHECKED_CAST")
    val data: Map<String, Any>?
        get() = fields?.let { LinkedHashMap(it) as Map<String, Any> }

    fun get(field: String): Any? = fields?.get(field)

    /** Throws ClassCastException when the field holds something other than a String. */
    fun getString(field: String): String? = fields?.get(field) as String?

    override fun toString() = "DocumentSnapshot(id=$id, data=$fields)"
}
