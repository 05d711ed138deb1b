/*
 * Builds Crashlytics ProcessDetails records, either from values the caller passes or from the
 * ActivityManager's running-process list filtered to the app's UID. getCurrentProcessReport ties
 * the pieces together: it looks up the calling pid in getSameUidProcesses and, if that pid is not
 * listed, builds a fallback record through createDetailedProcessReport using the name from
 * getCurrentProcessName. The object keeps no state between calls.
 */
package app.process

import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import com.google.firebase.crashlytics.internal.model.CrashlyticsReport
import kotlin.jvm.JvmOverloads

/**
 * Builds Crashlytics process details for the app's processes.
 */
object ProcessReports {

    /** Detailed process report for [processName]. */
    @JvmOverloads
    fun createDetailedProcessReport(
        processName: String,
        pid: Int = 0,
        importance: Int = 0,
        isDefaultProcess: Boolean = false,
    ): CrashlyticsReport.Session.Event.Application.ProcessDetails =
        CrashlyticsReport.Session.Event.Application.ProcessDetails.builder()
            .setProcessName(processName)
            .setPid(pid)
            .setImportance(importance)
            .setDefaultProcess(isDefaultProcess)
            .build()

    /** Processes running under the same UID as the current app. */
    fun getSameUidProcesses(context: Context): List<CrashlyticsReport.Session.Event.Application.ProcessDetails> {
        // The UID decides which running processes are reported, and the manifest's process name
        // decides which of them is flagged as default.
        val uid = context.applicationInfo.uid
        val currentProcessName = context.applicationInfo.processName
        // A missing activity service, or one of another type, yields an empty list instead of an
        // exception.
        val activityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                ?: return emptyList()
        // A null runningAppProcesses result is treated as no running processes.
        val runningProcesses =
            (activityManager.runningAppProcesses ?: emptyList()).toList()

        // A record is flagged default only when its name equals the application's process name;
        // for example, "app" gets true and "app:sync" gets false.
        return runningProcesses
            .filter { it.uid == uid }
            .map { process ->
                CrashlyticsReport.Session.Event.Application.ProcessDetails.builder()
                    .setProcessName(process.processName)
                    .setPid(process.pid)
                    .setImportance(process.importance)
                    .setDefaultProcess(process.processName == currentProcessName)
                    .build()
            }
    }

    /** Process report for the current process. */
    fun getCurrentProcessReport(context: Context): CrashlyticsReport.Session.Event.Application.ProcessDetails {
        // If the current pid is not listed, the fallback record uses importance 0 and is never
        // flagged default.
        val currentPid = Process.myPid()
        return getSameUidProcesses(context).find { it.pid == currentPid }
            ?: createDetailedProcessReport(getCurrentProcessName(), currentPid, 0, false)
    }

    /** Current process name. */
    fun getCurrentProcessName(): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Process.myProcessName()
        } else {
            Application.getProcessName() ?: ""
        }
}
