// Stand-in for Firebase Authentication's FirebaseUser: the profile of the signed-in user.
package com.google.firebase.auth

import android.net.Uri

class FirebaseUser internal constructor(
    val uid: String,
    val displayName: String?,
    val email: String?,
    val phoneNumber: String?,
    val photoUrl: Uri?
) {
    override fun toString() = "FirebaseUser(uid=$uid, email=$email)"
}
