/*
 * Holds fixed tables of per-device overrides, keyed by the manufacturer and model strings of the
 * build, along with the small value types used as their keys and values. The static initializer
 * fills every table once when the class loads. Each query method then builds a DeviceKey from
 * Build.MANUFACTURER and Build.MODEL and looks it up in one table. Matching ignores letter case,
 * because the key types lowercase their strings for hashing and compare them with
 * equalsIgnoreCase. Tables keyed by AspectDeviceKey also carry one of the shared ASPECT_RATIOS
 * instances, so the same device can map to a different Resolution for each ratio.
 */
package app.imageutil;

import android.os.Build;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.common.collect.ImmutableSet;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Only static members live here. The lookup methods read the tables without locking, which works
 * because the JVM finishes class initialization, including the static block, before any static
 * method of the class can run.
 */
public class DeviceQuirks {
    /**
     * Java runs static initializers in textual order and the static block reads this array, so it
     * must stay declared above the block. Index 0 is the 4:3 entry (ratio 1.3333), 1 is 1:1, and 2
     * is 16:9 (ratio 1.7778). The tables refer to entries by index, so reordering the array would
     * silently move their sizes to other ratios.
     */
    public static final AspectRatio2[] ASPECT_RATIOS = new AspectRatio2[]{
            new AspectRatio2(4.0F / 3, "4:3", .85F),
            new AspectRatio2(1.0F, "1:1", .7F),
            new AspectRatio2(16.0F / 9, "16:9", 1.0F)
    };

    /**
     * Created empty at its declaration. The static block never adds to it, so contains is false
     * for every key unless other code fills it.
     */
    @NonNull
    public static final Set<DeviceKey> blockedDevices = new HashSet<>();

    /**
     * Created at its declaration rather than in the static block, so the block only adds its
     * single key.
     */
    @NonNull
    public static final Set<DeviceKey> oneplusDevices = new HashSet<>();

    /**
     * A blank final, like most tables below. The static block must assign it exactly once or the
     * class will not compile, and it is created with one key.
     */
    @NonNull
    public static final Set<DeviceKey> lgDevices;

    @NonNull
    public static final Set<DeviceKey> htcDevices;

    /**
     * Read by isLegacyCameraDevice. Several keys here also sit in other sets, such as
     * wideCameraDevices, motoDevices and samsungI9500Devices. One device can therefore match
     * several quirks at once, and each set must be edited separately.
     */
    @NonNull
    public static final Set<DeviceKey> legacyCameraDevices;


    /**
     * Read by isMotoG5s. Its only key also appears in motoDevices.
     */
    @NonNull
    public static final Set<DeviceKey> motoG5sDevices;

    @NonNull
    public static final Set<DeviceKey> gioneeDevices;

    /**
     * Holds five keys. The last four are also in samsungJ7Devices and samsungJ4Devices, and an
     * edit to one of these sets does not carry over to the others.
     */
    @NonNull
    public static final Set<DeviceKey> oppoSamsungDevices;

    /**
     * Differs from samsungJ4Devices by one extra key. That key is also the only entry of
     * samsungJ5Devices and one of the two entries of samsungN9Devices.
     */
    @NonNull
    public static final Set<DeviceKey> samsungJ7Devices;

    /**
     * Assigned an empty set in the static block, as are reservedDevicesM, reservedDevicesU,
     * reservedDevicesW, reservedDevicesL and reservedDevicesZ. A membership test on any of them is
     * false for every device.
     */
    @NonNull
    public static final Set<DeviceKey> reservedDevicesK;

    @NonNull
    public static final Set<DeviceKey> samsungJ4Devices;

    @NonNull
    public static final Set<DeviceKey> reservedDevicesM;

    /**
     * Its single key, compared without case, also appears in multiCameraDevices, maxTextureSizes,
     * maxVideoBitrates, motoDevices and nexusDevices.
     */
    @NonNull
    public static final Set<DeviceKey> nexus6Devices;

    @NonNull
    public static final Set<DeviceKey> mediaPad7Devices;

    /**
     * Holds three keys under three different manufacturer strings. isZteOrMeizuDevice is the
     * reader shown here.
     */
    @NonNull
    public static final Set<DeviceKey> zteMeizuDevices;

    /**
     * Eight keys. The first and the last-but-three also appear in lgDevices and oneplusDevices
     * respectively.
     */
    @NonNull
    public static final Set<DeviceKey> multiCameraDevices;

    /**
     * This set and wideCameraDevicesAlt share 28 keys. Five keys are only here and three are only
     * in the Alt set, so a device meant for both sets has to be added twice.
     */
    @NonNull
    public static final Set<DeviceKey> wideCameraDevices;

    @NonNull
    public static final Set<DeviceKey> wideCameraDevicesAlt;

    @NonNull
    public static final Set<DeviceKey> sonyE6Devices;

    @NonNull
    public static final Set<DeviceKey> reservedDevicesU;

    @NonNull
    public static final Set<DeviceKey> samsungA7Devices;

    @NonNull
    public static final Set<DeviceKey> reservedDevicesW;

    @NonNull
    public static final Set<DeviceKey> samsungJ5Devices;

    @NonNull
    public static final Set<DeviceKey> samsungN9Devices;

    /**
     * Six entries, each with the value 4096, read by getMaxTextureSize.
     */
    @NonNull
    public static final Map<DeviceKey, Integer> maxTextureSizes;

    /**
     * Four entries whose ints are returned as they are by getMaxVideoBitrate. That method
     * substitutes -1 for any device without an entry.
     */
    @NonNull
    public static final Map<DeviceKey, Integer> maxVideoBitrates;

    /**
     * AspectRatio2 does not override equals, so ratios inside these keys match by object identity.
     * A lookup must carry the very ASPECT_RATIOS element used at insertion, or a null ratio, which
     * AspectDeviceKey.equals accepts as any ratio. A key built with new AspectRatio2(1.0F, "1:1",
     * .7F) would not find these entries.
     */
    @NonNull
    public static final Map<AspectDeviceKey, Resolution> squareSizes;

    /**
     * Eleven entries: ten map to 1920x1080 and one maps to 2560x1920.
     */
    @NonNull
    public static final Map<DeviceKey, Resolution> fullHdSizes;

    /**
     * This map and unusedSizesE are assigned empty, so get returns null for every key.
     */
    @NonNull
    public static final Map<DeviceKey, Resolution> unusedSizesD;

    @NonNull
    public static final Map<DeviceKey, Resolution> unusedSizesE;

    /**
     * One entry, with 1920x1080 as its value.
     */
    @NonNull
    public static final Map<DeviceKey, Resolution> asusPreviewSizes;

    /**
     * Each value is an android.util.Pair read through first and second. In every entry the first
     * Resolution is at least as large as the second in both width and height, and two entries hold
     * equal halves.
     */
    @NonNull
    public static final Map<DeviceKey, Pair<Resolution, Resolution>> previewSizePairs;

    /**
     * Seven entries. Four keys also appear in previewSizePairs, and for three of those the first
     * Resolution here is larger than there. The two maps are separate, so changing one does not
     * change the other.
     */
    @NonNull
    public static final Map<DeviceKey, Pair<Resolution, Resolution>> captureSizePairs;

    /**
     * Values are generated resource ids from R.dimen, not sizes. A reader has to resolve them
     * through Android Resources, which needs a Context, to get a dimension.
     */
    @NonNull
    public static final Map<DeviceKey, Integer> fallbackDimen;

    /**
     * 45 keys spread over six model-string prefixes, all under one manufacturer string.
     */
    @NonNull
    public static final Set<DeviceKey> huaweiHmaDevices;

    @NonNull
    public static final Set<DeviceKey> samsungN9208Devices;

    @NonNull
    public static final Set<DeviceKey> reservedDevicesL;

    /**
     * This map and cropSizePairs are created empty in the static block.
     */
    @NonNull
    public static final Map<DeviceKey, Pair<Resolution, Resolution>> zoomSizePairs;

    @NonNull
    public static final Map<DeviceKey, Pair<Resolution, Resolution>> cropSizePairs;

    /**
     * Its one key is the same device that focusSizes shares with panoramaSizes, hdrDevices,
     * wideCameraDevices and the J4 and J7 sets.
     */
    @NonNull
    public static final Map<DeviceKey, Resolution> focusSizes;

    /**
     * Two entries. One key and its 1920x1080 value repeat the single entry of focusSizes.
     */
    @NonNull
    public static final Map<DeviceKey, Resolution> panoramaSizes;

    /**
     * Two keys, one of which also appears in focusSizes and panoramaSizes.
     */
    @NonNull
    public static final Set<DeviceKey> hdrDevices;

    /**
     * hashCode ignores the ratio, so the three entries for one device share a hash bucket and
     * equals tells them apart. A lookup whose aspectRatio is null equals all three, so the value
     * it gets depends on which entry the bucket compares first.
     */
    @NonNull
    public static final Map<AspectDeviceKey, Resolution> aspectSizesR;

    /**
     * Same key layout as aspectSizesR, with smaller sizes for the first two ratios. The 16:9
     * value, 864x480, is the same in both maps.
     */
    @NonNull
    public static final Map<AspectDeviceKey, Resolution> aspectSizesS;

    /**
     * One key, the same device used in previewSizePairs, captureSizePairs, aspectSizesR and
     * aspectSizesS.
     */
    @NonNull
    public static final Set<DeviceKey> htcX9Devices;

    /**
     * 23 keys. Some manufacturer strings differ in letter case from the same manufacturer
     * elsewhere in this class, and they still match because keys compare without case.
     */
    @NonNull
    public static final Set<DeviceKey> nexusDevices;

    /**
     * Fourteen add calls. One key is added on two consecutive lines; the second add finds an equal
     * entry and returns false, which leaves 13 distinct keys.
     */
    @NonNull
    public static final Set<DeviceKey> motoDevices;

    /**
     * One key, also present in legacyCameraDevices and motoDevices.
     */
    @NonNull
    public static final Set<DeviceKey> samsungI9500Devices;

    /**
     * Three keys under three different manufacturer strings.
     */
    @NonNull
    public static final Set<DeviceKey> sonyF3215Devices;

    @NonNull
    public static final Set<DeviceKey> vivoDevices;

    @NonNull
    public static final Set<DeviceKey> reservedDevicesZ;

    /**
     * Two keys. The first also appears in maxTextureSizes and motoDevices.
     */
    @NonNull
    public static final Set<DeviceKey> motoG4Devices;

    @NonNull
    public static final Set<DeviceKey> samsungA5Devices;

    @NonNull
    public static final Set<DeviceKey> lavaDevices;

    /**
     * One entry, 2576, returned by getPreviewWidthOr for that device in place of the caller's
     * value.
     */
    @NonNull
    public static final Map<DeviceKey, Integer> maxPreviewWidths;

    /**
     * One key, also in both wideCameraDevices sets.
     */
    @NonNull
    public static final Set<DeviceKey> nokiaDevices;

    /**
     * Two entries, 2400 and 2800, returned by getPreviewHeightOr in place of the caller's value.
     */
    @NonNull
    public static final Map<DeviceKey, Integer> maxPreviewHeights;

    /**
     * Built with Guava's ImmutableSet.of, so calling add or remove throws
     * UnsupportedOperationException, unlike the HashSet tables here. It holds 11 keys and keeps
     * them in insertion order when iterated.
     */
    @NonNull
    public static final Set<DeviceKey> immutableSpecialDevices;

    static {
        // The rest of this block creates each blank-final table before filling it. A table that is
        // read before its assignment line would not compile.
        oneplusDevices.add(new DeviceKey("OnePlus", "ONEPLUS A3003"));

        lgDevices = new HashSet<>();
        lgDevices.add(new DeviceKey("LGE", "LG-H815"));

        htcDevices = new HashSet<>();
        htcDevices.add(new DeviceKey("HTC", "HTC_M8x"));
        htcDevices.add(new DeviceKey("htc", "HTC One 801e"));
        htcDevices.add(new DeviceKey("htc", "HTC One 801s"));
        htcDevices.add(new DeviceKey("htc", "HTC One 801n"));

        legacyCameraDevices = new HashSet<>();
        legacyCameraDevices.add(new DeviceKey("Sony Ericsson", "MT15i"));
        legacyCameraDevices.add(new DeviceKey("samsung", "SCH-I699I"));
        legacyCameraDevices.add(new DeviceKey("samsung", "GT-I9500"));
        legacyCameraDevices.add(new DeviceKey("samsung", "SM-J415GN"));
        legacyCameraDevices.add(new DeviceKey("HUAWEI", "HUAWEI G520-0000"));
        legacyCameraDevices.add(new DeviceKey("FIH", "SH530U"));
        legacyCameraDevices.add(new DeviceKey("YuLong", "Coolpad8198T"));
        legacyCameraDevices.add(new DeviceKey("Xiaomi", "MI 3"));
        legacyCameraDevices.add(new DeviceKey("Foxconn International Holdings Limited", "M511"));

        motoG5sDevices = new HashSet<>();
        motoG5sDevices.add(new DeviceKey("motorola", "Moto G (5S)"));

        gioneeDevices = new HashSet<>();
        gioneeDevices.add(new DeviceKey("GiONEE", "S_plus"));

        oppoSamsungDevices = new HashSet<>();
        oppoSamsungDevices.add(new DeviceKey("OPPO", "X9079"));
        oppoSamsungDevices.add(new DeviceKey("samsung", "SM-J415F"));
        oppoSamsungDevices.add(new DeviceKey("samsung", "SM-J415G"));
        oppoSamsungDevices.add(new DeviceKey("samsung", "SM-J415GN"));
        oppoSamsungDevices.add(new DeviceKey("samsung", "SM-J610F"));

        samsungJ7Devices = new HashSet<>();
        samsungJ7Devices.add(new DeviceKey("samsung", "SM-J700F"));
        samsungJ7Devices.add(new DeviceKey("samsung", "SM-J710GN"));
        samsungJ7Devices.add(new DeviceKey("samsung", "SM-J510UN"));
        samsungJ7Devices.add(new DeviceKey("samsung", "SM-J415F"));
        samsungJ7Devices.add(new DeviceKey("samsung", "SM-J415G"));
        samsungJ7Devices.add(new DeviceKey("samsung", "SM-J415GN"));
        samsungJ7Devices.add(new DeviceKey("samsung", "SM-J610F"));

        reservedDevicesK = new HashSet<>();

        samsungJ4Devices = new HashSet<>();
        samsungJ4Devices.add(new DeviceKey("samsung", "SM-J700F"));
        samsungJ4Devices.add(new DeviceKey("samsung", "SM-J710GN"));
        samsungJ4Devices.add(new DeviceKey("samsung", "SM-J415F"));
        samsungJ4Devices.add(new DeviceKey("samsung", "SM-J415G"));
        samsungJ4Devices.add(new DeviceKey("samsung", "SM-J415GN"));
        samsungJ4Devices.add(new DeviceKey("samsung", "SM-J610F"));
        reservedDevicesM = new HashSet<>();

        nexus6Devices = new HashSet<>();
        nexus6Devices.add(new DeviceKey("motorola", "Nexus 6"));

        mediaPad7Devices = new HashSet<>();
        mediaPad7Devices.add(new DeviceKey("HUAWEI", "MediaPad 7 Lite"));

        zteMeizuDevices = new HashSet<>();
        zteMeizuDevices.add(new DeviceKey("motorola", "XT1058"));
        zteMeizuDevices.add(new DeviceKey("Meizu", "M571C"));
        zteMeizuDevices.add(new DeviceKey("ZTE", "ZTE Blade G Lux"));

        multiCameraDevices = new HashSet<>();
        multiCameraDevices.add(new DeviceKey("LGE", "LG-H815"));
        multiCameraDevices.add(new DeviceKey("LGE", "LG-F500K"));
        multiCameraDevices.add(new DeviceKey("LGE", "LG-H962"));
        multiCameraDevices.add(new DeviceKey("OnePlus", "ONEPLUS A3003"));
        multiCameraDevices.add(new DeviceKey("motorola", "Nexus 6"));
        multiCameraDevices.add(new DeviceKey("samsung", "SM-G973F"));
        multiCameraDevices.add(new DeviceKey("samsung", "SM-G975F"));
        multiCameraDevices.add(new DeviceKey("HUAWEI", "INE-LX2"));

        wideCameraDevices = new HashSet<>();
        wideCameraDevices.add(new DeviceKey("htc", "HTC Desire HD"));
        wideCameraDevices.add(new DeviceKey("Xiaomi", "HM NOTE 1W"));
        wideCameraDevices.add(new DeviceKey("Xiaomi", "MI 2S"));
        wideCameraDevices.add(new DeviceKey("Xiaomi", "MI NOTE Pro"));
        wideCameraDevices.add(new DeviceKey("Xiaomi", "MI 5"));
        wideCameraDevices.add(new DeviceKey("samsung", "SCH-I699I"));
        wideCameraDevices.add(new DeviceKey("Lenovo", "Lenovo A880"));
        wideCameraDevices.add(new DeviceKey("LGE", "LG-P880"));
        wideCameraDevices.add(new DeviceKey("FIH", "SH530U"));
        wideCameraDevices.add(new DeviceKey("asus", "ME173X"));
        wideCameraDevices.add(new DeviceKey("LGE", "Nexus 5"));
        wideCameraDevices.add(new DeviceKey("LGE", "LG-H815"));
        wideCameraDevices.add(new DeviceKey("LGE", "LG-D802"));
        wideCameraDevices.add(new DeviceKey("LGE", "LG-K540"));
        wideCameraDevices.add(new DeviceKey("LGE", "LG-K520"));
        wideCameraDevices.add(new DeviceKey("vivo", "vivo X5S L"));
        wideCameraDevices.add(new DeviceKey("vivo", "vivo 1819"));
        wideCameraDevices.add(new DeviceKey("motorola", "XT1058"));
        wideCameraDevices.add(new DeviceKey("InFocus", "InFocus M330"));
        wideCameraDevices.add(new DeviceKey("Coolpad", "Coolpad 8297"));
        wideCameraDevices.add(new DeviceKey("samsung", "SM-J710GN"));
        wideCameraDevices.add(new DeviceKey("samsung", "SM-J810Y"));
        wideCameraDevices.add(new DeviceKey("samsung", "SM-G531F"));
        wideCameraDevices.add(new DeviceKey("samsung", "SM-N9208"));
        wideCameraDevices.add(new DeviceKey("samsung", "SM-G610Y"));
        wideCameraDevices.add(new DeviceKey("samsung", "SM-G9250"));
        wideCameraDevices.add(new DeviceKey("samsung", "SM-A920F"));
        wideCameraDevices.add(new DeviceKey("samsung", "SM-J415GN"));
        wideCameraDevices.add(new DeviceKey("Meizu", "M571C"));
        wideCameraDevices.add(new DeviceKey("HUAWEI", "HUAWEI G750-T01"));
        wideCameraDevices.add(new DeviceKey("HMD Global", "Nokia 8.1"));
        wideCameraDevices.add(new DeviceKey("HMD Global", "Nokia 6.1 Plus"));
        wideCameraDevices.add(new DeviceKey("HMD Global", "Nokia 5.1 Plus"));

        wideCameraDevicesAlt = new HashSet<>();
        wideCameraDevicesAlt.add(new DeviceKey("Xiaomi", "HM NOTE 1W"));
        wideCameraDevicesAlt.add(new DeviceKey("Xiaomi", "MI 2S"));
        wideCameraDevicesAlt.add(new DeviceKey("Xiaomi", "MI NOTE Pro"));
        wideCameraDevicesAlt.add(new DeviceKey("Xiaomi", "MI 5"));
        wideCameraDevicesAlt.add(new DeviceKey("Lenovo", "Lenovo A880"));
        wideCameraDevicesAlt.add(new DeviceKey("LGE", "LG-P880"));
        wideCameraDevicesAlt.add(new DeviceKey("Amazon", "KFJWI"));
        wideCameraDevicesAlt.add(new DeviceKey("LGE", "Nexus 5"));
        wideCameraDevicesAlt.add(new DeviceKey("LGE", "LG-H815"));
        wideCameraDevicesAlt.add(new DeviceKey("LGE", "LG-D802"));
        wideCameraDevicesAlt.add(new DeviceKey("LGE", "LG-K540"));
        wideCameraDevicesAlt.add(new DeviceKey("LGE", "LG-K520"));
        wideCameraDevicesAlt.add(new DeviceKey("vivo", "vivo X5S L"));
        wideCameraDevicesAlt.add(new DeviceKey("vivo", "vivo 1819"));
        wideCameraDevicesAlt.add(new DeviceKey("motorola", "XT1058"));
        wideCameraDevicesAlt.add(new DeviceKey("InFocus", "InFocus M330"));
        wideCameraDevicesAlt.add(new DeviceKey("Coolpad", "Coolpad 8297"));
        wideCameraDevicesAlt.add(new DeviceKey("samsung", "SM-J710GN"));
        wideCameraDevicesAlt.add(new DeviceKey("samsung", "SM-J810Y"));
        wideCameraDevicesAlt.add(new DeviceKey("samsung", "SM-G531F"));
        wideCameraDevicesAlt.add(new DeviceKey("samsung", "SM-N9208"));
        wideCameraDevicesAlt.add(new DeviceKey("samsung", "SM-G610Y"));
        wideCameraDevicesAlt.add(new DeviceKey("samsung", "SM-G950F"));
        wideCameraDevicesAlt.add(new DeviceKey("samsung", "SM-G9250"));
        wideCameraDevicesAlt.add(new DeviceKey("samsung", "SM-A920F"));
        wideCameraDevicesAlt.add(new DeviceKey("samsung", "SM-J415GN"));
        wideCameraDevicesAlt.add(new DeviceKey("HUAWEI", "HUAWEI G750-T01"));
        wideCameraDevicesAlt.add(new DeviceKey("HMD Global", "Nokia 8.1"));
        wideCameraDevicesAlt.add(new DeviceKey("HMD Global", "Nokia 6.1 Plus"));
        wideCameraDevicesAlt.add(new DeviceKey("HMD Global", "Nokia 5.1 Plus"));
        wideCameraDevicesAlt.add(new DeviceKey("realme", "RMX1971"));

        sonyE6Devices = new HashSet<>();
        sonyE6Devices.add(new DeviceKey("Sony", "E6853"));
        sonyE6Devices.add(new DeviceKey("Sony", "E6653"));

        reservedDevicesU = new HashSet<>();

        samsungA7Devices = new HashSet<>();
        samsungA7Devices.add(new DeviceKey("samsung", "SM-A710Y"));
        samsungA7Devices.add(new DeviceKey("OPPO", "A1601"));
        samsungA7Devices.add(new DeviceKey("Xiaomi", "Redmi Y1"));

        reservedDevicesW = new HashSet<>();

        samsungJ5Devices = new HashSet<>();
        samsungJ5Devices.add(new DeviceKey("samsung", "SM-J510UN"));

        samsungN9Devices = new HashSet<>();
        samsungN9Devices.add(new DeviceKey("samsung", "SM-J510UN"));
        samsungN9Devices.add(new DeviceKey("samsung", "SM-N9108V"));

        maxTextureSizes = new HashMap<>();
        maxTextureSizes.put(new DeviceKey("samsung", "SM-N9108V"), 4096);
        maxTextureSizes.put(new DeviceKey("HTC", "HTC_D820u"), 4096);
        maxTextureSizes.put(new DeviceKey("motorola", "Nexus 6"), 4096);
        maxTextureSizes.put(new DeviceKey("motorola", "Moto G (4)"), 4096);
        maxTextureSizes.put(new DeviceKey("Sony", "G3125"), 4096);
        maxTextureSizes.put(new DeviceKey("Xiaomi", "MI 5"), 4096);

        maxVideoBitrates = new HashMap<>();
        maxVideoBitrates.put(new DeviceKey("motorola", "Nexus 6"), 3200);
        maxVideoBitrates.put(new DeviceKey("ZUK", "ZUK Z1"), 3200);
        maxVideoBitrates.put(new DeviceKey("samsung", "SM-G531F"), 2000);
        maxVideoBitrates.put(new DeviceKey("samsung", "SM-N9005"), 2400);

        squareSizes = new HashMap<>();
        // ASPECT_RATIOS[1] is the 1:1 entry. The array element itself goes into the key because
        // ratios compare by identity.
        squareSizes.put(new AspectDeviceKey("LGE", "Nexus 4", ASPECT_RATIOS[1]), new Resolution(640, 640));
        squareSizes.put(new AspectDeviceKey("asus", "Nexus 7", ASPECT_RATIOS[1]), new Resolution(640, 640));

        fullHdSizes = new HashMap<>();
        fullHdSizes.put(new DeviceKey("samsung", "GT-I9200"), new Resolution(1920, 1080));
        fullHdSizes.put(new DeviceKey("samsung", "GT-I9190"), new Resolution(1920, 1080));
        fullHdSizes.put(new DeviceKey("samsung", "GT-I9192"), new Resolution(1920, 1080));
        fullHdSizes.put(new DeviceKey("samsung", "GT-I9195"), new Resolution(1920, 1080));
        fullHdSizes.put(new DeviceKey("samsung", "GT-I9195H"), new Resolution(1920, 1080));
        fullHdSizes.put(new DeviceKey("samsung", "GT-I9195L"), new Resolution(1920, 1080));
        fullHdSizes.put(new DeviceKey("samsung", "GT-I9195T"), new Resolution(1920, 1080));
        fullHdSizes.put(new DeviceKey("samsung", "GT-I9197"), new Resolution(1920, 1080));
        fullHdSizes.put(new DeviceKey("samsung", "GT-I9205"), new Resolution(1920, 1080));
        fullHdSizes.put(new DeviceKey("samsung", "GT-I9208"), new Resolution(1920, 1080));
        fullHdSizes.put(new DeviceKey("LGE", "LG-H990"), new Resolution(2560, 1920));

        unusedSizesD = new HashMap<>();

        unusedSizesE = new HashMap<>();

        asusPreviewSizes = new HashMap<>();
        asusPreviewSizes.put(new DeviceKey("asus", "ASUS_T00G"), new Resolution(1920, 1080));

        previewSizePairs = new HashMap<>();
        previewSizePairs.put(new DeviceKey("HTC", "HTC_X9u"), Pair.create(new Resolution(2560, 1440), new Resolution(960, 540)));
        previewSizePairs.put(new DeviceKey("vivo", "vivo X5S L"), Pair.create(new Resolution(1920, 1088), new Resolution(1920, 1088)));
        previewSizePairs.put(new DeviceKey("Foxconn International Holdings Limited", "M511"), Pair.create(new Resolution(1280, 720), new Resolution(1280, 720)));
        previewSizePairs.put(new DeviceKey("samsung", "SM-J415GN"), Pair.create(new Resolution(2576, 1932), new Resolution(960, 720)));
        previewSizePairs.put(new DeviceKey("motorola", "moto e6s"), Pair.create(new Resolution(2560, 1920), new Resolution(1280, 960)));

        captureSizePairs = new HashMap<>();
        captureSizePairs.put(new DeviceKey("Foxconn International Holdings Limited", "M511"), Pair.create(new Resolution(1280, 720), new Resolution(1280, 720)));
        captureSizePairs.put(new DeviceKey("HTC", "HTC_X9u"), Pair.create(new Resolution(4096, 2304), new Resolution(1280, 720)));
        captureSizePairs.put(new DeviceKey("samsung", "SM-J415GN"), Pair.create(new Resolution(4128, 3096), new Resolution(960, 720)));
        captureSizePairs.put(new DeviceKey("Sony", "D2533"), Pair.create(new Resolution(2592, 1944), new Resolution(960, 720)));
        captureSizePairs.put(new DeviceKey("GiONEE", "F103"), Pair.create(new Resolution(2816, 2112), new Resolution(960, 720)));
        captureSizePairs.put(new DeviceKey("motorola", "XT1063"), Pair.create(new Resolution(2592, 1944), new Resolution(960, 720)));
        captureSizePairs.put(new DeviceKey("motorola", "moto e6s"), Pair.create(new Resolution(4160, 3120), new Resolution(1280, 960)));

        fallbackDimen = new HashMap<>();
        // The resource id is an int constant boxed into the map, so an entry here carries no size
        // until it is resolved.
        fallbackDimen.put(new DeviceKey("LGE", "LG-H962"), R.dimen.t12dp);

        huaweiHmaDevices = new HashSet<>();
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "HMA-AL00"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "HMA-TL00"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "HMA-L09"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "HMA-L29"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "LYA-AL00"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "LYA-TL00"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "LYA-L09"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "LYA-L29"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "LYA-L0C"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "LYA-AL10"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "LYA-AL00P"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "ELE-AL00"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "ELE-AL00m"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "ELE-TL00"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "ELE-L09"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "ELE-L09m"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "ELE-L29"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "ELE-L29m"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "ELE-L04"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "ELE-L04m"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "VOG-AL00"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "VOG-AL00m"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "VOG-AL10"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "VOG-TL00"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "VOG-L09"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "VOG-L09m"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "VOG-L09t"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "VOG-L04m"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "VOG-L29"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "VOG-L29m"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "TAS-AL00"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "TAS-TL00"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "TAS-L29"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "TAS-L09"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "TAS-AN00"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "TAS-TN00"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "TAS-N29"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "LIO-AL00"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "LIO-TL00"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "LIO-L29"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "LIO-L09"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "LIO-AN00"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "LIO-TN00"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "LIO-N29"));
        huaweiHmaDevices.add(new DeviceKey("HUAWEI", "LIO-AN00P"));

        samsungN9208Devices = new HashSet<>();
        samsungN9208Devices.add(new DeviceKey("samsung", "SM-N9208"));

        reservedDevicesL = new HashSet<>();

        zoomSizePairs = new HashMap<>();
        cropSizePairs = new HashMap<>();

        focusSizes = new HashMap<>();
        focusSizes.put(new DeviceKey("samsung", "SM-J710GN"), new Resolution(1920, 1080));

        panoramaSizes = new HashMap<>();
        panoramaSizes.put(new DeviceKey("Sony", "F8132"), new Resolution(1440, 1080));
        panoramaSizes.put(new DeviceKey("samsung", "SM-J710GN"), new Resolution(1920, 1080));

        hdrDevices = new HashSet<>();
        hdrDevices.add(new DeviceKey("samsung", "SM-J710GN"));
        hdrDevices.add(new DeviceKey("samsung", "SM-J730GM"));

        aspectSizesR = new HashMap<>();
        // Two ratio entries for this device map to the same 1024x768. It has no 16:9 entry, so a
        // lookup with ASPECT_RATIOS[2] returns null.
        aspectSizesR.put(new AspectDeviceKey("asus", "ASUS_T00G", ASPECT_RATIOS[0]), new Resolution(1024, 768));
        aspectSizesR.put(new AspectDeviceKey("asus", "ASUS_T00G", ASPECT_RATIOS[1]), new Resolution(1024, 768));
        aspectSizesR.put(new AspectDeviceKey("HTC", "HTC_X9u", ASPECT_RATIOS[0]), new Resolution(960, 720));
        aspectSizesR.put(new AspectDeviceKey("HTC", "HTC_X9u", ASPECT_RATIOS[1]), new Resolution(960, 720));
        aspectSizesR.put(new AspectDeviceKey("HTC", "HTC_X9u", ASPECT_RATIOS[2]), new Resolution(864, 480));

        aspectSizesS = new HashMap<>();
        aspectSizesS.put(new AspectDeviceKey("HTC", "HTC_X9u", ASPECT_RATIOS[0]), new Resolution(640, 480));
        aspectSizesS.put(new AspectDeviceKey("HTC", "HTC_X9u", ASPECT_RATIOS[1]), new Resolution(640, 480));
        aspectSizesS.put(new AspectDeviceKey("HTC", "HTC_X9u", ASPECT_RATIOS[2]), new Resolution(864, 480));

        htcX9Devices = new HashSet<>();
        htcX9Devices.add(new DeviceKey("HTC", "HTC_X9u"));

        nexusDevices = new HashSet<>();
        nexusDevices.add(new DeviceKey("samsung", "GT-I9200"));
        nexusDevices.add(new DeviceKey("samsung", "Nexus 10"));
        nexusDevices.add(new DeviceKey("samsung", "Nexus S"));
        nexusDevices.add(new DeviceKey("samsung", "Nexus S 4G"));
        nexusDevices.add(new DeviceKey("samsung", "Galaxy Nexus"));
        nexusDevices.add(new DeviceKey("samsung", "Galaxy X"));
        nexusDevices.add(new DeviceKey("asus", "Nexus 7"));
        nexusDevices.add(new DeviceKey("asus", "Nexus Player"));
        nexusDevices.add(new DeviceKey("HTC", "Nexus 9"));
        nexusDevices.add(new DeviceKey("HTC", "Nexus One"));
        nexusDevices.add(new DeviceKey("Huawei", "Nexus 6P"));
        nexusDevices.add(new DeviceKey("LGE", "Nexus 4"));
        nexusDevices.add(new DeviceKey("LGE", "Nexus 5"));
        nexusDevices.add(new DeviceKey("LGE", "Nexus 5X"));
        nexusDevices.add(new DeviceKey("Motorola", "Nexus 6"));
        nexusDevices.add(new DeviceKey("Google", "Pixel"));
        nexusDevices.add(new DeviceKey("Google", "Pixel 2"));
        nexusDevices.add(new DeviceKey("Google", "Pixel 2 XL"));
        nexusDevices.add(new DeviceKey("Google", "Pixel C"));
        nexusDevices.add(new DeviceKey("Google", "Pixel XL"));
        nexusDevices.add(new DeviceKey("Google", "Pixel 4"));
        nexusDevices.add(new DeviceKey("Google", "Pixel 4 XL"));
        nexusDevices.add(new DeviceKey("Google", "Pixel 4a"));

        motoDevices = new HashSet<>();
        motoDevices.add(new DeviceKey("motorola", "Moto G (5S)"));
        motoDevices.add(new DeviceKey("motorola", "Moto G (4)"));
        motoDevices.add(new DeviceKey("motorola", "XT1635-02"));
        motoDevices.add(new DeviceKey("motorola", "Nexus 6"));
        motoDevices.add(new DeviceKey("samsung", "GT-I9060I"));
        motoDevices.add(new DeviceKey("samsung", "SM-N9005"));
        motoDevices.add(new DeviceKey("samsung", "GT-I9500"));
        motoDevices.add(new DeviceKey("samsung", "SM-J415GN"));
        motoDevices.add(new DeviceKey("samsung", "SM-J810Y"));
        motoDevices.add(new DeviceKey("samsung", "SM-J250G"));
        motoDevices.add(new DeviceKey("asus", "ASUS_T00G"));
        motoDevices.add(new DeviceKey("ZUK", "ZUK Z1"));
        motoDevices.add(new DeviceKey("ZUK", "ZUK Z1"));
        motoDevices.add(new DeviceKey("OnePlus", "A0001"));

        samsungI9500Devices = new HashSet<>();
        samsungI9500Devices.add(new DeviceKey("samsung", "GT-I9500"));

        sonyF3215Devices = new HashSet<>();
        sonyF3215Devices.add(new DeviceKey("Sony", "F3215"));
        sonyF3215Devices.add(new DeviceKey("LGE", "Nexus 5X"));
        sonyF3215Devices.add(new DeviceKey("samsung", "SM-J260M"));

        vivoDevices = new HashSet<>();
        vivoDevices.add(new DeviceKey("vivo", "vivo 1851"));

        reservedDevicesZ = new HashSet<>();

        motoG4Devices = new HashSet<>();
        motoG4Devices.add(new DeviceKey("motorola", "Moto G (4)"));
        motoG4Devices.add(new DeviceKey("samsung", "SM-G950F"));

        samsungA5Devices = new HashSet<>();
        samsungA5Devices.add(new DeviceKey("samsung", "SM-A515F"));

        lavaDevices = new HashSet<>();
        lavaDevices.add(new DeviceKey("Lava", "X1 Selfie"));

        maxPreviewWidths = new HashMap<>();
        maxPreviewWidths.put(new DeviceKey("samsung", "SM-G531F"), 2576);

        nokiaDevices = new HashSet<>();
        nokiaDevices.add(new DeviceKey("HMD Global", "Nokia 6.1 Plus"));

        maxPreviewHeights = new HashMap<>();
        maxPreviewHeights.put(new DeviceKey("samsung", "SM-J250G"), 2400);
        maxPreviewHeights.put(new DeviceKey("samsung", "SM-G900I"), 2800);

        // ImmutableSet.of computes DeviceKey.hashCode for each key as it builds the set, and it
        // throws NullPointerException if any element is null.
        immutableSpecialDevices = ImmutableSet.of(
                new DeviceKey("samsung", "SM-A920F"),
                new DeviceKey("samsung", "SM-A805F"),
                new DeviceKey("Sony", "I4293"),
                new DeviceKey("Xiaomi", "Redmi Note 8 Pro"),
                new DeviceKey("HUAWEI", "CLT-L29"),
                new DeviceKey("OPPO", "CPH1877"),
                new DeviceKey("realme", "RMX1851"),
                new DeviceKey("realme", "RMX1971"),
                new DeviceKey("vivo", "vivo 1819"),
                new DeviceKey("Meizu", "M1852"),
                new DeviceKey("OnePlus", "ONEPLUS A6000")
        );
    }

    /**
     * Builds a fresh key from the running device's build strings and looks it up. A missing entry
     * gives -1, so callers must treat a negative result as "no override". The Integer is checked
     * for null before unboxing, because unboxing null would throw NullPointerException.
     */
    public static int getMaxVideoBitrate() {
        Integer bitrate = maxVideoBitrates.get(new DeviceKey(Build.MANUFACTURER, Build.MODEL));
        return bitrate == null ? -1 : bitrate;
    }

    /**
     * Returns orVal unchanged unless the device has an entry. For example, getPreviewWidthOr(1920)
     * is 1920 on every device except the one listed, where it is 2576 whatever the argument.
     */
    public static int getPreviewWidthOr(int orVal) {
        Integer width = maxPreviewWidths.get(new DeviceKey(Build.MANUFACTURER, Build.MODEL));
        return width != null ? width : orVal;
    }

    /**
     * Same pattern as getPreviewWidthOr. The result is 2400 or 2800 for the two listed devices,
     * and orVal otherwise.
     */
    public static int getPreviewHeightOr(int orVal) {
        Integer height = maxPreviewHeights.get(new DeviceKey(Build.MANUFACTURER, Build.MODEL));
        return height != null ? height : orVal;
    }

    /**
     * Gives -1 for devices without an entry, and 4096 for the six listed ones.
     */
    public static int getMaxTextureSize() {
        Integer maxSize = maxTextureSizes.get(new DeviceKey(Build.MANUFACTURER, Build.MODEL));
        return maxSize == null ? -1 : maxSize;
    }

    /**
     * A plain membership test on the current device. Letter case in the build strings does not
     * affect the result.
     */
    public static boolean isMotoG5s() {
        return motoG5sDevices.contains(new DeviceKey(Build.MANUFACTURER, Build.MODEL));
    }

    /**
     * Membership in legacyCameraDevices; a device can also belong to other quirk sets at the same
     * time.
     */
    public static boolean isLegacyCameraDevice() {
        return legacyCameraDevices.contains(new DeviceKey(Build.MANUFACTURER, Build.MODEL));
    }

    /**
     * Membership test against the three keys of zteMeizuDevices.
     */
    public static boolean isZteOrMeizuDevice() {
        return zteMeizuDevices.contains(new DeviceKey(Build.MANUFACTURER, Build.MODEL));
    }

    /**
     * Does not override equals or hashCode, so two instances with the same fields are still
     * unequal. ratio holds the label's first number divided by its second, for example 4.0F / 3 ≈
     * 1.3333 for "4:3".
     */
    public static class AspectRatio2 {
        public final float ratio;
        public final String label;
        public final float scale;

        public AspectRatio2(float ratio, String label, float scale) {
            this.ratio = ratio;
            this.label = label;
            this.scale = scale;
        }
    }

    // Manufacturer/model pair, compared case-insensitively
    public static class DeviceKey {
        /**
         * Either part may be null. equals treats a null part as equal only to null in the same
         * part, and hashCode uses 0 for it.
         */
        public final String manufacturer;
        public final String model;

        /**
         * Stores both references as given, without checking them.
         */
        public DeviceKey(String m, String md) {
            manufacturer = m;
            model = md;
        }

        /**
         * First rejects any pair where exactly one side of a part is null, so the equalsIgnoreCase
         * calls below never receive null when this side is non-null. Example: ("abc", "X1") equals
         * ("ABC", "x1"), while (null, "X1") does not equal ("abc", "X1").
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof DeviceKey)) return false;
            DeviceKey other = (DeviceKey) obj;
            if (manufacturer == null && other.manufacturer != null ||
                    manufacturer != null && other.manufacturer == null ||
                    model == null && other.model != null ||
                    model != null && other.model == null) {
                return false;
            }

            if (manufacturer != null && !manufacturer.equalsIgnoreCase(other.manufacturer))
                return false;
            return model == null || model.equalsIgnoreCase(other.model);

        }

        @Override
        public int hashCode() {
            int manufacturerHash = manufacturer == null ? 0 : manufacturer.toLowerCase(Locale.ROOT).hashCode();
            int modelHash = model == null ? 0 : model.toLowerCase(Locale.ROOT).hashCode();
            return manufacturerHash + modelHash;
        }

        /**
         * Produces, for example, "MANUFACTURER: abc, MODEL: X1". A null part prints as the word
         * null.
         */
        @NonNull
        @Override
        public String toString() {
            return String.format(Locale.ENGLISH, "MANUFACTURER: %s, MODEL: %s", manufacturer, model);
        }
    }

    /**
     * aspectRatio is public and not final. Changing it on a key already in a map leaves the key in
     * the right bucket, because hashCode ignores it, but it changes which lookups match that key.
     */
    public static class AspectDeviceKey extends DeviceKey {
        public AspectRatio2 aspectRatio;

        public AspectDeviceKey(String m, String md, AspectRatio2 aspectRatio) {
            super(m, md);
            this.aspectRatio = aspectRatio;
        }

        /**
         * Only another AspectDeviceKey can match. Name parts compare as in DeviceKey.equals. A
         * null ratio on either side acts as a wildcard, so (m, md, null) equals (m, md,
         * ASPECT_RATIOS[0]). Otherwise the ratios must be the same object, because AspectRatio2
         * keeps Object.equals.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof AspectDeviceKey)) return false;
            AspectDeviceKey other = (AspectDeviceKey) obj;
            if (manufacturer == null && other.manufacturer != null
                    || manufacturer != null && other.manufacturer == null) {
                return false;
            }

            if (model == null && other.model != null
                    || model != null && other.model == null) {
                return false;
            }

            if (manufacturer != null && !manufacturer.equalsIgnoreCase(other.manufacturer))
                return false;
            if (model != null && !model.equalsIgnoreCase(other.model))
                return false;
            if (aspectRatio == null || other.aspectRatio == null) return true;
            else return aspectRatio.equals(other.aspectRatio);
        }

        /**
         * Leaves the ratio out so that keys which equals treats as matching, including the
         * null-ratio wildcard, always hash the same. This puts all ratio variants of one device in
         * a single bucket.
         */
        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }

    /**
     * Does not override equals or hashCode, so two Resolution(1920, 1080) objects are unequal.
     * Compare the width and height fields when sizes need to match.
     */
    public static class Resolution {
        public final int width;
        public final int height;

        public Resolution(int w, int h) {
            width = w;
            height = h;
        }
        /**
         * Formats as "width, height", for example "1920, 1080", with no unit or surrounding
         * brackets.
         */
        @Override
        @NonNull
        public String toString() {
            return String.format(Locale.ENGLISH, "%d, %d", width, height);
        }

    }
}
