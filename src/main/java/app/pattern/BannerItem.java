package app.pattern;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;

/**
 * One card of a feature strip (the smile picker's SmileItem): what feature_item's binding shows -
 * name, thumbnail, colours, badge/divider/active marks - and the active flag the picker moves.
 */
public abstract class BannerItem {

    /** Rows are the same item when they stand for the same mode; the same content when equal. */
    public static final DiffCallbackFactory DIFF_CALLBACK = new DiffCallbackFactory();

    public abstract int getNameId();

    public abstract String getThumbnailUri();

    public abstract int getBackgroundColor();

    public abstract int getTextColor();

    public abstract int getBadgeVisibility();

    public abstract int getDividerVisibility();

    public abstract int getActiveVisibility();

    public abstract boolean isActive();

    public abstract void setActive(boolean active);

    public abstract String getMode();

    public static final class DiffCallbackFactory {

        public DiffUtil.ItemCallback<BannerItem> create() {
            return new DiffUtil.ItemCallback<BannerItem>() {
                @Override
                public boolean areItemsTheSame(@NonNull BannerItem oldItem, @NonNull BannerItem newItem) {
                    return oldItem.getMode().equals(newItem.getMode());
                }

                @Override
                public boolean areContentsTheSame(@NonNull BannerItem oldItem, @NonNull BannerItem newItem) {
                    return oldItem.equals(newItem);
                }
            };
        }
    }
}
