/*
 * Declares the abstract binding for the blend-mode swipe bar layout, holding its root
 * SlideRelativeLayout, a SwipeTabBar, six mode label TextViews and a red dot ImageView as final
 * fields. The static inflate methods create the layout through ViewDataBinding.inflateInternal and
 * cast the result to this type, while the concrete subclass supplies the views and the rebinding
 * logic.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torletro.youperfect.widgetpool.SlideRelativeLayout;
import com.torletro.youperfect.widgetpool.common.SwipeTabBar;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public abstract class BlenderSwipeBarBinding extends ViewDataBinding {
    @NonNull
    public final SlideRelativeLayout rootLayout;
    @NonNull
    public final TextView hardLightLabel;
    @NonNull
    public final TextView multiplyLabel;
    @NonNull
    public final TextView normalLabel;
    @NonNull
    public final TextView overlayLabel;
    @NonNull
    public final ImageView redDotIcon;
    @NonNull
    public final TextView screenLabel;
    @NonNull
    public final TextView softLightLabel;
    @NonNull
    public final SwipeTabBar blendTabBar;

    /**
     * Views arrive by position: swapping two TextView arguments still compiles but binds a label
     * to the wrong field, so the order must match the subclass that calls this constructor. The
     * int is the count of observed local fields passed to the superclass.
     */
    public BlenderSwipeBarBinding(final Object o, final View view, final int n, final SlideRelativeLayout rootLayout, final TextView hardLightLabel, final TextView multiplyLabel, final TextView normalLabel, final TextView overlayLabel, final ImageView redDotIcon, final TextView screenLabel, final TextView softLightLabel, final SwipeTabBar blendTabBar) {
        super(o, view, n);
        this.rootLayout = rootLayout;
        this.hardLightLabel = hardLightLabel;
        this.multiplyLabel = multiplyLabel;
        this.normalLabel = normalLabel;
        this.overlayLabel = overlayLabel;
        this.redDotIcon = redDotIcon;
        this.screenLabel = screenLabel;
        this.softLightLabel = softLightLabel;
        this.blendTabBar = blendTabBar;
    }

    @NonNull
    public static BlenderSwipeBarBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean b) {
        // Uses the default DataBindingComponent set through DataBindingUtil, which may be null.
        return inflateInternal(layoutInflater, viewGroup, b, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static BlenderSwipeBarBinding inflateInternal(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean b, @Nullable final Object o) {
        // The cast holds only when the layout resolves to a subclass of this binding; otherwise it
        // throws ClassCastException.
        return (BlenderSwipeBarBinding)ViewDataBinding.inflateInternal(layoutInflater, R.layout.blender_swipe_bar, viewGroup, b, o);
    }

}
