/*
 * Keeps the shared animation time in one of two modes. tick adds wall-clock time that wraps to 0
 * after loopDuration (6000 ms). Frame timing, used during export, steps a separate timestamp by a
 * fixed interval in advanceFrame. elapsedSeconds returns whichever mode is active.
 */
package com.torletro.youperfect.pfphotoedit

import io.reactivex.subjects.PublishSubject

object FrameClock {
    private var loopDuration = 6000L
    private var running = true
    private var elapsed = 0L
    private var lastTimestamp = System.currentTimeMillis()
    val runningChanges = PublishSubject.create<Boolean>()
    val timeChanges = PublishSubject.create<Double>()
    private var frameTimed = false
    private var frameTimestamp = 0L
    private var frameInterval = 100L
    private var paused = false
    private var pauseTimestamp = System.currentTimeMillis()

    val isFrameTimed: Boolean
        get() = frameTimed

    val isRunning: Boolean
        get() = running

    val elapsedSeconds: Double
        get() = (if (frameTimed) frameTimestamp else elapsed) / 1000.0

    fun tick() {
        if (running && !paused) {
            val now = System.currentTimeMillis()
            var dif = now - lastTimestamp
            // After stop or pause, only the time up to the pause counts: last 1000, paused at 1500
            // and ticked at 4000 adds 500.
            if (pauseTimestamp > 0L) {
                dif = pauseTimestamp - lastTimestamp
            }
            pauseTimestamp = 0L
            lastTimestamp = now
            elapsed += dif
            // The wrap resets to 0, so any overshoot past loopDuration is dropped.
            if (elapsed >= loopDuration) {
                elapsed = 0
            }
            timeChanges.onNext(elapsed / 1000.0)
        }
    }

    fun advanceFrame() {
        frameTimestamp += frameInterval
    }

    fun stop() {
        running = false
        pauseTimestamp = System.currentTimeMillis()
        runningChanges.onNext(false)
    }

    fun start() {
        running = true
        runningChanges.onNext(true)
    }

    private var cachedTimestamp = 0L
    fun saveFrameTime() {
        cachedTimestamp = frameTimestamp
    }

    fun beginFrameTiming(interval: Long) {
        frameInterval = interval
        if (cachedTimestamp > 0L) {
            frameTimestamp = cachedTimestamp
            cachedTimestamp = -1L
        } else {
            // Starting at −interval makes the first advanceFrame land on 0; a saved time is used
            // once and then cleared.
            frameTimestamp = -interval
        }
        frameTimed = true
    }

    fun endFrameTiming() {
        frameTimed = false
    }

    fun pause() {
        paused = true
        pauseTimestamp = System.currentTimeMillis()
    }

    fun resume() {
        paused = false
    }
}
