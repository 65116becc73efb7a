/*
 * Shows the user's account screen, switching between a login prompt and a profile view depending
 * on whether FirebaseAuth has a current user. The login button starts the FirebaseUI sign-in flow
 * under RC_SIGN_IN. Its result returns to onActivityResult, which fills the profile views here and
 * in the hosting activity and saves the email to shared preferences. It also writes the user's
 * details and instance ID token to a Firestore "subscription" document keyed by email. The reset
 * menu item clears the news table and the app cache on an IO coroutine before dismissing its
 * dialog on the main thread; other menu items are handed to navigation.
 */
package com.renrevia.app.pratibadikalam

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.LinearLayoutCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.navigation.findNavController
import androidx.navigation.ui.NavigationUI

import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ErrorCodes
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import com.renrevia.app.pratibadikalam.database.NewsDatabase
import com.renrevia.app.pratibadikalam.databinding.FragmentAccountBinding
import com.mikhaellopez.circularimageview.CircularImageView
import com.squareup.picasso.Picasso

import java.io.File
import java.util.HashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.indeterminateProgressDialog

class AccountFragment : Fragment() {

    /**
     * Parent job of coroutineScope; blocks launched in that scope run on Dispatchers.IO, so any UI
     * work inside them has to switch to Dispatchers.Main first.
     */
    private var viewModelJob = Job()
    private val coroutineScope = CoroutineScope(viewModelJob + Dispatchers.IO)

    /**
     * Request code passed to startActivityForResult for sign-in; onActivityResult acts only on
     * this value, and for any other code it just shows and dismisses its dialog.
     */
    val RC_SIGN_IN = 1

    private val db = FirebaseFirestore.getInstance()

    var auth: FirebaseAuth = FirebaseAuth.getInstance()

    /**
     * Google is the only sign-in provider offered to FirebaseUI.
     */
    private val signInProviders = listOf(
        AuthUI.IdpConfig.GoogleBuilder().build()
    )

    /**
     * Recursively removes the app's cache directory; the result of deleteDir and any exception are
     * both dropped, so the caller never learns whether deletion succeeded.
     */
    fun deleteCache(context: Context) {
        try {
            val dir = context.cacheDir
            deleteDir(dir)
        } catch (e: Exception) {
        } ;
    }

    /**
     * Depth-first delete that returns true only when the path and everything under it are gone; a
     * null path or one that is neither file nor directory gives false. For cache/a/b.txt it
     * deletes b.txt, then a, then cache. Children go first because File.delete fails on a
     * non-empty directory.
     */
    private fun deleteDir(dir: File?): Boolean {
        return if (dir != null && dir.isDirectory) {
            val children = dir.list()

            // Stop as soon as a child could not be deleted
            if (children.indices.any { !deleteDir(File(dir, children[it])) }) {
                return false
            }

            // Reached only after every child was deleted, so the directory is empty here.
            dir.delete()
        } else if (dir != null && dir.isFile) {
            dir.delete()
        } else {
            false
        }
    }

    /**
     * Adds the items from R.menu.menu; this callback only fires because onCreateView calls
     * setHasOptionsMenu(true).
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater.inflate(R.menu.menu, menu)

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        var handled = false;

        // The reset item clears local data and is never handed to navigation.
        if (item.itemId == R.id.action_reset) {

            // The dialog is shown before the coroutine starts and closed only after both deletions
            // finish, which blocks the user during the reset.
            val progressDialog = activity!!.indeterminateProgressDialog("Please Wait. Resetting you App...")
            progressDialog.show()

            val application = requireNotNull(getActivity()).application
            val applicationContext = application.applicationContext
            coroutineScope.launch {
                // Clears the news table first, then the cache directory, through the application
                // context taken before the launch, so a fragment detached meanwhile is not read.
                applicationContext?.let { NewsDatabase.getInstance(it).newsDao.deleteAll() }
                applicationContext?.let { deleteCache(it) }
                // The dialog and the Toast must be touched on the main thread, so the coroutine
                // switches back from IO here.
                withContext(Dispatchers.Main) {
                    progressDialog.dismiss()
                    Toast.makeText(applicationContext, "Your APP has been reset successfully!", Toast.LENGTH_LONG)
                        .show()
                }

            }

            // Returns true at once, even though the reset is still running in the background.
            handled = true;
        } else {
            // Any other item navigates to the nav-graph destination with the same id, falling back
            // to the default handling when none matches.
            handled = NavigationUI.onNavDestinationSelected(item, view!!.findNavController())
                    || super.onOptionsItemSelected(item);
        }

        return handled

    }

    /**
     * The progress dialog is shown for every result and dismissed at the end of this method,
     * whichever branch runs.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val progressDialog = getActivity()!!.indeterminateProgressDialog("Setting up your account...")
        progressDialog.show()

        println("DevTag : Login Activity result started. with request code $requestCode , $resultCode , ${Activity.RESULT_OK} , ${Activity.RESULT_CANCELED}")

        if (requestCode == RC_SIGN_IN) {
            // The response is null when the user left the sign-in screen without finishing, which
            // the canceled branch checks.
            val response = IdpResponse.fromResultIntent(data)

            println("DevTag : Login Activity before RESULT_OK .")

            if (resultCode == Activity.RESULT_OK) {
                println("DevTag : Login Activity Result RESULT_OK.")

                // After RESULT_OK, FirebaseUI has signed the user in, so currentUser is expected
                // to be set here.
                val subsUser = auth.currentUser;

                // Name, email address, and profile photo Url
                val name = subsUser!!.displayName
                val email = subsUser.email
                val photoUrl = subsUser.photoUrl.toString()

                requireView().findViewById<TextView>(R.id.txtName).text = name
                requireView().findViewById<TextView>(R.id.txtEmail).text = email

                // Reveals the profile section that onCreateView hides for signed-out users.
                val layout = requireView().findViewById<LinearLayoutCompat>(R.id.linerlayoutNew)
                layout.setVisibility(View.VISIBLE)

                // These views belong to the hosting activity's layout rather than this fragment's,
                // so the activity's copy of the profile is updated as well.
                val UserNamenew: TextView = (activity!!.findViewById(R.id.userTitle))
                val UserEmailnew: TextView = (activity!!.findViewById(R.id.userEmail))
                val UserImage: CircularImageView = (activity!!.findViewById(R.id.userimg))

                UserNamenew.setText(name)
                UserEmailnew.setText(email)
                Picasso.get().load(photoUrl).into(UserImage)

                Picasso.get().load(photoUrl).into(requireView().findViewById<CircularImageView>(R.id.circularImageView))

                // The token arrives asynchronously, so the Firestore write below happens after
                // this method has returned; a failed task writes nothing.
                val instanceId = FirebaseInstanceId.getInstance()
                instanceId.getInstanceId().addOnCompleteListener(
                    object : OnCompleteListener<InstanceIdResult> {
                        override fun onComplete(task: Task<InstanceIdResult>) {
                            if (!task.isSuccessful) {

                                return
                            } else {
                                // Get new Instance ID token
                                val token = task.result?.token.toString()
                                // Fields stored for the subscriber: display name, email, uid and
                                // the instance ID token under fcmId.
                                val responsenew = HashMap<String, String>()
                                val user = auth.currentUser!!
                                responsenew.put("displayName", user.displayName.toString())
                                responsenew.put("emailId", user.email.toString())
                                responsenew.put(
                                    "uid",
                                    user.uid.toString()
                                )
                                responsenew.put("fcmId", token)
                                // The email is the document id, so signing in again with the same
                                // account updates the same document.
                                val docRef: DocumentReference =
                                    db.collection("subscription").document(auth.currentUser!!.email.toString())
                                // The merge write runs only after the read succeeds;
                                // SetOptions.merge keeps any fields the document already has that
                                // are not in responsenew.
                                docRef.get()
                                    .addOnSuccessListener(object : OnSuccessListener<DocumentSnapshot> {
                                        override fun onSuccess(documentSnapshot: DocumentSnapshot) {
                                            val userDetails = HashMap<String, String>()
                                            userDetails.put("fcmId", token)
                                            docRef.set(responsenew, SetOptions.merge())
                                        }
                                    })


                            }

                        }
                    })

                // Keeps the email under "userEmail" in the private "PratibadiKalam" preferences;
                // apply writes it asynchronously.
                if (FirebaseAuth.getInstance().currentUser != null) {
                    requireActivity().getSharedPreferences("PratibadiKalam", Context.MODE_PRIVATE).edit()
                        .let {
                            it.putString("userEmail", FirebaseAuth.getInstance().currentUser!!.email)
                            it.apply()
                        }
                }

                // Hides the login button and its surrounding layouts, matching the signed-in
                // branch of onCreateView.
                requireView().findViewById<Button>(R.id.btnLogin1).setVisibility(View.INVISIBLE)
                requireView().findViewById<LinearLayout>(R.id.linearLayout41)
                    .setVisibility(View.INVISIBLE)
                requireView().findViewById<LinearLayout>(R.id.linearLayout21)
                    .setVisibility(View.INVISIBLE)
                val sblayout = requireView().findViewById<LinearLayoutCompat>(R.id.linerlayout1)
                val snackbar = Snackbar
                    .make(sblayout, "Login in Successful.", Snackbar.LENGTH_LONG);
                snackbar.show();

            } else if (resultCode == Activity.RESULT_CANCELED) {
                println("DevTag : Login Activity result RESULT_CANCELED.")

                if (response == null) {
                    // User pressed the back button.
                    progressDialog.dismiss()
                    return
                }
                else
                    {
                        val errorCode = response.getError()?.errorCode

                        // Only NO_NETWORK and UNKNOWN_ERROR show a message; any other error code
                        // falls through to the dialog dismissal with no feedback.
                        when (errorCode) {
                            ErrorCodes.NO_NETWORK -> {
                                val sblayout = requireView().findViewById<LinearLayoutCompat>(R.id.linerlayout)
                                val snackbar = Snackbar
                                    .make(sblayout, "No network", Snackbar.LENGTH_LONG);
                                snackbar.show();
                            }
                            ErrorCodes.UNKNOWN_ERROR -> {
                                val sblayout = requireView().findViewById<LinearLayoutCompat>(R.id.linerlayout)
                                val snackbar = Snackbar
                                    .make(sblayout, "Unknown error", Snackbar.LENGTH_LONG);
                                snackbar.show();
                            }
                        }
                    }


            }
        }
        // An early return (user pressed back on sign-in) dismisses the dialog itself; any new
        // early return needs to dismiss it first.
        progressDialog.dismiss()
    }

    /**
     * Builds the layout through data binding and sets every view for the signed-in or signed-out
     * state before returning the root.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?

    ): View? {
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true);
        val binding: FragmentAccountBinding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_account, container, false
        )

        // The application context is taken once here and reused by the click listeners to build
        // their intents.
        val application = requireNotNull(this.activity).application
        val applicationContext = application.applicationContext

        // Signed out: shows a prompt and the default R.drawable.unknown image, hides the profile
        // section and shows the login controls.
        if (auth.currentUser == null) {
            binding.txtName.setText("Please Login to your account")
            binding.linerlayoutNew.setVisibility(View.GONE)
            binding.circularImageView.setImageBitmap(
                BitmapFactory.decodeResource(
                    resources,
                    R.drawable.unknown
                )
            )
            binding.btnLogin1.setVisibility(View.VISIBLE)
            binding.linearLayout41.setVisibility(View.VISIBLE)
            binding.linearLayout21.setVisibility(View.VISIBLE)
        } else {
            binding.txtName.text = auth.currentUser!!.displayName
            binding.txtEmail.text = auth.currentUser!!.email
            binding.linerlayoutNew.setVisibility(View.VISIBLE)

            // Profile photo Url
            val photoUrl = auth.currentUser!!.photoUrl.toString()
            // Any exception raised while starting the photo load is ignored, so the screen still
            // builds without the image.
            try {
                Picasso.get().load(photoUrl).into(binding.circularImageView)
            } catch (e: Exception) {
            } ;

            binding.btnLogin1.setVisibility(View.INVISIBLE)
            binding.linearLayout41.setVisibility(View.INVISIBLE)
            binding.linearLayout21.setVisibility(View.INVISIBLE)
        }

        // The terms button and the policy button both open TermAndPolicyActivity with the same
        // intent.
        binding.termBtn1.setOnClickListener {
            var intent = Intent(applicationContext, TermAndPolicyActivity::class.java)
            startActivity(intent)
        }

        binding.policybtn1.setOnClickListener {
            var intent = Intent(applicationContext, TermAndPolicyActivity::class.java)
            startActivity(intent)
        }

        // The sign-in result returns through onActivityResult under RC_SIGN_IN; any exception
        // while building or launching the intent is swallowed, so a tap can silently do nothing.
        binding.btnLogin1.setOnClickListener {
            try {
                val intent = AuthUI.getInstance()
                    .createSignInIntentBuilder()
                    .setAvailableProviders(signInProviders)
                    .setTheme(R.style.Base_ThemeOverlay_AppCompat_Dark)
                    .build()
                startActivityForResult(intent, RC_SIGN_IN)
            } catch (e: Exception) {
            }
        }

        return binding.root

    }

}
