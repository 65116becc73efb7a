package com.renrevia.app.pratibadikalam

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.FirebaseFirestore
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class OnlineNewsFragment : Fragment(R.layout.fragment_online_news) {
    private val db: FirebaseFirestore = FirebaseFirestore.getInstance()
    var auth : FirebaseAuth = FirebaseAuth.getInstance()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val user = FirebaseAuth.getInstance()
        if (user.currentUser == null){
            val action = OnlineNewsFragmentDirections.actionOnlineNewsFragmentToAccountFragment()
            findNavController().navigate(action)
        }else{
            val prefs: SharedPreferences = activity?.getSharedPreferences("UserDetails", Context.MODE_PRIVATE)!!

            val mobileNumber = prefs.getString("mobileNumber", "")

            try {
                // Leave this screen once the reward subscription has expired
                db?.collection("rewards")?.document(mobileNumber.toString())?.addSnapshotListener { docSnapshot,e ->
                    if (e == null && docSnapshot != null) {
                        val sdf = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
                        val date = sdf.parse(docSnapshot.data!!["expiredOn"].toString())
                        val todayDate = Date()
                        val check = todayDate >= date

                        if (check){
                            val action = OnlineNewsFragmentDirections.actionOnlineNewsFragmentToHomeFragment()
                            findNavController().navigate(action)
                        }
                    }
                }
            }catch (e:Exception){
                return
            }


        }
    }
}
