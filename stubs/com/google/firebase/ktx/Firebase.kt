// Stand-in for Firebase's Kotlin entry object: not served by a registry. The Firebase.* extension properties hang on it.
package com.google.firebase.ktx

object Firebase
