// Stand-in for FirebaseUI Auth's AuthUI: its sign-in intent opens StandInSignInActivity (a plain
// name/email form) and signOut clears the stand-in FirebaseAuth's current user.
@file:Suppress("UNUSED_PARAMETER")

package com.firebase.ui.auth

import android.app.ActivityThread
import android.content.Context
import android.content.Intent
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.firebase.auth.FirebaseAuth

class AuthUI private constructor() {

    fun createSignInIntentBuilder() = SignInIntentBuilder()

    /**
     * Returns an already completed Task, while FirebaseUI's completes later, after the identity
     * providers have signed out too.
     */
    fun signOut(context: Context): Task<Void> {
        FirebaseAuth.getInstance().signOut()
        val source = TaskCompletionSource<Void>()
        source.setResult(null)
        return source.task
    }

    class IdpConfig private constructor(val providerId: String) {
        class GoogleBuilder {
            fun build() = IdpConfig("google.com")
        }
    }

    class SignInIntentBuilder internal constructor() {
        private var providers: List<IdpConfig> = emptyList()
        private var logo = 0
        private var theme = 0

        fun setAvailableProviders(providers: List<IdpConfig>) = apply { this.providers = providers }
        fun setLogo(logo: Int) = apply { this.logo = logo }
        fun setTheme(theme: Int) = apply { this.theme = theme }

        /** An explicit intent for StandInSignInActivity in this application. */
        fun build(): Intent {
            // Like FirebaseUI, there is no Context here: the running application names the package.
            val app = ActivityThread.currentApplication()
            return Intent().setClassName(app.packageName, StandInSignInActivity::class.java.name)
                .putExtra(StandInSignInActivity.EXTRA_PROVIDERS, providers.map { it.providerId }.toTypedArray())
                .putExtra(StandInSignInActivity.EXTRA_LOGO, logo)
                .putExtra(StandInSignInActivity.EXTRA_THEME, theme)
        }
    }

    companion object {
        private val instance = AuthUI()

        @JvmStatic
        fun getInstance(): AuthUI = instance
    }
}
