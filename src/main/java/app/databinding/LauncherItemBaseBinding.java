/*
 * Declares the title and icon views and three variables for a launcher item layout, an item, a
 * click handler and a title string, and leaves the setters abstract for LauncherItemBindingImpl to
 * fill in.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

public abstract class LauncherItemBaseBinding extends ViewDataBinding {

    @Bindable
    public com.torletro.youcammakeup.ui.launcher.LauncherDiscountCountDownButton mItem;

    @Bindable
    public com.torletro.youcammakeup.utility.ClickHandler mClickHandler;

    /**
     * mTitle is bound to the title view apart from mItem, so the title shown does not come from
     * the item.
     */
    @Bindable
    public String mTitle;

    @NonNull
    public final TextView titleView;

    @NonNull
    public final ImageView iconView;

    public LauncherItemBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
        TextView titleView, ImageView iconView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.titleView = titleView;
        this.iconView = iconView;
    }

    public abstract void setClickHandler(@Nullable com.torletro.youcammakeup.utility.ClickHandler clickHandler);

    public abstract void setTitle(@Nullable String title);

    public abstract void setItem(@Nullable com.torletro.youcammakeup.ui.launcher.LauncherDiscountCountDownButton item);
}
