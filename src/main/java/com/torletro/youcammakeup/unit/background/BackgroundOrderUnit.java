package com.torletro.youcammakeup.unit.background;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.torletro.youcammakeup.database.ymk.background.BackgroundInfo;
import com.torletro.youcammakeup.database.ymk.background.BackgroundInfoDao;
import com.torletro.youcammakeup.database.ymk.background.BackgroundMetadata;
import com.torletro.youcammakeup.database.ymk.background.BackgroundUsageType;

import java.util.ArrayList;

import app.multilayer.DatabaseHelper;
import io.reactivex.Single;

/**
 * The order the background panels list their backgrounds in: the stored (not deleted) backgrounds in the
 * order the database keeps them, each typed free or premium by its usage type.
 */
public final class BackgroundOrderUnit {

    private BackgroundOrderUnit() {
    }

    /** Where a background of the list comes from, and whether it is a premium one. */
    public enum BackgroundType {
        BUILD_IN,
        FREE_DOWNLOADED,
        PREMIUM_DOWNLOADED,
        FREE_INPLACE,
        PREMIUM_INPLACE
    }

    /** The ordered list. */
    public static class Order {
        private Order() {
        }

        /** One background of the order: its guid, type and its stored row (or listed metadata). */
        public static final class Entry {
            private final String guid;
            private final BackgroundType type;
            @Nullable
            private final BackgroundInfo background;
            @Nullable
            private final BackgroundMetadata metadata;

            public Entry(@NonNull String guid, @NonNull BackgroundType type, @Nullable BackgroundInfo background,
                         @Nullable BackgroundMetadata metadata) {
                this.guid = guid;
                this.type = type;
                this.background = background;
                this.metadata = metadata;
            }

            public String getGuid() {
                return guid;
            }

            public BackgroundType getType() {
                return type;
            }

            @Nullable
            public BackgroundInfo getBackground() {
                return background;
            }

            @Nullable
            public BackgroundMetadata getMetadata() {
                return metadata;
            }
        }
    }

    /** The stored backgrounds in order, read on the database scheduler. */
    /** The order as the background panel names it (OrderCache.Entry is Order.Entry). */
    public static final class OrderCache extends Order {
        private OrderCache() {
        }
    }

    public static Single<ArrayList<Order.Entry>> loadOrder() {
        return Single.fromCallable(BackgroundOrderUnit::readOrder).subscribeOn(DatabaseHelper.SCHEDULER);
    }

    /** The guids of the ordered backgrounds (the ones the panel lists). */
    public static Single<ArrayList<String>> getTargetBackgrounds() {
        return loadOrder().map(entries -> {
            ArrayList<String> guids = new ArrayList<>();
            for (Order.Entry entry : entries) {
                guids.add(entry.getGuid());
            }
            return guids;
        });
    }

    @WorkerThread
    private static ArrayList<Order.Entry> readOrder() {
        ArrayList<Order.Entry> entries = new ArrayList<>();
        for (BackgroundInfo info : BackgroundInfoDao.INSTANCE.getBackgrounds(DatabaseHelper.getReadableDatabase(), true)) {
            BackgroundType type = info.usageType == BackgroundUsageType.PURCHASE
                    ? BackgroundType.PREMIUM_DOWNLOADED : BackgroundType.FREE_DOWNLOADED;
            entries.add(new Order.Entry(info.guid, type, info, null));
        }
        return entries;
    }
}
