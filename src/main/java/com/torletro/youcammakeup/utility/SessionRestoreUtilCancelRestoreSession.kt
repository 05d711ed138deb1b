/*
 * Cancels the restore job if one is running and waits for it to end, logging the time before and
 * after. Then it calls onFinish.
 */
package com.torletro.youcammakeup.utility

import com.pf.common.utility.Log
import java.util.Calendar
import kotlinx.coroutines.cancelAndJoin

internal suspend fun cancelRestoreSession(onFinish: Runnable) {
    Log.debug(
        "SessionRestoreUtil",
        "cancelRestoreSession start. Time: " + Calendar.getInstance()
            .time
    )
    // A null job skips the cancel, but onFinish still runs.
    SessionRestoreUtil.restoreJob?.cancelAndJoin()
    Log.debug(
        "SessionRestoreUtil",
        "cancelRestoreSession end. Time: " + Calendar.getInstance()
            .time
    )
    onFinish.run()
}
