/*
 * Holds a store filter and a store setting from the reply. Only the setting's hidden SKUs are
 * exposed, each as a SKU GUID with its list of items.
 */
package app.network.response;

import com.pf.common.gson.Gsonlizable;

import java.util.Collections;
import java.util.List;

@Gsonlizable
public class StoreSettingResponse extends GsonBaseResponse {

    /**
     * The filter is read from the result key, while storeSetting keeps its own field name; no
     * accessor here returns the filter's GUID lists.
     */
    private final StoreFilter result = new StoreFilter();
    private final StoreSetting storeSetting = new StoreSetting();

    public List<HiddenSku> getHiddenSkus() {
        return StoreSetting.getHideSkus(storeSetting);
    }

    @Gsonlizable
    public static final class StoreFilter {
        private final List<String> filterGuids = Collections.emptyList();
        private final List<String> filterHighResolutionGuids = Collections.emptyList();

        private StoreFilter() {
        }
    }

    @Gsonlizable
    public static final class StoreSetting {
        private final List<HiddenSku> hideSkus = Collections.emptyList();

        private StoreSetting() {
        }

        /**
         * Returns a raw List, so getHiddenSkus relies on an unchecked conversion to
         * List<HiddenSku>.
         */
        public static List getHideSkus(StoreSetting storeSetting) {
            return storeSetting.hideSkus;
        }
    }

    @Gsonlizable
    public static final class HiddenSku {
        public final String skuGUID;
        public final List<String> items;

        private HiddenSku() {
            skuGUID = "";
            items = Collections.emptyList();
        }
    }

}
