/*
 * Loads the face detection and alignment models into the native skin beautifier and counts how
 * many users share it. loadInternalModels resolves two paths from the engine's version list and
 * passes them to the native setter, whose override throws on a nonzero code. acquireRef and
 * releaseRef adjust the count under the lock borrowed from a VenusPhotoModelLoader. The release
 * that starts from a count of 1 hands the instance to VenusSkinBeautifyHolder.releaseInstance.
 * getFileInfo and describeState build a report of each model file's existence, SHA-256 and size,
 * which is logged when waiting for the models fails.
 */
package com.torletro.youcammakeup.core;

import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.jniproxy.CUISkinBeautify;
import com.torletro.youcammakeup.jniproxy.UIFaceModelCacheVector;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.pf.common.utility.ExceptionUtils;
import com.pf.common.utility.Log;
import com.pf.common.utility.StringUtils;
import threading.ThreadChecks;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.ReentrantLock;

public class VenusSkinBeautifier  extends CUISkinBeautify {
    public static class FileInfo2 {
        public String path;
        public boolean exists;
        public String sha256;
        public long length;

        public FileInfo2(String path, boolean exists, String sha256, long length) {
            this.path = path;
            this.exists = exists;
            this.sha256 = sha256;
            this.length = length;
        }

        @Override
        public String toString() {
            return "{" +
                    "path='" + path + '\'' +
                    ", isExist=" + exists +
                    ", SHA-256='" + sha256 + '\'' +
                    ", length=" + length +
                    '}';
        }
    }

    /**
     * A null or empty path, as judged by StringUtils.isEmpty, gives an empty record with length 0.
     * A missing file gets hash "n/a" and the fixed negative length below. An existing file that
     * cannot be read keeps its real length but gets hash "n/a".
     */
    public static FileInfo2 getFileInfo(String path) {
        if (StringUtils.isEmpty(path)) {
            return new FileInfo2("", false, "", 0);
        }
        File file = new File(path);
        boolean exists = file.exists();
        String sha256;
        long length;
        if (exists) {
            try {
                // Streams the whole file through Guava's SHA-256 and renders the digest as hex.
                sha256 = Files.asByteSource(file).hash(Hashing.sha256()).toString();
            } catch (IOException e) {
                sha256 = "n/a";
            }
            length = file.length();
        } else {
            sha256 = "n/a";
            length = -987654321;
        }
        return new FileInfo2(path, exists, sha256, length);
    }

    /**
     * Shares the loader's modelLock, so reference counting excludes any code holding that same
     * lock.
     */
    public final ReentrantLock lock;
    public volatile String detectModelPath;
    public volatile String alignModelPath;
    public volatile boolean aiTracking;
    /**
     * Guarded by lock in acquireRef and releaseRef; describeState reads it without the lock.
     */
    public int refCount;

    public VenusSkinBeautifier(VenusPhotoModelLoader venusPhotoModelLoader) {
        lock = venusPhotoModelLoader.modelLock;
    }

    @WorkerThread
    public void loadInternalModels(boolean isAiTracking) {
        ThreadChecks.assertWorkerThread();
        UIFaceModelCacheVector versions = new UIFaceModelCacheVector();
        int result = getInternalModelVersion(versions);
        if (result != 0) {
            throw new RuntimeException("GetInternalModelVersion failed. result=" + Integer.toHexString(result));
        }
        // Only entries 0 and 1 are used. The fields are set before the native call so that
        // describeState can report them if loading fails.
        detectModelPath = new ModelPathDecoders.DetectModelPathDecoder(versions.get(0)).getPath();
        alignModelPath = new ModelPathDecoders.AlignModelPathDecoder(versions.get(1)).getPath();
        aiTracking = isAiTracking;
        try {
            setInternalModelPaths(detectModelPath, alignModelPath, isAiTracking);
        } catch (Throwable e) {
            Log.error("BaseVenusSkinBeautify", "SetInternalModelPaths failed", e);
            throw ExceptionUtils.wrap(e);
        }
    }

    /**
     * Zero is success. Any other code throws with the hex code and both paths, and
     * loadInternalModels logs and wraps that exception.
     */
    @Override
    public final int setInternalModelPaths(String detectModelPath, String alignModelPath, boolean aiTracking) {
        int result = super.setInternalModelPaths(detectModelPath, alignModelPath, aiTracking);
        if (result != 0) {
            throw new RuntimeException("SetInternalModelPaths failed. " +
                    "result=" + Integer.toHexString(result) +
                    ", detect=" + detectModelPath +
                    ", align=" + alignModelPath);
        }
        return result;
    }

    public final String describeState() {
        FileInfo2 detect = getFileInfo(detectModelPath);
        FileInfo2 align = getFileInfo(alignModelPath);
        return "isAiTracking: " + aiTracking + ", refCount = " + refCount + " " + detect + align;
    }

    public final void acquireRef() {
        lock.lock();
        try {
            ++refCount;
        } finally {
            lock.unlock();
        }
    }

    public final void releaseRef() {
        lock.lock();
        try {
            Log.info("BaseVenusSkinBeautify", "onDestroy start, refCount = " + refCount);
            // The release happens while the count is still 1, and the decrement below then takes
            // it to 0. Two users, for example, release on the second call only.
            if (refCount == 1) {
                Log.info("BaseVenusSkinBeautify", "onDestroy refCount == 1, release start");
                VenusSkinBeautifyHolder.releaseInstance(this);
                Log.info("BaseVenusSkinBeautify", "releaseVenusSkinBeautify done");
            }
            // At 0, nothing is released or decremented and only an error is logged, so the count
            // stays at zero rather than going negative.
            if (refCount > 0) {
                Log.info("BaseVenusSkinBeautify", "onDestroy refCount > 0, count--");
                --refCount;
            } else {
                Log.error("BaseVenusSkinBeautify", "onDestroy", new IllegalStateException("Didn't call onCreate first."));
            }
        } finally {
            Log.info("BaseVenusSkinBeautify", "onDestroy end");
            lock.unlock();
        }
    }

    /**
     * Polls every 10 ms with no timeout. An interrupt restores the flag and returns quietly, and a
     * failure in isModelLoaded is only logged, so returning does not prove the models are loaded.
     */
    public final void waitModelLoaded() {
        try {
            while (!isModelLoaded()) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    Log.warn("BaseVenusSkinBeautify", "waitModelLoaded", e);
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        } catch (Throwable e) {
            Log.error("BaseVenusSkinBeautify", "isModelLoaded failed.", new RuntimeException(describeState(), e));
        }
    }
}
