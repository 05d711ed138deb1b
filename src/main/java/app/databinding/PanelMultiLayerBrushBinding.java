/*
 * Declares the abstract binding for the multi-layer brush panel, exposing its brush, eraser and
 * face-detect TintableImageView buttons and a HorizontalGridView of brush styles. The static
 * inflate methods build the panel_multi_layer_brush layout and cast the result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import w.HorizontalGridView;
import w.TintableImageView;

public abstract class PanelMultiLayerBrushBinding extends ViewDataBinding {
    @NonNull
    public final TintableImageView brushButton;
    @NonNull
    public final HorizontalGridView brushStyleGrid;
    @NonNull
    public final TintableImageView eraserButton;
    @NonNull
    public final TintableImageView faceDetectButton;

    /**
     * The three TintableImageView parameters share a type, so their order matters: a swap compiles
     * but binds the wrong button.
     */
    public PanelMultiLayerBrushBinding(final Object o, final View view, final int n, final TintableImageView brushButton, final HorizontalGridView brushStyleGrid, final TintableImageView eraserButton, final TintableImageView faceDetectButton) {
        super(o, view, n);
        this.brushButton = brushButton;
        this.brushStyleGrid = brushStyleGrid;
        this.eraserButton = eraserButton;
        this.faceDetectButton = faceDetectButton;
    }

    @NonNull
    public static PanelMultiLayerBrushBinding inflate(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean b) {
        // Delegates with the default component from DataBindingUtil.
        return inflateInternal(layoutInflater, viewGroup, b, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static PanelMultiLayerBrushBinding inflateInternal(@NonNull final LayoutInflater layoutInflater, @Nullable final ViewGroup viewGroup, final boolean b, @Nullable final Object o) {
        return (PanelMultiLayerBrushBinding)ViewDataBinding.inflateInternal(layoutInflater, R.layout.panel_multi_layer_brush, viewGroup, b, o);
    }
}
