/*
 * Holds the views of a beard panel layout, namely a container frame, a list and an included
 * toolbar binding, plus a bindable BeardItem2 that subclasses store through setItem.
 */
package app.databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.widgetpool.panel.ng.beard.BeardItem2;

public abstract class BeardPanelBinding extends ViewDataBinding {
    @NonNull
    public final FrameLayout beardContainer;
    @NonNull
    public final RecyclerView beardList;
    @Bindable
    public BeardItem2 mItem;
    @NonNull
    public final EditToolsBinding toolbar;

    public abstract void setItem(@Nullable BeardItem2 beardItem2);

    /**
     * Stores each argument as given; this constructor clears no view tags and schedules no rebind.
     */
    public BeardPanelBinding(Object obj, View view, int i, RecyclerView recyclerView, EditToolsBinding editToolsBinding, FrameLayout frameLayout) {
        super(obj, view, i);
        this.beardList = recyclerView;
        this.toolbar = editToolsBinding;
        this.beardContainer = frameLayout;
    }
}
