package listbinding;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import app.pattern.BannerItem;
import app.ui.banner.BannerAdapter;

/**
 * The beard and smile panels' list binding (the bound items go to the list's BannerAdapter) and the
 * plain view bindings of the item layouts.
 */
public final class BeardPanelAdapters {
    private BeardPanelAdapters() {
    }

    /**
     * Shows the items in the list (none for null): a BannerAdapter's banners, or the rows of any other
     * ListAdapter (the body tuner's tools); a list with neither adapter is left alone.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void setItems(RecyclerView list, @Nullable List<? extends BannerItem> items) {
        if (list.getAdapter() instanceof BannerAdapter) {
            ((BannerAdapter) list.getAdapter()).submitList(items == null ? null : new ArrayList<BannerItem>(items));
        } else if (list.getAdapter() instanceof ListAdapter) {
            ((ListAdapter) list.getAdapter()).submitList(items == null ? null : new ArrayList(items));
        }
    }

    public static void setImageResource(ImageView view, int resId) {
        view.setImageResource(resId);
    }

    /** Loads the image at the url into the view; no url clears it. */
    public static void loadImage(ImageView view, @Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            view.setImageDrawable(null);
        } else {
            Glide.with(view).load(url).into(view);
        }
    }

    public static void setSelected(View view, boolean selected) {
        view.setSelected(selected);
    }

    public static void setActivated(View view, boolean activated) {
        view.setActivated(activated);
    }

    /** Shows the view, or takes it out of the layout. */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static void setVisibility(View view, int visibility) {
        view.setVisibility(visibility);
    }

    /** Picks the icon's picture by the row's index (the level of a level-list drawable). */
    public static void setIndex(ImageView view, int index) {
        view.setImageLevel(index);
    }

    /** Shows the row's number (a body tuner tool's value) as the label's text. */
    public static void setCount(TextView view, int count) {
        view.setText(String.valueOf(count));
    }
}
