package com.torletro.youcammakeup.kernelctrl.sku;

import androidx.annotation.NonNull;

import com.pf.ymk.model.ItemSubType;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * A panel's SKU search: the SKU filter of a feature (SkuFilterSetting) plus the vendors the search is
 * limited to (empty: any vendor).
 */
public final class FindSkuParams {
    @NonNull
    public final SkuFilterSetting filter;
    @NonNull
    public final Collection<String> vendorFilter;

    FindSkuParams(@NonNull Builder builder) {
        this.filter = builder.filter.build();
        this.vendorFilter = builder.vendorFilter;
    }

    public static final class Builder {
        private final SkuFilterSetting.SkuFilterSettingBuilder filter = new SkuFilterSetting.SkuFilterSettingBuilder();
        private Collection<String> vendorFilter = Collections.emptySet();

        public Builder setFeatureType(String featureType) {
            filter.setType(featureType);
            return this;
        }

        public Builder setItemSubTypes(List<ItemSubType> itemSubTypes) {
            filter.setSubtypes(itemSubTypes);
            return this;
        }

        public Builder setSupportedModes(Set<SupportedMode> supportedModes) {
            filter.setSupportedModes(supportedModes);
            return this;
        }

        /** SKUs kept whatever else the filter says (empty: none). */
        public Builder setSkuWhiteList(List<String> whiteList) {
            filter.setWhiteList(whiteList);
            return this;
        }

        /** Whether the non-deleted SKUs are shown beside the white list; false keeps only the white list. */
        public Builder setNeedShowNonDeletedSku(boolean needShowNonDeletedSku) {
            filter.setUseOnlyWhiteListSkus(!needShowNonDeletedSku);
            return this;
        }

        public Builder setVendorFilter(Collection<String> vendors) {
            this.vendorFilter = vendors != null ? vendors : Collections.<String>emptySet();
            return this;
        }

        public FindSkuParams build() {
            return new FindSkuParams(this);
        }
    }
}
