/*
 * Identifies the running Android device and its CPU so callers can choose per-device behavior. A
 * device is a DeviceModel pair of manufacturer and model. CURRENT is built once from Build and
 * checked against fixed ImmutableSets and a map of per-device limits. A nested check marks a
 * device as supported, either by a list or by model-name regexes, and isOverrideEnabled combines
 * that result with a volatile flag. CPU ABIs come from the getprop system property, with
 * Build.SUPPORTED_ABIS as the fallback. The nested holder classes compute their values once, when
 * they are first touched.
 */
package com.torletro.youcammakeup.utility;

import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import app.ui.DeviceCheck;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.pf.common.io.IO;
import com.pf.common.utility.StringUtils;

import imagecodec.CpuFeatures;
import validation.Preconditions2;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public final class DeviceInfo {
    /**
     * Volatile, so a value written by setOverrideFlag on one thread is seen by isOverrideEnabled
     * on another; it stays false until set.
     */
    public static volatile boolean overrideFlag = false;
    /**
     * Manufacturer and model pair used as the key of each device Set and Map here; equals and
     * hashCode both use the two fields, so lookups match on the pair.
     */
    public static final class DeviceModel {
        public final String manufacturer;
        public final String model;

        public DeviceModel(@NonNull final String manufacturer, @NonNull final String model) {
            this.manufacturer = Preconditions2.checkNotNull(manufacturer, "manufacturer can't be null");
            this.model = Preconditions2.checkNotNull(model, "model can't be null");
        }

        public DeviceModel(@NonNull final String manufacturer) {
            // Stores an empty string, not null, as the model.
            this(manufacturer, "");
        }

        /**
         * Built once, when DeviceModel is initialized, from the Build constants; the set-based
         * checks in this class compare against it.
         */
        public static final DeviceModel CURRENT = new DeviceModel(Build.MANUFACTURER, Build.MODEL);

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            if (!(o instanceof DeviceModel)) {
                return false;
            }
            DeviceModel other = (DeviceModel) o;
            // Compares field by field through StringUtils.isEqual; it must stay in step with
            // hashCode or the ImmutableSet and ImmutableMap lookups stop matching.
            return StringUtils.isEqual(this.manufacturer, other.manufacturer) &&
                    StringUtils.isEqual(this.model, other.model);
        }

        @Override
        public int hashCode() {
            return Preconditions2.hashCodeOf(this.manufacturer, this.model);
        }

        @Override
        @NonNull
        public String toString() {
            return "MANUFACTURER: " + this.manufacturer + ", MODEL: " + this.model;
        }
    }

    public static void setOverrideFlag(boolean enabled) {
        overrideFlag = enabled;
    }

    /**
     * Read by isExcludedDevice; a device matches only when both manufacturer and model equal an
     * entry.
     */
    public static final Set<DeviceModel> excludedDevices = ImmutableSet.of(
            new DeviceModel("Sony Ericsson", "MT15i"),
            new DeviceModel("samsung", "SCH-I699I"),
            new DeviceModel("samsung", "SM-T355Y"),
            new DeviceModel("HUAWEI", "HUAWEI G520-0000"),
            new DeviceModel("FIH", "SH530U"),
            new DeviceModel("OPPO", "R7007")
    );

    public static final Set<DeviceModel> secondaryDevices = ImmutableSet.of(
            new DeviceModel("samsung", "SM-N9005"),
            new DeviceModel("samsung", "SM-N9108V"),
            new DeviceModel("Xiaomi", "MI 4LTE")
    );

    public static final Set<DeviceModel> thirdDevices = ImmutableSet.of(
            new DeviceModel("samsung", "SMJ10Y"),
            new DeviceModel("samsung", "SM-G610Y"),
            new DeviceModel("samsung", "SM-J710GN"),
            new DeviceModel("realme", "RMX2001")
    );

    /**
     * Read by isFourthDevice. The lists are independent: moto e(7) is here and in motorolaDevices,
     * and Xiaomi M2006C3LG also matches the ^M20\d{2} supported-model pattern.
     */
    public static final Set<DeviceModel> fourthDevices = ImmutableSet.of(
            new DeviceModel("samsung", "SM-A037F"),
            new DeviceModel("samsung", "SM-A037M"),
            new DeviceModel("samsung", "SM-A105M"),
            new DeviceModel("samsung", "SM-A107M"),
            new DeviceModel("samsung", "SM-A107F"),
            new DeviceModel("samsung", "SM-A115M"),
            new DeviceModel("samsung", "SM-A115F"),
            new DeviceModel("samsung", "SM-J260M"),
            new DeviceModel("vivo", "vivo 1904"),
            new DeviceModel("vivo", "vivo 1906"),
            new DeviceModel("vivo", "vivo 1907"),
            new DeviceModel("vivo", "vivo 2015_21"),
            new DeviceModel("vivo", "V2026"),
            new DeviceModel("vivo", "V2028"),
            new DeviceModel("vivo", "V2110"),
            new DeviceModel("vivo", "V2120"),
            new DeviceModel("vivo", "V2204"),
            new DeviceModel("Xiaomi", "M2006C3LG"),
            new DeviceModel("INFINIX MOBILITY LIMITED", "Infinix X657B"),
            new DeviceModel("OPPO", "V2111"),
            new DeviceModel("motorola", "moto e(7)"),
            new DeviceModel("HUAWEI", "JKM-LX3"),
            new DeviceModel("HUAWEI", "JKM-LX1"),
            new DeviceModel("LGE", "LM-K410"),

            // HMD Global/Nokia
            new DeviceModel("HMD Global", "Nokia 2.4"),
            new DeviceModel("HMD Global", "Nokia G10")

    );

    /**
     * Per-device values returned by getDeviceLimit; any device not listed gets -1.
     */
    public static final Map<DeviceModel, Integer> deviceLimits = ImmutableMap.<DeviceModel, Integer>builder()
            .put(new DeviceModel("samsung", "SM-N9108V"), 4096)
            .put(new DeviceModel("HTC",     "HTC_D820u"), 4096)
            .build();

    /** The number of CPU cores (cpu.CpuInfo's core count), as the photo engine's thread count takes it. */
    public static int getCpuCount() {
        return new cpu.CpuInfo().getCpuCoreCount();
    }

    public static int getDeviceLimit() {
        // Example: samsung SM-N9108V yields 4096, while any other device finds no entry and gets
        // -1, so callers must handle -1 as no listed value.
        Integer limit = deviceLimits.get(DeviceModel.CURRENT);
        return (limit == null) ? -1 : limit;
    }

    /**
     * Whether the device runs as a high-end device: the app has not switched it to low-end mode
     * (DeviceCheck, which the camera turns on after a slow benchmark, an old year class or a listed device).
     */
    public static boolean isHighEndDevice() {
        return !DeviceCheck.enabled;
    }

    public static boolean isOverrideEnabled() {
        // The first read of SupportedDeviceCheck.isSupported initializes that class, which runs
        // the list and regex check once; later calls reuse the stored result.
        return overrideFlag || SupportedDeviceCheck.isSupported;
    }

    public static boolean isSecondaryDevice() {
        return secondaryDevices.contains(DeviceModel.CURRENT);
    }

    public static boolean isExcludedDevice() {
        return excludedDevices.contains(DeviceModel.CURRENT);
    }

    public static final Set<DeviceModel> specialDevices = ImmutableSet.of(
            new DeviceModel("samsung", "SM-J250M"),
            new DeviceModel("samsung", "SM-J250F"),
            new DeviceModel("samsung", "SM-J250G"),
            new DeviceModel("samsung", "SM-G900I")
    );

    public static boolean isSpecialDevice() {
        return specialDevices.contains(DeviceModel.CURRENT);
    }


    public static boolean isFourthDevice() {
        return fourthDevices.contains(DeviceModel.CURRENT);
    }

    public static boolean isSamsungSmG900I() {
        // Compares the Build values ignoring case, unlike the set-based checks, which go through
        // DeviceModel.equals; samsung SM-G900I is also listed in specialDevices.
        return "SM-G900I".equalsIgnoreCase(Build.MODEL) &&
                "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static final Set<DeviceModel> motorolaDevices = ImmutableSet.of(
            new DeviceModel("motorola", "moto g(6)"),
            new DeviceModel("motorola", "moto e6s"),
            new DeviceModel("motorola", "moto e(7)")
    );

    public static boolean needsMotorolaWorkaround() {
        // True for the Lenovo K12 family or for an exact entry in motorolaDevices; the K12 check
        // runs first.
        return isLenovoK12Device() || motorolaDevices.contains(DeviceModel.CURRENT);
    }

    /**
     * Check if the device is a Lenovo K12 / K12 Pro or one of its motorola model variants.
     */
    public static boolean isLenovoK12Device() {
        final String maker = Build.MANUFACTURER;
        // Only motorola or Lenovo makers, in any case, go on to the model tests.
        if (!"motorola".equalsIgnoreCase(maker) && !"Lenovo".equalsIgnoreCase(maker)) {
            return false;
        }
        final String model = Build.MODEL;
        // The exact names ignore case, but contains is case-sensitive, which is why both k12 and
        // K12 are tested. Example: motorola with model XT2095-2 matches through
        // contains("XT2095").
        return "Lenovo K12".equalsIgnoreCase(model) ||
                "Lenovo K12 Pro".equalsIgnoreCase(model) ||
                "XT2095-4".equalsIgnoreCase(model) ||
                "XT2091-8".equalsIgnoreCase(model) ||
                model.contains("k12") ||
                model.contains("K12") ||
                model.contains("XT2095") ||
                model.contains("XT2091");
    }

    /**
     * Returns a raw Set of ABI strings; every call runs readAbiList again, which starts a new
     * getprop process.
     */
    public static Set getCpuAbis() {
        return readAbiList();
    }

    /**
     * Holder whose fields are computed once, when the class is first used; touching any of them
     * runs getCpuAbis and so starts a getprop process.
     */
    public static class CpuInfo {
        public static final Set<String> cpuAbis = getCpuAbis();

        public static final boolean isArmCpu = CpuFeatures.isArm();
        /**
         * Static fields initialize in textual order, so cpuAbis and isArmCpu already hold values
         * here, and isArmOnly below can use isX86Cpu.
         */
        public static final boolean isX86Cpu = isArmCpu && cpuAbis.contains("x86");
        public static final boolean isArmOnly = (!isX86Cpu) && isArmCpu;

        /**
         * The ARM feature is queried only when isArmOnly holds, because && skips its right side
         * when the left side is false.
         */
        public static final boolean isArmWithFeature = isArmOnly && CpuFeatures.hasArmFeature();
    }

    public static final class SupportedDeviceCheck {
        public static final Set<DeviceModel> supportedDevices = ImmutableSet.of(
                new DeviceModel("samsung", "SM-N950F"),
                new DeviceModel("samsung", "SM-M205F"),
                new DeviceModel("Sony", "I4293"),
                new DeviceModel("Xiaomi", "Redmi Note 8 Pro"),
                new DeviceModel("HUAWEI", "CLT-L29"),
                new DeviceModel("HUAWEI", "YAL-AL10"),
                new DeviceModel("HUAWEI", "NOH-AN01"),
                new DeviceModel("HUAWEI", "INE-LX2"),
                new DeviceModel("HUAWEI", "POT-LX3"),
                new DeviceModel("HUAWEI", "STK-L22"),
                new DeviceModel("OPPO", "CPH1877"),
                new DeviceModel("OPPO", "CPH1917"),
                new DeviceModel("OPPO", "CPH2251"),
                new DeviceModel("realme", "RMX1851"),
                new DeviceModel("realme", "RMX1971"),
                new DeviceModel("realme", "RMX2001"),
                new DeviceModel("realme", "RMX2111"),
                new DeviceModel("realme", "RMX2121"),
                new DeviceModel("realme", "RMX3472"),
                new DeviceModel("realme", "RMX3741"),
                new DeviceModel("realme", "RMX3561"),
                new DeviceModel("vivo", "vivo 1819"),
                new DeviceModel("vivo", "V2050"),
                new DeviceModel("vivo", "V2144"),
                new DeviceModel("Meizu", "M1852"),
                new DeviceModel("OnePlus", "ONEPLUS A6000")
        );

        /** Supported if listed above or if the model name matches one of the known model patterns. */
        public static boolean checkSupported() {
            final DeviceModel CURRENT = DeviceModel.CURRENT; // for easier access

            final String model = DeviceModel.CURRENT.model;

            // Each regex is applied with find and a leading ^, so it tests a prefix of the model;
            // only ^Mi 10$ needs the whole string. Example: SM-A525F matches
            // ^SM-A(5[2-9]|[6-9][0-9]) through 52 but SM-A515F does not, and SM-G973F matches
            // through 73.
            return supportedDevices.contains(CURRENT) ||

                    Pattern.compile("^Pixel [2-9]").matcher(model).find() ||

                    Pattern.compile("^SM-S9[0-9]").matcher(model).find() ||
                    Pattern.compile("^SM-A(5[2-9]|[6-9][0-9])").matcher(model).find() ||
                    Pattern.compile("^SM-G9(7[3-9]|[8-9][0-9])").matcher(model).find() ||
                    Pattern.compile("^SM-N9[6-9][0-9]").matcher(model).find() ||
                    Pattern.compile("^MI [8-9]").matcher(model).find() ||
                    Pattern.compile("^Mi 10$").matcher(model).find() ||
                    Pattern.compile("^M20\\d{2}").matcher(model).find() ||
                    Pattern.compile("^21\\d{2}11").matcher(model).find() ||
                    Pattern.compile("^22\\d{2}12").matcher(model).find() ||
                    Pattern.compile("^LM-G[8-9][5-9][0-9]").matcher(model).find();
        }

        /**
         * Declared after supportedDevices because static fields initialize in textual order;
         * placed above it, checkSupported would read a null set. The value is fixed for the life
         * of the process.
         */
        public static final boolean isSupported = checkSupported();
    }

    public static Set<String> readAbiList() {
        // LinkedHashSet keeps the listed order and drops repeated names; the caller receives an
        // unmodifiable view.
        Set<String> abis = new LinkedHashSet<>();
        final String abiList = getSystemProperty("ro.product.cpu.abilist");
        // A null or empty property falls back to Build.SUPPORTED_ABIS. The value is split on
        // commas without trimming, so arm64-v8a,armeabi-v7a,armeabi gives three entries in that
        // order.
        final String[] abiArray =
                !StringUtils.isEmpty(abiList) ?
                Preconditions2.checkNotNull(abiList).split(",") : Build.SUPPORTED_ABIS;
        abis.addAll(Arrays.asList(abiArray));
        return Collections.unmodifiableSet(abis);
    }

    public static String getSystemProperty(String key) {

        Process process = null;
        BufferedReader reader = null;

        try {
            // Passes the key as a separate argument, so no shell parses it; stderr stays separate
            // and is never read.
            process = new ProcessBuilder("/system/bin/getprop", key)
                    .redirectErrorStream(false)
                    .start();

            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Only the first output line is returned; readLine gives null when the process prints
            // nothing.
            return reader.readLine();
        } catch (Throwable e) {
            // Any failure, such as start throwing an IOException, is logged and ends in the null
            // return below.
            Log.w("DeviceInfoUtils", "", e);
        } finally {
            // Runs on both paths after the return value has been read, closing the reader and
            // destroying the child process.
            IO.closeQuietly(reader);
            if (process != null) {
                try {
                    process.destroy();
                } catch (Throwable e) {
                    Log.w("DeviceInfoUtils", "", e);
                }
            }
        }

        // Reached only after an exception was caught.
        return null;
    }


}
