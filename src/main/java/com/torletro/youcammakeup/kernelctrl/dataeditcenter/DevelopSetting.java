/*
 * Holds settings as a map from a key, normally "global" or "local", to a CmdSetting of
 * integer-keyed parameters, plus a table of GPU filter parameters keyed by filter type.
 * createDefault builds the two-key form. isSameAs and equals compare the map entry by entry using
 * each parameter's isEqual. getEffectMode reads the filter table to pick an effect mode, and
 * encodeToString writes the map parameters out as nested JSON.
 */
package com.torletro.youcammakeup.kernelctrl.dataeditcenter;

import com.torletro.clgpuimage.IBeautyFilter2;
import com.torletro.youcammakeup.jniproxy.IParamBase;
import com.torletro.youperfect.kernelctrl.dataeditcenter.CmdSetting;
import com.pf.common.utility.Log;

import app.util.Throwables2;
import makeup.filter.MakeupFilterFactory;
import validation.Preconditions2;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import filterparams.EffectModeParam;
import filterparams.FilterParam;

public final class DevelopSetting extends HashMap<String, CmdSetting>{
    public enum GPUImageFilterParamType{
        WhiteBalance,
        Exposure,
        HighlightShadow,
        Brightness,
        Contrast,
        Clarity,
        Saturation,
        SplitTone,
        Sepia,
        Monochrome,
        RGB,
        Vignette,
        HSVEx,
        ToneCurveRGB,
        WhiteBalanceMatrix,
        HSL,
        Vibrance,

        LiveSmooth,
        LiveSmoothFreshColor,
        LiveSmoothRetroColor,
        LiveSmoothElegantColor,
        LiveSmoothWarmColor,
        LiveSmoothBlackWhite,
        LiveSmoothSoftlight,
        LiveSmoothNature,
        LiveSmoothWithTexture,

        CaptureSmooth,
        CaptureSmoothFreshColor,
        CaptureSmoothRetroColor,
        CaptureSmoothElegantColor,
        CaptureSmoothWarmColor,
        CaptureSmoothBlackWhite,
        CaptureSmoothSoftlight,
        CaptureSmoothNature,
        CaptureSmoothWithTexture,

        RetroColorFilter,
        BlackWhiteFilter,
        ElegantColorFilter,
        NatureFilter,
        SoftlightFilter,
        FreshColorFilter,
        WarmColorFilter,

        LiveWithTexture,
        CaptureWithTexture,

        LensFlare,
        Overlays,
        AutoTone,
        Blur,
        Bokeh,
        CLCandyColor,
        CLAestheticColor,
        CLGentleColor,
        CLForestColor,
        CLCoolColor,
        CLVintageColor,
        CLRedColor,
        CLSmooth,
        CLFreshColor,
        CLWarmColor,
        CLSoftlightColor,
        CLElegantColor,
        CLRetroColor,
        CLLightColor,
        CLBlackWhiteColor,
        CLAphroditeColorFilter,

        // add new Filter type here. and remember to update getAll Function

        ;
        /**
         * Builds a new array on every call, listing the constants in declaration order, so a
         * caller can change the result without affecting other callers.
         */
        public static GPUImageFilterParamType[] getAll(){
            return new GPUImageFilterParamType[]{
                    WhiteBalance, Exposure, HighlightShadow, Brightness, Contrast, Clarity, Saturation, SplitTone, Sepia, Monochrome,
                    RGB, Vignette, HSVEx,
                    ToneCurveRGB,WhiteBalanceMatrix,HSL,Vibrance,
                    LiveSmooth, LiveSmoothFreshColor, LiveSmoothRetroColor, LiveSmoothElegantColor, LiveSmoothWarmColor,
                    LiveSmoothBlackWhite, LiveSmoothSoftlight, LiveSmoothNature, LiveSmoothWithTexture,
                    CaptureSmooth, CaptureSmoothFreshColor, CaptureSmoothRetroColor, CaptureSmoothElegantColor, CaptureSmoothWarmColor,
                    CaptureSmoothBlackWhite, CaptureSmoothSoftlight, CaptureSmoothNature, CaptureSmoothWithTexture,
                    RetroColorFilter, BlackWhiteFilter, ElegantColorFilter, NatureFilter, SoftlightFilter,FreshColorFilter, WarmColorFilter,
                    LiveWithTexture, CaptureWithTexture,LensFlare, Overlays, AutoTone, Blur, Bokeh,
                    CLCandyColor, CLAestheticColor, CLGentleColor, CLForestColor, CLCoolColor, CLVintageColor, CLRedColor,
                    CLSmooth,  CLFreshColor, CLWarmColor, CLSoftlightColor, CLElegantColor, CLRetroColor,
                    CLLightColor, CLBlackWhiteColor,
                    CLAphroditeColorFilter
            };
        }
    }
    public static enum EffectMode {
        ALL,
        FOREGROUND,
        BACKGROUND
        ;
        public static EffectMode[] getAll(){
            return new EffectMode[]{
                    ALL,FOREGROUND,BACKGROUND,
            };
        }
    }

    /**
     * Public and not final. createDefault and isGlobalEmpty read these at call time, so
     * reassigning them changes which entries those methods use.
     */
    public static String globalKey = "global";
    public static String localKey = "local";

    private static final long serialVersionUID = 1L;

    public EffectMode mEffectMode;

    private float mGPUImageVersion;
    private Boolean mGPUImageIsBeautyFilter;
    /**
     * An EnumMap iterates in enum declaration order, which decides which parameter getEffectMode
     * sees first; it rejects null keys.
     */
    public Map<GPUImageFilterParamType, FilterParam> mGPUImageFilterParams = new EnumMap<GPUImageFilterParamType,FilterParam>(GPUImageFilterParamType.class);

    // start create default CmdSettings with empty data
    public static DevelopSetting createDefault() {

        // Both keys map to new, empty CmdSettings, so the result is a non-empty map for which
        // isGlobalEmpty still reports true.
        DevelopSetting result = new DevelopSetting();

        result.put(globalKey, new CmdSetting());
        result.put(localKey, new CmdSetting());

        return result;
    }

    public boolean isSameAs(DevelopSetting other) {
        if (other == null)
            return false;
        // Emptiness is tested before identity, so an empty setting is never the same as anything
        // here, itself included. equals still returns true for the same reference because it
        // checks that before calling this.
        if (this.isEmpty() || other.isEmpty())
            return false;
        if (this == other)
            return true;
        if (this.size() != other.size())
            return false;

        // NOTE: we assume only 2 keys within develop setting
        for (Entry<String, CmdSetting> entry : entrySet()) {

            String entryKey = entry.getKey();
            CmdSetting myDict = this.get(entryKey);
            CmdSetting otherDict = other.get(entryKey);

            // NOTE: we assume the Cmdsetting for one key can not be null
            if (myDict == null && otherDict == null)
                return true;
            else if ( (myDict == null && otherDict != null)  || (myDict != null && otherDict == null) )
                return false;

            // Each side must have the same number of params, and every key on this side must exist
            // on the other with an isEqual value. With equal sizes, that also rules out extra keys
            // on the other side.
            if (myDict.size() != otherDict.size())
                return false;

            for(Entry<Integer, IParamBase> keyPair : myDict.entrySet()) {
                Integer key = keyPair.getKey();
                if (!otherDict.containsKey(key))
                    return false;
                else if (keyPair.getValue().isEqual(otherDict.get(key)) == false)
                    return false;
            }
        }
        return true;
    }

    public IBeautyFilter2.EffectMode getEffectMode() {
        // Returns for the first type, in enum order, whose param is non-null; for example, if
        // Exposure and CLSmooth both hold params, Exposure decides. The mode starts from
        // MakeupFilterFactory.PARAM_TO_EFFECT_MODE for that type and is replaced by the param's
        // own mode when it is an EffectModeParam whose mode is non-null.
        for (GPUImageFilterParamType type : mGPUImageFilterParams.keySet()) {
            if (mGPUImageFilterParams.get(type) != null) {
                IBeautyFilter2.EffectMode newEffectMode = MakeupFilterFactory.PARAM_TO_EFFECT_MODE.get(type);
                FilterParam newParam = mGPUImageFilterParams.get(type);
                if (newParam instanceof EffectModeParam) {
                    EffectModeParam modeSpecificParam = (EffectModeParam) newParam;
                    if (modeSpecificParam.getEffectMode() != null) {
                        newEffectMode = modeSpecificParam.getEffectMode();
                    }
                }
                Preconditions2.checkNotNull(newEffectMode);
                return newEffectMode;
            }
        }
        // Reached only when the table is empty or every value is null. As a throw statement it
        // never completes normally, so no mode is returned in that case.
        throw Preconditions2.checkNotNull(Throwables2.sneakyRethrow(new Throwable("Develop setting is not valid. It didn't contain correct mGPUImageFilterParams")));
    }

    public boolean isGlobalEmpty() {
        // Reports true for an empty map, for a missing or null global entry, and for a global
        // CmdSetting with no params; the local entry is not consulted.
        if (isEmpty())
            return true;
        CmdSetting myDict = this.get(globalKey);
        CmdSetting otherDict = this.get(globalKey);

        // NOTE: we assume the Cmdsetting for one key can not be null
        if (myDict == null || otherDict == null)
            return true;
        else if(!myDict.isEmpty() || !otherDict.isEmpty())
            return false;
        return true;
    }

    public void setGPUImageIsBeautyFilter(Boolean GPUImageIsBeautyFilter) {
        this.mGPUImageIsBeautyFilter = GPUImageIsBeautyFilter;
    }

    public void setGPUImageVersion(float version) {
        this.mGPUImageVersion = version;
    }

    @Override
    public int hashCode() {
        // Hashes the map entries as HashMap does; the filter table, version and beauty flag play
        // no part.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object other){
        if(other == this)
            return true;
        // Requires an exact class match, then lets isSameAs decide, so the filter table, version
        // and beauty flag are not compared.
        if (other == null || other.getClass() != DevelopSetting.class)
            return false;
        if(!(other instanceof DevelopSetting))
            return false;

        return isSameAs((DevelopSetting)other);
    }

    public String encodeToString() {
        // Example: if only global holds param key 5 and its getParamString gives x, the inner
        // object is {"5":"x"} and the result is {"global":"{\"5\":\"x\"}"}. The inner JSON is
        // stored as an escaped string rather than a nested object, and key order follows HashMap
        // iteration.
        HashMap<String, String> tempSetting = new HashMap<>();
        for (Entry<String, CmdSetting> keyPairs : entrySet()) {
            String cmdSettingType = keyPairs.getKey();
            CmdSetting cmdSetting = keyPairs.getValue();

            HashMap<String, String> tempTypeDic = new HashMap<>();
            for (Entry<Integer, IParamBase> params : cmdSetting.entrySet()) {
                Integer typeValue = params.getKey();
                String paramString = params.getValue().getParamString();
                tempTypeDic.put(typeValue.toString(), paramString);
            }
            Log.debug("DevelopSetting", "[encodeDevelopSettingString] tempTypeDic: " + tempTypeDic);

            JSONObject typeDicJsonObj = new JSONObject(tempTypeDic);
            Log.debug("DevelopSetting", "[encodeDevelopSettingString] typeDicJsonObj: " + typeDicJsonObj);

            tempSetting.put(cmdSettingType, typeDicJsonObj.toString());
        }
        Log.debug("DevelopSetting", "[encodeDevelopSettingString] tempSetting: " + tempSetting);

        JSONObject jsonObj = new JSONObject(tempSetting);

        Log.debug("DevelopSetting", "[encodeDevelopSettingString] jsonObj: " + jsonObj);

        return jsonObj.toString();
    }

}
