// Stand-in for Razorpay's Checkout. There is no payment service in this build, so every checkout
// ends unpaid: open() reports onPaymentError(PAYMENT_CANCELED, ...) on the main thread to the
// activity when it is a PaymentResultListener. Nothing here can report a payment.
@file:Suppress("UNUSED_PARAMETER")

package com.razorpay

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class Checkout {

    fun open(activity: Activity, options: JSONObject) {
        val amount = options.optString("amount")
        Handler(Looper.getMainLooper()).post {
            (activity as? PaymentResultListener)?.onPaymentError(
                PAYMENT_CANCELED,
                "Payment of $amount not made: there is no payment service in this build"
            )
        }
    }

    companion object {
        const val PAYMENT_CANCELED = 0

        /** Nothing to load ahead: the stand-in has no checkout page. */
        @JvmStatic
        fun preload(context: Context) {}
    }
}
