package filterparams;

import com.torletro.clgpuimage.IBeautyFilter2;

/** Filter parameters that name the effect mode the filter runs in; null leaves the filter type's own mode. */
public class EffectModeParam implements FilterParam {
    private final IBeautyFilter2.EffectMode effectMode;

    public EffectModeParam(IBeautyFilter2.EffectMode effectMode) {
        this.effectMode = effectMode;
    }

    public IBeautyFilter2.EffectMode getEffectMode() {
        return effectMode;
    }
}
