/*
 * Declares the image and container views of a selectable launcher item plus its two bindable
 * variables, item and handler, with abstract setters that SelectableItemBindingImpl implements.
 */
package app.databinding;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.torletro.youcammakeup.utility.ClickHandler;

import launcher.LauncherTopButton;

public abstract class SelectableItemBinding extends ViewDataBinding {

    // views
    @NonNull
    public final ImageView imageView;
    @NonNull
    public final ConstraintLayout container;

    // variables
    @Bindable
    public LauncherTopButton item;
    @Bindable
    public ClickHandler handler;

    public SelectableItemBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView imageView
        , ConstraintLayout container
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.imageView = imageView;
        this.container = container;
    }
    /**
     * Go through these setters rather than the public fields: only the setters mark the binding
     * dirty and request a rebind.
     */
    public abstract void setItem(@Nullable LauncherTopButton item);
    public abstract void setHandler(@Nullable ClickHandler handler);

}
