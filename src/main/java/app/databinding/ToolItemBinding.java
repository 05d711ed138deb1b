/*
 * Abstract binding for the item_toolar_tool layout. It exposes an icon, a label and a subLabel
 * view, plus bindable EditTool and DomainClickHandler variables. ToolItemBindingImpl implements
 * the setters and the view updates.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torletro.youcammakeup.utility.DomainClickHandler;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import w.TintableImageView;
import bodytools.EditTool;

public abstract class ToolItemBinding extends ViewDataBinding {

    /**
     * status supplies the item's displayed state and tool receives its clicks. Either may be null.
     */
    @Bindable
    public EditTool status;
    @Bindable
    public DomainClickHandler tool;
    @NonNull
    public final TintableImageView icon;
    @NonNull
    public final TextView label;
    @NonNull
    public final TextView subLabel;

    public ToolItemBinding(Object _bindingComponent, View _root, int _localFieldCount, TintableImageView icon, TextView label, TextView subLabel) {
        super(_bindingComponent, _root, _localFieldCount);
        this.icon = icon;
        this.label = label;
        this.subLabel = subLabel;
    }

    public abstract void setStatus(@Nullable EditTool status);
    public abstract void setTool(@Nullable DomainClickHandler tool);

    /**
     * Uses DataBindingUtil's default component and otherwise matches the four-argument overload.
     */
    @NonNull public static ToolItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives the DataBindingComponent instance as type Object.
     */
    @Deprecated
    @NonNull public static ToolItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // Inflates R.layout.item_toolar_tool into root, attaching it only when attachToRoot is
        // true, and casts the result to this type.
        return (ToolItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.item_toolar_tool, root, attachToRoot, bindingComponent);
    }
}
