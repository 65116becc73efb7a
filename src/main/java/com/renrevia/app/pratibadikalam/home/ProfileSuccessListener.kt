/*
 * Runs once the user's profile document has loaded. A missing profile signs the user out and sends
 * them to the account screen. An existing profile starts a live listener on the subscription
 * document keyed by the signed-in user's email. That listener decides on every change what the
 * subscribe button does.
 */
package com.renrevia.app.pratibadikalam.home

import android.content.Context
import androidx.navigation.fragment.findNavController
import com.firebase.ui.auth.AuthUI
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentSnapshot
import com.renrevia.app.pratibadikalam.R

class ProfileSuccessListener(val fragment: HomeFragment, private val applicationContext:Context) : OnSuccessListener<DocumentSnapshot> {
    override fun onSuccess(userINFO: DocumentSnapshot) {
        if (!userINFO.exists()) {
            AuthUI.getInstance().signOut(applicationContext)
            fragment.findNavController().navigate(R.id.action_homeFragment_to_accountFragment)
        } else {
            // The ExpiryListener receives this listener as its owner, which is how it reaches the
            // fragment and its binding.
            fragment.db.collection("subscription")
                .document(FirebaseAuth.getInstance().currentUser!!.email.toString())

                .addSnapshotListener(ExpiryListener(this))
        }
    }
}
