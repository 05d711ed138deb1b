/*
 * Holds the live camera's makeup state: which beauty modes are active, their names, colors,
 * payloads, sticker template, intensities and look data, plus static checks that compare a set of
 * effects against that state. Instances come from a Guava LoadingCache keyed by any object, and
 * currentKey picks the one getCurrent returns; DEFAULT_KEY always resolves to the shared
 * SettingHolder.INSTANCE. Callers switch state sets with setKey and go back with resetKey or
 * reset, while clearAll and removeMode empty one instance's state. Access to activeModes is
 * synchronized on the set itself.
 */
package com.pf.makeupcam.camera;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Preconditions;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.ImmutableList;
import com.pf.common.debug.NotAnError;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.camera.CameraConstants.EyebrowPresets.CameraPresetHolder;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData.Payload2;
import com.pf.ymk.model.YMKPrimitiveData.Effect;
import com.pf.ymk.model.YMKPrimitiveData.EyebrowMode;
import com.pf.ymk.model.YMKPrimitiveData.ItemInfo;
import com.pf.ymk.model.YMKPrimitiveData.MakeupColor;
import com.pf.ymk.model.YMKPrimitiveData.Mask;
import com.pf.ymk.model.YMKPrimitiveData.SourceType;
import com.pf.ymk.template.FunStickerTemplate;
import com.pf.ymk.template.LocalizedString;

import face.data.IntHolder;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import validation.Preconditions2;

public final class LiveSettingCtrl
{
    /**
     * The loader gives the default key the process-wide SettingHolder.INSTANCE; any other key gets
     * a new empty controller, created once and kept until invalidated. Keys are matched by equals
     * and hashCode, so a plain Object key matches only itself.
     */
    public static final LoadingCache<Object, LiveSettingCtrl> cache =
                                                    CacheBuilder.newBuilder().build(new CacheLoader<Object, LiveSettingCtrl>() {
                                                        @Override
                                                        public LiveSettingCtrl load(@NonNull Object key) {
                                                            return key == payloadKey() ?
                                                                        SettingHolder.get() : new LiveSettingCtrl();
                                                        }
                                                    });
    public static final Object DEFAULT_KEY = new Object();
    /**
     * volatile, so a key set on one thread is seen by getCurrent on others.
     */
    public static volatile Object currentKey = DEFAULT_KEY;

    /**
     * Every accessor in this class synchronizes on this set itself; new access must do the same.
     */
    public final Set<BeautyMode> activeModes = EnumSet.noneOf(BeautyMode.class);
    public final Map<BeautyMode, String> modeNames = new EnumMap<>(BeautyMode.class);
    public final Map<BeautyMode, String> colorNames = new EnumMap<>(BeautyMode.class);
    public final Map<BeautyMode, String> modeGroups = new EnumMap<>(BeautyMode.class);
    public final Map<BeautyMode, List<MakeupColor>> modeColors = new EnumMap<>(BeautyMode.class);
    public final Map<String, ItemInfo> stickerInfos = new ConcurrentHashMap<>();
    public final Map<String, List<Mask>> masksByName = new ConcurrentHashMap<>();
    public final Map<BeautyMode, Object> modePayloads = new ConcurrentHashMap<>();
    public final Map<BeautyMode, Object> modeExtras = new ConcurrentHashMap<>();
    public final Map<String, List<MakeupColor>> colorsByName = new ConcurrentHashMap<>();
    public final Map<String, Boolean> flagsByName = new ConcurrentHashMap<>();
    public final Map<BeautyMode, List<String>> modeStrings = new EnumMap<>(BeautyMode.class);
    /** The SKU set a look's effect names for its mode (PanelDataCenter, when a look is applied). */
    public final Map<BeautyMode, String> skuSetGuids = new EnumMap<>(BeautyMode.class);
    /**
     * These three holders are handed out by reference through getMaskSet, getTextureSet and
     * getEffectSet, so callers fill them in place; clearAll does not touch them.
     */
    public final IntHolder maskSet = new IntHolder();
    public final IntHolder textureSet = new IntHolder();
    public final IntHolder effectSet = new IntHolder();
    public String filePath;
    /**
     * Both bounds are -1 at construction and after clearAll.
     */
    public volatile float minIntensity = -1.0f;
    public volatile float maxIntensity = -1.0f;
    public String hairColorName;
    public int sequence;
    public SourceType sourceType;
    public String version;
    public boolean payloadReady;
    public float sourceAlpha;
    public volatile CameraPresetHolder sourceMode = CameraPresetHolder.ALPHA;
    public Payload2 alignMode = Payload2.NONE;
    /** The look in use: the original look (no makeup) until a look is applied (LookApplier). */
    public String lookGuid = "default_original_looks";
    public LocalizedString lookName;
    public int primaryLevel;
    public int secondaryLevel;
    public boolean modified;
    public int lipIntensity;
    public int eyeIntensity;
    public String fileName;
    public boolean enabled;
    public String eyeColorName;
    public String lipColorName;
    public String blushColorName;
    public String skinColorName;

    @NonNull
    public volatile FunStickerTemplate stickerTemplate = FunStickerTemplate.EMPTY;
    public PeltaRelPayload lutInfo;
    public final Set<BeautyMode> lockedModes = EnumSet.noneOf(BeautyMode.class);
    /** The slider value the camera controllers keep per mode (face reshaper, eye enlarger ...). */
    public final Map<BeautyMode, Integer> intensities = new ConcurrentHashMap<>();

    public LiveSettingCtrl()
    {

    }

    public static Object payloadKey()
    {
        return DEFAULT_KEY;
    }

    /**
     * Besides going back to DEFAULT_KEY, this drops every cached controller, so other keys start
     * empty next time. The default key reloads the same INSTANCE, whose state is kept.
     */
    public static void reset()
    {
        currentKey = DEFAULT_KEY;
        cache.invalidateAll();
    }

    /**
     * Only switches back to the default instance; controllers cached for other keys, and their
     * state, stay.
     */
    public static void resetKey()
    {
        currentKey = DEFAULT_KEY;
    }

    public static void setKey(@NonNull final Object key)
    {
        // An object other than DEFAULT_KEY selects its own controller, which the cache creates on
        // first use.
        currentKey = Preconditions2.checkNotNull(key, "key can't be null");
    }

    public void setSequence(int sequence)
    {
        this.sequence = sequence;
    }

    public void setSourceType(SourceType sourceType)
    {
        this.sourceType = sourceType;
    }

    public void setReady(boolean flag)
    {
        payloadReady = flag;
    }

    public boolean isReady()
    {
        return payloadReady;
    }

    /**
     * Holder idiom: INSTANCE is created when this class is first used, and both the cache's
     * default key and getInstance return it.
     */
    public static class SettingHolder
    {
        public static final LiveSettingCtrl INSTANCE = new LiveSettingCtrl();

        public static LiveSettingCtrl get()
        {
            return INSTANCE;
        }
    }

    public static LiveSettingCtrl getInstance()
    {
        return SettingHolder.get();
    }

    public List<Mask> getMasks(String key)
    {
        return masksByName.get(key);
    }

    public List<MakeupColor> getColors(String name)
    {
        return colorsByName.get(name);
    }

    public boolean getFlag(String key)
    {
        // An absent key reads as false.
        Boolean flag = flagsByName.get(key);
        return flag != null ? flag : false;
    }

    public ItemInfo getStickerInfo(String fileName)
    {
        return stickerInfos.get(fileName);
    }

    public static LiveSettingCtrl getCurrent()
    {
        // Loads the controller for currentKey on first use; getUnchecked rethrows loader failures
        // as unchecked exceptions.
        return cache.getUnchecked(currentKey);
    }

    /** The camera's start: makes sure the setting of the current key stands (a key an activity set before stays). */
    public static void initialize()
    {
        getCurrent();
    }

    public boolean hasActiveMode()
    {
        // Only accessory modes count here, whereas hasAnyMode looks at every mode.
        for (BeautyMode mode : ApplyEffectCtrl.accessoryModes) {
            if(isActive(mode)) return true;
        }

        return false;
    }

    public String getModeName(BeautyMode mode)
    {
        return modeNames.get(mode);
    }

    public String getFileFor(BeautyMode mode)
    {
        return colorNames.get(mode);
    }

    public List<MakeupColor> getColorList(BeautyMode mode)
    {
        return modeColors.get(mode);
    }

    public List<String> getModeStrings(BeautyMode mode)
    {
        return modeStrings.get(mode);
    }

    @Nullable
    public MakeupColor getFirstColor(BeautyMode mode)
    {
        // Returns null when no list is stored, when the stored list is null (putColor(mode, null))
        // or when it is empty.
        List<MakeupColor> colors = getColorList(mode);
        return colors != null && !colors.isEmpty() ? colors.get(0) : null;
    }

    public Object getModePayload(BeautyMode mode)
    {
        return modePayloads.get(mode);
    }

    public Object getModeExtra(BeautyMode mode)
    {
        return modeExtras.get(mode);
    }

    public int getSequence()
    {
        return sequence;
    }

    public void setIntensity(BeautyMode mode, int intensity)
    {
        intensities.put(mode, intensity);
    }

    /** The value set for the mode, else the mode's default intensity. */
    public int getIntensity(BeautyMode mode)
    {
        Integer intensity = intensities.get(mode);
        // The float default is truncated by the cast, e.g. BLUSH gives 35.
        return intensity != null ? intensity : (int) defaultIntensity(mode);
    }

    public float getMinIntensity()
    {
        return minIntensity;
    }

    public void setMinIntensity(float intensity)
    {
        minIntensity = intensity;
    }

    public float getMaxIntensity()
    {
        return maxIntensity;
    }

    public void setMaxIntensity(float intensity)
    {
        maxIntensity = intensity;
    }

    public IntHolder getMaskSet()
    {
        return maskSet;
    }

    public IntHolder getTextureSet()
    {
        return textureSet;
    }

    public IntHolder getEffectSet()
    {
        return effectSet;
    }

    public String getModeGroup(BeautyMode mode)
    {
        return modeGroups.get(mode);
    }

    public void setLipIntensity(int intensity)
    {
        // Guava's checkArgument throws IllegalArgumentException outside 0..100, so -1 or 101 is
        // rejected before the field changes.
        Preconditions.checkArgument(intensity >= 0 && intensity <= 100);
        lipIntensity = intensity;
    }

    public int getLipIntensity()
    {
        return lipIntensity;
    }

    public void setEyeIntensity(int intensity)
    {
        Preconditions.checkArgument(intensity >= 0 && intensity <= 100);
        eyeIntensity = intensity;
    }

    public int getEyeIntensity()
    {
        return eyeIntensity;
    }

    public boolean hasSticker()
    {
        // setStickerTemplate maps null to EMPTY, so this identity check suffices. A template may
        // be set yet not ready; isStickerReady checks for scene stickers.
        return stickerTemplate != FunStickerTemplate.EMPTY;
    }

    public boolean isStickerReady()
    {
        return stickerTemplate.hasSceneStickers();
    }

    public boolean isLocked(BeautyMode mode)
    {
        return lockedModes.contains(mode);
    }

    public boolean isActive(BeautyMode mode)
    {
        synchronized (activeModes) {
            return activeModes.contains(mode);
        }
    }

    public Set<BeautyMode> getActiveModes()
    {
        synchronized (activeModes) {
            // The copy is taken under the lock, so callers may iterate it while other threads
            // activate or deactivate modes, as setMakeupSettings does.
            return EnumSet.copyOf(activeModes);
        }
    }

    public void setFileName(String fileName)
    {
        this.fileName = fileName;
    }

    public String getFileName()
    {
        return fileName;
    }

    public boolean hasAnyMode()
    {
        synchronized (activeModes) {
            return !EnumSet.copyOf(activeModes).isEmpty();
        }
    }

    public void setSourceAlpha(float alpha)
    {
        this.sourceAlpha = alpha;
    }

    public float getSourceAlpha()
    {
        return sourceAlpha;
    }

    public void setVersion(String version)
    {
        this.version = version;
    }

    public String getVersion()
    {
        return version;
    }

    public void setAlignMode(@NonNull Payload2 setting)
    {
        // NONE is the value at construction and after clearAll.
        this.alignMode = Preconditions2.requireNonNull(setting);
    }

    @NonNull
    public Payload2 getAlignMode()
    {
        return alignMode;
    }

    /**
     * The look applied to the live camera: ApplyEffectCtrl's look applier stores it with its
     * name and levels, CameraCtrl reads it through getAlignMode and clears it (null reads as NONE).
     */
    public void setLook(Payload2 look)
    {
        setAlignMode(look != null ? look : Payload2.NONE);
    }

    public void setLookGuid(String lookGuid)
    {
        this.lookGuid = lookGuid;
    }

    public String getLookGuid()
    {
        return lookGuid;
    }

    public void setLookName(LocalizedString lookName)
    {
        this.lookName = lookName;
    }

    public void setPrimaryLevel(int level)
    {
        this.primaryLevel = level;
    }

    public void setSecondaryLevel(int level)
    {
        this.secondaryLevel = level;
    }

    public void setModified(boolean modified)
    {
        this.modified = modified;
    }

    /**
     * A mode that looks save was switched on or off by itself: the look in use becomes the given
     * one (EMPTY) and the settings count as changed, a custom look, until a look is applied.
     */
    public void markSavedToLook(Payload2 look)
    {
        setLook(look);
        setModified(true);
    }

    /** The values set since the last apply (intensities ...) are marked changed, for the next apply. */
    public void commit()
    {
        setModified(true);
    }

    public void setSourceMode(@NonNull CameraPresetHolder presetHolder)
    {
        this.sourceMode = Preconditions2.requireNonNull(presetHolder);
    }

    @NonNull
    public CameraPresetHolder getSourceMode()
    {
        return sourceMode;
    }

    public void setStickerTemplate(FunStickerTemplate template)
    {
        // null becomes EMPTY, so stickerTemplate is never null and hasSticker's identity check
        // holds.
        this.stickerTemplate = template == null ? FunStickerTemplate.EMPTY : template;
    }

    @NonNull
    public FunStickerTemplate getStickerTemplate()
    {
        return this.stickerTemplate;
    }

    public void setLutInfo(PeltaRelPayload lutInfo)
    {
        this.lutInfo = lutInfo;
    }

    /////////////////////// Setters /////////////////////////////////////////////////
    public void putMasks(@NonNull String key, @NonNull List<Mask> masks)
    {
        // ConcurrentHashMap throws NullPointerException on a null key or value.
        masksByName.put(key, masks);
    }

    public void putColor(BeautyMode mode, MakeupColor color)
    {
        // A single color becomes a one-element immutable list. null stores a null entry in the
        // EnumMap, which getColorList then returns as null.
        putColors(mode, color != null ? ImmutableList.of(color) : null);
    }

    public void putColors(BeautyMode mode, List<MakeupColor> colors)
    {
        modeColors.put(mode, colors);
    }

    public void putFlag(String key, boolean flag)
    {
        flagsByName.put(key, flag);
    }

    public void putColorName(BeautyMode mode, String name)
    {
        colorNames.put(mode, name);
    }

    public void putNamedColors(String key, List<MakeupColor> colors)
    {
        colorsByName.put(key, colors);
    }

    public void putModePayload(BeautyMode mode, Object payload)
    {
        // ConcurrentHashMap does not accept null values, so null removes the mode's payload
        // instead. The verbose log records the caller's stack through a NotAnError throwable.
        if (payload == null) {
            Log.verboseWithThrowable("LiveSettingCtrl", "put null Payload " + mode + " payload", new NotAnError());
            modePayloads.remove(mode);
        } else {
            modePayloads.put(mode, payload);
        }
    }

    public void putModeExtra(BeautyMode mode, Object extra)
    {
        // Same null-means-remove rule as putModePayload, without logging.
        if (extra == null) {
            modeExtras.remove(mode);
        } else {
            modeExtras.put(mode, extra);
        }
    }

    public void putModeGroup(BeautyMode mode, String group)
    {
        modeGroups.put(mode, group);
    }

    public void putModeName(BeautyMode mode, String name)
    {
        modeNames.put(mode, name);
    }

    public void putStickerInfo(@NonNull String fileName, @NonNull ItemInfo info)
    {
        stickerInfos.put(fileName, info);
    }

    public void setSkuSetGuid(BeautyMode mode, String skuSetGuid)
    {
        skuSetGuids.put(mode, skuSetGuid);
    }

    public String getSkuSetGuid(BeautyMode mode)
    {
        return skuSetGuids.get(mode);
    }

    public void putModeStrings(BeautyMode mode, List<String> values)
    {
        this.modeStrings.put(mode, values);
    }

    public void lockMode(BeautyMode mode)
    {
        lockedModes.add(mode);
    }

    public void unlock(BeautyMode mode)
    {
        lockedModes.remove(mode);
    }

    public void clearLocked()
    {
        lockedModes.clear();
    }

    public void activate(BeautyMode mode)
    {
        synchronized (activeModes) {
            activeModes.add(mode);
        }
    }

    public void deactivate(BeautyMode mode)
    {
        synchronized (activeModes) {
            activeModes.remove(mode);
        }
    }

    public void removeMode(BeautyMode mode)
    {
        // Clears the mode from the active set and from every per-mode map except intensities and
        // lockedModes, which keep their entries.
        deactivate(mode);
        modeNames.remove(mode);
        colorNames.remove(mode);
        modeColors.remove(mode);
        Log.debugWithThrowable("LiveSettingCtrl", "remove " + mode + " payload", new NotAnError());
        modePayloads.remove(mode);
        modeExtras.remove(mode);
        modeGroups.remove(mode);
        modeStrings.remove(mode);
        skuSetGuids.remove(mode);
    }

    public void clearAll()
    {
        // Not reset here: intensities, lookGuid, lookName, primaryLevel, secondaryLevel, modified,
        // sourceMode and the three IntHolders keep their values.
        synchronized (activeModes) {
            activeModes.clear();
        }

        //clear all mode [active modes, modeNames, colorNames, modeColors...]
        modeNames.clear();
        colorNames.clear();
        modeGroups.clear();
        modeColors.clear();
        stickerInfos.clear();
        masksByName.clear();
        Log.debugWithThrowable("LiveSettingCtrl", "clear payload", new NotAnError());
        modePayloads.clear();
        modeExtras.clear();
        skuSetGuids.clear();
        colorsByName.clear();
        flagsByName.clear();
        setSequence(0);
        sourceType = null;
        payloadReady = false;
        version = "";
        // sourceAlpha becomes -1, not the 0 it starts at.
        sourceAlpha = -1.0f;
        alignMode = Payload2.NONE;
        lipIntensity = 0;
        eyeIntensity = 0;
        fileName = "";
        filePath = "";
        enabled = false;
        eyeColorName = "";
        lipColorName = "";
        blushColorName = "";
        skinColorName = "";
        hairColorName = "";
        setStickerTemplate(FunStickerTemplate.EMPTY);
        lutInfo = null;
        modeStrings.clear();
        minIntensity = -1.0f;
        maxIntensity = -1.0f;
        lockedModes.clear();
    }

    public void setFilePath(String path)
    {
        this.filePath = path;
    }

    public String getFilePath()
    {
        return this.filePath;
    }

    public static boolean isColorChanged(Effect next, BeautyMode mode)
    {
        // Compares next's colors with the current controller's stored list for the mode, position
        // by position. Null and empty lists count as equal, and a size difference is a change. Two
        // null entries at one index match, one null does not, and non-null entries differ when
        // getColor() differs. Example: next [A] against stored [A, B] gives true by size; next
        // null against stored [] gives false.
        List<MakeupColor> nextColors = next.getColors();
        List<MakeupColor> currentColors = getCurrent().getColorList(mode);

        if (nextColors == null && currentColors == null) {
            return false;
        }

        if (nextColors == null) {
            return !currentColors.isEmpty();
        }

        if (currentColors == null) {
            return !nextColors.isEmpty();
        }

        if (nextColors.size() != currentColors.size()) {
            return true;
        }

        int size = nextColors.size();
        for (int i = 0; i < size; ++i) {
            MakeupColor aColor = nextColors.get(i);
            MakeupColor bColor = currentColors.get(i);
            if (aColor != null || bColor != null) {
                if (aColor == null || bColor == null) {
                    return true;
                }
                if (aColor.getColor() != bColor.getColor()) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isEffectChanged(Effect next, BeautyMode mode)
    {
        // The palette check applies only when both the stored file name for the mode and next's
        // palette GUID are non-null. There, a case-insensitive mismatch or an inactive mode is a
        // change; otherwise the result falls to the color comparison.
        if (getCurrent().getFileFor(mode) != null && next.getPaletteGuid() != null) {
            if (!next.getPaletteGuid().equalsIgnoreCase(getCurrent().getFileFor(mode)) || !getCurrent().isActive(mode)) {
                return true;
            }
        }

        return isColorChanged(next, mode);
    }

    public static boolean hasChanges(Iterable<Effect> effects)
    {
        // For each mode in ApplyEffectCtrl.beautyModeSet, the last effect in effects with that
        // mode is picked. effects is walked once per mode, so it must allow repeated iteration.
        for (BeautyMode mode : ApplyEffectCtrl.beautyModeSet) {
            Effect effect = null;
            for (Effect tmpEffect : effects) {
                if (mode == tmpEffect.getBeautyMode()) {
                    effect = tmpEffect;
                }
            }

            if (effect != null) {
                BeautyMode effectMode = effect.getBeautyMode();
                // A pattern id differing case-insensitively from the stored mode name counts as a
                // change, and a null stored name always does.
                if (effect.getPatternId() != null &&
                        !effect.getPatternId().equalsIgnoreCase(getCurrent().getModeName(effectMode))) {
                    return true;
                }

                if (effectMode == BeautyMode.EYE_SHADOW && isEffectChanged(effect, effectMode)) {
                    return true;
                }

                // Other modes compare only the first color with getFirstColor, and an inactive
                // mode is also a change. Effects with no colors or a null first color skip this
                // check.
                if (effectMode != BeautyMode.EYE_SHADOW && !CollectionUtils.isCollectionEmpty(effect.getColors()) &&
                        effect.getColors().get(0) != null && (!effect.getColors().get(0).equals(getCurrent().getFirstColor(effectMode)) || !getCurrent().isActive(effectMode))) {
                    return true;
                }
            } else if (!ApplyEffectCtrl.faceModes.contains(mode) && getCurrent().isActive(mode)) {
                return true;
            }
        }

        return false;
    }

    public static int eyebrowColorValue(@NonNull MakeupColor color)
    {
        Preconditions2.checkNotNull(color, "eyebrow color is null");
        final int value = color.getIntensity();
        // An intensity of -1 falls back to the original eyebrow mode's color intensity.
        return value != -1 ? value : EyebrowMode.ORIGINAL.getColorIntensity();
    }

    public static float defaultIntensity(BeautyMode mode)
    {
        // These are the values getIntensity uses when no slider value is stored; modes not listed
        // get 50.
        switch (mode) {
            case EYE_BROW:
                return EyebrowMode.ORIGINAL.getDefaultIntensity();
            case FACE_RESHAPE:
                return 0.0f;
            case EYE_SIZE:
                return 0.0f;
            case BLUSH:
                return 35.0f;
            case EYE_CONTACT:
                return 40.0f;
            case EYE_LASHES:
                return 75.0f;
            case SKIN_TONER:
                return 30.0f;
            default:
                return 50.0f;
        }
    }
}
