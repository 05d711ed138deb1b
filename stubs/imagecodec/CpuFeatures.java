// Stand-in for the native cpu-features bridge (a JNI library that no registry serves): it reads the
// same facts from the ABIs Android reports and from /proc/cpuinfo.
package imagecodec;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public final class CpuFeatures {
    private CpuFeatures() {
    }

    /** True when the device runs an ARM ABI. */
    public static boolean isArm() {
        for (String abi : Build.SUPPORTED_ABIS) {
            if (abi != null && abi.startsWith("arm")) {
                return true;
            }
        }
        return false;
    }

    /** True when the ARM CPU has NEON: always on arm64, else as /proc/cpuinfo lists it. */
    public static boolean hasArmFeature() {
        if (!isArm()) {
            return false;
        }
        for (String abi : Build.SUPPORTED_ABIS) {
            if ("arm64-v8a".equals(abi)) {
                return true;
            }
        }
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Features") && (line.contains(" neon") || line.contains(" asimd"))) {
                    return true;
                }
            }
        } catch (IOException ignored) {
            // No cpuinfo to read: the feature is taken as absent.
        }
        return false;
    }
}
