/*
 * Shows a terms-and-policy screen where the user must accept before entering the app. The onCreate
 * method builds the section titles and their texts with showlist, hands them to an
 * ExpandedListAdapter for the expandable list, and then disables the verify button. A change in
 * the radio group drives the button. Choosing agree enables it and attaches a handler that opens
 * HomeActivity and closes this screen. Choosing disagree disables it again.
 */
package com.renrevia.app.pratibadikalam

import android.content.Intent
import android.os.Bundle
import android.widget.RadioButton
import androidx.appcompat.app.AppCompatActivity
import com.renrevia.app.pratibadikalam.home.HomeActivity
import kotlinx.android.synthetic.main.activity_permission.*

class PermissionActivity : AppCompatActivity() {
    // Created in onCreate only after showlist has filled header and body, because its constructor
    // receives both collections.
    private lateinit var listViewAdapter: ExpandedListAdapter
    // Section titles in display order; each title also serves as the key for that section's text
    // in body.
    private lateinit var header: MutableList<String>
    // Maps each section title to its paragraphs; a title with no entry here has no text to show
    // under it.
    private lateinit var body: HashMap<String, List<String>>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permission)

        // Must run before the adapter is built: header and body are lateinit, and reading them
        // earlier throws UninitializedPropertyAccessException.
        showlist()

        // The adapter gets the same header and body objects that showlist just filled.
        listViewAdapter = ExpandedListAdapter(this, header, body)

        expandableListView.setAdapter(listViewAdapter)

        // Starts disabled so that nobody can proceed before making a choice in the radio group.
        buttonVerify.isEnabled = false

        // The verify button only becomes usable once the user agrees to the terms
        radio_group.setOnCheckedChangeListener { group, checkedId ->
            val radio : RadioButton = findViewById(checkedId)

            // The checked id is resolved back to its RadioButton and compared against the two
            // known buttons. Any other button in the group leaves the verify button's state as it
            // was.
            if(radio == radio_agree){
                buttonVerify.isEnabled = true
                buttonVerify.setBackgroundColor(resources.getColor(R.color.red))
                // The click handler is attached again on every switch to agree, and each new one
                // replaces the last. It stays attached after disagree, but a disabled button
                // delivers no clicks, so isEnabled alone gates navigation.
                buttonVerify.setOnClickListener {
                    val intent_next = Intent(applicationContext, HomeActivity::class.java)
                    startActivity(intent_next)
                    // Removes this screen from the back stack, so pressing back on the home screen
                    // does not return to the agreement.
                    finish()
                }
            }
            else if(radio == radio_disagree){
                // Undoes the agree branch by disabling the button and restoring the outline
                // colour, which makes the disabled state visible.
                buttonVerify.isEnabled = false
                buttonVerify.setBackgroundColor(resources.getColor(R.color.button_outline_light))
            }
        }

    }

    // Fills header with ten titles and body with their texts, in two passes: first the titles,
    // then each text list linked to a title by its position.
    private fun showlist() {
        header = ArrayList()
        body = HashMap()

        // The order of these adds fixes both the on-screen order and the indexes used in the
        // assignments at the end of this method. Inserting or removing a title here shifts every
        // later index.
        header.add("Publisher's Information")
        header.add("User Agreement")
        header.add("NOTE TO KIDS under 13 years of age")
        header.add("Privacy Policy")
        header.add("Information Collection And Use")
        header.add("Log Data")
        header.add("Security")
        header.add("Children's Policy")
        header.add("Payments and Refunds Policy")
        header.add("Contact Us")

        // Each section is its own list with one or more paragraphs. This one and the user
        // agreement hold several, while most others hold a single paragraph.
        val pubInfo: MutableList<String> = ArrayList()
        pubInfo.add("The Editor-in-chief of Pratibadi Kalam: Mr. John Doe")
        pubInfo.add("Registration Number of the Newspaper: TRIBEN/2010/33397")
        pubInfo.add("Pratibadi Kalam Office Addresss: Example House, Opposite to Sample Park,"
                + "Example Lane, Sample Road, Example City-000000.")
        pubInfo.add("In case of any queries, feel free to contact at landline number 0000-0000000" +
                                " or mail at info@newspaper.example")

        val userag: MutableList<String> = ArrayList()
        userag.add("Welcome to the official 'PratibadiKalam' mobile application. We upload" +
                " the daily latest newspaper published by 'PratibadiKalam' on this" +
                " android app. This User Agreement applies to all of the users of this app" +
                " without exception. By agreeing to this agreement, you agree to all the terms " +
                "& conditions as set forth in this agreement. Please read all the terms " +
                "& conditions carefully before accepting.")
        userag.add("Please review this agreement in its entirety.  When you execute this" +
                " agreement, you will be legally bound by its terms and conditions.  By clicking" +
                " on “I agree” to the user agreement and privacy policy and registering" +
                " for a user account, you acknowledge that you have read, understood, " +
                "and agree to be bound by this agreement, including the arbitration " +
                "and class action provisions. If you do not agree " +
                "to all of the terms and conditions of this agreement, " +
                "do not click “I agree” or engage in using this application.")

        val child1: MutableList<String> = ArrayList()
        child1.add("Individuals under the age of 13 years are not permitted to use the app until " +
                "their parent or legal guardian provides verifiable consent to 'PratibadiKalam'.")

        val privPol: MutableList<String> = ArrayList()
        privPol.add("Example Software Company built the 'PratibadiKalam' android app. " +
                "This page is used to inform visitors regarding the policies with the collection," +
                " use and disclosure of personal information if anyone decided to use this app. " +
                "If you choose to use this app, then you agree to the collection and use of " +
                "information in relation to this policy. The personal information that is " +
                "collected is used for providing and improving the services. We will not " +
                "use or share your information with anyone except as described in " +
                "this Privacy Policy. The terms used in this Privacy Policy have the same " +
                "meanings as in our Terms and Conditions, which is accessible " +
                "at 'PratibadiKalam' unless otherwise defined in this Privacy Policy.")

        val infoCol: MutableList<String> = ArrayList()
        infoCol.add("For a better experience, while using our services, you may be required to " +
                "provide us with certain personally identifiable information, " +
                "including but not limited to the news apps you use. " +
                "The information requested will be retained on your device and is not " +
                "collected by us in any way. The app does not use third party services that " +
                "may collect information used to identify you.")

        val logDat: MutableList<String> =ArrayList()
        logDat.add("You are informed that whenever you use our services, in case of an error in " +
                "the app, we collect data and information(through third party products) on your " +
                "phone called Log Data. This Log Data may include information such as your " +
                "device Internet Protocol('IP') address, device name, operating system version" +
                ", the configuration of the app, the time and date when using this app " +
                "and other statistics.")

        val secur: MutableList<String> = ArrayList()
        secur.add("We value your trust in providing us your Personal Information, thus " +
                "we are striving to use commercially acceptable means of protecting it. " +
                "But remember that no method of transmission over the internet, or method of " +
                "electronic storage is 100% secure and reliable, hence I cannot guarantee " +
                "its absolute security.")

        val child: MutableList<String> =ArrayList()
        child.add("These Services do not address anyone under the age of 13." +
                " We do not knowingly collect personally identifiable information from " +
                "children under 13. In the case we discover that a child under 13 has provided " +
                "us with personal information, we immediately delete this from our servers." +
                " If you are a parent or guardian and you are aware that your child has provided" +
                " us with personal information, please contact us so that we can take necessary " +
                "actions.")

        val paymentRefund: MutableList<String> = ArrayList()
        paymentRefund.add("You are required to pay ₹48 before the Newspaper is available for you " +
                "to read via In-app purchase or through a payment subscription plan. " +
                "This is a monthly subscription plan and you will be charged the same every month" +
                " to continue using our services. The monthly subscription amount may or may" +
                "not change with or without prior notice. All payment's terms And conditions" +
                " are governed by your applicable agreements with Google and the third party" +
                " payment system.")
        // Second paragraph of the payments section, so that section expands to two child entries.
        paymentRefund.add("Please keep in mind that refund policy is only applicable if you" +
                " are unable to access the services due to issues from our end only. " +
                "Else, no refund is applicable. In case of any problem, " +
                "we will do our best to provide a proper solution. ")

        val contuse: MutableList<String> = ArrayList()
        contuse.add("If you have any concerns, queries, questions or suggestions about the " +
                "User Policy, do not hesitate to contact us. Email " +
                "ID: support@company.example, Mobile: +00-0000-00-0000 / +00-0000-00-0001")


        // Positional linking: for example, header[3] is "Privacy Policy", so privPol becomes that
        // title's text. Because keys are the title strings, two identical titles would share a
        // single entry, and the later assignment would overwrite the earlier one.
        body[header[0]] = pubInfo
        body[header[1]] = userag
        body[header[2]] = child1
        body[header[3]] = privPol
        body[header[4]] = infoCol
        body[header[5]] = logDat
        body[header[6]] = secur
        body[header[7]] = child
        body[header[8]] = paymentRefund
        body[header[9]] = contuse
    }
}
