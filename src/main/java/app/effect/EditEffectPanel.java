package app.effect;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.pf.common.network.DownloadKey;
import com.torletro.youcammakeup.database.ymk.effect.EffectPackItemMetadata;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadTasks;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.EffectPackDownload;
import com.torletro.youcammakeup.unit.effectPack.EffectPackOrderUnit;

import com.torletro.youcammakeup.camera.panel.paging.EffectAdapter;
import com.torletro.youcammakeup.camera.panel.paging.EffectItem;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The editor's effect-pack panel, as the effect list names it: EffectAdapter takes it as the host of
 * its EDIT mode, and the live effect panel keeps its pending pack selection in an {@link ExpandState}
 * and starts pack downloads through {@link #createDownloadTask}.
 * Only what those callers use stands here.
 */
public class EditEffectPanel extends Fragment {

    /**
     * Starts the download of an effect pack: the pack downloads as an item by its guid (EffectPackDownload),
     * which brings its sub-items with it, so the order entry and the sub-item list add nothing to it.
     */
    public static DownloadTasks.DownloadTask createDownloadTask(String pack, @Nullable EffectPackOrderUnit.PackOrder.Unit orderUnit,
                                                                List<EffectPackItemMetadata> subItems) {
        return DownloadTasks.DownloadTask.of(new EffectPackDownload.Builder(DownloadKey.StringKey.of(pack), pack).build());
    }

    /**
     * The list's items for a page of guids: those the adapter already holds under these guids
     * (nothing here builds new pack items; the pack order that would name other pages stays empty).
     */
    public static Map<String, EffectItem.BaseEffectItem> buildItemMap(List<String> guids, EffectAdapter<?> adapter) {
        Map<String, EffectItem.BaseEffectItem> items = new LinkedHashMap<>();
        for (int position = 0; position < adapter.getItemCount(); position++) {
            EffectItem.BaseEffectItem item = adapter.getItemAt(position);
            if (item != null && guids.contains(item.getGuid())) {
                items.put(item.getGuid(), item);
            }
        }
        return items;
    }

    /**
     * A pack to open once the list holds it: the pack's guid, the item in it to pick (null: none),
     * and whether that item is applied as well.
     */
    public static final class ExpandState {
        public final String packGuid;
        @Nullable
        public final String itemGuid;
        public final boolean needToApply;

        /** Opens the pack without applying an item. */
        public ExpandState(String packGuid, @Nullable String itemGuid) {
            this(packGuid, itemGuid, false);
        }

        public ExpandState(String packGuid, @Nullable String itemGuid, boolean needToApply) {
            this.packGuid = packGuid;
            this.itemGuid = itemGuid;
            this.needToApply = needToApply;
        }
    }
}
