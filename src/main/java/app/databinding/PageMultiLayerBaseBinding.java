/*
 * Holds the views of the page_multi_layer layout: a GLPhotoEditView, compare and preview controls,
 * a smart brush panel with its switch, and a tip area with icon and text. It declares no binding
 * variables. Its static inflate methods return the binding ViewDataBinding.inflateInternal creates
 * for that layout id, cast to this type.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torletro.youperfect.pfphotoedit.GLPhotoEditView;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public abstract class PageMultiLayerBaseBinding extends ViewDataBinding {

    @NonNull
    public final RelativeLayout compareButtonPanel;

    /**
     * photoEditView is the one field typed with a class from the app's own packages rather than
     * the platform or androidx; changing that view's class in the layout means changing this type
     * too.
     */
    @NonNull
    public final GLPhotoEditView photoEditView;

    @NonNull
    public final RelativeLayout rootPanel;

    @NonNull
    public final ImageView previewButton;

    @NonNull
    public final LinearLayout smartBrushPanel;

    @NonNull
    public final ImageView smartBrushSwitch;

    /**
     * tipIcon is typed only as View, unlike previewButton and smartBrushSwitch, which are
     * ImageView.
     */
    @NonNull
    public final View tipIcon;

    @NonNull
    public final LinearLayout tipLayout;

    @NonNull
    public final AppCompatTextView tipText;

    public PageMultiLayerBaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
        RelativeLayout compareButtonPanel, GLPhotoEditView photoEditView,
        RelativeLayout rootPanel, ImageView previewButton, LinearLayout smartBrushPanel,
        ImageView smartBrushSwitch, View tipIcon, LinearLayout tipLayout,
        AppCompatTextView tipText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.compareButtonPanel = compareButtonPanel;
        this.photoEditView = photoEditView;
        this.rootPanel = rootPanel;
        this.previewButton = previewButton;
        this.smartBrushPanel = smartBrushPanel;
        this.smartBrushSwitch = smartBrushSwitch;
        this.tipIcon = tipIcon;
        this.tipLayout = tipLayout;
        this.tipText = tipText;
    }

    @NonNull
    public static PageMultiLayerBaseBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @Deprecated
    @NonNull
    public static PageMultiLayerBaseBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // root and attachToRoot pass straight through, so attaching follows the usual
        // LayoutInflater rules.
        return (PageMultiLayerBaseBinding) ViewDataBinding.inflateInternal(inflater, R.layout.page_multi_layer, root, attachToRoot, component);
    }
}
