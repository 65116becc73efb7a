// Stand-in for Razorpay's PaymentResultListener: the activity's payment callbacks.
package com.razorpay

interface PaymentResultListener {
    fun onPaymentSuccess(razorpayPaymentId: String?)
    fun onPaymentError(code: Int, response: String?)
}
