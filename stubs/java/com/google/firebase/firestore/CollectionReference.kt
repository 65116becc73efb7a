// Stand-in for Cloud Firestore's CollectionReference: names a collection of the in-memory store.
package com.google.firebase.firestore

class CollectionReference internal constructor(
    private val firestore: FirebaseFirestore,
    private val path: String
) {
    fun document(documentPath: String): DocumentReference {
        // Unlike Firestore, nested paths are refused here.
        require(documentPath.isNotEmpty() && !documentPath.contains('/')) { "Invalid document id: '$documentPath'" }
        return DocumentReference(firestore, "$path/$documentPath")
    }
}
