/*
 * Keeps a screen open only for signed-in users whose reward has not expired. Without a signed-in
 * account it sends the user to the account screen. Otherwise it listens to the rewards document
 * named by the mobile number stored in the "UserDetails" preferences. The listener is kept in a
 * field so onDestroyView can remove it and stop callbacks after the view is gone.
 */
package com.renrevia.app.pratibadikalam

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OnlineNewsFragment : Fragment(R.layout.fragment_online_news) {
    private val db: FirebaseFirestore = FirebaseFirestore.getInstance()
    var auth : FirebaseAuth = FirebaseAuth.getInstance()
    private var rewardsListener: ListenerRegistration? = null

    override fun onDestroyView() {
        super.onDestroyView()
        rewardsListener?.remove()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val user = FirebaseAuth.getInstance()
        if (user.currentUser == null){
            val action = OnlineNewsFragmentDirections.actionOnlineNewsFragmentToAccountFragment()
            findNavController().navigate(action)
        }else{
            // The !! throws if the fragment is not attached to an activity when this runs.
            val prefs: SharedPreferences = activity?.getSharedPreferences("UserDetails", Context.MODE_PRIVATE)!!

            val mobileNumber = prefs.getString("mobileNumber", "")

            try {
                // Leave this screen once the reward subscription has expired, or when there is no
                // reward or no readable expiry date
                rewardsListener = db?.collection("rewards")?.document(mobileNumber.toString())?.addSnapshotListener { docSnapshot,e ->
                    if (e == null && docSnapshot != null) {
                        val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
                        // A missing expiredOn field or text that does not match dd-MM-yyyy yields
                        // null instead of throwing; a parsed value is midnight at the start of
                        // that day in the default time zone.
                        val date = docSnapshot.data?.get("expiredOn")?.let { sdf.parse(it.toString(), ParsePosition(0)) }
                        val todayDate = Date()
                        // Because the parsed date is that midnight, the reward already counts as
                        // expired on its expiry day itself.
                        val check = date == null || todayDate >= date

                        if (check){
                            val action = OnlineNewsFragmentDirections.actionOnlineNewsFragmentToHomeFragment()
                            findNavController().navigate(action)
                        }
                    }
                }
            }catch (e:Exception){
                // This catch covers only registration; the callback runs later, outside this try.
                return
            }


        }
    }
}
