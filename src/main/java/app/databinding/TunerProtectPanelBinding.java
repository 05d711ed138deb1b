/*
 * Base binding for the tuner protect panel layout. It stores the brush, detect and eraser buttons,
 * the smart brush switch and its text, and the surrounding layout views. Its inflate methods build
 * the binding from R.layout.panel_body_tuner_protect through the data binding library and cast the
 * result to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import w.TintableImageView;

public abstract class TunerProtectPanelBinding extends ViewDataBinding {
    @NonNull
    public final TintableImageView brushButton;
    @NonNull
    public final TintableImageView detectButton;
    @NonNull
    public final View divider;
    @NonNull
    public final TintableImageView eraserButton;
    @NonNull
    public final View mainAreaBackground;
    @NonNull
    public final LinearLayout panelIconList;
    @NonNull
    public final SwitchCompat smartBrushSwitch;
    @NonNull
    public final AppCompatTextView smartBrushText;

    /**
     * Arguments are stored in the order given: brush, detect, divider, eraser, background, icon
     * list, switch, then text.
     */
    public TunerProtectPanelBinding(Object obj, View view, int i, TintableImageView tintableImageView, TintableImageView tintableImageView2, View view2, TintableImageView tintableImageView3, View view3, LinearLayout linearLayout, SwitchCompat switchCompat, AppCompatTextView appCompatTextView) {
        super(obj, view, i);
        this.brushButton = tintableImageView;
        this.detectButton = tintableImageView2;
        this.divider = view2;
        this.eraserButton = tintableImageView3;
        this.mainAreaBackground = view3;
        this.panelIconList = linearLayout;
        this.smartBrushSwitch = switchCompat;
        this.smartBrushText = appCompatTextView;
    }

    @NonNull
    public static TunerProtectPanelBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z) {
        // Delegates with the default component from DataBindingUtil, which may be null if none was
        // set.
        return inflate(layoutInflater, viewGroup, z, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static TunerProtectPanelBinding inflate(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, boolean z, @Nullable Object obj) {
        // The cast throws ClassCastException if the inflated layout's binding is not a
        // TunerProtectPanelBinding; z is passed through and, when true, attaches the inflated view
        // to viewGroup.
        return (TunerProtectPanelBinding) ViewDataBinding.inflateInternal(layoutInflater, R.layout.panel_body_tuner_protect, viewGroup, z, obj);
    }
}
