/*
 * Inflates and holds the event layout's button and list; both inflate overloads end in
 * ViewDataBinding.inflateInternal with the same layout id.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding for the view_minerix_event layout: one button above a RecyclerView.
 */
public abstract class MinerixEventBinding extends ViewDataBinding
{

    @NonNull
    public final Button actionButton;

    @NonNull
    public final RecyclerView itemList;

    public MinerixEventBinding(Object obj, View view, int i, Button button, RecyclerView recyclerView)
    {
        // This registers the root view and observed-field count with ViewDataBinding before the
        // two view fields are set.
        super(obj, view, i);
        this.actionButton = button;
        this.itemList = recyclerView;
    }

    @NonNull
    public static MinerixEventBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z)
    {
        // Uses the default binding component; z decides whether the root is attached to viewGroup,
        // and viewGroup may be null.
        return inflate(layoutInflater, viewGroup, z, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static MinerixEventBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z, @Nullable Object obj)
    {
        // inflateInternal returns a plain ViewDataBinding, so this cast succeeds only if the
        // layout's binding is this type and otherwise throws ClassCastException.
        return (MinerixEventBinding) ViewDataBinding.inflateInternal(layoutInflater, com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.layout.view_minerix_event, viewGroup, z, obj);
    }
}
