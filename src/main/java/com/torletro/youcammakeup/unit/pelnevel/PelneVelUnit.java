package com.torletro.youcammakeup.unit.pelnevel;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.pf.common.AppContext;
import com.torletro.youcammakeup.database.ymk.makeup.MakeupItemMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.template.PanelDataCenter.SupportMode;
import com.torletro.youcammakeup.utility.networkcache.Factory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import io.reactivex.Completable;
import io.reactivex.Single;

/**
 * The look tree ("pelnevel"): look categories and the looks in each, read through
 * {@link PelneVelRepository} from the tree the server sends (CydaTro), plus the default category that
 * holds the downloaded looks and the "new" badge state of categories.
 */
public final class PelneVelUnit {
    private static final String PREFS_NAME = "PELNEVEL_UNIT";
    private static final String KEY_NEW_BADGE_VISIBLE = "NEW_BADGE_VISIBLE";
    private static final String KEY_NEW_CATEGORY_IDS = "NEW_CATEGORY_IDS";
    private static final long DEFAULT_CATEGORY_ID = -1L;

    /** The preferences of the look tree (category and look orders, badges). */
    public static final SharedPreferences sharedPrefs =
            AppContext.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    /** The category of the looks the user downloaded or made. */
    public static final CategoryMetadata defaultCategory =
            new CategoryMetadata("", "download", DEFAULT_CATEGORY_ID, CategoryType.DOWNLOAD);

    private static final PelneVelRepository repository = new PelneVelRepository();
    private static final Gson GSON = new Gson();

    /** Categories read last, by support modes; cleared by reset(). */
    private static volatile List<SupportMode> cachedModes;
    private static volatile List<CategoryMetadata> cachedCategories;

    private PelneVelUnit() {
    }

    public static CategoryMetadata getDefaultCategory() {
        return defaultCategory;
    }

    /** The sorted categories that have looks for the modes, the default category last when it has looks. */
    public static Single<List<CategoryMetadata>> getCategories(final List<SupportMode> supportModes) {
        synchronized (PelneVelUnit.class) {
            final List<CategoryMetadata> cached = cachedCategories;
            if (cached != null && Objects.equals(cachedModes, supportModes)) {
                return Single.just(cached);
            }
        }
        return repository.getCategories(supportModes).doOnSuccess(categories -> {
            synchronized (PelneVelUnit.class) {
                cachedModes = new ArrayList<>(supportModes);
                cachedCategories = categories;
            }
        });
    }

    public static Single<CategoryMetadata> getCategoryMetadata(long categoryId) {
        if (categoryId == DEFAULT_CATEGORY_ID) {
            return Single.just(defaultCategory);
        }
        return repository.getCategory(categoryId);
    }

    /** Fetches the look tree from the server again; the tree cache stores it. */
    public static Completable refreshCategories() {
        return Completable.defer(() -> {
            reset();
            return new Factory.CydaTroTask(CydaTroType.ALL).build().ignoreElement();
        });
    }

    /** The guids of the looks downloaded for the modes. */
    @WorkerThread
    public static Collection<String> getDownloadedLookGuids(List<SupportMode> supportModes) {
        return PelneVelRepository.getBcDownloadLooks(supportModes);
    }

    @WorkerThread
    public static long getCategoryIdOfLook(String lookGuid) {
        return repository.getCategoryIdByLook(lookGuid);
    }

    @WorkerThread
    public static Collection<Long> getCategoryIds(String lookGuid, ChannelUnit.ChannelId channelId) {
        return repository.getCategoryIdsByLook(lookGuid, channelId);
    }

    /** The looks of a download or favorite category. */
    public static Single<List<CategoryLook>> getCategoryLooks(CategoryType categoryType, List<SupportMode> supportModes) {
        return repository.getLooksByType(categoryType, supportModes).map(PelneVelUnit::toCategoryLooks);
    }

    /** The looks of a general or hot category. */
    public static Single<List<CategoryLook>> getMetadataLooks(CategoryMetadata categoryMetadata, List<SupportMode> supportModes,
                                                              boolean naturalCollectionOnly, boolean addCollection) {
        return repository.getLooksByCategory(categoryMetadata, supportModes, naturalCollectionOnly, addCollection)
                .map(PelneVelUnit::toCategoryLooks);
    }

    /** The looks of any category, as look ids. */
    public static Single<ArrayList<LookId>> getLookIds(CategoryMetadata categoryMetadata, List<SupportMode> supportModes,
                                                      boolean addCollection) {
        Single<List<LookItem>> looks;
        if (categoryMetadata.type == CategoryType.DOWNLOAD || categoryMetadata.type == CategoryType.FAVORITE) {
            looks = repository.getLooksByType(categoryMetadata.type, supportModes);
        } else if (categoryMetadata.type == CategoryType.HOT || categoryMetadata.type == CategoryType.GENERAL) {
            looks = repository.getLooksByCategory(categoryMetadata, supportModes, false, addCollection);
        } else {
            looks = Single.just(Collections.<LookItem>emptyList());
        }
        return looks.map(items -> {
            ArrayList<LookId> ids = new ArrayList<>(items.size());
            for (LookItem item : items) {
                ids.add(new LookId(item.id, item.type));
            }
            return ids;
        });
    }

    /** The metadata of a look of the tree; null when the tree has none for it. */
    @Nullable
    @WorkerThread
    public static MakeupItemMetadata getMetadata(LookItem look) {
        return repository.getMakeupItemMetadata(look);
    }

    private static List<CategoryLook> toCategoryLooks(List<LookItem> items) {
        List<CategoryLook> looks = new ArrayList<>(items.size());
        for (LookItem item : items) {
            looks.add(new CategoryLook(item.id, item.type));
        }
        return looks;
    }

    // New badges.

    public static void setNewBadgeVisible(boolean visible) {
        sharedPrefs.edit().putBoolean(KEY_NEW_BADGE_VISIBLE, visible).apply();
    }

    public static boolean isNewBadgeVisible() {
        return sharedPrefs.getBoolean(KEY_NEW_BADGE_VISIBLE, false);
    }

    static Set<Long> getNewCategoryIds() {
        String json = sharedPrefs.getString(KEY_NEW_CATEGORY_IDS, "");
        if (json == null || json.isEmpty()) {
            return new HashSet<>();
        }
        Set<Long> ids = GSON.fromJson(json, new PelneVelUnitCompanionGetNewCategoryIds1().getType());
        return ids != null ? new HashSet<>(ids) : new HashSet<>();
    }

    static void setCategoryNew(long categoryId, boolean isNew) {
        Set<Long> ids = getNewCategoryIds();
        if (isNew ? ids.add(categoryId) : ids.remove(categoryId)) {
            sharedPrefs.edit().putString(KEY_NEW_CATEGORY_IDS, GSON.toJson(ids)).apply();
        }
    }

    /** The category no longer shows as new (one of its looks was taken). */
    public static void removeCategory(long categoryId) {
        setCategoryNew(categoryId, false);
    }

    // Caches.

    /** Forgets the categories read in this process. */
    public static synchronized void reset() {
        cachedModes = null;
        cachedCategories = null;
    }

    /** Drops the stored orders and badges. */
    public static void clearCache() {
        sharedPrefs.edit().clear().apply();
        reset();
    }

    /** The kind of a category. */
    public enum CategoryType {
        GENERAL,
        HOT,
        DOWNLOAD,
        FAVORITE,
        PREMIUM
    }

    /** Where a look in a category comes from. */
    public enum LookType {
        DEFAULT,
        DOWNLOAD,
        TREE,
        TREE_PREMIUM,
        SINGLE_PREMIUM,
        COLLECTION,
        CLOUD_SHOP_LOOK
    }

    /** Which part of the look tree a request asks for. */
    public enum CydaTroType {
        ALL,
        EDIT,
        LIVE
    }

    /** One category of the tree. */
    public static class CategoryMetadata {
        public final String name;
        public final String internalName;
        public final long categoryId;
        public final CategoryType type;

        public CategoryMetadata(String name, String internalName, long categoryId, CategoryType type) {
            this.name = name;
            this.internalName = internalName;
            this.categoryId = categoryId;
            this.type = type;
        }

        public long getId() {
            return categoryId;
        }

        public String getName() {
            return name;
        }

        /** The category's id as the download queue names it. */
        public String getGuid() {
            return String.valueOf(categoryId);
        }

        /** The category's name as the look records and events know it. */
        public String getCategory() {
            return internalName;
        }

        public CategoryType getType() {
            return type;
        }

        public boolean isNew() {
            return getNewCategoryIds().contains(categoryId);
        }

        public void setNewBadge(boolean isNew) {
            setCategoryNew(categoryId, isNew);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof CategoryMetadata)) {
                return false;
            }
            CategoryMetadata that = (CategoryMetadata) o;
            return categoryId == that.categoryId && type == that.type;
        }

        @Override
        public int hashCode() {
            return Objects.hash(categoryId, type);
        }

        @Override
        public String toString() {
            return "CategoryMetadata{" + internalName + ", " + categoryId + ", " + type + "}";
        }
    }

    /** A look (by guid) and where it comes from. */
    public static class LookItem {
        public final String id;
        public LookType type;

        public LookItem(String id, LookType type) {
            this.id = id;
            this.type = type;
        }

        public String getGuid() {
            return id;
        }

        public LookType getType() {
            return type;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || o.getClass() != getClass()) {
                return false;
            }
            LookItem that = (LookItem) o;
            return Objects.equals(id, that.id) && type == that.type;
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, type);
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{" + id + ", " + type + "}";
        }
    }

    /** A look of a category list. */
    public static class LookId extends LookItem {
        public LookId(String guid, LookType type) {
            super(guid, type);
        }
    }

    /** A look shown in the camera's look list. */
    public static class LookInfo extends LookItem {
        public LookInfo(String guid, LookType type) {
            super(guid, type);
        }
    }

    /** A look of the selected category of the camera. */
    public static class CategoryLook extends LookItem {
        public final String guid;
        public final LookType lookType;

        public CategoryLook(String guid, LookType lookType) {
            super(guid, lookType);
            this.guid = guid;
            this.lookType = lookType;
        }
    }

    /** Kotlin-side names of the stored orders (PelneVelRepository reads them with Gson). */
    public static final class Companion {
        private Companion() {
        }

        /** The order of the tree's categories. */
        public static final class CategoryOrder {
            public final List<Long> ids;

            public CategoryOrder(List<Long> ids) {
                this.ids = ids;
            }
        }

        /** The order of the looks of a category. */
        public static final class LookOrder {
            public final List<String> ids;

            public LookOrder(List<String> ids) {
                this.ids = ids;
            }
        }
    }
}
