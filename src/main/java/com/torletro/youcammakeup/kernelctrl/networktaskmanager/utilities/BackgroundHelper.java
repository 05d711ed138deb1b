/*
 * Fetches the promoted background list from the network, looks up full template metadata for each
 * listed guid in batches, and replaces the stored background rows with the result. getCachedTask,
 * also reached through sync, is the entry point. It shares one in-flight Completable through
 * pendingTask, whose deferred body is fetchBackgrounds. fetchBackgrounds runs buildFetchTask's
 * chain of extractIds, then loadMetadata with sortByOrder, then onMetadataLoaded, which saves
 * through toQueuedItems and insertItems inside a transaction. The device language is written to
 * preferences only after the whole chain completes.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.BaseDao;
import com.torletro.youcammakeup.database.ymk.background.BackgroundMetadata;
import com.torletro.youcammakeup.database.ymk.background.BackgroundUsageType;
import com.torletro.youcammakeup.database.ymk.background.EffectPackMetadataDao;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.torletro.youcammakeup.utility.networkcache.JsonConverter;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.pf.common.android.DeviceUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.DatabaseSharedPreferences;
import com.pf.common.utility.Log;
import com.pf.common.utility.NamedPreferences;

import app.network.response.ResultResponse;
import app.network.response.TemplateResponse;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import app.multilayer.DatabaseHelper;

import lombok.val;

import app.launcher3.CursorUtils;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.CompletableSource;
import io.reactivex.schedulers.Schedulers;

/** Fetches the background metadata and stores it in the database. */
public class BackgroundHelper {

    /** Stores the language of the saved background metadata. */
    public static final NamedPreferences preferences;
    /**
     * Holds the shared fetch while one is in flight and null otherwise; getCachedTask installs it
     * with compareAndSet, and clearCache resets it when the fetch ends.
     */
    public static final AtomicReference<Completable> pendingTask;

    static {
        preferences = new NamedPreferences(DatabaseSharedPreferences.getInstance("BackgroundHelper"));
        pendingTask = new AtomicReference<>();
    }

    /**
     * Converts the templates before touching the database; when DatabaseHelper returns no
     * database, nothing is written and no error is raised.
     */
    public static void saveBackgroundItems(@NonNull List<TemplateResponse.Template> metadata) {
        Objects.requireNonNull(metadata);
        val cursor = toQueuedItems(metadata);
        val database = DatabaseHelper.getDatabase();
        if (database != null) {
            // The delete and the insert in insertItems run as one lambda handed to
            // CursorUtils.runInTransaction, so they are kept together.
            CursorUtils.runInTransaction(database, () -> insertItems(database, cursor));
        }
    }

    /**
     * Clears every row the dao holds, then writes the new list, so afterwards the stored set
     * matches only the latest fetch; an empty list leaves nothing stored.
     */
    public static void insertItems(SQLiteDatabase database,
            List<BackgroundMetadata> metadata) {
        BaseDao helper = EffectPackMetadataDao.INSTANCE;
        helper.deleteAll(database);
        helper.insertOrReplaceAll(database, metadata);
    }

    /**
     * Returns guids in first-seen order with duplicates dropped; for example, contents with guids
     * a, b, a, c give [a, b, c]. A null response, null result or empty contents give an empty
     * list. Dropping duplicates matters because sortByOrder uses Ordering.explicit, which rejects
     * a list with repeated values.
     */
    public static List<String> extractIds(ResultResponse metadata) {
        List<String> items = new LinkedList<>();
        if (metadata == null || metadata.getResult() == null) {
            return items;
        }
        val contents = metadata.getResult().getContents();
        if (CollectionUtils.isCollectionEmpty(contents)) {
            return items;
        }

        for (ResultResponse.ContentItem content : contents) {
            // contains on a LinkedList scans the whole list, so this loop is quadratic in the
            // number of contents.
            if (items.contains(content.getGuid())) {
                continue;
            }
            items.add(content.getGuid());
        }

        return items;
    }

    public static String getItemKey(TemplateResponse.Template metadata) {
        return validation.Preconditions2.checkNotNull(metadata).getGuid();
    }

    /**
     * Sorts the given list in place by each template's guid position in metadataSource and returns
     * that same list. Comparing a template whose guid is not in metadataSource makes
     * Ordering.explicit throw, which inside loadMetadata's map ends the Single with an error.
     */
    public static List<TemplateResponse.Template> sortByOrder(List<String> metadataSource,
            List<TemplateResponse.Template> metadata) {
        Collections.sort(metadata, Ordering.explicit(metadataSource).onResultOf(BackgroundHelper::getItemKey));

        return metadata;
    }

    /**
     * Splits ids into consecutive batches of at most 30, so 70 ids give requests of 30, 30 and 10.
     * It requests each batch, flattens all returned templates into one list, then restores the
     * order of ids, because flatMapSingle can merge batch results out of order.
     */
    public static Single<List<TemplateResponse.Template>> loadMetadata(List<String> ids) {
        return Observable.fromIterable(Lists.partition(ids, 30))
                .flatMapSingle(Factory::getTemplates)
                .flatMapIterable(TemplateResponse::getTemplates)
                .toList()
                .map(metadata -> BackgroundHelper.sortByOrder(ids, metadata));
    }

    /**
     * Saves synchronously on the calling thread and then returns an already completed source; an
     * exception thrown while saving surfaces from flatMapCompletable as an error.
     */
    public static CompletableSource onMetadataLoaded(List<TemplateResponse.Template> metadata) {
        Log.debug("BackgroundHelper", "get background metadata success");
        BackgroundHelper.saveBackgroundItems(metadata);

        return Completable.complete();
    }

    public static void saveLanguage(String language) {
        preferences.putStringIfChanged("BackgroundLanguage", language);
    }

    /**
     * The language is read before the fetch and saved only on completion, so a failed fetch keeps
     * the previously stored language.
     */
    public static CompletableSource fetchBackgrounds() {
        val language = Value.getDeviceLanguage();
        val shouldUpdate = !TextUtils.equals(language, preferences.getString("BackgroundLanguage", ""));
        return buildFetchTask(shouldUpdate).doOnComplete(() -> saveLanguage(language));
    }

    /**
     * Runs from doFinally once the shared fetch completes or fails, so the next getCachedTask call
     * starts a fresh fetch instead of replaying the old result.
     */
    public static void clearCache() {
        pendingTask.set(null);
    }

    @WorkerThread
    public static Completable buildFetchTask(boolean shouldUpdate) {
        // The request asks for BACKGROUND items of the default channel and passes
        // String.valueOf(3.0F), which is "3.0".
        val getResponseTask = new Factory.GetPromoteItemsTaskBuilder(ChannelUnit.getDefaultChannelId(),
                Factory.GetPromoteItemsTaskBuilder.Type.BACKGROUND, String.valueOf(3.0F));

        return getResponseTask
                .build()
                .map(BackgroundHelper::extractIds)
                .flatMap(BackgroundHelper::loadMetadata).flatMapCompletable(BackgroundHelper::onMetadataLoaded);
    }

    /**
     * Each call builds a new deferred, cached Completable, but it subscribes to nothing until
     * used. The loop returns the stored task if one exists; otherwise compareAndSet installs the
     * new one, retrying if another thread got there first, so concurrent callers share a single
     * fetch. cache() replays completion or error to every subscriber, and subscribeOn moves the
     * work to the io scheduler.
     */
    public static Completable getCachedTask() {
        Completable cached;
        Completable pending = Completable.defer(BackgroundHelper::fetchBackgrounds)
                .subscribeOn(Schedulers.io())
                .doFinally(BackgroundHelper::clearCache)
                .cache();
        do {
            cached = pendingTask.get();
            if (cached != null) {
                return cached;
            }
        } while (!pendingTask.compareAndSet(null, pending));
        return pending;
    }

    /** getCachedTask under the name the editor calls (as EffectNameResolver.sync). */
    public static Completable sync() {
        return getCachedTask();
    }

    /**
     * Builds one BackgroundMetadata per template, in input order. On a tablet whose info carries a
     * non-empty HD item, the download url, checksum and size come from that JSON; otherwise they
     * come from the template's own fields. item.getInfo() is read only on tablets, where it must
     * not be null.
     */
    @NonNull
    public static List<BackgroundMetadata> toQueuedItems(@NonNull List<TemplateResponse.Template> metadata) {
        List<BackgroundMetadata> items = new LinkedList<>();

        for (TemplateResponse.Template item : metadata) {
            BackgroundMetadata.Builder downloadInfoBuilder = BackgroundMetadata.builder();
            // On tablets the info field may carry its own download description as JSON.
            if (DeviceUtils.isTablet() && !TextUtils.isEmpty(item.getInfo().getHdItem())) {
                // Malformed JSON makes fromJson throw, which aborts the whole conversion, so
                // nothing is saved.
                val downloadInfo = JsonConverter.GSON.fromJson(item.getInfo().getHdItem(), TemplateResponse.DownloadInfo.class);
                downloadInfoBuilder.setDownloadUrl(downloadInfo.getDownloadURL())
                        .setDownloadChecksum(downloadInfo.getDownloadCheckSum())
                        .setDownloadFileSize(downloadInfo.getDownloadFileSize());
            } else {
                downloadInfoBuilder.setDownloadUrl(item.getDownloadurl())
                        .setDownloadChecksum(item.getDownloadChecksum())
                        .setDownloadFileSize(item.getDownloadFileSize());
            }

            items.add(downloadInfoBuilder.setGuid(item.getGuid())
                    .setName(item.getName())
                    .setUsageType(BackgroundUsageType.as(item.getUsageType()))
                    .setThumbnail(item.getThumbnail())
                    .setExpiredDate(item.getExpireddate())
                    .setLastModified(item.getLastModified())
                    .setPublishDate(item.getPublishdate())
                    .build());
        }
        return items;
    }
}
