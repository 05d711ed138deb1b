/*
 * Reads per-core CPU frequency limits from the Linux cpufreq files and reports them in MHz.
 * readMinMaxFreq builds each core's file paths from a template, reads one line from each file and
 * divides the kHz value by 1000. maxFreq calls it for every core index below coreCount and keeps
 * the largest maximum.
 */
package app.activity

import com.pf.common.utility.Log
import java.io.RandomAccessFile

class CpuReader {
    /**
     * Returns max supported frequency in MHz
     */
    val maxFreq: Long
        get() {
            var maxFreq: Long = 0
            var currentMax: Long

            // If a core's files can't be read, its maximum comes back as -1 and never raises the
            // result, so with no readable core the getter returns 0.
            for (i in 0..<coreCount) {
                val (_, max) = readMinMaxFreq(i)
                currentMax = max

                if (currentMax > maxFreq) {
                    maxFreq = currentMax
                }
            }

            return maxFreq
        }

    fun readMinMaxFreq(coreNumber: Int): Pair<Long, Long> {
        // For core 3, the CORE_NUMBER token is replaced to give
        // /sys/devices/system/cpu/cpu3/cpufreq/cpuinfo_min_freq.
        val minPath = MIN_FREQ_PATH.replace(CORE_NUMBER, coreNumber.toString())
        val maxPath = MAX_FREQ_PATH.replace(CORE_NUMBER, coreNumber.toString())

        var minFreq: Long = -1
        var maxFreq: Long = -1

        // A missing file, an empty file or a non-numeric line throws here, which leaves both
        // values at -1. A reading of 2400000 kHz becomes 2400.
        try {
            minFreq = RandomAccessFile(minPath, "r").use { reader ->
                reader.readLine().toLong() / 1000
            }
            maxFreq = RandomAccessFile(maxPath, "r").use { reader ->
                reader.readLine().toLong() / 1000
            }
        } catch (e: Exception) {
            minFreq = -1
            Log.errorWithThrowable(CpuReader.Companion.TAG, "getMinMaxFreq", e)
        }

        return Pair(minFreq, maxFreq)
    }

    val coreCount: Int
        get() = Runtime.getRuntime().availableProcessors()

    companion object {
        private const val TAG = "CpuReader"

        private const val MIN_FREQ_PATH = "/sys/devices/system/cpu/cpuCORE_NUMBER/cpufreq/cpuinfo_min_freq"
        private const val MAX_FREQ_PATH = "/sys/devices/system/cpu/cpuCORE_NUMBER/cpufreq/cpuinfo_max_freq"

        private const val CORE_NUMBER = "CORE_NUMBER"
    }
}
