/*
 * Caches the makeup item tree for one display type through a per-type MakeupTreeHelper. Its status
 * combines two inputs. One is a freshness check against the shared status provider's timestamps
 * and the stored tree version. The other is the helper's own cache config.
 */
package com.torletro.youcammakeup.utility.networkcache;

import androidx.annotation.NonNull;

import app.cache.CacheOptions;
import app.network.response.DbProvider;
import app.network.response.GetTreeResponse;
import com.torletro.youcammakeup.database.ymk.makeup.MKCategoryV2Status;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.template.TemplateUtils;

public class DisplayTypeTreeCache extends ProviderBackedCache<GetTreeResponse, GetTreeResponse> {
    public final MakeupItemTreeManager.DisplayMakeupType displayType;

    public DisplayTypeTreeCache(MakeupItemTreeManager.DisplayMakeupType displayType) {
        super(new CacheProviders.MakeupTreeHelper(displayType));
        this.displayType = displayType;
    }

    /**
     * Returns true unless the manager reports the tree up to date and the stored
     * MAKEUP_TREE_VERSION (0 when unset) is at least TemplateUtils.TREE_VERSION. For example, a
     * stored 1.0 against a TREE_VERSION of 2.0 forces a refresh even when the tree is up to date.
     */
    private boolean needsRefresh() {
        DbProvider.MetaInfo metaInfo = null;
        MKCategoryV2Status status = null;

        DbProvider provider = CacheProviders.JSONCacheProviders.INSTANCE.statusHelper.get();
        if (provider != null) {
            status = provider.getCategoryStatus();
        }
        if (provider != null) {
            metaInfo = provider.getMeta();
        }

        MakeupItemTreeManager manager = MakeupItemTreeManager.INSTANCE;
        // A missing provider, status or meta falls back to Long.MAX_VALUE for that timestamp
        // before the manager compares it.
        boolean upToDate = manager.isTreeUpToDate(
            displayType,
            status != null ? status.getLastModified() : Long.MAX_VALUE,
            metaInfo != null ? metaInfo.getLastModified() : Long.MAX_VALUE);
        float version2 = PreferenceHelper.readFloat("MAKEUP_TREE_VERSION", 0);
        return !(upToDate && TemplateUtils.TREE_VERSION <= version2);
    }

    @Override
    public CacheOptions getStatus() {
        // needsRefresh is evaluated first, so the helper's config is read only when no refresh is
        // needed.
        return new CacheOptions.CacheOptionsBuilder().setEnabled(
                needsRefresh()
                || provider.getCache().getConfig().enabled
        ).build();
    }

    @NonNull
    @Override
    public String toString() {
        return "[GetTreeDataHandler, key:" + displayType.name() + "]";
    }
}
