/*
 * Finds benchmark figures for the running device by matching its manufacturer and model against
 * bundled JSON asset files, checked in a fixed order of priority. The lookup runs once, in the
 * background, as a shared future created lazily under a lock; callers either take that future or
 * wait briefly for it through getBenchmarkResult. Each result carries a source label that tells
 * which data set, or the memory-dump fallback, supplied it. Every failure inside the lookup is
 * logged and turned into a null result rather than thrown.
 */
package com.torletro.youcammakeup.unit;

import android.os.AsyncTask;
import android.os.Build;

import androidx.annotation.GuardedBy;

import com.torletro.youcammakeup.debug.MemoryDumper;
import com.torletro.youcammakeup.kernelctrl.TestConfigHelper;
import com.torletro.youcammakeup.utility.StageTimer;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Looks up the rendering benchmark of the current device in the bundled benchmark data.
 */
public final class CloudBenchmark {

    private static final String TAG = "CloudBenchmarkUnit";

    /**
     * One device's figures as read from JSON; the field names match the JSON keys Gson binds to.
     */
    @Gsonlizable public static class DeviceModel {
        public final String  name;
        public final float   fps;
        public final int     res_width;
        public final int     res_height;
        public final float   cpu_fps;

        /**
         * Gson uses this no-arg constructor when present, so keys absent from the JSON keep these
         * defaults, including cpu_fps of -1.
         */
        public DeviceModel() {
            name = "";
            fps = 0.0f;
            res_width = 0;
            res_height = 0;
            cpu_fps = -1.0f;
        }

        public DeviceModel(String name, float fps, float cpu_fps, int res_width, int res_height) {
            this.name = name;
            this.fps = fps;
            this.cpu_fps = cpu_fps;
            this.res_width = res_width;
            this.res_height = res_height;
        }
    }

    /**
     * Root of a benchmark file: a list of manufacturers, each with its own model list.
     */
    @Gsonlizable
    public static class BenchmarkData {
        final List<DeviceEntry> devices = new ArrayList<DeviceEntry>();
    }

    @Gsonlizable
    public static class DeviceEntry {
        final String manufacturer;
        final List<CloudBenchmark.DeviceModel> models;

        public DeviceEntry() {
            this("");
        }

        public DeviceEntry(String manufacturer) {
            this.manufacturer = manufacturer;
            this.models = new ArrayList<CloudBenchmark.DeviceModel>();
        }
    }

    public static class BenchmarkResult {
        public final DeviceModel model;
        public final String source;

        public BenchmarkResult(DeviceModel model, String source) {
            this.model = model;
            this.source = source;
        }
    }

    /**
     * Parses the whole file on every call and returns the first model whose manufacturer and model
     * names exactly equal the device's, case-sensitively; returns null when nothing matches.
     */
    public static DeviceModel findDeviceModel(String filename) throws IOException {
        BenchmarkData data = parseBenchmarkFile(filename);
        for (int i = 0; i < data.devices.size(); ++i) {
            DeviceEntry entry = data.devices.get(i);
            if (entry.manufacturer.equals(Build.MANUFACTURER)) {
                for (int j = 0; j < entry.models.size(); ++j) {
                    if (entry.models.get(j).name.equals(Build.MODEL)) {
                        return entry.models.get(j);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Blocks the caller for at most one second; on timeout or any failure it logs and returns
     * null, while the shared task keeps running so a later call can still get its result.
     */
    public static BenchmarkResult getBenchmarkResult() {
        try {
            BenchmarkResult result = getOrStartBenchmarkTask().get(1, TimeUnit.SECONDS);
            Log.debug(TAG, "[getResult] result.fetchedFrom=" + (result != null ? result.source : null));
            return result;
        } catch (Throwable e) {
            Log.errorWithThrowable(TAG, "", e);
            return null;
        }
    }

   /*
    * Get & start benchmark task.
    *   1. return old task if we have started/finished it before.
    *   2. create and start a new task, then return it.
    *
    * The task's result is null when no benchmark data is found or an error occurs.
    */

    @GuardedBy("lock")
    public static ListenableFutureTask<BenchmarkResult> benchmarkTask = null;
    public static final Object lock = new Object();

    /**
     * Creates and starts the task only on the first call; every later call, whether the task is
     * running or done, gets the same future, so runBenchmark runs once through this path.
     */
    public static ListenableFuture<BenchmarkResult> getOrStartBenchmarkTask() {
        synchronized (lock) {
            if (null == CloudBenchmark.benchmarkTask) {
                CloudBenchmark.benchmarkTask = ListenableFutureTask.create(() -> CloudBenchmark.runBenchmark());
                AsyncTask.THREAD_POOL_EXECUTOR.execute(CloudBenchmark.benchmarkTask);
            }

            return benchmarkTask;
        }
    }

    /**
     * Tries the customized, new and old data sets in that order and stops at the first match, so a
     * device listed in several files takes its figures from the earliest one.
     */
    public static BenchmarkResult runBenchmark() {
        StageTimer.getInstance().stage(0);
        try {
            // When the test config forces a GPU benchmark, no stored figures are returned.
            if (TestConfigHelper.getInstance().isForceGpuBenchmark()) {
                return null;
            }

            // find in customized data
            DeviceModel model = findDeviceModel("assets://AppConfig/cloud_benchmark/ManufacturerModelFps_customized.json");
            if (null != model) {
                logModelFound("initData() find model in customized data", model);
                return new BenchmarkResult(model, "from_customization");
            }

            // find in new data
            model = findDeviceModel("assets://AppConfig/cloud_benchmark/ManufacturerModelFps_new.json");
            if (null != model) {
                logModelFound("initData() find model in new data", model);
                return new BenchmarkResult(model, "from_real_test");
            }

            // find in old data
            model = findDeviceModel("assets://AppConfig/cloud_benchmark/ManufacturerModelFps_old.json");
            if (null != model) {
                logModelFound("initData() find model in old data", model);
                return new BenchmarkResult(model, "from_benchmark");
            }

            Log.debug(TAG, "initData() model is not in builtin result. manufacturer=" + Build.MANUFACTURER + ", model=" + Build.MODEL);

            // use memory dump result as backup
            if (MemoryDumper.INSTANCE.isEnabled()) {
                Log.debug(TAG, "initData() Use MemoryDumper default model");
                // With no match in any file, the memory dumper's tracker model stands in, labelled
                // the same as the old data set.
                return new BenchmarkResult(MemoryDumper.INSTANCE.tracker, "from_benchmark");
            }

            return null;
        } catch (Throwable e) {
            Log.wtfWithThrowable(TAG, "initData() get an error", e);
            return null;
        } finally {
            // Stage 0 was marked at entry, so this logs the total lookup time on every exit path.
            Log.debug(TAG, "initData() spent: " + StageTimer.getInstance().elapsedSince(0, TimeUnit.MILLISECONDS) + "ms");
        }
    }

    /**
     * The try-with-resources closes the asset stream even if Gson throws.
     */
    public static BenchmarkData parseBenchmarkFile(String filename) throws IOException {
        try (Reader reader = new InputStreamReader(AssetUtils.openAssetStream(filename))) {
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(reader, BenchmarkData.class);
        }
    }

    /**
     * The name logged is the device's own model, which equals the matched entry's name because
     * matching required equality.
     */
    public static void logModelFound(String messagePrefix, DeviceModel modelFound) {
        Log.debug(TAG, messagePrefix + ", model is: name=" + Build.MODEL + ", fps=" + modelFound.fps + ", res_width=" + modelFound.res_width + ", res_height=" + modelFound.res_height + ", cpu_fps=" + modelFound.cpu_fps);
    }

}
