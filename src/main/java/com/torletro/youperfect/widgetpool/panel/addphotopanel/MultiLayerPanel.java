/*
 * Runs the bottom panel of a multi-layer photo editor as a fragment. It inflates one layout, looks
 * up its bars and buttons, and sends most button clicks through onViewClick to an EditListener,
 * which performs the actual edits. Four bars move by translationY under switchBar, which records
 * the chosen bar in currentBar, while a separate add-layer bar slides in and out. A colour-picker
 * state, held in colorPickerMode and colorPickerTabActive, hides the option bars, changes the
 * title and resizes the panel. Sub-option pages are child fragments swapped into one container by
 * showSubFragment. The entry mode comes from boolean flags in the fragment arguments.
 */
package com.torletro.youperfect.widgetpool.panel.addphotopanel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.imageutil.AnimationListener;
import app.context.PfCommon;
import app.feature.EffectFragment;
import app.multilayer.MultiLayerPage;

import com.torletro.youcammakeup.Globals;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;
import com.torletro.youcammakeup.utility.iap.IAPInfo;
import com.torletro.youperfect.widgetpool.ColorPickerView;
import com.torletro.youperfect.widgetpool.panel.BaseEffectFragment;
import com.torletro.youperfect.widgetpool.textbubble.submenu.ColorSwatchPanel;
import com.torletro.youperfect.widgetpool.textbubble.submenu.EffectSubMenuFragment;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Log;
import com.pf.common.utility.ResourceUtils;

import presenter.BarPresenter;

import app.ui.AdLogger;

import io.reactivex.disposables.Disposable;

import org.jetbrains.annotations.NotNull;

import event.PanelEvent;

public class MultiLayerPanel extends BaseLayerPanel {

    /**
     * Static, so it is shared by every instance; isEnabledStatic reads it and nothing in this
     * class changes it.
     */
    public static boolean sEnabled = true;
    /**
     * False until the first switchBar call finishes. While it is false, switchBar sets the offsets
     * directly, so the first placement of the bars does not animate away from their layout
     * positions.
     */
    public boolean barShown = false;
    /**
     * When false, onViewClick ignores every click, including those it receives through
     * onArrowUpClick.
     */
    public boolean controlsEnabled = true;

    /**
     * Tools the listener is asked to select. onViewClick maps each tool button to one value, and
     * updateFunctionSelection highlights buttons for only OPACITY, BORDER and BLENDER.
     */
    public enum Function {
        ERASER,
        EFFECT,
        CROP,
        CUTOUT,
        ADJUST,
        STICKER,
        BOTTOM_ERASER,
        BORDER,
        OPACITY,
        BLENDER,
        REPLACEPHOTO
    }

    /**
     * Carries out the real edits; this panel keeps only UI state. onViewClick and the back and
     * compare handlers check it for null, but the colour-picker callbacks call it directly, so
     * they require a listener to be set first.
     */
    public interface EditListener {
        void applyEdit();
        boolean canApply();
        void closeEdit();
        void commitSubEdit(boolean animated);
        void cancelSubEdit();
        void addSticker();
        void addText(boolean firstEntry);
        void addPhoto();
        void selectFunction(@NonNull Function function);
        void moveLayerUp();
        void moveLayerDown();
        void detectFace();
        void undo();
        void redo();
        boolean isModified();
        void addLayer();
        void duplicateLayer();
        void deleteLayer();
        void backToOriginal();
        void onPanelReady();
        void clearMask();
        void invertMask();
        void setCompareMode(boolean isCompare);
        void setColor(int color);
        void setExitCallback(Runnable callback);
        void collapsePanel();
    }

    public interface PanelListener {
    }

    public ImageView undoButton;
    /**
     * Last index passed to switchBar, starting at EMPTY_BAR. switchBar reads it before overwriting
     * it to decide whether the add-layer bar slides and whether the other bars animate.
     */
    public PanelIndex currentBar = PanelIndex.EMPTY_BAR;
    /**
     * Set to true in bindButtons when the arguments request top undo/redo; nothing in this class
     * resets it.
     */
    public boolean undoRedoEnabled;

    public MultiLayerPage photoEditListener;

    public enum EntryRoom {
        ADD_PHOTO,
        STICKER,
        TEXT,
        INSTA_FIT,
        ANIMATION,
        MIRROR,
        TEMPLATE,
        ADJUST,
    }

    /**
     * Bars that switchBar can bring into place. EMPTY_BAR parks all four moving bars, and ADD_BAR
     * parks them as well while showing the add-layer bar.
     */
    public enum PanelIndex {
        EMPTY_BAR,
        ADD_BAR,
        EDIT_BAR,
        TEXT_BAR,
        INSTA_BAR,
        ANIMATION_BAR
    }

    public BarPresenter barPresenter;
    public View adjustPanelContainer;
    public View addLayerBar;
    public View editBottomToolBar;
    public View textOptionBar;
    public View instaFitBar;
    public View textSubOptionBar;
    public View colorPickerLayout;
    public ColorPickerView colorPickerView;
    public View colorPickerShowingView;
    public View extendFunctionPanel;
    public View disableFunctionMask;
    public View statusEditControlBar;
    public View animationOptionBar;
    public View optionsBottomBar;
    public View blenderNewIcon;
    /**
     * Disposed in onDestroyView when it is non-null.
     */
    public Disposable subscription;
    public EditListener editListener;
    public PanelListener panelListener;
    /**
     * True while the picker layout is open for editing a colour. Apply, close, add-colour and back
     * each clear it before calling setColorPickerMode(false, ...), and that order lets the option
     * bars come back.
     */
    public boolean colorPickerMode;
    /**
     * True when the picker was opened through its tab or the dropper. In that state a back press
     * leaves colour mode and collapses the panel instead of cancelling a sub edit.
     */
    public boolean colorPickerTabActive;
    public ColorSwatchPanel colorSubMenu;
    /**
     * Cleared in applyAndClose. The TemplateBtn click dereferences it, so it must be set before
     * that button can be pressed.
     */
    public Fragment templateFragment;
    /**
     * Child fragment currently shown in the TextSubOptionBar container. showSubFragment hides it
     * when another page is chosen, and removeSubFragment clears it when that same fragment is
     * removed.
     */
    public Fragment currentSubFragment;
    /**
     * Read only once, in bindButtons, so setTemplateEnabled changes the template button only if it
     * is called before onActivityCreated.
     */
    public boolean templateButtonVisible;
    /** The view holding the panel's top bar title and face hint (the panel's layout); null before onCreateView. */
    public View overlayView;
    /**
     * Set in onCreateView to the application context rather than to the host activity.
     */
    public Context context;

    /**
     * Looks up the panel's views from rootView, so it must run after onCreateView.
     * onActivityCreated calls it before bindButtons, which relies on these fields being non-null.
     */
    @Override
    public void onPanelInit() {
        /// Init BaseEffectFragment
        initBaseValue(BaseEffectFragment.SliderMode.SLIDER_IN_MULTILAYER_WITHOUT_SHOW,
                BaseEffectFragment.ButtonMode.BTN_HIDE, BaseEffectFragment.ButtonMode.BTN_HIDE);
        onSubEffectSelected(this, 0);
        // The last argument is true only when the panel was not entered for insta-fit or
        // animation, and not for sticker unless top undo/redo was also requested. For example, a
        // sticker entry with top undo/redo gives true.
        setMainTutorialVisibility(View.VISIBLE, false,
                !isEnterInstaFit()  && (!isEnterSticker() || isEnterTopUndoRedo()) && !isEnterAnimation());

        addLayerBar = rootView.findViewById(R.id.addLayerBarContainer);
        editBottomToolBar = rootView.findViewById(R.id.editBottomToolBar);
        textOptionBar = rootView.findViewById(R.id.TextOptionBottomBar);
        instaFitBar = rootView.findViewById(R.id.InstaFitBottomBar);
        textSubOptionBar = rootView.findViewById(R.id.TextSubOptionBar);
        colorPickerLayout = rootView.findViewById(R.id.colorPickerLayout);
        colorPickerView = rootView.findViewById(R.id.colorPickerView);
        colorPickerShowingView = rootView.findViewById(R.id.colorPickerShowingView);
        extendFunctionPanel = rootView.findViewById(R.id.ExtendFunctionPanel);
        // The extend panel is made visible on every init, whatever the layout declares.
        extendFunctionPanel.setVisibility(View.VISIBLE);
        disableFunctionMask = rootView.findViewById(R.id.disable_function_mask_store);
        statusEditControlBar = rootView.findViewById(R.id.statusEditControlBar);
        animationOptionBar = rootView.findViewById(R.id.animationOptionTabBar);
        optionsBottomBar = rootView.findViewById(R.id.OptionsBottomBar);
        adjustPanelContainer = rootView.findViewById(R.id.adjustPanelContainer);
        undoButton = rootView.findViewById(R.id.UndoBtn);
    }

    /**
     * After the base apply, both sub-fragment references are cleared. A later showSubFragment then
     * treats any page as new and has no earlier page to hide.
     */
    @Override
    public void applyAndClose() {
        super.applyAndClose();

        setMainTutorialVisibility(View.GONE, false,
                !isEnterInstaFit()  && (!isEnterSticker() || isEnterTopUndoRedo()) && !isEnterAnimation());
        currentSubFragment = null;
        templateFragment = null;
    }

    @Override
    public void releaseResources() {
        hidePlusBubbleHint();
    }

    /**
     * Press and release form a pair that turns the listener's compare mode on and off; with no
     * listener set, both do nothing.
     */
    @Override
    public void onComparePress() {
        if (editListener != null) {
            editListener.setCompareMode(true);
        }
    }

    @Override
    public void onCompareRelease() {
        if (editListener != null) {
            editListener.setCompareMode(false);
        }
    }

    @Override
    public void queryEditingState() {
        isEditingActive();
    }

    public void setEditListener(EditListener listener) {
        editListener = listener;
    }

    public void setPanelListener(PanelListener listener) {
        panelListener = listener;
    }

    public void setPhotoEditListener(MultiLayerPage l) {
        this.photoEditListener = l;
    }

    public MultiLayerPage getPhotoListener() {
        return photoEditListener;
    }

    /**
     * Hidden views use GONE, so they free their layout space. Each id must exist under rootView,
     * because a missing id returns null and setVisibility would then throw.
     */
    public void setViewsVisibility(boolean visible, @IdRes int... ids) {
        // Prepare the actual UI visibility
        final int visibility = visible ? View.VISIBLE : View.GONE;
        // Show/hide the controls
        for (@IdRes int id : ids) {
            rootView.findViewById(id).setVisibility(visibility);
        }
    }

    /**
     * Replace mode shows only ReplacePhotoBtn among these four buttons. For example, true makes
     * Replace VISIBLE and Border, Crop and Eraser GONE, while false does the reverse.
     */
    public void setReplaceModeVisibility(boolean isReplaceMode) {
        editBottomToolBar.findViewById(R.id.ReplacePhotoBtn).setVisibility(isReplaceMode ? View.VISIBLE : View.GONE);
        editBottomToolBar.findViewById(R.id.BorderBtn).setVisibility(!isReplaceMode ? View.VISIBLE : View.GONE);
        editBottomToolBar.findViewById(R.id.CropBtn).setVisibility(!isReplaceMode ? View.VISIBLE : View.GONE);
        editBottomToolBar.findViewById(R.id.EraserBtn).setVisibility(!isReplaceMode ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides twelve controls at once. In this class, only layerPlusBtn and ArrowUpBtn are shown
     * again, through later setViewsVisibility calls.
     */
    public void hideEditControls() {
        setViewsVisibility(false, R.id.UndoBtn, R.id.RedoBtn, R.id.ClearBtn, R.id.InvertMaskBtn, R.id.FaceDetectBtn, R.id.layerUpBtn, R.id.layerDownBtn, R.id.layerPlusBtn, R.id.ArrowUpBtn, R.id.BackToOriginalBtn, R.id.trashBtn, R.id.layerDuplicateBtn);
    }

    public void setClearEnabled(boolean isEnabled) {
        rootView.findViewById(R.id.ClearBtn).setEnabled(isEnabled);
    }

    /**
     * true selects the "out" invert drawable and false selects the "in" drawable.
     */
    public void setInvertMaskIcon(boolean isShowInvert) {
        ImageView invert = rootView.findViewById(R.id.InvertMaskBtn);
        if (isShowInvert) {
            invert.setImageResource(R.drawable.image_selector_mosaic_invert_out_btn);
        } else {
            invert.setImageResource(R.drawable.image_selector_mosaic_invert_in_btn);
        }
    }

    public void setUndoEnabled(boolean isEnabled) {
        rootView.findViewById(R.id.UndoBtn).setEnabled(isEnabled);
    }

    public void setRedoEnabled(boolean isEnabled) {
        rootView.findViewById(R.id.RedoBtn).setEnabled(isEnabled);
    }

    /**
     * Clears five tool buttons. The Opacity, Border and Blender selection is handled separately by
     * updateFunctionSelection.
     */
    public void deselectEditButtons() {
        editBottomToolBar.findViewById(R.id.EraserBtn).setSelected(false);
        editBottomToolBar.findViewById(R.id.EffectsBtn).setSelected(false);
        editBottomToolBar.findViewById(R.id.CropBtn).setSelected(false);
        editBottomToolBar.findViewById(R.id.CutoutBtn).setSelected(false);
        editBottomToolBar.findViewById(R.id.AdjustBtn).setSelected(false);
    }

    public void setStickersVisible(boolean isVisible) {
        editBottomToolBar.findViewById(R.id.StickersBtn).setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlike the other setters, this checks rootView, so a call before onCreateView does nothing
     * instead of throwing.
     */
    public void setLayerButtonsEnabled(boolean isUpEnabled, boolean isDownEnabled) {
        if (rootView != null) {
            rootView.findViewById(R.id.layerUpBtn).setEnabled(isUpEnabled);
            rootView.findViewById(R.id.layerDownBtn).setEnabled(isDownEnabled);
        }
    }

    /**
     * A bar is brought into view at translationY 0 and parked at minus its own height; the index
     * decides which bar, if any, sits at zero. Every path also sets the add-layer bar's
     * visibility.
     */
    public void switchBar(final PanelIndex index, boolean animated) {
        // If the edit bar and one of the other bars have not been measured, their heights are 0
        // and every offset would be 0. In that case it waits for the edit bar's next layout and
        // retries with the same arguments.
        if (editBottomToolBar.getHeight() == 0 &&
            (textOptionBar.getHeight() == 0 || instaFitBar.getHeight() == 0 || animationOptionBar.getHeight() == 0)) {
            final boolean finalAnimated = animated;
            editBottomToolBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The listener removes itself first, so the retry runs once and does not
                    // repeat on every later layout change.
                    v.removeOnLayoutChangeListener(this);
                    // Re-call switchBar when layout finished
                    switchBar(index, finalAnimated);
                }
            });
            return;
        }

        int mainY, optionY, instaFitY, animationY;

        // Determine target offset
        switch (index) {
            case ADD_BAR:
                PanelIndex lastIndex = currentBar;
                // The add-layer bar slides in only when coming from EMPTY_BAR or INSTA_BAR; from
                // any other bar it appears at once.
                setAddBarVisible(true, lastIndex == PanelIndex.EMPTY_BAR ||
                                       lastIndex == PanelIndex.INSTA_BAR);
                mainY = -editBottomToolBar.getHeight();
                optionY = -textOptionBar.getHeight();
                instaFitY = -instaFitBar.getHeight();
                animationY = -animationOptionBar.getHeight();
                break;
            case INSTA_BAR:
                // Leaving ADD_BAR turns off the bar animation. The add-layer bar slides out only
                // when the current bar is already INSTA_BAR.
                animated = animated && (currentBar != PanelIndex.ADD_BAR);
                mainY = -editBottomToolBar.getHeight();
                optionY = -textOptionBar.getHeight();
                animationY = -animationOptionBar.getHeight();
                setAddBarVisible(false, currentBar == PanelIndex.INSTA_BAR);
                instaFitY = 0;
                break;
            case EDIT_BAR:
                // Edit, text and animation bars all hide the add-layer bar at once, without
                // sliding.
                animated = animated && (currentBar != PanelIndex.ADD_BAR);
                optionY = -textOptionBar.getHeight();
                instaFitY = -instaFitBar.getHeight();
                animationY = -animationOptionBar.getHeight();
                setAddBarVisible(false, false);
                mainY = 0;
                break;
            case TEXT_BAR:
                animated = animated && (currentBar != PanelIndex.ADD_BAR);
                mainY = -editBottomToolBar.getHeight();
                instaFitY = -instaFitBar.getHeight();
                animationY = -animationOptionBar.getHeight();
                setAddBarVisible(false, false);
                optionY = 0;
                break;
            case ANIMATION_BAR:
                animated = animated && (currentBar != PanelIndex.ADD_BAR);
                mainY = -editBottomToolBar.getHeight();
                optionY = -textOptionBar.getHeight();
                instaFitY = -instaFitBar.getHeight();
                animationY = 0;
                setAddBarVisible(false, false);
                break;
            default:
                mainY = -editBottomToolBar.getHeight();
                optionY = -textOptionBar.getHeight();
                instaFitY = -instaFitBar.getHeight();
                animationY = -animationOptionBar.getHeight();
                // Also covers EMPTY_BAR. The add-layer bar slides out only when moving from
                // ADD_BAR to EMPTY_BAR; otherwise it is hidden at once.
                setAddBarVisible(false, (currentBar == PanelIndex.ADD_BAR) && (index == PanelIndex.EMPTY_BAR));
                break;
        }

        // Offsets are set directly when animation is off, on the first show (barShown false), and
        // always for ANIMATION_BAR. For example, a first switchBar(EDIT_BAR, true) places the edit
        // bar at 0 without animating.
        if (!animated || !barShown || index == PanelIndex.ANIMATION_BAR) {
            editBottomToolBar.setTranslationY(mainY);
            textOptionBar.setTranslationY(optionY);
            instaFitBar.setTranslationY(instaFitY);
            animationOptionBar.setTranslationY(animationY);
        } else {
            // Animate offset change
            editBottomToolBar.animate().translationY(mainY).setDuration(300)
                    .setInterpolator(new DecelerateInterpolator()).start();
            textOptionBar.animate().translationY(optionY).setDuration(300)
                    .setInterpolator(new DecelerateInterpolator()).start();
            instaFitBar.animate().translationY(instaFitY).setDuration(300)
                    .setInterpolator(new DecelerateInterpolator()).start();
            animationOptionBar.animate().translationY(animationY).setDuration(300)
                    .setInterpolator(new DecelerateInterpolator()).start();
        }

        // Switch the sub bars
        textOptionBar.setVisibility(index == PanelIndex.TEXT_BAR ? View.VISIBLE : View.GONE);
        editBottomToolBar.setVisibility(View.VISIBLE);
        instaFitBar.setVisibility(index == PanelIndex.INSTA_BAR ? View.VISIBLE : View.GONE);
        animationOptionBar.setVisibility(index == PanelIndex.ANIMATION_BAR ? View.VISIBLE : View.GONE);
        barShown = true;

        // Updated last, because the switch above compares against the previous bar.
        currentBar = index;
    }

    public void setTemplateEnabled(boolean enabled) {
        // Only stores the flag; bindButtons is where it takes effect.
        this.templateButtonVisible = enabled;
    }

    /**
     * Does nothing before onCreateView or when the layout has no title view.
     */
    public void setTopBarTitle(String titleText) {
        if (overlayView != null) {
            TextView topbarTextView = overlayView.findViewById(R.id.topbarTextView);
            if (topbarTextView != null) {
                topbarTextView.setText(titleText);
            }
        }
    }

    public void setTopUndoRedoVisibility(int visibility) {
        Log.debug("XOXO", "setTopUndoRedoPanelVisibility: ");
    }

    public void setTopUndoVisibility(int visibility) {
        Log.debug("XOXO", "setTopUndoBtnVisibility: ");
    }

    public void setTopRedoVisibility(int visibility) {
        Log.debug("XOXO", "setTopRedoBtnVisibility: ");
    }

    public void setTopUndoEnabled(boolean enable) {
        Log.debug("XOXO", "setTopUndoBtnEnable: ");
    }

    public void setTopRedoEnabled(boolean enable) {
        Log.debug("XOXO", "setTopRedoBtnEnable: ");
    }

    public void setMainTutorialVisibility(int visibility, boolean withAnim, boolean isEnableTemplate) {
        Log.debug("XOXO", "setMainTutorialBtnVisibility: ");
    }

    /**
     * Applies the badge background only to a view that is already visible, so a GONE target keeps
     * its background.
     */
    public final void markAsNew(View targetView) {
        if (targetView.getVisibility() == View.VISIBLE) {
            targetView.setBackgroundResource(R.drawable.ico_new);
        }
    }

    /**
     * Lifecycle order: onCreateView inflates the layout, then this method runs onPanelInit for
     * view lookups, bindButtons for listeners, the base class, onEnter, and finally onPanelReady.
     * The listener is notified last, so it can call the setters straight away.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        onPanelInit();
        bindButtons();
        super.onActivityCreated(savedInstanceState);

        onEnter();
        if (editListener != null) { editListener.onPanelReady(); }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = Globals.getAppContext();
        // rootView and overlayView refer to the same inflated view. attachToRoot is false because
        // the fragment manager attaches the view itself.
        return rootView = overlayView = inflater.inflate(R.layout.panel_multi_layer, container, false);
    }

    @Override
    public void onDestroyView() {
        // Order: the base teardown, then disposing the subscription, hiding the hint, and
        // applyAndClose, which also clears the sub-fragment references.
        super.onDestroyView();

        if (subscription != null) {
            subscription.dispose();
        }
        releaseResources();
        applyAndClose();
    }

    /** Takes this panel off the screen: removes it from the fragment manager that holds it. */
    public void dismissPanel() {
        // getParentFragmentManager throws when the fragment is not attached, so removal is skipped
        // in that case. commitAllowingStateLoss lets the removal go through even after the host
        // has saved its state.
        if (isAdded()) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public boolean isEditingActive() {
        // Returns false when no listener is set.
        return (editListener != null && editListener.isModified());
    }

    /**
     * Only the button matching the function is selected, and the other two are cleared. For
     * example, BLENDER selects Blender and clears Opacity and Border, while ERASER clears all
     * three.
     */
    public void updateFunctionSelection(Function function) {
        final View opacityBtn = editBottomToolBar.findViewById(R.id.OpacityBtn);
        final View borderBtn = editBottomToolBar.findViewById(R.id.BorderBtn);
        final View blenderBtn = editBottomToolBar.findViewById(R.id.BlenderBtn);

        opacityBtn.setSelected(Function.OPACITY == function);
        borderBtn.setSelected(Function.BORDER == function);
        blenderBtn.setSelected(Function.BLENDER == function);
    }

    public void setFragmentVisible(@Nullable Fragment fragment, boolean show) {
        // Any Throwable raised by the transaction is logged and swallowed, so a failed toggle does
        // not crash the panel.
        try {
            // Does nothing when the panel is detached or the fragment is null or not added. It
            // uses the child fragment manager, so the fragment must be a child of this panel.
            if (isAdded()) {
                final FragmentManager fm = getChildFragmentManager();
                if (null != fragment && fragment.isAdded()) {
                    final FragmentTransaction ft = fm.beginTransaction();
                    // The show or hide is added only when it changes the state; the transaction is
                    // committed either way.
                    if (show) { // toggle show fragment
                        if (fragment.isHidden()) {
                            ft.show(fragment);
                        }
                    } else { // toggle hide fragment
                        if (!fragment.isHidden()) {
                            ft.hide(fragment);
                        }
                    }
                    ft.commitAllowingStateLoss();
                }
            }
        } catch(Throwable e) {
            Log.debug("AddPhotoPanel", e.toString());
        }
    }

    public void setSubFragmentVisible(boolean isVisible) {
        setFragmentVisible(currentSubFragment, isVisible);
    }

    public void removeSubFragment(@Nullable Fragment fragment) {
        try {
            if (isAdded()) {
                // The reference is cleared even when the fragment is not added, so
                // currentSubFragment never points at a page this method was asked to remove.
                if (currentSubFragment == fragment) {
                    // Reset references to this fragment
                    currentSubFragment = null;
                }

                final FragmentManager fm = getChildFragmentManager();
                if (fragment != null && fragment.isAdded()) {
                    final FragmentTransaction ft = fm.beginTransaction();
                    ft.remove(fragment);
                    ft.commitAllowingStateLoss();
                }
            }
        } catch(Throwable e) {
            Log.debug("AddPhotoPanel", e.toString());
        }
    }

    /**
     * Always consumes the back press. If the host is EditViewActivity, it refreshes the session
     * state and schedules the close timeout before removing the panel.
     */
    @Override
    public boolean onBackPressed() {
        FragmentActivity activity = getActivity();
        if (activity instanceof EditViewActivity) {
            EditViewActivity editActivity = (EditViewActivity) activity;
            editActivity.refreshSessionState();
            editActivity.scheduleCloseTimeout();
        }

        dismissPanel();
        return true;
    }

    /**
     * Handles back inside the panel in priority order: picker editing mode first cancels the sub
     * edit and closes the picker; otherwise an active picker tab leaves colour mode and collapses
     * the panel. Returns false when neither applies, so the caller can handle back itself.
     */
    public boolean onBackPressedInPanel() {
        if (editListener != null && this.colorPickerMode) {
            editListener.cancelSubEdit();
            // Cleared before setColorPickerMode so that its setOptionBarsVisible(true) is not
            // skipped and the option bars come back.
            this.colorPickerMode = false;
            setColorPickerMode(false, false);
            return true;
        }

        if (editListener != null && this.colorPickerTabActive) {
            exitColorMode();
            editListener.collapsePanel();
            return true;
        }

        return false;
    }

    @Override
    public boolean onPanelEvent(PanelEvent event) {
        // Reports every event as handled.
        return true;
    }

    public void setBottomEraserEnabled(boolean isBottomEraserEnabled) {
        rootView.findViewById(R.id.BottomEraserBtn).setEnabled(isBottomEraserEnabled);
    }

    public void closeColorPicker() {
        // Triggers the close button's own listener, so it follows the same toolBarCloseBtn path in
        // onViewClick, including cancelling a colour edit in picker mode.
        rootView.findViewById(R.id.toolBarCloseBtn).callOnClick();
    }

    public View getDisableFunctionMask() {
        return disableFunctionMask;
    }

    public void showPlusBubbleHint(boolean isShowBubbleHint) {
        Log.debug("XOXO", "showPlusBubbleHint: ");
    }

    public void hidePlusBubbleHint() {
        Log.debug("XOXO", "hidePlusBubbleHint: ");
    }

    @Nullable
    public <T extends View> T findChildView(@IdRes int viewId) {
        // The element type is inferred by the caller, so a mismatched type fails with
        // ClassCastException at the call site. Returns null when the id is absent.
        return rootView.findViewById(viewId);
    }

    public void setControlsEnabled(boolean enabled) {
        this.controlsEnabled = enabled;
    }

    public void setBackgroundColor(@ColorInt int color) {
        rootView.setBackgroundColor(color);
    }

    public void setApplyEnabled(boolean enabled) {
        rootView.findViewById(R.id.toolBarApplyBtn).setEnabled(enabled);
    }

    /**
     * The height is in pixels. This requires rootView to already have layout params, which it gets
     * once it is attached to a parent.
     */
    public void setPanelHeight(int heightPx) {
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        params.height = heightPx;
        rootView.setLayoutParams(params);
    }

    @Override
    public void onViewClick(@NotNull View view) {
        // Central click dispatcher. It ignores every click while controls are disabled or no
        // listener is set, and ids not listed below fall through without effect.
        if (!controlsEnabled) {
            return;
        }

        if (null != editListener) {
            switch (view.getId()) {
                case R.id.InvertMaskBtn:
                    editListener.invertMask();
                    break;
                case R.id.ArrowUpBtn: {
                    // Leaves colour mode before asking the listener to collapse the panel.
                    exitColorMode();
                    editListener.collapsePanel();
                    break;
                }
                case R.id.AddPhotoBtn:
                    editListener.addPhoto();
                    break;
                case R.id.AddTextBtn:
                    editListener.addText(true);
                    break;
                case R.id.AddStickerBtn:
                    editListener.addSticker();
                    break;
                case R.id.TemplateBtn:
                    // Shows the template page, shows it again if it is hidden, and then brings the
                    // insta-fit bar into place.
                    showSubFragment(templateFragment);
                    if (templateFragment.isHidden()) {
                        setSubFragmentVisible(true);
                    }

                    switchBar(PanelIndex.INSTA_BAR, true);
                    break;
                case R.id.StickersBtn:
                    editListener.selectFunction(Function.STICKER);
                    break;

                case R.id.BorderBtn:
                    editListener.selectFunction(Function.BORDER);
                    break;
                case R.id.BlenderBtn:
                    // Updates the preference and hides the badge before selecting the blender
                    // tool.
                    PreferenceHelper.hideLayerBlenderButtonNewShown();
                    blenderNewIcon.setVisibility(View.GONE);
                    editListener.selectFunction(Function.BLENDER);
                    break;
                case R.id.OpacityBtn:
                    editListener.selectFunction(Function.OPACITY);
                    break;
                case R.id.ReplacePhotoBtn:
                    editListener.selectFunction(Function.REPLACEPHOTO);
                    break;
                case R.id.EraserBtn:
                    editListener.selectFunction(Function.ERASER);
                    break;
                case R.id.EffectsBtn:
                    editListener.selectFunction(Function.EFFECT);
                    break;
                case R.id.CropBtn:
                    editListener.selectFunction(Function.CROP);
                    break;
                case R.id.CutoutBtn:
                    editListener.selectFunction(Function.CUTOUT);
                    break;
                case R.id.AdjustBtn:
                    editListener.selectFunction(Function.ADJUST);
                    break;
                case R.id.BottomEraserBtn:
                    editListener.selectFunction(Function.BOTTOM_ERASER);
                    break;
                case R.id.UndoBtn:
                    editListener.undo();
                    break;
                case R.id.RedoBtn:
                    editListener.redo();
                    break;
                case R.id.ClearBtn:
                    editListener.clearMask();
                    break;
                case R.id.FaceDetectBtn:
                    editListener.detectFace();
                    break;
                case R.id.BackToOriginalBtn:
                    editListener.backToOriginal();
                    break;
                case R.id.layerUpBtn:
                    editListener.moveLayerUp();
                    break;
                case R.id.layerDownBtn:
                    editListener.moveLayerDown();
                    break;
                case R.id.layerDuplicateBtn:
                    editListener.duplicateLayer();
                    break;
                case R.id.trashBtn:
                    editListener.deleteLayer();
                    break;
                case R.id.layerPlusBtn:
                    editListener.addLayer();
                    break;
                case R.id.addLayerBarHideBtn: {
                    // Template entry returns to the insta-fit bar with the option bars and the
                    // template page visible; any other entry returns to EMPTY_BAR.
                    if (isEnterTemplate()) {
                        setOptionBarsVisible(true);
                        setSubFragmentVisible(true);
                        showSubFragment(templateFragment);
                        switchBar(MultiLayerPanel.PanelIndex.INSTA_BAR, true);
                    } else {
                        switchBar(MultiLayerPanel.PanelIndex.EMPTY_BAR, true);
                    }

                    break;
                }
                case R.id.toolBarApplyBtn: {
                    // In picker mode, apply commits the colour without animation, leaves picker
                    // mode and cancels the toast that the dropper may have shown.
                    if (colorPickerMode) {
                        editListener.commitSubEdit(false);
                        this.colorPickerMode = false;
                        setColorPickerMode(false, false);
                        AdLogger.cancelNormalToast();
                    } else if (!editListener.canApply()) {
                        editListener.applyEdit();
                    }
                    break;
                }
                case R.id.toolBarCloseBtn: {
                    // In picker mode, close cancels the colour edit and shows layerPlusBtn again,
                    // which setColorPickerMode hides while the picker is open. Otherwise it closes
                    // the edit, makes the status bar transparent and hides the face hint.
                    if (colorPickerMode) {
                        editListener.cancelSubEdit();
                        this.colorPickerMode = false;
                        setColorPickerMode(false, false);
                        AdLogger.cancelNormalToast();
                        setViewsVisibility(true, R.id.layerPlusBtn);
                    } else {
                        editListener.closeEdit();
                        setStatusBarColor(ResourceUtils.getColor(R.color.transparent));
                        hideFaceHint();
                    }
                    break;
                }
            }
        }
    }

    /**
     * When animated, the visibility runnable runs at the start of a show and at the end of a hide,
     * so the bar stays visible for the whole slide.
     */
    public final void setAddBarVisible(boolean visible, boolean animate) {
        if (animate) {
            animateSlide(visible, addLayerBar, () -> setAddBarVisibility(visible));
        } else {
            addLayerBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public Fragment getCurrentSubFragment() {
        return currentSubFragment;
    }

    public void setOptionBarsVisible(boolean isOptionBarsVisible) {
        // Has no effect in picker mode, so option bars hidden for the picker stay hidden.
        // textRedDot is looked up without a null check and must exist in the layout.
        if (colorPickerMode) return;

        int visibility = isOptionBarsVisible ? View.VISIBLE : View.GONE;
        if (textSubOptionBar != null) {
            textSubOptionBar.setVisibility(visibility);
        }
        if (optionsBottomBar != null) {
            optionsBottomBar.setVisibility(visibility);
        }
        rootView.findViewById(R.id.textRedDot).setVisibility(visibility);
    }

    /**
     * Opens or closes the colour picker, then sets the insta-fit bar, option bars, panel height
     * and title to match. colorPickerMode is written only near the end, which the option-bar step
     * relies on.
     */
    public void setColorPickerMode(boolean enable, boolean animate) {
        if (animate) {
            animateSlide(enable, colorPickerLayout, () -> toggleExtendPanel(enable));
            // The apply and close buttons change visibility only on the animated path; the plain
            // path changes only the picker layout.
            rootView.findViewById(R.id.toolBarApplyBtn).setVisibility(enable ? View.VISIBLE : View.GONE);
            rootView.findViewById(R.id.toolBarCloseBtn).setVisibility(enable ? View.VISIBLE : View.GONE);
        } else {
            colorPickerLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
        }

        // Color picker mode is disjoint with insta-fit sub-bar
        instaFitBar.setVisibility(enable ? View.GONE : View.VISIBLE);

        // Hide the option bars while the color picker is shown
        setOptionBarsVisible(!enable);

        // Panel height depends on the entry mode and the color picker
        int height = (isEnterInstaFit() || isEnterBackground()) ?
                ResourceUtils.getDimensionPixels(R.dimen.multi_layer_panel_height_large) :
                ResourceUtils.getDimensionPixels(R.dimen.multi_layer_panel_height);
        // Picker mode always uses the t206dp height. Otherwise, insta-fit or background entry uses
        // the large height; for example, insta-fit entry with enable false gives
        // multi_layer_panel_height_large.
        height = enable ? ResourceUtils.getDimensionPixels(R.dimen.t206dp) : height;
        setPanelHeight(height);

        this.colorPickerMode = enable;

        // The entry-mode title is restored only when both picker flags are off. Otherwise the
        // picker title is shown and the layer plus button is hidden.
        if (!enable && !this.colorPickerTabActive) {
            updateTopBarTitle();
        } else {
            onColorPickerShown();
            setTopBarTitle(ResourceUtils.getString(R.string.insta_fit_color));
            setViewsVisibility(false, R.id.layerPlusBtn);
        }
    }

    public void onColorPickerShown() {
        // Do nothing
    }

    public final void setStatusBarColor(@ColorInt int color) {
        // Colours the status edit control bar, not the system status bar.
        statusEditControlBar.setBackgroundColor(color);
    }

    public final void exitColorMode() {
        this.colorPickerTabActive = false;
        setColorPickerMode(true, true);
    }

    public final void openColorPickerTab() {
        // Because the tab flag is set first, setColorPickerMode takes its picker-title branch even
        // though enable is false.
        this.colorPickerTabActive = true;
        setColorPickerMode(false, true);
    }

    public final void onColorChanged(int color, boolean colorChanged, boolean isCursorChanged, Runnable onComplete) {
        colorPickerShowingView.setBackgroundColor(color);
        editListener.setColor(color);
    }

    /**
     * Registers exitColorMode as the listener's exit callback, shows a hint toast, and then opens
     * the picker tab with the insta-fit bar and option bars hidden.
     */
    public final void onColorDropperClick(View v) {
        editListener.setExitCallback(this::exitColorMode);

        final Integer drawable;
        // Build.MODEL is compared exactly and case-sensitively; two device models get a padded
        // toast background and all others get the plain one.
        if (TextUtils.equals(Build.MODEL, "Redmi Note 7") || TextUtils.equals(Build.MODEL, "Redmi Note 8 Pro")) {
            // For Redmi Note 7 and Redmi Note 8 Pro
            drawable = R.drawable.image_selector_toast_lite_with_padding;
        } else {
            drawable = R.drawable.image_selector_toast_lite;
        }
        new AdLogger.ToastBuilder().setText(PfCommon.getContext().getResources().getText(R.string.insta_fit_color_picker_toast))
                                     .setBackgroundRes(drawable)
                                     .setTextColor(Color.WHITE)
                                     .setGravity(Gravity.CENTER)
                                     .show();
        openColorPickerTab();
        instaFitBar.setVisibility(View.GONE);
        setOptionBarsVisible(false);
    }

    public final void onColorAddClick(View v) {
        // When the banner should be shown, returns without committing or changing the picker
        // state.
        if (IAPInfo.getInstance().shouldShowBanner()) {
            return;
        }

        // Commits with animation and clears both flags before closing. As a result,
        // setColorPickerMode restores the option bars and shows the entry-mode title.
        editListener.commitSubEdit(true);
        this.colorPickerMode = false;
        this.colorPickerTabActive = false;
        setColorPickerMode(false, false);
    }

    public final void onColorTabClick(View v) {
        this.colorPickerTabActive = true;
        setColorPickerMode(false, true);
        // setColorPickerMode(false, ...) has just made the insta-fit bar visible and tried to show
        // the option bars, so these two lines hide them again for the tab.
        instaFitBar.setVisibility(View.GONE);
        setOptionBarsVisible(false);
    }

    public final void onArrowUpClick(View v) {
        // Goes through onViewClick, so the controlsEnabled and listener checks still apply.
        onViewClick(rootView.findViewById(R.id.ArrowUpBtn));
    }

    /**
     * The picker layout is always made visible. Outside colour mode, the arrow is shown and
     * tapping the extend panel acts like the arrow; in colour mode, the arrow is hidden and the
     * tap handler is removed.
     */
    public final void toggleExtendPanel(boolean isColorMode) {
        colorPickerLayout.setVisibility(View.VISIBLE);
        if (!isColorMode) {
            setViewsVisibility(true, R.id.ArrowUpBtn);
            extendFunctionPanel.setOnClickListener(this::onArrowUpClick);
        } else {
            setViewsVisibility(false, R.id.ArrowUpBtn);
            extendFunctionPanel.setOnClickListener(null);
        }
    }

    public final void setAddBarVisibility(boolean contains) {
        addLayerBar.setVisibility(contains ? View.VISIBLE : View.GONE);
    }

    /**
     * Checked in priority order: animation, then background or insta-fit, then the default. For
     * example, flags for both animation and insta-fit give the expand height.
     */
    public int getPanelHeight() {
        if (isEnterAnimation()) {
            return ResourceUtils.getDimensionPixels(R.dimen.multi_layer_panel_height_expand);
        } else if (isEnterBackground() || isEnterInstaFit()) {
            return ResourceUtils.getDimensionPixels(R.dimen.multi_layer_panel_height_large);
        } else {
            return ResourceUtils.getDimensionPixels(R.dimen.multi_layer_panel_height);
        }
    }

    /**
     * Always returns true. The new page is added into the TextSubOptionBar container on first use
     * and shown on later uses, while the previous page is hidden, not removed.
     */
    public boolean showSubFragment(@NonNull Fragment fragment) {
        // Passing the current page starts no transaction, so a hidden current page is not shown
        // here; TemplateBtn handles that case through setSubFragmentVisible.
        if (fragment != currentSubFragment) {
            // Only do fragment transaction if a different page is selected
            FragmentManager fm = getChildFragmentManager();

            // Begin the transaction for switching pages
            FragmentTransaction ft = fm.beginTransaction();

            // Hide the previously active page
            if (null != currentSubFragment) {
                ft.hide(currentSubFragment);
            }

            // Add or show the new page
            if (!fragment.isAdded()) {
                ft.add(R.id.TextSubOptionBar, fragment);
            } else {
                ft.show(fragment);
            }

            currentSubFragment = fragment;
            // The transaction is committed now, so the page is attached when the method returns
            // and callers can check its hidden state at once.
            ft.commitNowAllowingStateLoss();
        }

        if (fragment.getClass().isAssignableFrom(EffectSubMenuFragment.class) ||
                fragment.getClass().isAssignableFrom(EffectFragment.class)) {
            setPanelHeight(ResourceUtils.getDimensionPixels(R.dimen.multi_layer_panel_height_expand));
        }
        return true;
    }

    /**
     * Priority: sticker first, then insta-fit (with background before template before the plain
     * insta-fit title), then animation. Returns false and leaves the title unchanged when no mode
     * flag is set.
     */
    public final boolean updateTopBarTitle() {
        if (isEnterSticker()) {
            setTopBarTitle(ResourceUtils.getString(R.string.common_Sticker));
            return true;
        } else if (isEnterInstaFit()) {
            if (isEnterBackground()) {
                setTopBarTitle(ResourceUtils.getString(R.string.insta_fit_background));
            } else if (isEnterTemplate()) {
                setTopBarTitle(ResourceUtils.getString(R.string.insta_fit_template));
            } else {
                setTopBarTitle(ResourceUtils.getString(R.string.common_instafit));
            }
            return true;
        } else if (isEnterAnimation()) {
            setTopBarTitle(ResourceUtils.getString(R.string.common_animation));
            return true;
        }
        return false;
    }

    public static boolean isEnabledStatic() {
        return sEnabled;
    }

    /**
     * Each entry flag is false when there are no arguments or the key is absent.
     */
    public final boolean isEnterSticker() {
        Bundle args = this.getArguments();
        return (args != null && args.getBoolean("KEY_ENTER_STICKER"));
    }

    public final boolean isEnterInstaFit() {
        Bundle args = this.getArguments();
        return (args != null && args.getBoolean("KEY_ENTER_INSTA_FIT"));
    }

    public final boolean isEnterBackground() {
        Bundle args = this.getArguments();
        return (args != null && args.getBoolean("KEY_ENTER_BACKGROUND"));
    }

    public final boolean isEnterAnimation() {
        Bundle args = this.getArguments();
        return (args != null && args.getBoolean("KEY_ENTER_ANIMATION"));
    }

    public final boolean isEnterTemplate() {
        Bundle args = this.getArguments();
        return (args != null && args.getBoolean("KEY_ENTER_TEMPLATE"));
    }

    public final boolean isEnterTopUndoRedo() {
        Bundle args = this.getArguments();
        return (args != null && args.getBoolean("KEY_ENABLE_TOP_UNDO_REDO"));
    }

    public static boolean shouldAnimateFaceIcon() {
        // True until the preference is written as true, since a missing key reads as false.
        return !PreferenceHelper.readBoolean("IS_ANIMATION_FACE_ICON_CLICK", false);
    }

    /**
     * Positions the hint arrow at the target's window x plus the f4dp dimension. When the icon
     * should animate, it plays the animation and hides the hint when the animation ends; otherwise
     * it hides the hint at once.
     */
    public void showFaceHintAt(View targetView) {
        // Returns early before onCreateView or when the layout has no hint view.
        if (overlayView == null || overlayView.findViewById(R.id.autoDetectFaceHint) == null) {
            return;
        }
        final View hintRoot = overlayView.findViewById(R.id.autoDetectFaceHint);
        final View arrow = overlayView.findViewById(R.id.hintArrow);
        final int[] out = new int[2];
        targetView.getLocationInWindow(out);
        arrow.setX(out[0] + ResourceUtils.getDimensionPixels(R.dimen.f4dp));
        if (shouldAnimateFaceIcon()) {
            final Animation fadeOut = AnimationUtils.loadAnimation(Globals.getAppContext(), R.anim.brand_try_more);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {}

                @Override
                public void onAnimationEnd(Animation animation) {
                    hideFaceHintFor(MultiLayerPanel.this);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {}
            });
            // The animation starts before the hint is made visible, so it is already running on
            // the first frame the hint is shown.
            hintRoot.startAnimation(fadeOut);
            hintRoot.setVisibility(View.VISIBLE);
        } else {
            hideFaceHint();
        }
    }

    /**
     * Static bridge used by the animation listener to reach the panel's hide method.
     */
    public static void hideFaceHintFor(MultiLayerPanel panel) {
        panel.hideFaceHint();
    }

    /**
     * Unlike showFaceHintAt, this looks up the hint without a null check, so the layout must
     * contain it once overlayView is set.
     */
    public final void hideFaceHint() {
        if (overlayView != null) {
            final View hintRoot = overlayView.findViewById(R.id.autoDetectFaceHint);
            hintRoot.setVisibility(View.GONE);
            hintRoot.clearAnimation();
        }
    }

    /**
     * Showing slides from the view's height to 0, and hiding slides from 0 to its height. For
     * example, a height of 120 moves 120 to 0 to show and 0 to 120 to hide, over 300 ms.
     * onComplete runs at the start of a show and at the end of a hide.
     */
    public final void animateSlide(boolean animateShow, View target, Runnable onComplete) {
        float startY = animateShow ? target.getHeight() : 0;
        float endY = animateShow ? 0 : target.getHeight();
        ObjectAnimator anim = ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, startY, endY);
        anim.setDuration(300);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addListener(new AnimationListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (animateShow) {
                    onComplete.run();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!animateShow) {
                    onComplete.run();
                }
            }
        });
        anim.start();
    }

    /**
     * Attaches listeners and must run after onPanelInit. Most buttons go through clickDebouncer,
     * but undo, redo, layer up, layer down and duplicate are bound directly.
     */
    @Override
    public void bindButtons() {
        rootView.findViewById(R.id.toolBarApplyBtn).setOnClickListener(clickDebouncer.throttleClick(this::onViewClick));
        rootView.findViewById(R.id.toolBarCloseBtn).setOnClickListener(clickDebouncer.throttleClick(this::onViewClick));
        rootView.findViewById(R.id.UndoBtn).setOnClickListener(this::onViewClick);
        rootView.findViewById(R.id.RedoBtn).setOnClickListener(this::onViewClick);
        rootView.findViewById(R.id.ClearBtn).setOnClickListener(clickDebouncer.throttleClick(this::onViewClick));
        rootView.findViewById(R.id.BottomEraserBtn).setOnClickListener(clickDebouncer.throttleClick(this::onViewClick));
        rootView.findViewById(R.id.InvertMaskBtn).setOnClickListener(clickDebouncer.throttleClick(this::onViewClick));
        rootView.findViewById(R.id.FaceDetectBtn).setOnClickListener(clickDebouncer.throttleClick(this::onViewClick));
        rootView.findViewById(R.id.layerUpBtn).setOnClickListener(this::onViewClick);
        rootView.findViewById(R.id.layerDownBtn).setOnClickListener(this::onViewClick);
        rootView.findViewById(R.id.layerDuplicateBtn).setOnClickListener(this::onViewClick);
        rootView.findViewById(R.id.layerPlusBtn).setOnClickListener(clickDebouncer.throttleClick(this::onViewClick));
        rootView.findViewById(R.id.BackToOriginalBtn).setOnClickListener(clickDebouncer.throttleClick(this::onViewClick));
        rootView.findViewById(R.id.trashBtn).setOnClickListener(clickDebouncer.throttleClick(this::onViewClick));
        rootView.findViewById(R.id.ArrowUpBtn).setOnClickListener(this::onArrowUpClick);

        addLayerBar.findViewById(R.id.AddPhotoBtn).setOnClickListener(clickDebouncer.throttleClick(this::onViewClick));
        addLayerBar.findViewById(R.id.AddTextBtn).setOnClickListener(clickDebouncer.throttleClick(this::onViewClick));
        addLayerBar.findViewById(R.id.AddStickerBtn).setOnClickListener(clickDebouncer.throttleClick(this::onViewClick));
        addLayerBar.findViewById(R.id.addLayerBarHideBtn).setOnClickListener(clickDebouncer.throttleClick(this::onViewClick));
        // The template button is made visible and bound only when templateButtonVisible was set
        // beforehand.
        if (templateButtonVisible) {
            addLayerBar.findViewById(R.id.TemplateBtn).setVisibility(View.VISIBLE);
            addLayerBar.findViewById(R.id.TemplateBtn).setOnClickListener(clickDebouncer.throttleClick(this::onViewClick));
        }
        editBottomToolBar.findViewById(R.id.EraserBtn).setOnClickListener(clickDebouncer.throttleClick(this::onViewClick));
        editBottomToolBar.findViewById(R.id.EffectsBtn).setOnClickListener(clickDebouncer.throttleClick(this::onViewClick));
        editBottomToolBar.findViewById(R.id.CropBtn).setOnClickListener(clickDebouncer.throttleClick(this::onViewClick));
        editBottomToolBar.findViewById(R.id.CutoutBtn).setOnClickListener(clickDebouncer.throttleClick(this::onViewClick));
        editBottomToolBar.findViewById(R.id.AdjustBtn).setOnClickListener(clickDebouncer.throttleClick(this::onViewClick));
        editBottomToolBar.findViewById(R.id.StickersBtn).setOnClickListener(clickDebouncer.throttleClick(this::onViewClick));
        editBottomToolBar.findViewById(R.id.BorderBtn).setOnClickListener(clickDebouncer.throttleClick(this::onViewClick));
        editBottomToolBar.findViewById(R.id.OpacityBtn).setOnClickListener(clickDebouncer.throttleClick(this::onViewClick));
        editBottomToolBar.findViewById(R.id.BlenderBtn).setOnClickListener(clickDebouncer.throttleClick(this::onViewClick));
        editBottomToolBar.findViewById(R.id.ReplacePhotoBtn).setOnClickListener(clickDebouncer.throttleClick(this::onViewClick));

        blenderNewIcon = editBottomToolBar.findViewById(R.id.blenderNewICon);
        // The badge visibility comes from the preference; markAsNew then sets the badge background
        // only if the badge ended up visible.
        blenderNewIcon.setVisibility(PreferenceHelper.isLayerBlenderButtonNewShown() ? View.VISIBLE : View.GONE);
        markAsNew(blenderNewIcon);

        // Colour changes, the dropper, add-colour and the picker tab all use the color-picker
        // handlers above, not onViewClick.
        colorPickerView.setOnColorChangedListener(this::onColorChanged);
        rootView.findViewById(R.id.colorPickerDropper).setOnClickListener(clickDebouncer.throttleClick(this::onColorDropperClick));
        rootView.findViewById(R.id.colorPickerAddColor).setOnClickListener(clickDebouncer.throttleClick(this::onColorAddClick));
        rootView.findViewById(R.id.colorPickerTab).setOnClickListener(clickDebouncer.throttleClick(this::onColorTabClick));

        // Top undo/redo is turned on only when the arguments request it.
        if (isEnterTopUndoRedo()) {
            undoRedoEnabled = true;
            setTopUndoRedoVisibility(View.VISIBLE);
            setTopUndoVisibility(View.VISIBLE);
            setTopRedoVisibility(View.VISIBLE);
        }
    }
}
