// Stand-in for Firebase Authentication's FirebaseAuth: a process-wide signed-in user, set only
// by the stand-in sign-in screen (com.firebase.ui.auth.StandInSignInActivity) or by tests.
package com.google.firebase.auth

import java.util.UUID

class FirebaseAuth private constructor() {

    @Volatile
    var currentUser: FirebaseUser? = null
        private set

    /** Makes a user for this email (no photo, no phone) the current user and returns it. */
    fun signIn(name: String, email: String): FirebaseUser {
        val mail = email.trim()
        require(mail.isNotEmpty()) { "email is empty" }
        val uid = UUID.nameUUIDFromBytes(mail.lowercase().toByteArray()).toString().replace("-", "")
        val user = FirebaseUser(uid, name.trim(), mail, null, null)
        currentUser = user
        return user
    }

    /**
     * This is internal here, unlike FirebaseAuth's public signOut(). App code signs out through
     * AuthUI.
     */
    internal fun signOut() {
        currentUser = null
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
