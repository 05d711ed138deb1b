/*
 * Holds a setting as a map from a type name to a CmdSetting of per-command parameters, alongside
 * filter parameters keyed by GPUImageFilterParamType and hints for image size, template size and
 * rotation. createDefault seeds the map with empty global and local entries. A shared Gson
 * instance, built once in the static block, writes and reads enum values as lower-case names
 * through EnumNameTypeAdapterFactory. equals delegates to isSameSettings, which compares only the
 * command maps; the other fields take no part.
 */
package com.torletro.youperfect.kernelctrl.dataeditcenter;

import com.torletro.youcammakeup.jniproxy.IParamBase;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonToken;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonWriter;
import com.google.gson.stream.JsonReader;

public final class DevelopSetting extends HashMap<String, CmdSetting> {
    private boolean mGPUImageIsBeautyFilter;
    private float mGPUImageVersion;

    private OnFilterCreatedListener mOnFilterCreatedListener;

    public enum GPUImageFilterParamType {
        WhiteBalance, Exposure, HighlightShadow,
        Brightness, Contrast, Clarity, Saturation,
        SplitTone, Sepia, Monochrome, RGB,
        Vignette, HSVEx, ToneCurveRGB, WhiteBalanceMatrix,
        HSL, Vibrance, LensFlare,
        Overlays, AutoTone, Blur, Bokeh, Hdr,
        CLHighlightShadow, CLContrast, CLTone, CLVignette, Pixelation,
        CLCandyColor, CLAestheticColor, CLGentleColor, CLForestColor, CLCoolColor,
        CLVintageColor, CLRedColor, CLSmooth, CLFreshColor, CLWarmColor,
        CLSoftlightColor, CLElegantColor, CLRetroColor, CLLightColor, CLBlackWhiteColor,
        CLAphroditeColorFilter, BrushSystem, Cutout, CutoutMask, ColorMatrix,
        PreDrawImage, CutoutObject, CameraExposure, LiveBlur, AdvanceFilter, AdvanceFilterEditParam;

        /**
         * Builds a new array on each call, holding every constant in declaration order, so a
         * caller can change it without affecting others.
         */
        public static GPUImageFilterParamType[] getAllParams() {
            return new GPUImageFilterParamType[]{
                    WhiteBalance, Exposure, HighlightShadow,
                    Brightness, Contrast, Clarity, Saturation,
                    SplitTone, Sepia, Monochrome, RGB,
                    Vignette, HSVEx, ToneCurveRGB, WhiteBalanceMatrix,
                    HSL, Vibrance, LensFlare,
                    Overlays, AutoTone, Blur, Bokeh, Hdr,
                    CLHighlightShadow, CLContrast, CLTone, CLVignette, Pixelation,
                    CLCandyColor, CLAestheticColor, CLGentleColor, CLForestColor, CLCoolColor,
                    CLVintageColor, CLRedColor, CLSmooth, CLFreshColor, CLWarmColor,
                    CLSoftlightColor, CLElegantColor, CLRetroColor, CLLightColor, CLBlackWhiteColor, CLAphroditeColorFilter,
                    BrushSystem, Cutout, CutoutMask, ColorMatrix, PreDrawImage,
                    CutoutObject, CameraExposure, LiveBlur, AdvanceFilter, AdvanceFilterEditParam
            };
        }
    }

    private static final long serialVersionUID = 1L;

    /**
     * Serializes enum constants by their lower-case names.
     */
    public static class EnumNameTypeAdapterFactory implements TypeAdapterFactory {
        @Override
        @SuppressWarnings("unchecked")
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            Class<? super T> rawType = typeToken.getRawType();
            // Returning null tells Gson this factory does not handle the type, so non-enum types
            // fall through to the other adapters.
            if (!rawType.isEnum()) {
                return null;
            }

            // The name-to-constant lookup is built once, when the adapter for an enum type is
            // created, not on every read.
            final Map<String, T> constantsByName = new HashMap<>();
            for (Object constant : rawType.getEnumConstants()) {
                constantsByName.put(nameOf(constant), (T) constant);
            }
            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    if (value == null) {
                        out.nullValue();
                    } else {
                        out.value(nameOf(value));
                    }
                }

                @Override
                public T read(JsonReader reader) throws IOException {
                    if (reader.peek() == JsonToken.NULL) {
                        reader.nextNull();
                        return null;
                    }
                    // A name with no matching constant yields null instead of throwing, because
                    // Map.get returns null for a missing key; for example "whitebalance" reads
                    // back as WhiteBalance.
                    return constantsByName.get(reader.nextString());
                }
            };
        }

        /**
         * Enum toString returns the constant's name unless overridden, and the fixed Locale.US
         * keeps the result the same on every device locale; ToneCurveRGB becomes "tonecurvergb".
         */
        public final String nameOf(Object o) {
            return o.toString().toLowerCase(Locale.US);
        }
    }
    /**
     * Values are untyped, so each reader must know which object type goes with each filter kind.
     */
    public Map<GPUImageFilterParamType, Object> mGPUImageFilterParams = new HashMap<>();
    public int mImageWidthHint;
    public int mImageHeightHint;
    public int mTemplateWidth;
    public int mTemplateHeight;
    public int mDeviceRotateDegree;
    public boolean enableNearestPointSampling = false;
    public boolean isGridFilter;
    public boolean isAdvanceFilter;

    /**
     * Two defaults compare equal under isSameSettings, because both hold the same two keys with
     * empty command maps of size 0, and neither counts as empty.
     */
    public static DevelopSetting createDefault() {
        DevelopSetting setting = new DevelopSetting();
        setting.put("global", new CmdSetting());
        setting.put("local", new CmdSetting());
        return setting;
    }

    public static Gson gson;

    static {
        final GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapterFactory(new EnumNameTypeAdapterFactory());
        gson = builder.create();
    }

    public interface OnFilterCreatedListener {
    }

    /**
     * Compares the command settings of both objects type by type and command by command.
     */
    public boolean isSameSettings(DevelopSetting otherSetting) {
        boolean result = true;
        // The checks run in this order, so an empty setting is not the same even as itself here;
        // equals catches that identity case first.
        if (otherSetting == null) {
            return false;
        }

        if (this.isEmpty() || otherSetting.isEmpty()) {
            return false;
        }

        if (this == otherSetting) {
            return true;
        }

        // Each type in this setting must also exist in otherSetting with a command map of equal
        // size.
        for (Map.Entry<String, CmdSetting> megMapTypEntry : this.entrySet()) {
            final String type = megMapTypEntry.getKey();
            CmdSetting cmdSetting_1 = get(type);
            CmdSetting cmdSetting_2 = otherSetting.get(type);
            // Equal sizes plus every key of the first map found in the second means both maps hold
            // the same command keys.
            if (cmdSetting_1 != null && cmdSetting_2 != null && cmdSetting_1.size() == cmdSetting_2.size()) {
                for (Map.Entry<Integer, IParamBase> cmdMapCmdEntry : cmdSetting_1.entrySet()) {
                    final Integer cmd = cmdMapCmdEntry.getKey();
                    if (cmdSetting_2.containsKey(cmd)) {
                        // A null parameter value in this setting's map throws NullPointerException
                        // here.
                        if (!cmdMapCmdEntry.getValue().isEqual(cmdSetting_2.get(cmd))) {
                            // The first mismatch clears the result and breaks the inner loop; the
                            // check below then leaves the outer loop too.
                            result = false;
                            break;
                        }
                    } else {
                        result = false;
                        break;
                    }
                }
            } else {
                result = false;
            }
            if (!result) {
                break;
            }
        }

        return result;
    }

    /**
     * Whether the viewer must load a larger copy of the source to apply this setting. No
     * setting needs one.
     */
    public boolean isHigherSourceRequired() {
        return false;
    }

    public boolean isBrushSystemAbsent() {
        // True when the filter parameter map has no BrushSystem key, whatever other filters it
        // holds.
        return !mGPUImageFilterParams.containsKey(GPUImageFilterParamType.BrushSystem);
    }

    @Override
    public boolean equals(Object objValue) {
        if (objValue == this) {
            return true;
        }

        if (objValue == null || objValue instanceof DevelopSetting == false) {
            return false;
        }

        // Only the command maps decide equality; the hint and flag fields are ignored.
        return isSameSettings((DevelopSetting) objValue);
    }

    @Override
    public int hashCode() {
        // Uses HashMap's hash over the type entries; the extra fields are not mixed in.
        return super.hashCode();
    }
}
