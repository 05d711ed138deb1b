/*
 * Immutable bundle of SKU filter options assembled through the nested builder. Callers set values
 * on SkuFilterSettingBuilder, either through its public fields or the chaining setters, then call
 * build, which hands the builder to the constructor. The constructor reads each value back through
 * the builder's static getters. The type is normalized on the way in, so lip art filters as
 * lipstick. The final fields keep the very collection instances the builder held, with no copy
 * made.
 */
package com.torletro.youcammakeup.kernelctrl.sku;

import android.text.TextUtils;

import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.ItemSubType;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class SkuFilterSetting {

    public final String type;
    public final Collection<ItemSubType> subtypes;
    public final Collection<String> whiteList;
    public final Collection<SupportedMode> supportedModes;

    public final boolean useOnlyWhiteListSkus;

    public final boolean showMakeupCollectionSku;


    public final boolean ignoreDeletedFlag;

    // Lip art is filtered under the lipstick feature type.
    public final String normalizeType(final String t) {
        // TextUtils.equals accepts null, so a null type simply fails the match and is returned
        // unchanged.
        if (TextUtils.equals(t, BeautyMode.LIP_ART.getFeatureType().toString())) {
            return BeautyMode.LIP_STICK.getFeatureType().toString();
        } else {
            return t;
        }
    }

    /**
     * The builder is read once here, so one builder can build several settings; reassigning its
     * fields afterwards affects only later builds.
     */
    public SkuFilterSetting(SkuFilterSettingBuilder builder) {
        type = normalizeType(SkuFilterSettingBuilder.getType(builder));
        subtypes = SkuFilterSettingBuilder.getSubtypes(builder);
        whiteList = SkuFilterSettingBuilder.getWhiteList(builder);
        supportedModes = SkuFilterSettingBuilder.getSupportedModes(builder);
        useOnlyWhiteListSkus = SkuFilterSettingBuilder.isUseOnlyWhiteListSkus(builder);
        showMakeupCollectionSku = SkuFilterSettingBuilder.isShowMakeupCollectionSku(builder);
        ignoreDeletedFlag = SkuFilterSettingBuilder.isIgnoreDeletedFlag(builder);
    }

    @NotNull
    @Override
    public String toString() {
        // With default builder values this reads "SkuFilterSetting type  subtypes [] whiteList []
        // skuSupportedMode [] ..." followed by three false flags; the empty type leaves a double
        // space.
        return  "SkuFilterSetting" +
                " type " + this.type +
                " subtypes " + this.subtypes +
                " whiteList " + this.whiteList +
                " skuSupportedMode " + this.supportedModes +
                " useOnlyWhiteListSkus " + this.useOnlyWhiteListSkus +
                " showMakeupCollectionSku " + this.showMakeupCollectionSku +
                " ignoreDeletedFlag " + this.ignoreDeletedFlag;
    }

    /**
     * Starts with an empty type, collections from Collections.emptySet (which reject add), and
     * every flag false.
     */
    public static final class SkuFilterSettingBuilder {
        public String type = "";
        public Collection<String> whiteList = Collections.emptySet();
        public Collection<ItemSubType> subtypes = Collections.emptySet();
        public Collection<SupportedMode> supportedModes = Collections.emptySet();
        public boolean useOnlyWhiteListSkus;
        public boolean showMakeupCollectionSku;
        /**
         * This flag has no chaining setter; callers assign the public field directly before build.
         */
        public boolean ignoreDeletedFlag;

        public SkuFilterSettingBuilder() {}

        public static String getType(SkuFilterSettingBuilder builder) {
            return builder.type;
        }

        public static Collection getSubtypes(SkuFilterSettingBuilder builder) {
            return builder.subtypes;
        }

        public static Collection getWhiteList(SkuFilterSettingBuilder builder) {
            return builder.whiteList;
        }

        public static Collection getSupportedModes(SkuFilterSettingBuilder builder) {
            return builder.supportedModes;
        }

        public static boolean isUseOnlyWhiteListSkus(SkuFilterSettingBuilder builder) {
            return builder.useOnlyWhiteListSkus;
        }

        public static boolean isShowMakeupCollectionSku(SkuFilterSettingBuilder builder) {
            return builder.showMakeupCollectionSku;
        }

        public static boolean isIgnoreDeletedFlag(SkuFilterSettingBuilder builder) {
            return builder.ignoreDeletedFlag;
        }

        public SkuFilterSetting build() {
            return new SkuFilterSetting(this);
        }

        public SkuFilterSettingBuilder setShowMakeupCollectionSku(boolean showMakeupCollectionSku) {
            this.showMakeupCollectionSku = showMakeupCollectionSku;
            return this;
        }

        /**
         * A null argument leaves the previous collection in place instead of storing null, so the
         * built setting gets null from none of these collection setters.
         */
        public SkuFilterSettingBuilder setSubtypes(Collection<ItemSubType> subtypes) {
            this.subtypes = subtypes == null ? this.subtypes : subtypes;
            return this;
        }

        public SkuFilterSettingBuilder setSupportedModes(Collection<SupportedMode> supportedModes) {
            this.supportedModes = supportedModes == null ? this.supportedModes : supportedModes;
            return this;
        }

        /**
         * Null keeps the previous type; whatever is stored is normalized only when build runs.
         */
        public SkuFilterSettingBuilder setType(String type) {
            this.type = type == null ? this.type : type;
            return this;
        }

        public SkuFilterSettingBuilder setWhiteList(Collection<String> whiteList) {
            this.whiteList = whiteList == null ? this.whiteList : whiteList;
            return this;
        }

        public SkuFilterSettingBuilder setUseOnlyWhiteListSkus(boolean useOnlyWhiteListSkus) {
            this.useOnlyWhiteListSkus = useOnlyWhiteListSkus;
            return this;
        }
    }
}
