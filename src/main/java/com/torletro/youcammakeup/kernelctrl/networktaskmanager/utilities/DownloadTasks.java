package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.pf.common.network.DownloadTask.TaskKey;
import com.pf.common.utility.Log;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemInfo.EffectPackUiData;
import com.torletro.youcammakeup.utility.networkcache.JsonConverter;

import java.util.Collections;
import java.util.Map;

/**
 * Builds the UI data of the effect-pack items that ship with the app (SelfieEffectLookup) from
 * their localized name tables. Each item folder holds its thumbnail; the portrait items also hold
 * the East Asian variant that EffectPackItemInfo.getThumbnailPath picks for those regions.
 */
public final class DownloadTasks {

    private static final String TAG = "DownloadTasks";
    static final String THUMBNAIL = "thumbnail.jpg";
    static final String THUMBNAIL_ASIA = "thumbnail_asia.jpg";

    private DownloadTasks() {
    }

    /** A running effect-pack download (EffectPackDownload's task) as the live effects panel holds it. */
    public static final class DownloadTask {
        private final EffectPackDownload.Task task;

        private DownloadTask(EffectPackDownload.Task task) {
            this.task = task;
        }

        public static DownloadTask of(EffectPackDownload.Task task) {
            return new DownloadTask(task);
        }

        public io.reactivex.Completable toCompletable() {
            return task.toCompletable();
        }

        /** The listener hears the progress until the result is disposed; the download runs on. */
        public io.reactivex.disposables.Disposable withProgress(com.pf.common.network.ProgressListener listener) {
            final io.reactivex.disposables.Disposable listening = io.reactivex.disposables.Disposables.empty();
            task.onProgress(progress -> {
                if (!listening.isDisposed()) {
                    listener.onProgress(progress);
                }
            });
            return listening;
        }
    }

    /** The running effect-pack download of the key (BackgroundDownload's list of running downloads), or null. */
    @Nullable
    public static DownloadTask findTask(TaskKey key) {
        BackgroundDownload.Task task = BackgroundDownload.find(key);
        return task instanceof EffectPackDownload.Task ? new DownloadTask((EffectPackDownload.Task) task) : null;
    }

    /** The holder lets go of its handle; the download runs on (EffectItem finds it again with findTask). */
    public static void release(DownloadTask task) {
    }

    /** An item's UI data: its thumbnail and the names of the JSON table (language code to name). */
    public static EffectPackUiData parseUiData(String nameJson) {
        return new EffectPackUiData(THUMBNAIL, "", parseNames(nameJson));
    }

    /** A portrait item's UI data: as parseUiData, with the East Asian thumbnail beside it. */
    public static EffectPackUiData parsePortraitUiData(String nameJson) {
        return new EffectPackUiData(THUMBNAIL, THUMBNAIL_ASIA, parseNames(nameJson));
    }

    /** Bad JSON is logged and gives an empty table, as EffectPackItemInfo.parseUiData does. */
    private static Map<String, String> parseNames(String nameJson) {
        try {
            Map<String, String> names = JsonConverter.DEFAULT.fromJson(nameJson, new TypeToken<Map<String, String>>() {
            }.getType());
            return names != null ? names : Collections.<String, String>emptyMap();
        } catch (Throwable t) {
            Log.errorWithThrowable(TAG, "[parseNames] failed", t);
            return Collections.emptyMap();
        }
    }
}
