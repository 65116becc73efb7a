// Stand-in for FirebaseUI Auth's ErrorCodes: the error codes the app tells apart.
package com.firebase.ui.auth

object ErrorCodes {
    const val UNKNOWN_ERROR = 0
    const val NO_NETWORK = 1
}
