// Stand-in for Firebase Instance ID's InstanceIdResult: holds the token.
package com.google.firebase.iid

class InstanceIdResult internal constructor(val token: String)
