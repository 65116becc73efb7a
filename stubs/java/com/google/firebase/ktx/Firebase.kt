// Stand-in for the Firebase KTX entry point: the receiver of extensions such as Firebase.remoteConfig.
package com.google.firebase.ktx

object Firebase
