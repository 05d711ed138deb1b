/*
 * Builds the live makeup camera filter from fixed size constants and a worker thread count chosen
 * by device capability. It also publishes a bidirectional map from 14 color-filter parameter types
 * to filter effect modes. The map is immutable, so put calls on it throw. Building it fails on any
 * repeated key or value, which is why each mode pairs with exactly one parameter type.
 */
package makeup.filter;

import com.torletro.clgpuimage.CLMakeupLiveFilter;
import com.torletro.clgpuimage.IBeautyFilter2;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.DevelopSetting;
import com.torletro.youcammakeup.utility.DeviceInfo;
import com.torletro.youcammakeup.utility.LowMemoryRestriction;
import com.google.common.collect.ImmutableBiMap;
import com.pf.makeupcam.camera.EyeModel;
import com.pf.makeupcam.camera.LiveMakeupCtrl;

import java.util.Map;

public class MakeupFilterFactory {
    /**
     * Fixed sizes passed by position to the live filter's constructor; reordering them changes
     * which argument each one fills.
     */
    private static final int WIDTH = 900;
    private static final int HEIGHT = 600;
    private static final int TEXTURE_WIDTH = 2;

    private static final int YUV_WIDTH = 200;
    private static final int YUV_HEIGHT = 200;
    private static final int BUFFER_WIDTH = 300;
    private static final int BUFFER_HEIGHT = 300;

    /* maps DevelopSetting GPUImageFilterParamType to the GPUImage effect mode */
    public static final Map<DevelopSetting.GPUImageFilterParamType, IBeautyFilter2.EffectMode> PARAM_TO_EFFECT_MODE =
            new ImmutableBiMap.Builder<DevelopSetting.GPUImageFilterParamType, IBeautyFilter2.EffectMode>()
            .put(DevelopSetting.GPUImageFilterParamType.CLCandyColor, IBeautyFilter2.EffectMode.PORTRAIT_CANDY)
            .put(DevelopSetting.GPUImageFilterParamType.CLAestheticColor, IBeautyFilter2.EffectMode.PORTRAIT_AESTHETIC)
            .put(DevelopSetting.GPUImageFilterParamType.CLGentleColor, IBeautyFilter2.EffectMode.PORTRAIT_GENTLE)
            .put(DevelopSetting.GPUImageFilterParamType.CLCoolColor, IBeautyFilter2.EffectMode.PORTRAIT_COOL)
            .put(DevelopSetting.GPUImageFilterParamType.CLRetroColor, IBeautyFilter2.EffectMode.PORTRAIT_RETRO)
            .put(DevelopSetting.GPUImageFilterParamType.CLForestColor, IBeautyFilter2.EffectMode.PORTRAIT_FOREST)
            .put(DevelopSetting.GPUImageFilterParamType.CLFreshColor, IBeautyFilter2.EffectMode.PORTRAIT_FRESH)
            .put(DevelopSetting.GPUImageFilterParamType.CLElegantColor, IBeautyFilter2.EffectMode.PORTRAIT_ELEGANT)
            .put(DevelopSetting.GPUImageFilterParamType.CLSoftlightColor, IBeautyFilter2.EffectMode.PORTRAIT_SOFTLIGHT)
            .put(DevelopSetting.GPUImageFilterParamType.CLVintageColor, IBeautyFilter2.EffectMode.PORTRAIT_VINTAGE)
            .put(DevelopSetting.GPUImageFilterParamType.CLBlackWhiteColor, IBeautyFilter2.EffectMode.PORTRAIT_BLACK_WHITE)
            .put(DevelopSetting.GPUImageFilterParamType.CLRedColor, IBeautyFilter2.EffectMode.PORTRAIT_RED)
            .put(DevelopSetting.GPUImageFilterParamType.CLWarmColor, IBeautyFilter2.EffectMode.PORTRAIT_WARM)
            .put(DevelopSetting.GPUImageFilterParamType.CLLightColor, IBeautyFilter2.EffectMode.PORTRAIT_LIGHT)
            .build();

    public static CLMakeupLiveFilter createLiveFilter() {
        // The argument order follows the constructor's parameters, and the thread count is
        // computed when this call runs.
        CLMakeupLiveFilter clMakeupLiveFilter =
                new CLMakeupLiveFilter(
                        true, 1, WIDTH, HEIGHT, TEXTURE_WIDTH, EyeModel.DEFAULT_EYE_POINTS, YUV_WIDTH, YUV_HEIGHT, BUFFER_WIDTH, BUFFER_HEIGHT, CLMakeupLiveFilter.FilterCapacityMode.YOUCAM_MAKEUP_MODE, getFilterThreadCount(), LiveMakeupCtrl.getFilterOption()
                );

        // The warp feature is switched on before the filter is handed out, so callers receive it
        // already enabled.
        clMakeupLiveFilter.setLiveFeature(CLMakeupLiveFilter.MakeupLiveFeatures.OBJECT3D_WARP, -1, true);

        return clMakeupLiveFilter;
    }

    /**
     * Special devices and low-RAM devices get 2 threads; every other device gets 4.
     */
    public static int getFilterThreadCount() {
        if (DeviceInfo.isSpecialDevice() || LowMemoryRestriction.isLowRam3Gb()) {
            return 2;
        }

        return 4;
    }
}
