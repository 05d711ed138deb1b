/*
 * Holds the settings of one SKU download task as final fields copied from a mutable Builder, so an
 * options object does not change after build. The Builder starts from defaults and each setter
 * returns it for chaining, but setUseCache also overwrites taskPolicy, so the order of setUseCache
 * and setPriority calls decides the channel. Two static helpers rebuild an options object through
 * a new Builder and change one setting.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.ChannelUnit;
import com.torletro.youcammakeup.template.TemplateUtils;
import com.torletro.youcammakeup.utility.LocaleUtils;
import com.pf.common.network.NetworkTaskManager.TaskPriority;
import com.pf.common.utility.IdProvider;

import validation.Preconditions2;

public class SkuDownloadOptions {

    public final boolean allowMobileData;
    public final boolean allowWifi;
    public final float progressWeight;
    public final ChannelUnit.ChannelId taskPolicy;
    public final boolean allowResume;
    public final boolean useCache;
    public final boolean allowBackground;
    public final boolean allowRetry;
    public final TaskPriority priority;
    public final String taskName;
    /**
     * Not taken from the Builder: it is read from LocaleUtils each time an instance is built, so a
     * copy made by either helper carries the locale code current at copy time.
     */
    public final String requestId = LocaleUtils.getLocaleCode();

    @SkuMetadata.SOURCE_TYPE
    public final String sourceType;

    public SkuDownloadOptions(Builder builder) {
        allowMobileData = builder.allowMobileData;
        allowWifi = builder.allowWifi;
        allowResume = builder.allowResume;
        useCache = builder.useCache;
        allowBackground = builder.allowBackground;
        allowRetry = builder.allowRetry;
        priority = builder.priority;
        taskName = builder.taskName;
        sourceType = builder.sourceType;
        taskPolicy = builder.taskPolicy;
        progressWeight = builder.progressWeight;
    }

    /**
     * Returns a new {@code SkuDownloadOptions} containing the same configuration as the specified {@code SkuDownloadOptions}.
     * Replaces {@code taskName}, and allowRetry = {@code false} by default.
     *
     * @param options a {@code SkuDownloadOptions} containing the configuration settings to clone
     * @param newTaskName new task name for download task
     */
    /** A copy of the options with every setting kept and the given progress weight. */
    public static SkuDownloadOptions withProgressWeight(@NonNull SkuDownloadOptions options, float progressWeight) {
        // setUseCache resets taskPolicy from useCache, so setPriority(options.taskPolicy) must
        // stay after it, or a policy set on the source would be replaced by the cache-derived
        // channel.
        return new SkuDownloadOptions.Builder()
                .setAllowMobileData(options.allowMobileData)
                .setAllowWifi(options.allowWifi)
                .setAllowResume(options.allowResume)
                .setUseCache(options.useCache)
                .setPriority(options.taskPolicy)
                .setPriorityValue(options.priority)
                .setAllowBackground(options.allowBackground)
                .setAllowRetry(options.allowRetry)
                .setTaskName(options.taskName)
                .setSourceType(options.sourceType)
                .setProgressWeight(progressWeight)
                .build();
    }

    /**
     * Without setPriority and setProgressWeight, taskPolicy is derived again from useCache by
     * setUseCache and progressWeight falls back to TemplateUtils.DEFAULT_PROGRESS_WEIGHT, so a
     * policy or weight chosen on the source is lost.
     */
    public static SkuDownloadOptions copyWithTaskName(@NonNull SkuDownloadOptions options, @NonNull String newTaskName) {
        return new SkuDownloadOptions.Builder()
                .setAllowMobileData(options.allowMobileData)
                .setAllowWifi(options.allowWifi)
                .setAllowResume(options.allowResume)
                .setUseCache(options.useCache)
                .setPriorityValue(options.priority)
                .setAllowBackground(options.allowBackground)
                .setTaskName(newTaskName)
                .setSourceType(options.sourceType)
                .build();
    }

    public static final class Builder {
        public boolean allowMobileData;
        public boolean allowWifi;
        /**
         * Defaults: resume on; mobile data, Wi-Fi, cache, background and retry off.
         */
        public boolean allowResume = true;
        public float progressWeight = TemplateUtils.DEFAULT_PROGRESS_WEIGHT;
        public boolean useCache;
        public TaskPriority priority = TaskPriority.NORMAL;
        public boolean allowBackground;
        public boolean allowRetry;
        /**
         * Set per Builder, so each new Builder gets its own id unless setTaskName replaces it.
         */
        public String taskName = IdProvider.getId();
        @SkuMetadata.SOURCE_TYPE
        public String sourceType = "DOWNLOAD";
        public ChannelUnit.ChannelId taskPolicy = ChannelUnit.getDefaultChannelId();

        public Builder() {
        }

        public SkuDownloadOptions build() {
            return new SkuDownloadOptions(this);
        }

        public Builder setAllowMobileData(boolean allowMobileData) {
            this.allowMobileData = allowMobileData;
            return this;
        }

        public Builder setAllowWifi(boolean allowWifi) {
            this.allowWifi = allowWifi;
            return this;
        }

        public Builder setPriority(@NonNull ChannelUnit.ChannelId taskPolicy) {
            // Rejects null here so build never copies a null policy.
            this.taskPolicy = Preconditions2.checkNotNull(taskPolicy);
            return this;
        }

        public Builder setTaskName(String taskName) {
            this.taskName = taskName;
            return this;
        }

        public Builder setProgressWeight(float progressWeight) {
            this.progressWeight = progressWeight;
            return this;
        }

        public Builder setPriorityValue(TaskPriority priority) {
            this.priority = priority;
            return this;
        }

        public Builder setSourceType(@SkuMetadata.SOURCE_TYPE String sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public Builder setAllowResume(boolean allowResume) {
            this.allowResume = allowResume;
            return this;
        }

        public Builder setUseCache(boolean useCache) {
            this.useCache = useCache;
            // Example: setPriority(X).setUseCache(true) ends with the makeup collection channel,
            // not X, while setUseCache(true).setPriority(X) ends with X.
            taskPolicy = useCache ? ChannelUnit.getMakeupCollectionChannelId() : ChannelUnit.getDefaultChannelId();
            return this;
        }

        public Builder setAllowBackground(boolean allowBackground) {
            this.allowBackground = allowBackground;
            return this;
        }

        public Builder setAllowRetry(boolean allowRetry) {
            this.allowRetry = allowRetry;
            return this;
        }
    }

}
