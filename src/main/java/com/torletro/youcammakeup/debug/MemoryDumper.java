/*
 * Samples this process's memory on request and groups the readings by page and stage. readConfig
 * parses a JSON config, and configure applies it to the shared INSTANCE, choosing one MemoryGetter
 * through GetterType and resetting the clock. recordSample then forces a collection, builds a
 * MemorySample that refreshes the getter and reads it, and appends the sample under its key.
 * Configuration fields are volatile so sampling threads see them, while recordSample touches the
 * sample map only under the instance lock. Every size the getters report is in kilobytes.
 */
package com.torletro.youcammakeup.debug;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;
import android.os.Process;

import androidx.annotation.Nullable;

import app.context.PfCommon;
import com.torletro.youcammakeup.unit.CloudBenchmark;
import com.google.common.io.Closeables;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Log;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 *  # DumperConfig Json 設定範例
 *  ## GetterType 定義
 *  ### DEBUG: 為 android.os.Debug 提供數據
 *  ### RUNTIME: 為 Runtime.getRuntime()提供數據
 *  ### ACTIVITY_MANAGER: 為 ActivityManager 提供數據
 *
 * {"isEnabled":false, "logNative": false, "journalTag": "MemoryDumper", "getterType":"DEBUG"}
 *
 */
public final class MemoryDumper {

    /**
     * Single shared instance whose fields hold the active configuration and all collected samples.
     */
    public static final MemoryDumper INSTANCE = new MemoryDumper();

    /**
     * HTML escaping is off, so characters such as < and & stay literal in any JSON written with
     * it; readConfig parses with it too.
     */
    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * Written by configure and read without the lock by sampling threads, hence volatile;
     * memoryGetter stays null until configure runs.
     */
    public volatile MemoryGetter memoryGetter;
    public volatile boolean enabled;
    public volatile boolean logNative;
    public volatile String journalTag;
    /**
     * Base for each sample's elapsedTimeMs; every configure resets it, so samples from before and
     * after a reconfigure use different zero points.
     */
    public volatile long startTimeMs;

    /**
     * Keeps keys in order of their first sample; the map itself is not synchronized, so
     * recordSample reads and writes it only inside synchronized(this).
     */
    public final Map<String, List<MemorySample>> samplesByKey = new LinkedHashMap<>();

    public final CloudBenchmark.DeviceModel tracker =
        new CloudBenchmark.DeviceModel("MemoryDumper", 10.0F, 10.0F, 1280, 720);

    /**
     * A null config throws here, and a config without getterType throws on the first line, before
     * any flag is set.
     */
    public void configure(DumperConfig config){
        final MemoryGetter getter = DumperConfig.getGetterType(config).memoryGetter;
        enabled = DumperConfig.isEnabled(config);
        logNative = DumperConfig.isLogNative(config);
        journalTag = DumperConfig.getJournalTag(config);
        startTimeMs = System.currentTimeMillis();
        memoryGetter = getter;
    }

    /**
     * Any failure, such as a missing file or malformed JSON, is logged and yields null; the reader
     * is closed on both paths, and closeQuietly accepts the null left when opening the file
     * failed.
     */
    @Nullable
    public static DumperConfig readConfig(File file){
        FileReader r = null;
        try {
            r = new FileReader(file);
            DumperConfig ret = GSON.fromJson(r, DumperConfig.class);
            Closeables.closeQuietly(r);
            return ret;
        } catch (Throwable t) {
            Log.errorWithThrowable("MemoryDumper", "Error reading config file!", t);
            Closeables.closeQuietly(r);
            return null;
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void recordSample(final String page, final String stage) {
        // Checked before taking the lock, so a disabled dumper costs one volatile read per call.
        if(!enabled) {
            return;
        }
        synchronized (this) {
            // Collecting first means the reading excludes garbage awaiting collection; this runs
            // while holding the lock, so concurrent callers wait for it.
            collectGarbage();
            MemorySample sample = new MemorySample(page, stage, this);

            // Plain concatenation with no separator: page "Home" and stage "Start" give the key
            // "HomeStart".
            final String samplesKey = page + stage;

            List<MemorySample> sampleList = samplesByKey.get(samplesKey);
            // The first sample for a key creates its list and later ones append, so each list is
            // in recording order.
            if (sampleList != null) {
                sampleList.add(sample);
            } else {
                sampleList = new ArrayList<MemorySample>();
                sampleList.add(sample);
                samplesByKey.put(samplesKey, sampleList);
            }
        }
    }

    /**
     * Both calls only ask the runtime to collect and finalize; neither guarantees memory is freed
     * on return.
     */
    public static void collectGarbage() {
        Runtime.getRuntime().gc();
        Runtime.getRuntime().runFinalization();
    }

    /**
     * Gson fills the private fields from JSON keys of the same names; an absent boolean stays
     * false and an absent journalTag or getterType stays null. Each static accessor throws on a
     * null config.
     */
    @Gsonlizable
    public static final class DumperConfig {
        private boolean isEnabled;
        private boolean logNative;
        private String journalTag;
        private GetterType getterType;

        public static boolean isEnabled(final DumperConfig config) {
            return config.isEnabled;
        }

        public static boolean isLogNative(final DumperConfig config) {
            return config.logNative;
        }

        public static String getJournalTag(final DumperConfig config) {
            return config.journalTag;
        }

        public static GetterType getGetterType(final DumperConfig config) {
            return config.getterType;
        }
    }

    /**
     * Every constant builds its getter when the enum initializes, so using any constant also
     * builds the ActivityManager getter, which needs PfCommon's context at that moment.
     */
    public enum GetterType {
        DEBUG(new DebugMemoryGetter()),
        RUNTIME(new RuntimeMemoryGetter()),
        ACTIVITY_MANAGER(new ActivityManagerMemoryGetter());

        final MemoryGetter memoryGetter;

        GetterType(final MemoryGetter memoryGetter) {
            this.memoryGetter = memoryGetter;
        }

        public static final class DebugMemoryGetter extends NativeHeapMemoryGetter{
            public Debug.MemoryInfo memoryInfo;

            /**
             * Valid only after refresh; before the first refresh, memoryInfo is null and this
             * throws.
             */
            @Override
            public long getDalvikPrivateDirty() {
                return memoryInfo.dalvikPrivateDirty;
            }

            /**
             * A new MemoryInfo per call, so one sample never mixes values from two reads.
             */
            @Override
            public void refresh() {
                memoryInfo = new Debug.MemoryInfo();
                Debug.getMemoryInfo(memoryInfo);
            }
        }

        public static final class RuntimeMemoryGetter extends NativeHeapMemoryGetter{
            /**
             * Used Java heap in KiB: total minus free bytes shifted right by 10, e.g. 67108864 -
             * 16777216 = 50331648 bytes gives 49152.
             */
            @Override
            public long getDalvikPrivateDirty() {
                return (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) >> 10;
            }

            @Override
            public void refresh() {
                // Values are read directly from Runtime; nothing to refresh.
            }
        }

        public static final class ActivityManagerMemoryGetter extends NativeHeapMemoryGetter{
            public final ActivityManager activityManager;
            public final int[] pids;
            public Debug.MemoryInfo memoryInfo;

            {
                // The service is looked up once, when the enum builds this getter.
                activityManager = (ActivityManager) PfCommon.getContext().getSystemService(
                        Context.ACTIVITY_SERVICE);
                // Holds only this process's id, so element 0 of the result of getProcessMemoryInfo
                // is this process's MemoryInfo.
                pids = new int[]{Process.myPid()};
            }

            @Override
            public long getDalvikPrivateDirty() {
                return memoryInfo.dalvikPrivateDirty;
            }

            @Override
            public void refresh() {
                memoryInfo = Objects.requireNonNull(activityManager).getProcessMemoryInfo(pids)[0];
            }
        }

        /**
         * Debug reports native heap sizes in bytes, and shifting right by 10 turns them into KiB,
         * e.g. 1048576 becomes 1024; these reads need no refresh.
         */
        public static abstract class NativeHeapMemoryGetter implements MemoryGetter {
            @Override
            public long getNativeHeapTotalSize(){
                return Debug.getNativeHeapSize() >> 10;
            }

            @Override
            public long getNativeHeapAllocatedSize() {
                return Debug.getNativeHeapAllocatedSize() >> 10;
            }

            @Override
            public long getNativeHeapFreeSize() {
                return Debug.getNativeHeapFreeSize() >> 10;
            }
        }
    }

    /**
     * Call refresh before the getters, since the Debug and ActivityManager implementations read
     * the snapshot it takes.
     */
    public interface MemoryGetter {
        long getDalvikPrivateDirty();

        long getNativeHeapTotalSize();

        long getNativeHeapAllocatedSize();

        long getNativeHeapFreeSize();

        void refresh();
    }

    @Gsonlizable
    public static final class MemorySample {

        final long dalvikPrivateDirty;

        final long nativeHeapTotalSize;
        final long nativeHeapAllocatedSize;
        final long nativeHeapFreeSize;

        final String page;
        final String stage;

        final long elapsedTimeMs;

        public MemorySample(final String page, final String stage, final MemoryDumper thiz) {
            this.page = page;
            this.stage = stage;

            // Refresh comes first because two of the getters return values from the snapshot it
            // takes.
            thiz.memoryGetter.refresh();
            dalvikPrivateDirty = thiz.memoryGetter.getDalvikPrivateDirty();

            // With logNative off, the three native fields hold -1 to mark them as not recorded.
            if(thiz.logNative){
                nativeHeapTotalSize = thiz.memoryGetter.getNativeHeapTotalSize();
                nativeHeapAllocatedSize = thiz.memoryGetter.getNativeHeapAllocatedSize();
                nativeHeapFreeSize = thiz.memoryGetter.getNativeHeapFreeSize();
            } else {
                nativeHeapTotalSize = -1L;
                nativeHeapAllocatedSize = -1L;
                nativeHeapFreeSize = -1L;
            }

            elapsedTimeMs = System.currentTimeMillis() - thiz.startTimeMs;
        }
    }

    /**
     * Captures the generic type List<MemorySample> for Gson, which a plain Class object cannot
     * express; the private constructor allows instances only inside MemoryDumper.
     */
    public static final class MemorySampleListType extends TypeToken<List<MemorySample>> {
        private MemorySampleListType() {}
    }
}
