// Stand-in for Firebase's Kotlin entry object: it comes in one jar with firebase-common's FirebaseApp, which stays
// a stand-in. The Firebase.* extension properties hang on it.
package com.google.firebase.ktx

object Firebase
