/*
 * Keeps a local database copy of the server's effect-pack tree and pack templates, and resolves
 * localized pack and item names from it. syncEffectPacks runs a display-order fetch and the pack
 * fetch at the same time. fetchEffectPacks loads the tree and compares each pack's lastModified
 * with the stored metadata to choose which packs to refresh. It then requests their templates in
 * batches of 30, and saveToDatabase writes the tree, metadata and i18n rows inside one CursorUtils
 * transaction. getCachedSync shares one sync among overlapping callers through cachedCompletable,
 * and that slot is cleared when the sync ends. Preferences store the fetched display order and the
 * language of the last completed sync.
 */
package com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities;

import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.effect.EffectPackI18nInfo;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackI18nInfoDao;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackI18nMap;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackInfo;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemI18nInfo;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemI18nInfoDao;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemI18nMap;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemInfo;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemMetadata;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemMetadataDao;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackMetadata;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackMetadataDao;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackTreeDao;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackUsage;
import com.torletro.youcammakeup.database.ymk.effect.EffectUsageType;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.Value;
import app.image.ImageLoader2;
import com.torletro.youcammakeup.utility.networkcache.Factory;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.pf.common.android.DeviceUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.DatabaseSharedPreferences;
import com.pf.common.utility.Log;
import com.pf.common.utility.LocaleDefaults;
import com.pf.common.utility.ModelPathDecoders;

import app.launcher3.CursorUtils;
import app.multilayer.DatabaseHelper;
import app.network.response.EffectTreeResponse;
import app.network.response.ResultResponse2;
import app.network.response.TemplateResponse;

import com.torletro.youcammakeup.utility.networkcache.JsonConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Completable;
import io.reactivex.CompletableSource;
import io.reactivex.Observable;

import io.reactivex.functions.Function;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class EffectNameResolver {

    /**
     * Shared store for the keys "EffectsPackDisplayOrderKey", written by fetchDisplayOrder, and
     * "EffectsPackLanguage", written after a completed sync.
     */
    public static final ModelPathDecoders preferences = new ModelPathDecoders(DatabaseSharedPreferences.getInstance("EffectPackHelper"));
    /**
     * Holds the sync that is currently shared by getCachedSync callers, or null when none is
     * pending.
     */
    public static final AtomicReference<Completable> cachedCompletable = new AtomicReference<>();

    public static ModelPathDecoders getPreferences() {
        return preferences;
    }

    public static void saveEffectTreeAndItems(EffectTreeResponse effectTree, List<TemplateResponse> templates, Collection<String> updatedGuids) {
        saveToDatabase(effectTree, templates, updatedGuids);
    }

    /**
     * Lookup order: the entry for language, otherwise the "def" entry, otherwise the item's locale
     * resolver. When packItemInfo is null the result is "". If i18n holds only "def" titled "Glam"
     * and language is "fr", the result is "Glam". An entry for language with an empty title does
     * not fall back to "def"; it goes straight to packItemInfo.
     */
    public static String getLocalizedTitle(@Nullable EffectPackItemI18nMap i18n, @Nullable EffectPackItemInfo packItemInfo, @NonNull String language) {
        if (i18n != null && !i18n.isEmpty()) {
            final EffectPackItemI18nMap.LocalizedText text = i18n.containsKey(language) ? i18n.get(language) : i18n.getOrDefault("def", EffectPackItemI18nMap.LocalizedText.EMPTY);
            if (text != null && !TextUtils.isEmpty(text.getTitle())) {
                return text.getTitle();
            }
        }
        return packItemInfo == null ? "" : packItemInfo.getLocaleResolver().getLocalized();
    }

    /**
     * Same lookup as getLocalizedTitle, for pack names: an empty text for language or "def" falls
     * through to packInfo, or to "" when packInfo is null.
     */
    public static String getLocalizedName(@Nullable EffectPackI18nMap i18n, @Nullable EffectPackInfo packInfo, @NonNull String language) {
        if (i18n != null && !i18n.isEmpty()) {
            final String text = i18n.containsKey(language) ? i18n.get(language) : i18n.getOrDefault("def", "");
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }
        return packInfo == null ? "" : packInfo.getLocaleResolver().getLocalized();
    }

    /**
     * Falls back to the built-in pattern when no order has been fetched yet or the stored value is
     * empty.
     */
    public static String getDisplayOrder(){
        final String displayOrder = getPreferences().getString("EffectsPackDisplayOrderKey", "");
        return TextUtils.isEmpty(displayOrder) ? "FPPFFPPFFPPFFFF" : displayOrder;
    }

    /**
     * The checks run in order and ignore case. Language "in" becomes "id", tag "zh_cn" becomes
     * "chs", tag "zh_tw" becomes "cht", and any other value is returned as the bare language. The
     * "in" check wins even if a tag would also match.
     */
    public static String getLanguageCode() {
        final String localeTag = LocaleDefaults.getCurrentLocaleTag();
        final Locale locale = LocaleDefaults.getCurrentLocale();
        final String language = locale.getLanguage();
        return "in".equalsIgnoreCase(language) ? "id" : "zh_cn".equalsIgnoreCase(localeTag) ? "chs" : "zh_tw".equalsIgnoreCase(localeTag) ? "cht" : language;
    }

    /**
     * The order is the priority: for an Indonesian locale the result is ["id", "def"].
     */
    public static List<String> getLanguageCandidates() {
        final List<String> results = new ArrayList<>();
        results.add(getLanguageCode());
        results.add("def");
        return results;
    }

    /**
     * The tree table is always fully replaced. When updatedSubGuids is null, all metadata and i18n
     * tables are wiped before the new rows are inserted. Otherwise only the rows for the listed
     * guids are deleted, fetched rows are inserted or replaced, and rows of other packs are kept.
     * All rows are built before the database is opened, so a conversion error leaves the tables
     * untouched.
     */
    public static void saveToDatabase(@NonNull EffectTreeResponse effectTree, @NonNull List<TemplateResponse> templateResponses, @Nullable Collection<String> updatedSubGuids) {
        Objects.requireNonNull(effectTree);
        Objects.requireNonNull(templateResponses);
        final List<EffectPackUsage> treeItems = buildPackUsages(effectTree);
        final Pair<List<EffectPackMetadata>, List<EffectPackItemMetadata>> metadataPair = getMetadataPair(templateResponses);
        final Pair<List<EffectPackI18nInfo>, List<EffectPackItemI18nInfo>> i18nPair = getI18nPair(templateResponses);
        final SQLiteDatabase database = DatabaseHelper.getWritableDatabase();
        // Without a writable database the call returns without saving anything and without raising
        // an error.
        if (database != null) {
            CursorUtils.runInTransaction(database, new Runnable() {
                @Override
                public void run() {
                    EffectPackTreeDao.INSTANCE.deleteAll(database);
                    EffectPackTreeDao.INSTANCE.insertOrReplaceAll(database, treeItems);
                    // Each delete runs before its insert, so a guid that appears in both sets
                    // keeps the freshly written row rather than losing it.
                    if (updatedSubGuids == null) {
                        EffectPackMetadataDao.INSTANCE.deleteAll(database);
                    } else {
                        EffectPackMetadataDao.INSTANCE.deleteByGuids(database, updatedSubGuids);
                    }
                    EffectPackMetadataDao.INSTANCE.insertOrReplaceAll(database, metadataPair.first);
                    if (updatedSubGuids == null) {
                        EffectPackItemMetadataDao.INSTANCE.deleteAll(database);
                    } else {
                        EffectPackItemMetadataDao.INSTANCE.deleteByPackGuids(database, updatedSubGuids);
                    }

                    EffectPackItemMetadataDao.INSTANCE.insertOrReplaceAll(database, metadataPair.second);
                    if (updatedSubGuids == null) {
                        EffectPackI18nInfoDao.INSTANCE.deleteAll(database);
                    } else {
                        EffectPackI18nInfoDao.INSTANCE.deleteByPackGuids(database, updatedSubGuids);
                    }

                    EffectPackI18nInfoDao.INSTANCE.insertOrReplaceAll(database, i18nPair.first);

                    if (updatedSubGuids == null) {
                        EffectPackItemI18nInfoDao.INSTANCE.deleteAll(database);
                    } else {
                        EffectPackItemI18nInfoDao.INSTANCE.deleteByPackGuids(database, updatedSubGuids);
                    }
                    EffectPackItemI18nInfoDao.INSTANCE.insertOrReplaceAll(database, i18nPair.second);
                }
            });
        }
    }

    public static void saveLanguage(final String language){
        getPreferences().putString("EffectsPackLanguage", language);
    }

    /**
     * A stored language of "" (nothing synced yet) or a changed device language counts as updated
     * and forces every pack to be refetched. The language is saved only after both fetches
     * complete, so a failed sync repeats the full refresh next time.
     */
    public static CompletableSource syncEffectPacks() {
        final String language = Value.getDeviceLanguage();
        final boolean updated = !TextUtils.equals(language, getPreferences().getString("EffectsPackLanguage", ""));
        // mergeArray subscribes to both Completables at once; an error from either one fails the
        // whole sync.
        return Completable.mergeArray(fetchDisplayOrder(), fetchEffectPacks(updated)).doOnComplete(() -> saveLanguage(language));
    }

    /**
     * After this, the next getCachedSync call installs and returns a new sync instead of the
     * finished one.
     */
    public static void clearCache() {
        cachedCompletable.set(null);
    }

    /**
     * Only the first result's value is stored. An empty result list keeps the previously saved
     * order.
     */
    public static Completable fetchDisplayOrder(){
        return new Factory.ChannelTypesTask(Collections.singleton("EffectsPackDisplayOrder")).build().doOnSuccess(new Consumer<ResultResponse2>() {
            @Override
            public void accept(ResultResponse2 resultResponse2) {
                if (!CollectionUtils.isCollectionEmpty(resultResponse2.getResults())) {
                    getPreferences().putString("EffectsPackDisplayOrderKey", resultResponse2.getResults().get(0).getValue());
                }
            }
        }).ignoreElement();
    }

    /**
     * When language is true, every guid in the tree is refetched regardless of lastModified. The
     * two holders carry the tree and the list of stale guids from the map step to the save step.
     * They are created per call rather than per subscription.
     */
    @WorkerThread
    public static Completable fetchEffectPacks(boolean language) {

        AtomicReference<EffectTreeResponse> tree = new AtomicReference<>();
        AtomicReference<Collection<String>> usages = new AtomicReference<>();

        return new Factory.FeaturedTask().build()
                .map(new Function<EffectTreeResponse, List<String>>() {
                    @Override
                    public List<String> apply(EffectTreeResponse effectTreeResponse) {
                        // An empty or missing tree emits no guids; tree stays unset, and the save
                        // step is then skipped.
                        if (effectTreeResponse == null || CollectionUtils.isCollectionEmpty(effectTreeResponse.getEffectTree()) || CollectionUtils.isCollectionEmpty(effectTreeResponse.getEffectTree().get(0).getEffects())) {
                            return Collections.emptyList();
                        }
                        Log.debug("EffectPackHelper", "GetEffectTree success");

                        // The tree is recorded only after the emptiness checks pass, so
                        // buildPackUsages later can rely on the first tree node having effects.
                        tree.set(effectTreeResponse);

                        // A null readable database throws here, which fails the returned
                        // Completable before anything is fetched or saved.
                        SQLiteDatabase database = DatabaseHelper.getReadableDatabase();
                        Objects.requireNonNull(database);
                        // Maps.uniqueIndex throws IllegalArgumentException if two stored metadata
                        // rows share a guid.
                        final Map<String, EffectPackMetadata> metadataMap = Maps.uniqueIndex(EffectPackMetadataDao.INSTANCE.getAll(database), metadata -> Objects.requireNonNull(metadata).guid);
                        final List<String> guids = new LinkedList<>();

                        // guids stored locally that are no longer in the effect tree
                        final List<String> machineLearningGuids = Collections.synchronizedList(new LinkedList<>());
                        // The list starts with every stored guid, and the loop removes each guid
                        // still present in the tree. What remains is the set of packs the server
                        // no longer lists.
                        machineLearningGuids.addAll(metadataMap.keySet());
                        // The holder is set before the loop, but it references the same list that
                        // the loop shrinks, so the save step sees the final contents.
                        usages.set(machineLearningGuids);

                        for (EffectTreeResponse.EffectItem2 item : effectTreeResponse.getEffectTree().get(0).getEffects()) {
                            final String guid = item.getGuid();
                            final EffectPackMetadata metadata = metadataMap.get(guid);
                            // Example: stored lastModified 100 and tree value 120 means the pack
                            // is refetched. Values of 120 and 120 mean it is skipped unless the
                            // language changed. A guid with no stored metadata is always fetched.
                            if (metadata == null || metadata.lastModified < item.getLastModified() || language) {
                                guids.add(guid);
                            }
                            machineLearningGuids.remove(guid);
                        }

                        return guids;
                    }
                })
                .flatMapObservable(new Function<List<String>, Observable<TemplateResponse>>() {
                    @Override
                    public Observable<TemplateResponse> apply(List<String> guids) {
                        // For example, 65 guids become batches of 30, 30 and 5, so three template
                        // requests run. flatMapSingle may deliver them in any order, which is
                        // harmless because toList only gathers them for the save step.
                        return Observable.fromIterable(Lists.partition(guids, 30))
                                .flatMapSingle(subIds -> Factory.getTemplates(subIds));
                    }
                })
                .toList()
                .doOnSuccess(new Consumer<List<TemplateResponse>>() {
                    @Override
                    public void accept(List<TemplateResponse> effects) {
                        Log.debug("EffectPackHelper", "GetEffectByGuid success");
                        // update db
                        if (tree.get() != null) {
                            // The stale-guid list is passed as updatedSubGuids. Metadata and i18n
                            // rows for packs dropped from the tree are deleted, fetched packs are
                            // replaced by insertOrReplaceAll, and all other packs keep their rows.
                            saveEffectTreeAndItems(tree.get(), effects, usages.get());
                        }
                    }
                })
                .ignoreElement();
    }

    /**
     * Each call builds a candidate sync but installs it only when the slot is empty. If another
     * thread installs its sync between the read and the compareAndSet, the loop runs again and
     * returns that one. defer postpones the language read and the fetches until someone
     * subscribes. cache() lets later subscribers share one run and its result, and doFinally
     * empties the slot when that run ends.
     */
    public static Completable getCachedSync() {
        Completable old;
        final Completable sync = Completable.defer(() -> syncEffectPacks())
                .subscribeOn(Schedulers.io())
                .doFinally(() -> clearCache())
                .cache();
        do {
            final AtomicReference<Completable> atomic = cachedCompletable;
            old = atomic.get();
            if (old != null) {
                return old;
            }
        } while (!cachedCompletable.compareAndSet(null, sync));
        return sync;
    }

    /** getCachedSync under the names the editor and the camera call. */
    public static Completable sync() {
        return getCachedSync();
    }

    public static Completable preload() {
        return getCachedSync();
    }

    /**
     * Flattens the templates of all responses into one list of pack rows and one list of item
     * rows, in response order.
     */
    @NonNull
    public static Pair<List<EffectPackMetadata>, List<EffectPackItemMetadata>> getMetadataPair(@NonNull List<TemplateResponse> responses) {
        final List<EffectPackMetadata> packMetadataList = new LinkedList<>();
        final List<EffectPackItemMetadata> packItemMetadataList = new LinkedList<>();
        for (TemplateResponse tr : responses) {
            final Pair<List<EffectPackMetadata>, List<EffectPackItemMetadata>> metadataPair = buildPackMetadata(tr.getTemplates());
            packMetadataList.addAll(metadataPair.first);
            packItemMetadataList.addAll(metadataPair.second);
        }
        return new Pair<>(packMetadataList, packItemMetadataList);
    }

    /**
     * Each localized name yields one pack row and each localized item title yields one item row.
     * Both kinds carry the pack guid, which deleteByPackGuids in saveToDatabase uses to remove
     * them.
     */
    public static Pair<List<EffectPackI18nInfo>, List<EffectPackItemI18nInfo>> getI18nPair(@NonNull List<TemplateResponse> responses) {
        final List<EffectPackI18nInfo> packI18nInfoList = new LinkedList<>();
        final List<EffectPackItemI18nInfo> packItemI18nInfoList = new LinkedList<>();
        for (TemplateResponse tr : responses) {
            for (TemplateResponse.Template template : tr.getTemplates()) {
                final String packGuid = template.getGuid();
                packI18nInfoList.addAll(buildPackI18nInfos(packGuid, template.getI18n()));
                for (TemplateResponse.TemplateItem item : template.getItems()) {
                    packItemI18nInfoList.addAll(buildItemI18nInfos(item.getItemGUID(), packGuid, item.getI18n()));
                }
            }
        }
        return Pair.create(packI18nInfoList, packItemI18nInfoList);
    }

    /**
     * On a device for which DeviceUtils.isSpecialDevice() is true and a template has a non-empty
     * HD item, the download URL, checksum and size come from that item's JSON. Every other field,
     * and the item rows, are built the same way in both cases.
     */
    @NonNull
    public static Pair<List<EffectPackMetadata>, List<EffectPackItemMetadata>> buildPackMetadata(@NonNull List<TemplateResponse.Template> templates) {
        final List<EffectPackMetadata> packMetadataList = new LinkedList<>();
        final List<EffectPackItemMetadata> packItemMetadataList = new LinkedList<>();
        for (TemplateResponse.Template template : templates) {
            final EffectPackMetadata.Builder packBuilder = EffectPackMetadata.builder();
            if (DeviceUtils.isSpecialDevice() && !TextUtils.isEmpty(template.getInfo().getHdItem())) {
                final TemplateResponse.DownloadInfo info = JsonConverter.GsonHelper.fromJson(template.getInfo().getHdItem(), TemplateResponse.DownloadInfo.class);
                packBuilder.setDownloadUrl(info.getDownloadURL());
                packBuilder.setDownloadChecksum(info.getDownloadCheckSum());
                packBuilder.setDownloadFileSize(info.getDownloadFileSize());
            } else {
                packBuilder.setDownloadUrl(template.getDownloadurl());
                packBuilder.setDownloadChecksum(template.getDownloadChecksum());
                packBuilder.setDownloadFileSize(template.getDownloadFileSize());
            }
            packMetadataList.add(packBuilder.setGuid(template.getGuid())
                    .setName(template.getName())
                    .setUsageType(EffectUsageType.fromText(template.getUsageType()))
                    .setThumbnail(template.getThumbnail())
                    .setExpiredDate(template.getExpireddate())
                    .setLastModified(template.getLastModified())
                    .setPromotionEndDate(template.getPromotionEndDate())
                    .setPublishDate(template.getPublishdate())
                    .setSupportedTypes(toSupportedTypesMask(template.getSupportType()))
                    .build());
            packItemMetadataList.addAll(buildItemMetadata(template.getGuid(), template.getItems()));
        }
        return new Pair<>(packMetadataList, packItemMetadataList);
    }

    /**
     * Reads only the first node of the tree, so the tree must have at least one node with an
     * effects list. fetchEffectPacks checks this before it keeps a tree.
     */
    @NonNull
    public static List<EffectPackUsage> buildPackUsages(@NonNull EffectTreeResponse effectTree) {
        final List<EffectTreeResponse.EffectItem2> items = effectTree.getEffectTree().get(0).getEffects();
        final List<EffectPackUsage> effectPackUsages = new LinkedList<>();
        for (EffectTreeResponse.EffectItem2 item: items) {
            effectPackUsages.add(
                    EffectPackUsage.builder()
                            .setGuid(item.getGuid())
                            .setLastModified(item.getLastModified())
                            .setUsageType(EffectUsageType.fromText(item.getUsageType()))
                            .setSupportedTypes(toSupportedTypesMask(item.getSupportTypes()))
                            .build());
        }
        return effectPackUsages;
    }

    /**
     * One row per localized title, each keyed by both item and pack guid. An empty list yields no
     * rows.
     */
    public static List<EffectPackItemI18nInfo> buildItemI18nInfos(final String itemGuid, final String packGuid, final List<TemplateResponse.LocalizedTitle> localizedTitleList) {
        final List<EffectPackItemI18nInfo> effectPackItemI18nInfoList = new LinkedList<>();
        for (TemplateResponse.LocalizedTitle item : localizedTitleList) {
            effectPackItemI18nInfoList.add(new EffectPackItemI18nInfo(itemGuid, packGuid, item.getLang(), item.getTitle(), item.getDescription()));
        }
        return effectPackItemI18nInfoList;
    }

    public static List<EffectPackI18nInfo> buildPackI18nInfos(final String guid, final List<TemplateResponse.LocalizedName> localizedNameList) {
        final List<EffectPackI18nInfo> effectPackI18nInfoList = new LinkedList<>();
        for (TemplateResponse.LocalizedName item : localizedNameList) {
            effectPackI18nInfoList.add(new EffectPackI18nInfo(guid, item.getLang(), item.getName()));
        }
        return effectPackI18nInfoList;
    }

    /**
     * Copies each template item's fields into a row tagged with packGuid, keeping the item order.
     */
    @NonNull
    public static Collection<EffectPackItemMetadata> buildItemMetadata(@NonNull String packGuid, @NonNull List<TemplateResponse.TemplateItem> items)  {
        final List<EffectPackItemMetadata> effectPackItemMetadataList = new LinkedList<>();

        for (TemplateResponse.TemplateItem item : items) {
            effectPackItemMetadataList.add(
                    EffectPackItemMetadata.builder()
                            .setPackGuid(packGuid)
                            .setGuid(item.getItemGUID())
                            .setTitle(item.getTitle())
                            .setDescription(item.getDescription())
                            .setThumbnail(item.getThumbnailURL())
                            .setNote(item.getNote())
                            .build()
            );
        }
        return effectPackItemMetadataList;
    }

    /**
     * The flags are live = 1, capture = 2 and edit = 4, matched without regard to case. Unknown
     * strings are ignored, repeats have no effect, and an empty list gives 0. For example,
     * ["Live", "edit", "live"] gives 1 | 4 = 5.
     */
    public static int toSupportedTypesMask(@NonNull List<String> supportedTypes) {
        int mask = 0;
        for (String type : supportedTypes) {
            if ("live".equalsIgnoreCase(type)) {
                mask |= 1;
            } else if ("edit".equalsIgnoreCase(type)) {
                mask |= 4;
            } else if ("capture".equalsIgnoreCase(type)) {
                mask |= 2;
            }
        }
        return mask;
    }
}
