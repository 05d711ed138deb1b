/*
 * Declares the views of a panel with two RecyclerViews, an empty-state panel and a lazily inflated
 * included layout, plus one @Bindable variable, mItems, whose setter is left abstract.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerPanelBaseBinding extends ViewDataBinding {

    @Bindable
    public smile.SmileViewModel mItems;

    /**
     * includedLayout is a ViewStubProxy, so the stub's layout is inflated only on request, and its
     * binding exists only after that.
     */
    @NonNull
    public final androidx.databinding.ViewStubProxy includedLayout;

    @NonNull
    public final RecyclerView itemList;

    @NonNull
    public final LinearLayout emptyPanel;

    @NonNull
    public final View divider;

    @NonNull
    public final RelativeLayout bottomPanel;

    /**
     * secondaryList is a second RecyclerView apart from itemList; each needs its own adapter and
     * layout manager to show anything.
     */
    @NonNull
    public final RecyclerView secondaryList;

    public RecyclerPanelBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
        androidx.databinding.ViewStubProxy includedLayout, RecyclerView itemList, LinearLayout emptyPanel,
        View divider, RelativeLayout bottomPanel, RecyclerView secondaryList) {
        super(_bindingComponent, _root, _localFieldCount);
        this.includedLayout = includedLayout;
        this.itemList = itemList;
        this.emptyPanel = emptyPanel;
        this.divider = divider;
        this.bottomPanel = bottomPanel;
        this.secondaryList = secondaryList;
    }

    public abstract void setItems(@Nullable smile.SmileViewModel items);
}
