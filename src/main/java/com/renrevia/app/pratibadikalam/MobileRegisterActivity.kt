/*
 * Collects a name and phone number, saves them locally and in Firestore, then opens the home
 * screen. A user who is already signed in skips the form and goes straight to HomeActivity, which
 * also finishes this screen. When the button is pressed, the input is checked first, then both
 * fields are written to the "UserDetails" preferences, then saveFirestone starts an asynchronous
 * write. HomeActivity is started without waiting for that write to finish.
 */
package com.renrevia.app.pratibadikalam

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText

import androidx.appcompat.app.AppCompatActivity

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.SetOptions
import com.renrevia.app.pratibadikalam.home.HomeActivity

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap

class MobileRegisterActivity : AppCompatActivity() {

    var auth: FirebaseAuth = FirebaseAuth.getInstance()

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mobile_register)

        // Already signed in: go straight to the home screen
        if(FirebaseAuth.getInstance().currentUser!=null){
            val intent = Intent(this@MobileRegisterActivity, HomeActivity::class.java)
            startActivity(intent)
            finish()
        }else{
            findViewById<Button>(R.id.button_send_verification).setOnClickListener {
                try{
                    // Expired On Date Time
                    var c = Calendar.getInstance()
                    var sdf = SimpleDateFormat("dd-MM-yyyy")
                    var lastPaymentDate = sdf.format(c.time)
                    var expiredOnDate = SimpleDateFormat("dd-MM-yyyy").format(c.time)

                    var Name = findViewById<EditText>(R.id.TextPersonName).text.toString().trim()
                    var phone = findViewById<EditText>(R.id.edit_text_phone).text.toString()

                    // The length check also rejects an empty phone. A 9-digit entry sets the phone
                    // error, and returning from the lambda leaves the user on this screen. The
                    // name is trimmed before the check, but the phone is not.
                    if (phone.isEmpty() || phone.length != 10 || Name.isEmpty()) {
                        if (Name.isEmpty()) findViewById<EditText>(R.id.TextPersonName).error = "Enter your name"
                        if (phone.isEmpty() || phone.length != 10) findViewById<EditText>(R.id.edit_text_phone).error = "Enter a valid phone"
                        return@setOnClickListener
                    }

                    val sharedPreferences = getSharedPreferences("UserDetails",Context.MODE_PRIVATE)
                    val editor = sharedPreferences.edit()
                    // Mobile Number
                    editor.putString("mobileNumber",phone)
                    editor.putString("personName",Name)
                    editor.apply()

                    // The arguments go positionally into expDate and today, so expiredOnDate
                    // becomes "expiredOn" and lastPaymentDate becomes "lastPaymentDate".
                    saveFirestone(phone,expiredOnDate,lastPaymentDate,Name)

                }catch (e:Exception){

                }
                // This sits outside the try, so an exception thrown inside it still opens
                // HomeActivity. The register path does not call finish, so this screen stays on
                // the back stack.
                val intent = Intent(this@MobileRegisterActivity, HomeActivity::class.java)
                startActivity(intent)
            }
        }

    }

    /**
     * Uses the phone number as the document id in "rewards", so each number maps to one document.
     * Only the success listener of the read is attached. A new document gets exactly the four
     * fields. An existing document has the same four fields merged in, so any other fields it
     * holds are kept.
     */
    fun saveFirestone (phone:String, expDate:String, today:String, name:String){

        val db = FirebaseFirestore.getInstance()
        val user: MutableMap<String, String> = HashMap()
        user["Mobile"] = phone
        user["expiredOn"] = expDate
        user["lastPaymentDate"] = today
        user["name"] = name

        // Get a reference to the document you want to update
        val docRef: DocumentReference = db.collection("rewards").document(phone)

        // Check if the document exists
        docRef.get().addOnSuccessListener { document ->
            if (!document.exists()) {
                // Document does not exist, create it with the provided data
                docRef.set(user)
            } else {
                // Document exists, update it with the provided data
                val existingData = HashMap<String, String?>()
                existingData["Mobile"] = phone
                existingData["expiredOn"] = expDate
                existingData["lastPaymentDate"] = today
                existingData["name"] = name
                docRef.set(existingData, SetOptions.merge())
            }
        }

    }
}
