/*
 * Lifecycle callbacks that a host screen forwards to the player session returned by createPlayer.
 */
package interstitial

import android.content.Intent

interface InterstitialSession {
    fun onStart()

    fun onResume()

    fun pause()

    fun onStop()

    fun onNewIntent(intent: Intent)

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)

    fun onTrimMemory(level: Int)

    fun onCreate()

    fun onDetach()

    fun onRelease()

    fun destroy()
}
