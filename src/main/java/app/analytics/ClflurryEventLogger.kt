/*
 * Sends analytics events by matching the event name to one of six event classes, building that
 * event from the parameters and calling send. It implements the suspending logEvent of
 * EventLogger: the send happens inside suspendCancellableCoroutine, which resumes right after it.
 */
package app.analytics

import com.torletro.youcammakeup.clflurry.EditorPickEvent
import com.torletro.youcammakeup.clflurry.LauncherBannerBottomEvent
import com.torletro.youcammakeup.clflurry.LauncherFeaturedEvent
import com.torletro.youcammakeup.clflurry.LauncherLookEvent
import com.torletro.youcammakeup.clflurry.LauncherRetouchEvent
import com.torletro.youcammakeup.clflurry.LauncherYoucamAppsEvent

import java.util.HashMap

import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class ClflurryEventLogger : EventLogger {
    override suspend fun logEvent(eventName: String, parameters: HashMap<String, String>) {
        // The continuation is resumed once the event is sent, so the caller continues afterwards.
        suspendCancellableCoroutine<Unit> {
            // Names outside these six are ignored without error. The continuation still resumes,
            // so a caller never waits on an unknown event.
            when (eventName) {
                "YMK_Launcher_Banner_Bottom" -> LauncherBannerBottomEvent.create(parameters).send()
                "YMK_Launcher_Youcam_Apps" -> LauncherYoucamAppsEvent.create(parameters).send()
                "YMK_Launcher_Featured" -> LauncherFeaturedEvent.create(parameters).send()
                "YMK_Launcher_Retouch" -> LauncherRetouchEvent.create(parameters).send()
                "YMK_Launcher_Look" -> LauncherLookEvent.create(parameters).send()
                "YMK_Editor_Pick" -> EditorPickEvent.create(parameters).send()
                else -> {}
            }
            it.resume(Unit)
        }
    }
}
