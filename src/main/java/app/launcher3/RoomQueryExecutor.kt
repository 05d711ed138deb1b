/*
 * Provides a four-thread pool for Room queries. Each command is wrapped so a thrown error is
 * logged instead of escaping. Idle threads, core ones included, stop after ten seconds.
 */
package app.launcher3

import com.pf.common.utility.Log
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import threading.NamedThreadFactory
import threading.ThreadPool

internal object RoomQueryExecutor {
    val executor: Executor = object : ThreadPool(
        4, 4,
        10L, TimeUnit.SECONDS, LinkedBlockingQueue(),
        NamedThreadFactory.namedCounting("RoomDatabaseQueryExecutor")
    ) {
        override fun execute(command: Runnable) {
            super.execute {
                try {
                    command.run()
                } catch (e: Throwable) {
                    Log.errorWithThrowable("PfThreadPoolExecutor", "command run failed", e)
                }
            }
        }
    }.apply { allowCoreThreadTimeOut(true) }
}
