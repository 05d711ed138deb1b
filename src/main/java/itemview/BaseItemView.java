package itemview;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torletro.youcammakeup.pages.libraryview.ItemViewTag;

/**
 * A library grid cell: the item it shows and the image view that {@link PhotoItemLoader} fills
 * with the item's thumbnail.
 */
public abstract class BaseItemView extends FrameLayout {
    public ImageView imageView;

    public BaseItemView(Context context) {
        super(context);
    }

    public abstract ItemViewTag getItem();

    /**
     * Drops the shown thumbnail. The old item goes back to Init, so a view that shows it later
     * loads it again.
     */
    public void reset() {
        final ItemViewTag item = getItem();
        if (item != null) {
            item.setState(ItemViewTag.ItemState.Init);
        }
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }
}
