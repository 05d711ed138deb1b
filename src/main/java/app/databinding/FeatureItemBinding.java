/*
 * Abstract binding for the feature_item layout. It exposes a label, card, image and overlay view,
 * plus two bindable variables (a BannerItem and a DomainClickHandler) whose setters a subclass
 * implements. The static inflate helpers build an instance from that layout resource.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torletro.youcammakeup.utility.DomainClickHandler;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import app.pattern.BannerItem;
import w.AutoResizeTextView;

public abstract class FeatureItemBinding extends ViewDataBinding {

    /**
     * These public fields can be assigned directly, but that goes through no setter. Code that
     * needs the views refreshed should call setFeature and setTool.
     */
    @Bindable
    public BannerItem feature;
    @Bindable
    public DomainClickHandler tool;
    @NonNull
    public final AutoResizeTextView label;
    @NonNull
    public final CardView card;
    @NonNull
    public final ImageView image;
    @NonNull
    public final ImageView overlay;

    public FeatureItemBinding(Object _bindingComponent, View _root, int _localFieldCount, AutoResizeTextView label, CardView card, ImageView image, ImageView overlay) {
        super(_bindingComponent, _root, _localFieldCount);
        this.label = label;
        this.card = card;
        this.image = image;
        this.overlay = overlay;
    }

    public abstract void setFeature(@Nullable BannerItem feature);
    public abstract void setTool(@Nullable DomainClickHandler tool);

    /**
     * Supplies DataBindingUtil's default component and otherwise behaves exactly like the
     * four-argument overload.
     */
    @NonNull public static FeatureItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * This method receives the DataBindingComponent instance as type Object.
     */
    @Deprecated
    @NonNull public static FeatureItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
        // inflateInternal inflates R.layout.feature_item and attaches it to root only when
        // attachToRoot is true. The result is then cast to this type, so the layout must produce a
        // FeatureItemBinding subclass.
        return (FeatureItemBinding)ViewDataBinding.inflateInternal(inflater, R.layout.feature_item, root, attachToRoot, bindingComponent);
    }

}
