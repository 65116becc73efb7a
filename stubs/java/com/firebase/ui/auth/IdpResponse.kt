// Stand-in for FirebaseUI Auth's IdpResponse: the outcome of a sign-in (the user's email, or an
// error), carried in the sign-in activity's result intent.
package com.firebase.ui.auth

import android.content.Intent
import com.google.firebase.auth.FirebaseUser

class IdpResponse private constructor(
    private val email: String?,
    private val error: FirebaseUiException?
) {
    fun getError(): FirebaseUiException? = error

    fun toIntent(): Intent {
        val intent = Intent().putExtra(EXTRA_RESPONSE, true)
        if (email != null) intent.putExtra(EXTRA_EMAIL, email)
        if (error != null) {
            intent.putExtra(EXTRA_ERROR_CODE, error.errorCode)
            intent.putExtra(EXTRA_ERROR_MESSAGE, error.message)
        }
        return intent
    }

    companion object {
        private const val EXTRA_RESPONSE = "com.firebase.ui.auth.IdpResponse"
        private const val EXTRA_EMAIL = "com.firebase.ui.auth.IdpResponse.email"
        private const val EXTRA_ERROR_CODE = "com.firebase.ui.auth.IdpResponse.errorCode"
        private const val EXTRA_ERROR_MESSAGE = "com.firebase.ui.auth.IdpResponse.errorMessage"

        /** The response in a sign-in result intent; null when there is none. */
        @JvmStatic
        fun fromResultIntent(intent: Intent?): IdpResponse? {
            if (intent == null || !intent.getBooleanExtra(EXTRA_RESPONSE, false)) return null
            val error = if (intent.hasExtra(EXTRA_ERROR_CODE)) {
                val code = intent.getIntExtra(EXTRA_ERROR_CODE, ErrorCodes.UNKNOWN_ERROR)
                val message = intent.getStringExtra(EXTRA_ERROR_MESSAGE)
                if (message != null) FirebaseUiException(code, message) else FirebaseUiException(code)
            } else null
            return IdpResponse(intent.getStringExtra(EXTRA_EMAIL), error)
        }

        /** A failed response; an exception that is not a FirebaseUiException counts as UNKNOWN_ERROR. */
        @JvmStatic
        fun from(e: Exception): IdpResponse {
            val error = e as? FirebaseUiException
                ?: FirebaseUiException(ErrorCodes.UNKNOWN_ERROR, e.message ?: e.toString())
            return IdpResponse(null, error)
        }

        internal fun forUser(user: FirebaseUser) = IdpResponse(user.email, null)
    }
}
