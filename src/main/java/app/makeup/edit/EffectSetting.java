/*
 * Holds one effect pack item and a strength from 0 to 100 behind a lock, and turns them into a GPU
 * filter on demand. createFilter copies both values out of the lock, then picks a builder by the
 * item's template format. Format 2 goes to createEffectFilter, which yields a pipeline mixed by
 * strength/100; format 1 goes to createLegacyFilter. A missing item, an unknown format or a zero
 * strength yields null, which callers treat as no effect.
 */
package app.makeup.edit;

import androidx.annotation.CheckResult;
import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.context.PfCommon;

import com.torletro.clgpuimage.BaseGpuFilter;
import com.torletro.clgpuimage.BeautyPipeline;
import com.torletro.clgpuimage.IAdvanceEffect;
import com.torletro.clgpuimage.IBeautyFilter2;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemInfo;
import com.torletro.youcammakeup.utility.EffectPackItemTransformer;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Log;

import java.util.Objects;

@Gsonlizable
public final class EffectSetting {
    /**
     * Guards both fields, so the item and its strength are always read and replaced as a pair.
     */
    private final Object lock = new Object();

    @GuardedBy("lock")
    @Nullable
    private EffectPackItemInfo effectPackItemInfo;

    @GuardedBy("lock")
    private float strength;

    public EffectSetting() {
    }

    public EffectSetting(@NonNull EffectSetting that) {
        // Copies under the source's lock; the item object is shared and the new instance gets its
        // own lock.
        synchronized (that.lock) {
            effectPackItemInfo = that.effectPackItemInfo;
            strength = that.strength;
        }
    }

    @Nullable
    public static BeautyPipeline createEffectFilter(
            EffectPackItemInfo effectPackItemInfo, float strength, boolean disableFullStrength) {
        // Float.compare also sees -0F as different from 0F, so only an exact positive zero is
        // skipped.
        if (Float.compare(strength, 0F) == 0) {
            // Regards it as having an identity effect
            return null;
        }

        // The effect is disabled only when full strength is turned off and strength is exactly
        // 100; at 99.5, for example, it stays enabled.
        final boolean enabled = !disableFullStrength || Float.compare(strength, 100F) != 0;
        final BeautyPipeline result = EffectPackItemTransformer.createEffect(
                effectPackItemInfo,
                IAdvanceEffect.AdvanceEffectType.ADVANCE_POST_EDIT,
                enabled);

        if (result != null) {
            // Mixture is the percentage as a fraction: a strength of 75 gives 0.75.
            result.setMixture(strength / 100F);
        }

        return result;
    }

    @Nullable
    public static BaseGpuFilter createLegacyFilter(EffectPackItemInfo effectPackItemInfo, float strength) {
        final IBeautyFilter2.EffectMode effectMode;
        try {
            // valueOf throws for a null or unknown name, and catching Throwable also covers
            // failures in getEngineData, so each ends in the logged null return.
            effectMode = IBeautyFilter2.EffectMode.valueOf(effectPackItemInfo.getEngineData().effectMode);
        } catch (Throwable e) {
            Log.error(
                    "EffectPipelineSetting",
                    "Doesn't have effect mode. packGuid=" + effectPackItemInfo.packGuid + ", packItemGuid="
                            + effectPackItemInfo.guid);
            return null;
        }
        // Strength must lie in 0 to 100 inclusive; values outside that range are logged and give
        // no filter.
        if (strength < 0F) {
            Log.error(
                    "EffectPipelineSetting",
                    "packGuid=" + effectPackItemInfo.packGuid + ", packItemGuid=" + effectPackItemInfo.guid
                            + " has strength less than 0");
            return null;
        }
        if (strength > 100F) {
            Log.error(
                    "EffectPipelineSetting",
                    "packGuid=" + effectPackItemInfo.packGuid + ", packItemGuid=" + effectPackItemInfo.guid
                            + " has strength more than 100");
            return null;
        }

        // The legacy filter (BeautyFilterTwoPassBlend, for the effect mode read above) builds its shaders from strings
        // the code hides; it stays out of the build, so this path gives no filter, as it does for a pack with no mode.
        return null;
    }

    @CheckResult
    @Nullable
    @WorkerThread
    public BaseGpuFilter createFilter(boolean disableFullStrength) {
        final EffectPackItemInfo effectPackItemInfo;
        final float strength;
        synchronized (lock) {
            // Both values are copied in one locked step so the filter is built from a matching
            // pair without holding the lock.
            effectPackItemInfo = this.effectPackItemInfo;
            strength = this.strength;
        }
        if (effectPackItemInfo != null) {
            if (effectPackItemInfo.templateFormat == 2) {
                return createEffectFilter(effectPackItemInfo, strength, disableFullStrength);
            } else if (effectPackItemInfo.templateFormat == 1) {
                return createLegacyFilter(effectPackItemInfo, strength);
            } else {
                Log.error(
                        "EffectPipelineSetting",
                        "Unknown template format=" + effectPackItemInfo.templateFormat + ", packGuid=" + effectPackItemInfo.packGuid + ", packItemGuid=" + effectPackItemInfo.guid);
            }
        }
        return null;
    }

    public void clear() {
        synchronized (lock) {
            effectPackItemInfo = null;
            // Strength 0 is the value createEffectFilter treats as an identity effect.
            strength = 0F;
        }
    }

    /**
     * Read under the lock, like the other accessors.
     */
    public float getStrength() {
        synchronized (lock) {
            return strength;
        }
    }

    public boolean hasEffectPackItem() {
        synchronized (lock) {
            return effectPackItemInfo != null;
        }
    }

    public void setEffectPackItemAndStrength(
            @NonNull EffectPackItemInfo effectPackItemInfo, float strength) {
        // No range check happens here; out-of-range strengths are only rejected later by the
        // legacy path.
        synchronized (lock) {
            Objects.requireNonNull(effectPackItemInfo);
            this.effectPackItemInfo = effectPackItemInfo;
            this.strength = strength;
        }
    }
}
