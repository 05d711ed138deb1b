/*
 * Builds ThreadPoolExecutors that are sized by a process-wide low-end flag and that can be shut
 * down along with a fragment. Every public constructor reads lowEndDevice and adjusts core size
 * and keep-alive in createExecutorParams. It then passes them to the private constructor, which
 * turns on core-thread timeout only for low-end devices. attachToFragment leads to
 * bindShutdownToFragment, which registers a shutdown action on a shared headless ShutdownFragment.
 * Destroying that fragment runs every registered action.
 */
package threading

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.pf.common.utility.Log
import app.context.PfCommon
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposables
import java.util.concurrent.BlockingQueue
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min

/**
 * Thread pool executor that can be bound to a fragment: when the fragment given to
 * [attachToFragment] is destroyed, the executor is shut down.
 * On low-end devices fewer core threads are kept and the keep-alive time is shortened.
 */
open class ThreadPool : ThreadPoolExecutor {

    companion object {

        /**
         * The flag is read when a pool is constructed, so setLowEndDevice affects only pools
         * created after it is called.
         */
        @Volatile
        private var lowEndDevice = false

        @JvmStatic
        fun newFixedThreadPool(nThreads: Int, threadFactory: ThreadFactory?): ThreadPool {
            // Core equals maximum here. On a low-end device the core drops (8 becomes 4), and
            // because LinkedBlockingQueue is unbounded, ThreadPoolExecutor never starts threads
            // beyond the core, so at most 4 run.
            return ThreadPool(
                    nThreads,
                    nThreads,
                    0L,
                    TimeUnit.SECONDS,
                    LinkedBlockingQueue(),
                    threadFactory)
        }

        @JvmStatic
        fun newSingleThreadExecutor(threadFactory: ThreadFactory?): ThreadPool {
            return ThreadPool(1, 1, 0L, TimeUnit.SECONDS, LinkedBlockingQueue(), threadFactory)
        }

        @JvmStatic
        fun newSingleThreadScheduledExecutor(threadFactory: ThreadFactory): ScheduledThreadPoolExecutor {
            return newScheduledThreadPool(1, threadFactory)
        }

        fun bindShutdownToFragment(fragmentManager: FragmentManager, executor: ThreadPool) {
            // A destroyed manager cannot host the fragment, so the executor is stopped at once
            // instead of being bound.
            if (fragmentManager.isDestroyed) {
                executor.shutdownNow()
                return
            }
            // All executors bound through one manager share the fragment found by this tag, and a
            // new one is added only when none is found.
            var fragment = fragmentManager.findFragmentByTag("PfThreadPoolExecutorFragment") as ShutdownFragment?
            if (fragment == null) {
                fragment = ShutdownFragment()
                fragmentManager
                        .beginTransaction()
                        .add(fragment,
                                "PfThreadPoolExecutorFragment")
                        .commit()
            }
            val target = executor
            // Each executor adds its own action, and disposing the fragment's CompositeDisposable
            // runs them all. RxJava disposes the action at once if the composite is already
            // disposed.
            fragment.disposables.add(Disposables.fromAction { shutdownWithLog(target) })
        }

        fun shutdownWithLog(runningExecutor: ThreadPool) {
            Log.warn(
                    "PfThreadPoolExecutor", "shutdown thread pool executor")
            // shutdownNow interrupts running tasks and drops queued ones; the returned list of
            // dropped tasks is discarded.
            runningExecutor.shutdownNow()
        }

        @JvmStatic
        fun setLowEndDevice(value: Boolean) {
            lowEndDevice = value
        }

        // On low-end devices idle core threads time out, and the keep-alive time is halved (or 5 seconds when none is given)
        private fun createExecutorParams(
                corePoolSize: Int,
                keepAliveTime: Long,
                timeUnit: TimeUnit,
                isLowEndDevice: Boolean
        ): ExecutorParams {
            val coreThreads = computeCoreThreads(corePoolSize, isLowEndDevice)
            return if (isLowEndDevice) {
                val keepAlive: Long
                val effectiveTimeUnit: TimeUnit
                when {
                    // Integer halving in the caller's unit: 60 becomes 30, and 3 becomes 1.
                    keepAliveTime > 1L -> {
                        keepAlive = keepAliveTime / 2
                        effectiveTimeUnit = timeUnit
                    }

                    // allowCoreThreadTimeOut(true) rejects a non-positive keep-alive, so a zero
                    // keep-alive is replaced by 5 seconds.
                    keepAliveTime == 0L -> {
                        keepAlive = 5L
                        effectiveTimeUnit = TimeUnit.SECONDS
                    }

                    else -> {
                        // Reached for 1, which halving would turn into 0, and for negative values,
                        // which ThreadPoolExecutor's constructor rejects.
                        keepAlive = keepAliveTime
                        effectiveTimeUnit = timeUnit
                    }
                }
                // The low-end flag also becomes allowCoreThreadTimeOut, so only low-end pools let
                // idle core threads expire.
                ExecutorParams(keepAlive, effectiveTimeUnit, coreThreads, isLowEndDevice)
            } else {
                ExecutorParams(keepAliveTime, timeUnit, coreThreads, isLowEndDevice)
            }
        }

        fun computeCoreThreads(corePoolSize: Int, isLowEndDevice: Boolean) =
                if (isLowEndDevice)
                    /**
                     * A corePoolSize of 10 gives min(4, 5) = 4, 3 gives 1, and 0 or a negative
                     * value gives 1, so a low-end pool keeps between 1 and 4 core threads.
                     */
                    max(1, min(4, corePoolSize / 2))
                else
                    corePoolSize

        @JvmStatic
        fun newScheduledThreadPool(
                corePoolSize: Int,
                threadFactory: ThreadFactory
        ): ScheduledThreadPoolExecutor {
            // Only the core count is reduced here; the result is a plain
            // ScheduledThreadPoolExecutor, with no keep-alive change and no fragment binding.
            val actualCorePoolSize = computeCoreThreads(corePoolSize, lowEndDevice)
            return ScheduledThreadPoolExecutor(actualCorePoolSize, threadFactory)
        }
    }

    /**
     * Uses AbortPolicy, so a rejected task throws RejectedExecutionException; no fragment is
     * bound.
     */
    constructor(
            corePoolSize: Int,
            maximumPoolSize: Int,
            keepAliveTime: Long,
            unit: TimeUnit,
            workQueue: BlockingQueue<Runnable>?,
            threadFactory: ThreadFactory?
    ) : this(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, ThreadPoolExecutor.AbortPolicy(), null)

    @JvmOverloads
    constructor(
            corePoolSize: Int,
            maximumPoolSize: Int,
            keepAliveTime: Long,
            unit: TimeUnit,
            workQueue: BlockingQueue<Runnable>?,
            threadFactory: ThreadFactory?,
            handler: RejectedExecutionHandler?,
            fragmentManager: FragmentManager? = null
    ) : this(
            maximumPoolSize,
            createExecutorParams(corePoolSize, keepAliveTime, unit, lowEndDevice),
            workQueue,
            threadFactory,
            handler,
            fragmentManager
    )

    private constructor(
            maximumPoolSize: Int,
            executorParams: ExecutorParams,
            workQueue: BlockingQueue<Runnable>?,
            threadFactory: ThreadFactory?,
            handler: RejectedExecutionHandler?,
            fragmentManager: FragmentManager?
    ) : super(
            executorParams.corePoolSize,
            maximumPoolSize,
            executorParams.time,
            executorParams.timeUnit,
            workQueue,
            threadFactory,
            handler
    ) {
        super.allowCoreThreadTimeOut(executorParams.allowCoreThreadTimeOut)
        fragmentManager?.let {
            attachToFragment(it)
        }
    }

    /**
     * Final so subclasses cannot change it. It only delegates, so callers can still override the
     * timeout setting chosen in the constructor.
     */
    final override fun allowCoreThreadTimeOut(value: Boolean) {
        super.allowCoreThreadTimeOut(value)
    }

    fun attachToFragment(fragmentManager: FragmentManager) {
        // The fragment lookup and the add transaction run through PfCommon.runOnMainThread rather
        // than directly on the calling thread.
        PfCommon.runOnMainThread { bindShutdownToFragment(fragmentManager, this) }
    }

    internal class ExecutorParams(
            val time: Long,
            val timeUnit: TimeUnit,
            val corePoolSize: Int,
            val allowCoreThreadTimeOut: Boolean
    )

    /**
     * Headless fragment whose only job is to run the registered shutdown actions when it is
     * destroyed.
     */
    internal class ShutdownFragment : Fragment() {
        val disposables = CompositeDisposable()

        override fun onDestroy() {
            super.onDestroy()
            disposables.dispose()
        }

    }
}
