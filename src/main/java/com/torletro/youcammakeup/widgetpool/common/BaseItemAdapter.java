package com.torletro.youcammakeup.widgetpool.common;

import android.app.Activity;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * The selectable adapter under the name some panels give it. It adds nothing: its nested types
 * (ViewTypeFactory, AdapterItemHolder, TriggerListener) are those of {@link AdapterTypes}, so
 * BaseItemAdapter.ViewTypeFactory and AdapterTypes.ViewTypeFactory are one type.
 */
public abstract class BaseItemAdapter<VH extends AdapterTypes.AdapterItemHolder> extends AdapterTypes<VH> {
    protected BaseItemAdapter(@NonNull Activity activity, @NonNull List<? extends ViewTypeFactory<VH>> viewTypeFactories) {
        super(activity, viewTypeFactories);
    }
}
