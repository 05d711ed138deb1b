package com.torletro.youcammakeup.utility

import java.util.concurrent.atomic.AtomicInteger

/**
 * The AI rooms' export count (AIClothingHelper's getExportCount/addExportCount/getExportLimit): the
 * exports made in this run, and the free export limit. No free exports are offered, so the limit
 * is 0, as the other rooms answer (FaceSwapHelper); the count only records what was exported.
 */
object ExportCountHelper {
    private val exportCount = AtomicInteger()

    @JvmStatic
    fun getExportCount(): Int = exportCount.get()

    @JvmStatic
    fun addExportCount() {
        exportCount.incrementAndGet()
    }

    @JvmStatic
    fun getExportLimit(): Int = 0
}
