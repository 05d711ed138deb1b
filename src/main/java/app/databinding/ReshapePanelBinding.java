/*
 * Declares typed references to the views of the reshape editing panel and the static entry points
 * that inflate its layout, reshape_panel_regrouping. inflate forwards to inflateWithBinding with
 * DataBindingUtil's default component, and inflateWithBinding has ViewDataBinding.inflateInternal
 * create the binding for that layout and casts it to this type. ReshapePanelBindingImpl resolves
 * the views and hands them to the positional constructor, which stores each one in a final field.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import w.TintableImageView;

public abstract class ReshapePanelBinding extends ViewDataBinding {

    // views
    @NonNull
    public final View bottomPanelDivider;
    @NonNull
    public final FrameLayout bottomPanelRegion;
    @NonNull
    public final RelativeLayout bottomToolBar;
    @NonNull
    public final RecyclerView categoryRecyclerView;
    @NonNull
    public final LinearLayout categoryContainer;
    @NonNull
    public final FrameLayout compareView;
    @NonNull
    public final RelativeLayout editBottomBarRegion;
    /**
     * Typed as plain View, as are bottomPanelDivider and tryBeforeBuyBackground, so any view class
     * in the layout satisfies the cast for these three.
     */
    @NonNull
    public final View effectPercentageView;
    /**
     * redoButton, undoButton and toolBarCloseButton are TintableImageView while resetButton and
     * toolBarApplyButton are plain ImageView, so the layout must declare the matching class for
     * each group or the subclass's cast fails.
     */
    @NonNull
    public final TintableImageView redoButton;
    @NonNull
    public final ImageView resetButton;
    @NonNull
    public final ImageView toolBarApplyButton;
    @NonNull
    public final TintableImageView toolBarCloseButton;
    /**
     * Unlike the other views, panelRoot is filled from its binding tag rather than from the id
     * table in ReshapePanelBindingImpl, and that subclass clears the tag after mapping.
     */
    @NonNull
    public final RelativeLayout panelRoot;
    @NonNull
    public final TextView topbarTextView;
    @NonNull
    public final View tryBeforeBuyBackground;
    @NonNull
    public final RelativeLayout tryBeforeBuyView;
    @NonNull
    public final FrameLayout tryBeforeBuyWebFragment;
    @NonNull
    public final TintableImageView undoButton;
    @NonNull
    public final AppCompatTextView undoHintToast;
    @NonNull
    public final LinearLayout undoRedoResetPanel;
    @NonNull
    public final RelativeLayout viewerLayout;

    /**
     * Parameters are not in slot order; ReshapePanelBindingImpl reorders its mapped array to fit,
     * for example passing slot 13 first for bottomPanelDivider, so a change to this list must be
     * mirrored there.
     */
    public ReshapePanelBinding(Object _bindingComponent, View _root, int _localFieldCount
        , View bottomPanelDivider
        , FrameLayout bottomPanelRegion
        , RelativeLayout bottomToolBar
        , RecyclerView categoryRecyclerView
        , LinearLayout categoryContainer
        , FrameLayout compareView
        , RelativeLayout editBottomBarRegion
        , View effectPercentageView
        , TintableImageView redoButton
        , ImageView resetButton
        , ImageView toolBarApplyButton
        , TintableImageView toolBarCloseButton
        , RelativeLayout panelRoot
        , TextView topbarTextView
        , View tryBeforeBuyBackground
        , RelativeLayout tryBeforeBuyView
        , FrameLayout tryBeforeBuyWebFragment
        , TintableImageView undoButton
        , AppCompatTextView undoHintToast
        , LinearLayout undoRedoResetPanel
        , RelativeLayout viewerLayout
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomPanelDivider = bottomPanelDivider;
        this.bottomPanelRegion = bottomPanelRegion;
        this.bottomToolBar = bottomToolBar;
        this.categoryRecyclerView = categoryRecyclerView;
        this.categoryContainer = categoryContainer;
        this.compareView = compareView;
        this.editBottomBarRegion = editBottomBarRegion;
        this.effectPercentageView = effectPercentageView;
        this.redoButton = redoButton;
        this.resetButton = resetButton;
        this.toolBarApplyButton = toolBarApplyButton;
        this.toolBarCloseButton = toolBarCloseButton;
        this.panelRoot = panelRoot;
        this.topbarTextView = topbarTextView;
        this.tryBeforeBuyBackground = tryBeforeBuyBackground;
        this.tryBeforeBuyView = tryBeforeBuyView;
        this.tryBeforeBuyWebFragment = tryBeforeBuyWebFragment;
        this.undoButton = undoButton;
        this.undoHintToast = undoHintToast;
        this.undoRedoResetPanel = undoRedoResetPanel;
        this.viewerLayout = viewerLayout;
    }
    @NonNull
    public static ReshapePanelBinding inflate(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup root,
        boolean attachToRoot
    ) {
        // Uses the default component, which stays null unless DataBindingUtil.setDefaultComponent
        // was called.
        return inflateWithBinding(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @Deprecated
    @NonNull
    public static ReshapePanelBinding inflateWithBinding(
        @NonNull LayoutInflater inflater,
        @Nullable ViewGroup root,
        boolean attachToRoot,
        @Nullable Object bindingComponent
    ) {
        // The cast throws ClassCastException if the binding registered for
        // reshape_panel_regrouping does not extend ReshapePanelBinding.
        return (ReshapePanelBinding) ViewDataBinding.inflateInternal(inflater, R.layout.reshape_panel_regrouping, root, attachToRoot, bindingComponent);
    }
}
