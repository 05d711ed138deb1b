package app.effect;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The editor's effect-pack panel, as the effect list names it: EffectAdapter takes it as the host of
 * its EDIT mode, and the live effect panel keeps its pending pack selection in an {@link ExpandState}.
 * Only what those callers use stands here.
 */
public class EditEffectPanel extends Fragment {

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
