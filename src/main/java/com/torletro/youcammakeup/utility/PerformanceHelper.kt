/*
 * Decides device capability for live hair and makeup and builds a thread pool for drawing.
 * initDeviceTier runs once per install in benchmark mode: it saves a supported flag plus a checked
 * marker. isBothFeatureEnabled later reads that flag in benchmark mode, or the test config's
 * choice otherwise.
 */
package com.torletro.youcammakeup.utility

import android.os.Build
import androidx.fragment.app.FragmentManager
import app.context.PfCommon
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper
import com.facebook.device.yearclass.YearClass
import com.google.common.collect.ImmutableSet
import com.pf.ymk.model.BeautyMode
import io.reactivex.Completable
import threading.NamedThreadFactory
import threading.ThreadPool
import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import io.reactivex.schedulers.Schedulers

object PerformanceHelper {

    /**
     * Keys must equal Build.MANUFACTURER and entries must equal Build.MODEL exactly, case
     * included, so "Samsung" would not match "samsung".
     */
    private val supportedDeviceModels: Map<String, List<String>> = mapOf(
        "Google" to listOf(
            "Pixel 2",
            "Pixel 2 XL",
            "Pixel 3 XL",
            "Pixel 3a XL",
            "Pixel 4",
            "Pixel 4 XL",
            "Pixel 4a",
            "Pixel 5"
        ),
        "samsung" to listOf(
            "SM-N960F",
            "SM-N950F",
            "SM-G965F",
            "SM-G975F",
            "SM-G975U1"
        ),
        "HUAWEI" to listOf(
            "CLT-L29"
        ),
        "Xiaomi" to listOf(
            "MI 8",
            "POCOPHONE F1"
        ),
        "OnePlus" to listOf(
            "ONEPLUS A6000"
        )
    )
    @JvmStatic
    fun getDisabledBeautyModes(): Set<BeautyMode> {
        return ImmutableSet.of(BeautyMode.HAIR_DYE, BeautyMode.EARRINGS)
    }

    /**
     * Returns immediately unless the test config selects BY_BENCHMARK or the check has already
     * been saved. Otherwise the save runs on the io scheduler when subscribed.
     */
    @JvmStatic
    fun initDeviceTier(cpuFps: Float): Completable {
        if (isNotBenchmarkMode) {
            return Completable.complete()
        }
        if (PreferenceHelper.hasCheckedSupportedDevices()) {
            // No need to save device tier again once check is done.
            return Completable.complete()
        }
        return Completable
            .fromRunnable { saveDeviceTier(cpuFps) }
            .subscribeOn(Schedulers.io())
    }

    private fun saveDeviceTier(cpuFps: Float) {
        // && binds tighter than ||, so a whitelisted device always passes. Example: a device with
        // year class 2016 at 28 fps that is not whitelisted gets false.
        PreferenceHelper.setSupportedLivePeltaRelWithMakeup(
            isWhitelistedDevice || YearClass.get(PfCommon.getContext()) >= 2015 && cpuFps >= 30.0f)
        // Written after the flag so the next initDeviceTier call skips the save.
        PreferenceHelper.setHasCheckedSupportedDevices()
    }

    val isWhitelistedDevice: Boolean
        get() {
            val manufacturer = Build.MANUFACTURER
            val model = Build.MODEL
            return (supportedDeviceModels.containsKey(manufacturer)
                    && supportedDeviceModels.getValue(manufacturer).contains(model))
        }

    @JvmStatic
    fun isBothFeatureEnabled(): Boolean {
        return if (isNotBenchmarkMode) {
            TestConfigHelper.HairAndMakeup.BOTH == TestConfigHelper.getInstance().liveApplyHairAndMakeup
        } else {
            PreferenceHelper.isSupportedLivePeltaRelWithMakeup()
        }
    }

    /** initDeviceTier under the name the splash screen's camera benchmark calls. */
    @JvmStatic
    fun initSupportedLivePeltaRelFlag(cpuFps: Float): Completable = initDeviceTier(cpuFps)

    fun createPeltaRelExecutor(fragmentManager: FragmentManager): Executor {
        // Twice the core count minus one, for example 15 threads on 8 cores. Core and max are
        // equal, and the unbounded queue holds extra tasks instead of growing the pool.
        val threadCount = Runtime.getRuntime().availableProcessors() * 2 - 1
        return ThreadPool(
            threadCount,
            threadCount,
            10L,
            TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            NamedThreadFactory.namedCounting("PeltaRelDrawableExecutor#"),
            ThreadPoolExecutor.DiscardPolicy(),
            fragmentManager
        ).apply { allowCoreThreadTimeOut(true) }
    }

    private val isNotBenchmarkMode: Boolean
        get() =  TestConfigHelper.HairAndMakeup.BY_BENCHMARK != TestConfigHelper.getInstance().liveApplyHairAndMakeup
}
