// Stand-in for FirebaseUI's sign-in screen: a plain form (Name, Email, "Sign in") that signs the
// user in to the stand-in FirebaseAuth. Back leaves it with RESULT_CANCELED and no data.
package com.firebase.ui.auth

import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth

class StandInSignInActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        val themeId = intent.getIntExtra(EXTRA_THEME, 0)
        if (themeId != 0) theme.applyStyle(themeId, true)
        super.onCreate(savedInstanceState)

        val pad = (16 * resources.displayMetrics.density).toInt()
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(pad, pad, pad, pad)

        val logo = intent.getIntExtra(EXTRA_LOGO, 0)
        if (logo != 0) {
            val image = ImageView(this)
            image.setImageResource(logo)
            layout.addView(image)
        }
        // The providers extra is never read here, so the form is the same whatever
        // setAvailableProviders was given, whereas FirebaseUI offers the sign-in methods it was
        // passed.
        val name = EditText(this)
        name.hint = "Name"
        name.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PERSON_NAME
        val email = EditText(this)
        email.hint = "Email"
        email.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        val signIn = Button(this)
        signIn.text = "Sign in"
        signIn.setOnClickListener {
            val address = email.text.toString().trim()
            if (!address.contains('@')) {
                email.error = "Enter your email address"
                return@setOnClickListener
            }
            // No password or provider credential is checked: any address containing '@' signs in,
            // unlike Firebase Authentication, which verifies the credential.
            val user = FirebaseAuth.getInstance().signIn(name.text.toString(), address)
            setResult(RESULT_OK, IdpResponse.forUser(user).toIntent())
            finish()
        }
        layout.addView(name)
        layout.addView(email)
        layout.addView(signIn)
        setContentView(layout)
    }

    companion object {
        internal const val EXTRA_PROVIDERS = "com.firebase.ui.auth.extra.PROVIDERS"
        internal const val EXTRA_LOGO = "com.firebase.ui.auth.extra.LOGO"
        internal const val EXTRA_THEME = "com.firebase.ui.auth.extra.THEME"
    }
}
