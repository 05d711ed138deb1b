/*
 * Gives InterstitialSession an implementation whose lifecycle, permission and memory callbacks all
 * do nothing, for callers that need a session but have nothing to show.
 */
package interstitial

import android.content.Intent

internal class NoOpPlayerLifecycle : InterstitialSession {
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
    }

    override fun onResume() {}

    override fun onNewIntent(intent: Intent) {}

    override fun onStop() {}

    override fun destroy() {}

    override fun onStart() {}

    override fun onCreate() {}

    override fun onDetach() {}

    override fun onRelease() {}

    override fun onTrimMemory(level: Int) {}

    override fun pause() {}
}
