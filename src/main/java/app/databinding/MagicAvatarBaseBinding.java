/*
 * Exposes the root ConstraintLayout and the flutterContainer frame of the activity_magic_avatar
 * layout. The layout is inflated through ViewDataBinding.inflateInternal, which returns the
 * binding made for that layout id, cast to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public abstract class MagicAvatarBaseBinding extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout rootLayout;

    @NonNull
    public final FrameLayout flutterContainer;

    public MagicAvatarBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
        ConstraintLayout rootLayout, FrameLayout flutterContainer) {
        super(_bindingComponent, _root, _localFieldCount);
        this.rootLayout = rootLayout;
        this.flutterContainer = flutterContainer;
    }

    @NonNull
    public static MagicAvatarBaseBinding inflate(@NonNull LayoutInflater inflater) {
        // Takes no parent, so the layout is inflated detached, with a null root and attachToRoot
        // false.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Deprecated overload that lets a caller supply the binding component instead of the default
     * one.
     */
    @Deprecated
    @NonNull
    public static MagicAvatarBaseBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable Object component) {
        return (MagicAvatarBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_magic_avatar, null, false, component);
    }
}
