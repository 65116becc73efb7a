/*
 * Reacts to each snapshot of a user's subscription document by replacing the click handler on the
 * fragment's btnks button. A missing expiredOn field, or an expiry date already reached, makes the
 * button open the subscribe prompt. A future date makes it tint the button and open the news
 * pager. A snapshot that comes with an error changes nothing.
 */
package com.renrevia.app.pratibadikalam.home

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.PorterDuff
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestoreException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ExpiryListener(val owner: ProfileSuccessListener) : EventListener<DocumentSnapshot> {
    @SuppressLint("SimpleDateFormat")
    override fun onEvent(value: DocumentSnapshot?, error: FirebaseFirestoreException?) {
        if (error == null) {
            val expiredOn = value?.data?.get("expiredOn")
            if (expiredOn == null) {
                owner.fragment.binding.btnks.setOnClickListener(SubscribeClickListener(this))
            } else {
                // Non-null here, since the check above found expiredOn through the same snapshot.
                val data: Map<String, Any> = value!!.data!!
                var strDate = data["expiredOn"].toString()
                val f = SimpleDateFormat("dd-MM-yyyy", Locale.ENGLISH)
                val expiryDate = f.parse(strDate)

                val currentDate = Date()

                // The parsed value is midnight at the start of that day in the device time zone,
                // so a subscription counts as expired for the whole of its expiry day.
                if (currentDate.compareTo(expiryDate) >= 0) {
                    owner.fragment.binding.btnks.setOnClickListener(SubscribeClickListener(this))
                } else {
                    owner.fragment.binding.btnks.setOnClickListener {
                        owner.fragment.binding.btnks.setColorFilter(
                            Color.parseColor("#FFFF99"),
                            PorterDuff.Mode.MULTIPLY
                        )
                        owner.fragment.redirectToNewsPagerPage()
                    }
                }
            }
        }

    }
}
