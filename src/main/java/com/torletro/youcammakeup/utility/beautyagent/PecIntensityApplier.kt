/*
 * Runs suspend blocks one at a time on a single daemon thread, holding at most one running job and
 * one pending block, both guarded by lock. runOrQueue starts a block when nothing is active and
 * otherwise overwrites the pending block, so only the latest request waits. replaceBlock cancels
 * the current job and starts its block at once. When a job ends, onJobCompleted starts whatever
 * block is still pending. release cancels the work, cancels the scope and shuts the executor down.
 */
package com.torletro.youcammakeup.utility.beautyagent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import java.util.concurrent.Executors

class PecIntensityApplier(
    var imagePath: String
) {
    private var job: Job? = null
    private var pendingBlock: (suspend CoroutineScope.() -> Unit)? = null
    private val executor = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "PecIntensityApplier").apply {
            isDaemon = true
        }
    }
    private val dispatcher = executor.asCoroutineDispatcher()
    private val scope = CoroutineScope(SupervisorJob() + dispatcher)
    private val lock = Any()

    fun cancel() {
        synchronized(lock) {
            job?.cancel()
            job = null
            pendingBlock = null
        }
    }

    fun runOrQueue(block: suspend CoroutineScope.() -> Unit) {
        synchronized(lock) {
            // E.g. calling with A, then B and C while A runs: C overwrites B, so only C runs after
            // A.
            if (job?.isActive == true) {
                pendingBlock = block
            } else {
                startJob(block = block, coalesce = true)
            }
        }
    }

    fun replaceBlock(block: suspend CoroutineScope.() -> Unit) {
        synchronized(lock) {
            pendingBlock = null
            job?.cancel()
            // With coalesce false this job does not drain the pending block itself; a block queued
            // meanwhile is started by onJobCompleted.
            startJob(block = block, coalesce = false)
        }
    }

    fun release() {
        cancel()
        scope.cancel()
        executor.shutdownNow()
    }

    private fun startJob(
        block: suspend CoroutineScope.() -> Unit,
        coalesce: Boolean
    ) {
        val startedJob = scope.launch {
            block()
            if (!coalesce) {
                return@launch
            }
            // A coalescing job drains the pending block in the same job, taking it under lock so a
            // concurrent runOrQueue cannot be lost or run twice.
            while (true) {
                val nextBlock = synchronized(lock) {
                    val next = pendingBlock
                    pendingBlock = null
                    next
                } ?: break
                nextBlock()
            }
        }
        job = startedJob
        startedJob.invokeOnCompletion { cause ->
            onJobCompleted(startedJob, cause)
        }
    }

    private fun onJobCompleted(completedJob: Job?, cause: Throwable?) {
        synchronized(lock) {
            // Completion of a job that has already been replaced is ignored, so it neither clears
            // the newer job nor starts its pending block.
            if (job !== completedJob) {
                return
            }
            job = null
            // This also runs after failure or cancellation, so a block still pending then gets
            // started; cancel clears it first, so nothing starts after cancel.
            val nextBlock = pendingBlock ?: return
            pendingBlock = null
            startJob(block = nextBlock, coalesce = true)
        }
    }
}
