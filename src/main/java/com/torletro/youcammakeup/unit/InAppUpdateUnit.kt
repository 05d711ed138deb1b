/*
 * Listens to activity lifecycle events for the application and reacts only to resume. Each resume
 * logs and asks InAppUpdateHelper to check for an update with the resumed activity. It gets events
 * only after it is registered on the Application, and because the class is open, subclasses can
 * add to the empty hooks.
 */
package com.torletro.youcammakeup.unit

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.pf.common.utility.InAppUpdateHelper
import com.pf.common.utility.Log

open class InAppUpdateUnit : Application.ActivityLifecycleCallbacks {
    private val logTag = "InAppUpdateAppLifecycleCallback"

    override fun onActivityPaused(activity: Activity) { }

    override fun onActivityStarted(activity: Activity) { }

    override fun onActivityDestroyed(activity: Activity) { }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }

    override fun onActivityStopped(activity: Activity) { }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { }

    /**
     * This runs on every resume of every activity, so the check repeats each time any screen comes
     * back to the foreground.
     */
    override fun onActivityResumed(activity: Activity) {
        Log.debug(logTag, "onActivityResumed")
        InAppUpdateHelper.checkUpdateWhenResume(activity)
    }
}
