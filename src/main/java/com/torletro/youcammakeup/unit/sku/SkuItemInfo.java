/*
 * Immutable value that describes a SKU source by GUID, numeric id, display name and category.
 * Equality and hashing use only the GUID. DEFAULT has an empty GUID, id -1 and the app's common
 * style name.
 */
package com.torletro.youcammakeup.unit.sku;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.database.ymk.sku.SkuMetadata;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.StringUtils;

public class SkuItemInfo {
    @NonNull
    public static final SkuItemInfo DEFAULT =
            new SkuItemInfo("", -1, Globals.getAppContext().getString(R.string.common_perfect_style), "");

    @NonNull
    public final String guid;
    public final long id;
    @NonNull
    public final String name;
    @NonNull
    public final String category;

    public SkuItemInfo(@NonNull String guid, long id, @NonNull String name, @NonNull String category) {
        this.guid = guid;
        this.id = id;
        this.name = name;
        this.category = category;
    }

    public long getId() {
        return id;
    }

    /** A vendor's brand id is its id. */
    public long getBrandId() {
        return id;
    }

    @NonNull
    public String getGuid() {
        return guid;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public String getCategory() {
        return category;
    }

    public boolean matchesMetadata(@NonNull SkuMetadata metadata) {
        // An empty GUID never matches, so DEFAULT matches no metadata; otherwise the GUID must
        // equal the metadata's source type.
        return !StringUtils.isEmpty(guid) && guid.equals(metadata.getSourceType());
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SkuItemInfo itemInfo = (SkuItemInfo) o;
        // Infos with the same GUID are equal even when id, name or category differ; hashCode
        // agrees because it hashes only the GUID.
        return TextUtils.equals(guid, itemInfo.guid);
    }

    @Override
    public int hashCode() {
        return guid != null ? guid.hashCode() : 0;
    }
}
