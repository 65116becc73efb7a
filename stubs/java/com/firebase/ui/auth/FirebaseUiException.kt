// Stand-in for FirebaseUI Auth's FirebaseUiException: a sign-in failure with an ErrorCodes code.
package com.firebase.ui.auth

class FirebaseUiException @JvmOverloads constructor(
    val errorCode: Int,
    message: String = "Sign-in failed (error code $errorCode)"
) : Exception(message)
