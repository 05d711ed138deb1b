/*
 * Decides from device checks whether the camera preview is offered. It also keeps a shared
 * low-quality flag that updateLowQualityMode recomputes and isLowQualityMode reads. The flag comes
 * from a GPU benchmark estimate or, when no benchmark has run, from total memory.
 */
package com.torletro.youcammakeup.camera;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.abtest.ABTestController;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.pf.common.android.DeviceUtils;
import com.pf.makeupcam.utility.CameraUtils;

import app.preferences.AppSettings;

public final class CameraCapabilityHelper {
    public static boolean lowQualityMode;

    public static boolean isLowQualityMode() {
        return lowQualityMode;
    }

    public static boolean isPreviewSupported() {
        final Integer memMb = DeviceUtils.getTotalMemoryKbCached();
        final boolean significantMem = memMb != null && memMb >= 1000_000;
        return CameraUtils.isDeviceSupported() && !ABTestController.isLowEndDevice() && significantMem;
    }

    public static void updateLowQualityMode() {
        float estimateFps;
        boolean runGpuBenchmark = AppSettings.BenchmarkSettings.hasRunGpuBenchmark();
        if (runGpuBenchmark) {
            boolean useBackCamera = PreferenceHelper.readBoolean("CAMERA_SETTING_CAMERA_FACING_BACK", false);
            estimateFps = useBackCamera ? AppSettings.BenchmarkSettings.getEstimateFpsBack() : AppSettings.BenchmarkSettings.getEstimateFpsFront();
        } else { // use Memory instead
            final Integer memKb = DeviceUtils.getTotalMemoryKbCached();
            // Without a benchmark, a cached memory value of at most 1,500,000 maps to 1 fps and so
            // to low quality; a larger value, or a null one, maps to 60 fps.
            estimateFps = (memKb != null && memKb <= 1500_000) ? 1.f : 60.f;
        }
        lowQualityMode = !runGpuBenchmark ? (estimateFps < 10) : (estimateFps < 10);
    }
}
