/*
 * Declares the shared shape of bindings for the item_launcher_retouch layout: a card with a title,
 * an icon and an overlay image. It also holds a bindable click handler and banner item, set
 * through the abstract setters that a concrete subclass implements. Both inflate overloads end in
 * inflateInternal with that layout and cast the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torletro.youcammakeup.utility.ClickHandler;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import launcher.LauncherBannerItem;

public abstract class RetouchItemBinding extends ViewDataBinding {
    /**
     * Public and writable, but the abstract setters are the route the subclass provides for
     * changes; assigning the field directly skips them.
     */
    @Bindable
    public ClickHandler handler;

    @Bindable
    public LauncherBannerItem item;

    @NonNull
    public final CardView cardView;

    @NonNull
    public final AppCompatTextView titleText;

    @NonNull
    public final ImageView iconImage;

	@NonNull
    public final ImageView overlayImage;

    public RetouchItemBinding(Object bindingComponent, View root, int localFieldCount, CardView cardView, AppCompatTextView titleText, ImageView iconImage, ImageView overlayImage) {
        super(bindingComponent, root, localFieldCount);
        this.cardView = cardView;
        this.titleText = titleText;
        this.iconImage = iconImage;
		this.overlayImage = overlayImage;
    }

    @NonNull
    public static RetouchItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static RetouchItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // Throws ClassCastException if the binding created for this layout is not a subclass of
        // this type.
        return (RetouchItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.item_launcher_retouch, root, attachToRoot, component);
    }

    public abstract void setHandler(@Nullable ClickHandler handler);

    public abstract void setItem(@Nullable LauncherBannerItem item);
}
