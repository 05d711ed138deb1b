package cpu;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * The device's CPU: how many cores it has and the highest clock any of them reaches.
 */
public class CpuInfo {

    private static final String CPU_DIR = "/sys/devices/system/cpu/";

    public int getCpuCoreCount() {
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * The highest maximum frequency among the cores, in MHz; 0 where the system does not tell it.
     */
    public long getCpuMaxFrequency() {
        long maxKhz = 0;
        for (int cpu = 0; cpu < getCpuCoreCount(); cpu++) {
            File file = new File(CPU_DIR + "cpu" + cpu + "/cpufreq/cpuinfo_max_freq");
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                maxKhz = Math.max(maxKhz, Long.parseLong(reader.readLine().trim()));
            } catch (IOException | RuntimeException ignored) {
                // a core without a readable frequency does not count
            }
        }
        return maxKhz / 1000;
    }
}
