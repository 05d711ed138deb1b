/*
 * Shows a makeup state as a list of detail rows in a dialog, with an optional look title that
 * user-made looks let the user rename, and an optional before/after image pair whose transform
 * matrices are kept in step. The Builder collects flags, and the constructor copies them into
 * final fields. onCreate finds the views and calls setupDialog, which starts the title and row
 * subscriptions; the show listener then either loads the two bitmaps on a pool thread or hides the
 * image area. Row taps go through two selection filters that dismiss the dialog and hand the
 * chosen beauty mode to the listener or to the hosting activity. The static helpers test any
 * MakeupState for applied makeup without needing a dialog, and onStop recycles the shared bitmaps.
 */
package com.torletro.youcammakeup.widgetpool.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youcammakeup.BaseFragmentActivity;
import com.torletro.youcammakeup.activity.CameraActivity;
import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.activity.SplashActivity;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.MakeupState;
import com.torletro.youcammakeup.kernelctrl.status.SessionManager;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.kernelctrl.viewengine.ImageBufferWrapper;
import com.torletro.youcammakeup.pages.editview.savemylook.DetailAdapter;
import com.torletro.youcammakeup.regrouping.RegroupingReshapePanel;
import com.torletro.youcammakeup.template.PanelDataCenter;
import com.torletro.youcammakeup.unit.BusySession;
import com.torletro.youcammakeup.unit.sku.GenericItemAction;
import com.torletro.youcammakeup.unit.sku.ItemAction;
import com.torletro.youcammakeup.unit.sku.SkuUnit;
import com.torletro.youcammakeup.utility.AIHairStyleHelper;
import com.torletro.youcammakeup.utility.SoftInputUtils;
import com.torletro.youcammakeup.widgetpool.touchview.TouchImageView;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.Log;
import com.pf.common.utility.ViewThrottler2;
import app.multilayer.ActivityHost;
import com.pf.ymk.model.BeautyMode;
import com.pf.ymk.model.YMKPrimitiveData;

import app.dialog.BaseDialog;
import com.pf.common.rx.ErrorHandler;
import futures.FutureUtils;
import futures.TaskCallback;
import io.reactivex.SingleSource;
import app.pattern.SelectableAdapter;
import app.state.BeautifierCommitHelper;
import validation.Preconditions2;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.CompositeDisposable;
import androidx.core.util.Pair;
import io.reactivex.android.schedulers.AndroidSchedulers;
import androidx.core.graphics.Insets;

public final class DetailDialog extends BaseDialog {
    public final boolean showLookTitle;
    public final boolean showTitleEdit;
    public final boolean showPurchase;
    public final boolean showFeatured;
    public final BeautyModeListener beautyModeListener;
    /**
     * Filled from the builder's cameraEnabled flag. It enables the adapter rows and decides
     * whether the adapter gets onLookSelected as its item listener.
     */
    public final boolean compareEnabled;
    /**
     * When true, product taps open CameraActivity instead of applying the mode in the editor, and
     * FACE_ART rows ignore taps.
     */
    public final boolean cameraFlowEnabled;
    /**
     * Builder demands a non-null state, but onCreate still checks it and dismisses if it is null.
     */
    public final MakeupState makeupState;
    /**
     * Filled from the builder's visible flag, which defaults to true. When false, the show
     * listener hides the before/after views instead of loading bitmaps.
     */
    public final boolean editable;
    public final boolean shareEnabled;
    /**
     * Starts out already disposed so dismiss can call dispose before any subscription has been
     * stored.
     */
    public Disposable disposable = io.reactivex.disposables.Disposables.disposed();
    @Nullable
    public View rootView;
    @Nullable
    public View backButton;
    @Nullable
    public TouchImageView beforeImageView;
    @Nullable
    public TouchImageView afterImageView;
    /**
     * Written on a pool thread by loadImages, read by the success callback, then recycled and
     * cleared in onStop.
     */
    @Nullable
    public Bitmap beforeBitmap;
    @Nullable
    public Bitmap afterBitmap;
    @Nullable
    public DetailAdapter detailAdapter;

    @FunctionalInterface
    public interface BeautyModeListener {
        void onBeautyModeSelected(BeautyMode beautyMode);
    }

    /**
     * Holds the options until create(). cancelable, canceledOnTouchOutside and visible start true,
     * and every other flag starts false. Each create() call builds a new dialog from the current
     * values.
     */
    public static final class Builder {
        @NonNull
        public final Activity activity;
        @Nullable
        public DialogInterface.OnDismissListener onDismissListener;
        @Nullable
        public BeautyModeListener beautyModeListener;
        @NonNull
        public final MakeupState makeupState;
        public boolean showTitle;
        public boolean showCompare;
        public boolean compareEnabled;
        public boolean editable;
        public boolean cameraEnabled;
        public boolean cameraFlow;
        /**
         * Becomes the dialog's editable field, which decides on show whether bitmaps load or the
         * image area is hidden.
         */
        public boolean visible = true;
        public boolean shareEnabled;
        // The purchase promotion row stays off (unpaid-only promotion not wanted, or not offered).
        public boolean hidePromotion;
        // A Dialog's own defaults: back and outside touches cancel it.
        public boolean cancelable = true;
        public boolean canceledOnTouchOutside = true;
        // The caller's wish that the detail rows show; the rows always show here.
        public boolean showDetail;

        public Builder(@NonNull Activity activity, @NonNull MakeupState makeupState) {
            this.activity = activity;
            this.makeupState = makeupState;
        }

        public DetailDialog create() {
            return new DetailDialog(this);
        }

        public Builder setCompareEnabled(boolean compareEnabled) {
            this.compareEnabled = compareEnabled;
            return this;
        }

        public Builder setEditable(boolean editable) {
            this.editable = editable;
            return this;
        }

        public Builder setShowTitle(boolean showTitle) {
            this.showTitle = showTitle;
            return this;
        }

        public Builder setShowCompare(boolean showCompare) {
            this.showCompare = showCompare;
            return this;
        }

        public Builder setCameraFlow(boolean cameraFlow) {
            this.cameraFlow = cameraFlow;
            return this;
        }

        public Builder setCameraEnabled(boolean cameraEnabled) {
            this.cameraEnabled = cameraEnabled;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public Builder setBeautyModeListener(BeautyModeListener beautyModeListener) {
            this.beautyModeListener = beautyModeListener;
            return this;
        }

        public Builder setVisible(boolean visible) {
            this.visible = visible;
            return this;
        }

        public Builder setShareEnabled(boolean shareEnabled) {
            this.shareEnabled = shareEnabled;
            return this;
        }

        public Builder setHidePromotion(boolean hidePromotion) {
            this.hidePromotion = hidePromotion;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setShowDetail(boolean showDetail) {
            this.showDetail = showDetail;
            return this;
        }
    }

    /**
     * Each field takes a builder flag stored under another name: showCompare feeds showTitleEdit,
     * editable feeds showFeatured, cameraEnabled feeds compareEnabled and visible feeds editable.
     * showPurchase needs compareEnabled on and hidePromotion off; for example, true and true give
     * false.
     */
    public DetailDialog(@NonNull Builder builder) {
        super(builder.activity, R.layout.detail_dialog);
        setOnDismissListener(builder.onDismissListener);
        beautyModeListener = builder.beautyModeListener;
        makeupState = builder.makeupState;
        showLookTitle = builder.showTitle;
        showTitleEdit = builder.showCompare;
        showPurchase = builder.compareEnabled && !builder.hidePromotion;
        showFeatured = builder.editable;
        compareEnabled = builder.cameraEnabled;
        cameraFlowEnabled = builder.cameraFlow;
        editable = builder.visible;
        shareEnabled = builder.shareEnabled;
        setCancelable(builder.cancelable);
        setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
    }

    /**
     * Collects the 22 face values and returns true at the first one that passes isValidValue. It
     * returns false only when all 22 fail.
     */
    public static boolean hasFaceMakeup(MakeupState makeupState) {
        final int[] faceMode = {
            makeupState.getFaceValue1(),
            makeupState.getFaceValue2(),
            makeupState.getFaceValue3(),
            makeupState.getFaceValue4(),
            makeupState.getFaceValue5(),
            makeupState.getFaceValue6(),
            makeupState.getFaceValue7(),
            makeupState.getFaceValue8(),
            makeupState.getFaceValue9(),
            makeupState.getFaceValue10(),
            makeupState.getFaceValue11(),
            makeupState.getFaceValue12(),
            makeupState.getFaceValue13(),
            makeupState.getFaceValue14(),
            makeupState.getFaceValue15(),
            makeupState.getFaceValue16(),
            makeupState.getFaceValue17(),
            makeupState.getFaceValue18(),
            makeupState.getFaceValue19(),
            makeupState.getFaceValue20(),
            makeupState.getFaceValue21(),
            makeupState.getFaceValue22(),
        };

        for (int value : faceMode) {
            if (AbstractMakeupState.isValidValue(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks in two passes. First the 10 flag words are tested with isFlagSet, then the 18 values
     * with isValidValue; any hit returns true at once.
     */
    public static boolean hasEyeOrLipMakeup(MakeupState makeupState) {
        final int[] eyeLipMode = {
            makeupState.getEyeLipFlags1(),
            makeupState.getEyeLipFlags2(),
            makeupState.getEyeLipFlags3(),
            makeupState.getEyeLipFlags4(),
            makeupState.getEyeLipFlags5(),
            makeupState.getEyeLipFlags6(),
            makeupState.getEyeLipFlags7(),
            makeupState.getEyeLipFlags8(),
            makeupState.getEyeLipFlags9(),
            makeupState.getEyeLipFlags10(),
        };

        for (int value : eyeLipMode) {
            if (AbstractMakeupState.isFlagSet(value)) {
                return true;
            }
        }

        final int[] gradientEyeLipMode = {
            makeupState.getEyeLipValue1(),
            makeupState.getEyeLipValue2(),
            makeupState.getEyeLipValue3(),
            makeupState.getEyeLipValue4(),
            makeupState.getEyeLipValue5(),
            makeupState.getEyeLipValue6(),
            makeupState.getEyeLipValue7(),
            makeupState.getEyeLipValue8(),
            makeupState.getEyeLipValue9(),
            makeupState.getEyeLipValue10(),
            makeupState.getEyeLipValue11(),
            makeupState.getEyeLipValue12(),
            makeupState.getEyeLipValue13(),
            makeupState.getEyeLipValue14(),
            makeupState.getEyeLipValue15(),
            makeupState.getEyeLipValue16(),
            makeupState.getEyeLipValue17(),
            makeupState.getEyeLipValue18(),
        };

        for (int value : gradientEyeLipMode) {
            if (AbstractMakeupState.isValidValue(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any of the six brow values passes isValidValue.
     */
    public static boolean hasBrowMakeup(MakeupState makeupState) {
        final int[] browMode = {
            makeupState.getBrowValue1(),
            makeupState.getBrowValue2(),
            makeupState.getBrowValue3(),
            makeupState.getBrowValue4(),
            makeupState.getBrowValue5(),
            makeupState.getBrowValue6(),
        };

        for (int value : browMode) {
            if (AbstractMakeupState.isValidValue(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The contour flags go through the same single-element loop after a cast to int. The seven
     * contour values are tested only when no flag is set.
     */
    public static boolean hasContourMakeup(MakeupState makeupState) {
        final int[] filterMode = {
            (int) makeupState.getContourFlags(),
        };

        for (int value : filterMode) {
            if (AbstractMakeupState.isFlagSet(value)) {
                return true;
            }
        }

        final int[] contourMode = {
            makeupState.getContourValue1(),
            makeupState.getContourValue2(),
            makeupState.getContourValue3(),
            makeupState.getContourValue4(),
            makeupState.getContourValue5(),
            makeupState.getContourValue6(),
            makeupState.getContourValue7(),
        };

        for (int value : contourMode) {
            if (AbstractMakeupState.isValidValue(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the last committed state from BeautifierCommitHelper. When no state was committed, the
     * null check in isMakeupActive yields false.
     */
    public static boolean hasActiveMakeup() {
        return isMakeupActive(BeautifierCommitHelper.getLastMakeupState());
    }

    /**
     * Gives the same result as hasActiveMakeup because both pass the same state to isMakeupActive.
     */
    public static boolean hasActiveMakeupState() {
        return isMakeupActive(BeautifierCommitHelper.getLastMakeupState());
    }

    /**
     * Returns null as false, then short-circuits through the 22 makeup values in order, followed
     * by the brow, eye/lip, contour and face groups. The first hit returns true.
     */
    public static boolean isMakeupActive(@Nullable MakeupState makeupState) {
        if (makeupState == null) {
            return false;
        }

        if (AbstractMakeupState.isValidValue(makeupState.getMakeupValue1())) {
            return true;
        }

        // isMakeupApplied alone makes the state active, even when value 2 itself is not valid.
        if (AbstractMakeupState.isValidValue(makeupState.getMakeupValue2()) ||
            makeupState.isMakeupApplied()) {
            return true;
        }

        if (AbstractMakeupState.isValidValue(makeupState.getMakeupValue3())) {
            return true;
        }

        if (AbstractMakeupState.isValidValue(makeupState.getMakeupValue4())) {
            return true;
        }

        if (AbstractMakeupState.isValidValue(makeupState.getMakeupValue5())) {
            return true;
        }

        if (AbstractMakeupState.isValidValue(makeupState.getMakeupValue6())) {
            return true;
        }

        if (AbstractMakeupState.isValidValue(makeupState.getMakeupValue7())) {
            return true;
        }

        if (AbstractMakeupState.isValidValue(makeupState.getMakeupValue8())) {
            return true;
        }

        if (AbstractMakeupState.isValidValue(makeupState.getMakeupValue9())) {
            return true;
        }

        if (AbstractMakeupState.isValidValue(makeupState.getMakeupValue10())) {
            return true;
        }

        if (AbstractMakeupState.isValidValue(makeupState.getMakeupValue11())) {
            return true;
        }

        if (AbstractMakeupState.isValidValue(makeupState.getMakeupValue12())) {
            return true;
        }

        if (AbstractMakeupState.isValidValue(makeupState.getMakeupValue13()) ||
            AbstractMakeupState.isValidValue(makeupState.getMakeupValue14()) ||
            AbstractMakeupState.isValidValue(makeupState.getMakeupValue15()) ||
            AbstractMakeupState.isValidValue(makeupState.getMakeupValue16()) ||
            AbstractMakeupState.isValidValue(makeupState.getMakeupValue17())) {
            return true;
        }

        if (AbstractMakeupState.isValidValue(makeupState.getMakeupValue18())) {
            return true;
        }

        if (AbstractMakeupState.isValidValue(makeupState.getMakeupValue19())) {
            return true;
        }

        if (AbstractMakeupState.isValidValue(makeupState.getMakeupValue20())) {
            return true;
        }

        if (AbstractMakeupState.isValidValue(makeupState.getMakeupValue21())) {
            return true;
        }

        if (AbstractMakeupState.isValidValue(makeupState.getMakeupValue22())) {
            return true;
        }

        if (hasBrowMakeup(makeupState)) {
            return true;
        }

        if (hasEyeOrLipMakeup(makeupState)) {
            return true;
        }

        if (hasContourMakeup(makeupState)) {
            return true;
        }

        return hasFaceMakeup(makeupState);
    }

    /**
     * Title and rows start loading as soon as the dialog is created. The choice between loading
     * bitmaps and hiding the image area waits for the first show, so the busy session starts only
     * once the dialog is on screen.
     */
    private void setupDialog() {
        setupTitle();
        // setupAdapter runs the given Runnable in doFinally; here no extra completion work is
        // needed.
        setupAdapter(DetailDialog::doNothing);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (editable) {
                    loadImages();
                } else {
                    hideEventViews();
                }
            }
        });
    }

    private static void doNothing() {
    }

    /**
     * Raw Pair holding the payload first and its title second; bindTitle casts both back.
     */
    public static Pair createTitlePair(YMKPrimitiveData.Payload2 payload, String title) {
        return new Pair<>(payload, title);
    }

    /**
     * Looks up the preferred name for the payload's guid asynchronously and pairs it with that
     * payload.
     */
    public static SingleSource<Pair> loadTitlePair(YMKPrimitiveData.Payload2 payload) {
        return PanelDataCenter.getPreferredLookNameAsync(payload.getGuid()).map(title -> createTitlePair(payload, title));
    }

    /**
     * Builds both bitmaps off the main thread, shows a busy session while they load, and on
     * success wires the image views. A failure or a missing bitmap dismisses the dialog.
     */
    private void loadImages() {
        final ListenableFutureTask<Void> task = ListenableFutureTask.create(new Callable<Void>() {
            @Override
            public Void call() {
                // Reads the image id once so both sessions below refer to the same image.
                final long capturedImageId = StatusManager.getSharedInstance().getImageId();
                // When a fine-tune session is needed, the after image comes from the local
                // session. The before image always comes from the initial state of
                // getOrCreateSession.
                final SessionManager capturedSession = StatusManager.getSharedInstance().needsFineTuneSession() ?
                    StatusManager.getSharedInstance().getLocalSession(capturedImageId) :
                    StatusManager.getSharedInstance().getOrCreateSession(capturedImageId);
                // useOriginalImg is true for the before image and false for the after image, so
                // Stylist styles each side differently.
                beforeBitmap = convert(
                    StatusManager.getSharedInstance().getOrCreateSession(capturedImageId).getInitialState().getImageBuffer(),
                    true);
                afterBitmap = convert(capturedSession.getCurrentState().getImageBuffer(), false);
                // Matches the before width to the after width while keeping the before aspect
                // ratio. For example, a 1000x800 before image and a 500-wide after image give
                // 500*800/1000 = 400, so the result is 500x400; integer division drops any
                // fraction.
                if (beforeBitmap.getWidth() != afterBitmap.getWidth()) {
                    final int newHeight = afterBitmap.getWidth() * beforeBitmap.getHeight() / beforeBitmap.getWidth();
                    final Bitmap newBitmap = Bitmap.createScaledBitmap(beforeBitmap, afterBitmap.getWidth(), newHeight, true);
                    // The unscaled copy is no longer needed once the scaled one exists, so its
                    // pixel memory is freed here.
                    beforeBitmap.recycle();
                    beforeBitmap = newBitmap;
                }
                return null;
            }

            // Allocates an ARGB_8888 bitmap at the buffer's size, copies the pixels in, runs
            // Stylist.applyStyle and recycles the intermediate, returning only the styled output.
            @NonNull
            public Bitmap convert(@NonNull ImageBufferWrapper wrapper, boolean useOriginalImg) {
                final Bitmap bitmap = Bitmaps.createBitmap((int) wrapper.getWidth(), (int) wrapper.getHeight(), Bitmap.Config.ARGB_8888);
                wrapper.copyToBitmap(bitmap);
                final Bitmap output = Stylist.applyStyle(bitmap, useOriginalImg, true);
                bitmap.recycle();
                return output;
            }
        });
        // The busy session starts on the calling thread before the task is queued and is closed in
        // onComplete.
        final BusySession busySession = ((BaseFragmentActivity) getActivity()).startBusySession(0, 0);
        final TaskCallback<Void> listener = new TaskCallback<Void>() {
            @Override
            public void onComplete() {
                busySession.close();
            }

            @Override
            public void onSuccess(@Nullable Void result) {
                // Either bitmap can be null here, so the dialog closes rather than showing a
                // half-filled comparison.
                if (beforeBitmap == null || afterBitmap == null) {
                    dismiss();
                } else {
                    setupImageListeners();
                }
            }

            @Override
            public void onFailure(@NonNull Throwable t) {
                Log.errorWithThrowable("DetailDialog", "initImage()", t);
                dismiss();
            }
        };
        // The listener is wrapped in a guard built from the activity, so its callbacks depend on
        // that activity condition.
        FutureUtils.addCallback(task, ConditionalGuards.guardActionCallback(
            ConditionalGuards.activityCondition(getActivity()), listener));
        // Runs on the shared AsyncTask pool; this method returns before the bitmaps exist.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
    }

    /**
     * Needs rootView, so it works only after onCreate has set it.
     */
    public final void hideEventViews() {
        rootView.findViewById(R.id.before_after_image).setVisibility(View.GONE);
        rootView.findViewById(R.id.event_barrier).setVisibility(View.GONE);
    }

    /**
     * Creates the adapter for the current state, loads its items, and attaches it on the main
     * thread through bindAdapter. Errors go to ErrorHandler.DEFAULT, and onComplete runs however
     * the load ends.
     */
    public final void setupAdapter(Runnable onComplete) {
        final RecyclerView rcvLookDetails = rootView.findViewById(R.id.look_details);
        final DetailAdapter.ItemMoveListener lookSelectListener =
            compareEnabled ? this::onLookSelected : null;
        detailAdapter = new DetailAdapter(getActivity(), makeupState, shareEnabled, lookSelectListener);
        // Kept in disposable so dismiss can cancel a load that is still running.
        disposable = detailAdapter.createLoadTask()
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(onComplete::run)
                .subscribe(() -> bindAdapter(rcvLookDetails), ErrorHandler.DEFAULT);
    }

    /**
     * Runs only when panel data exists for the look guid. It takes the first look-info emission,
     * resolves the preferred name, and binds the title on the main thread.
     */
    public final void setupTitle() {
        if (PanelDataCenter.hasPanelData(makeupState.getLookGuid())) {
            final View layoutEdit = rootView.findViewById(R.id.details_title_container);
            final TextView titleLayout = rootView.findViewById(R.id.details_title);
            final View ivPen = rootView.findViewById(R.id.details_title_edit_pen);
            final View baseLine = rootView.findViewById(R.id.details_title_edit_baseline);
            disposable = PanelDataCenter.observeLookInfo(makeupState.getLookGuid())
                    .firstOrError()
                    .observeOn(AndroidSchedulers.mainThread())
                    .flatMap(payload -> loadTitlePair(payload))
                    .subscribe(pair ->
                        bindTitle(titleLayout, ivPen, baseLine, layoutEdit, pair),
                        ErrorHandler.DEFAULT);
        }
    }

    /**
     * A null look type gives false.
     */
    public final boolean isUserMade(@Nullable PanelDataCenter.LookType lookType) {
        return lookType == PanelDataCenter.LookType.USERMADE;
    }

    /**
     * Sets the title text only when the look is enabled. It then watches the look type to decide
     * whether the rename controls appear.
     */
    public final void bindTitle(TextView titleLayout, View ivPen, View baseLine, View layoutEdit, Pair lookPair) {
        final YMKPrimitiveData.Payload2 dto = (YMKPrimitiveData.Payload2) lookPair.first;
        final String bindTitle = (String) lookPair.second;
        if (makeupState.isLookEnabled()) {
            titleLayout.setText(bindTitle);
            PanelDataCenter.observeLookType(makeupState.getLookGuid(), lookType ->
                bindUserMadeTitle(ivPen, baseLine, dto, titleLayout, layoutEdit, lookType));
        }
    }

    /**
     * Dismisses first, then blocks further row taps by clearing the back button's clickable state,
     * which productClickListener checks.
     */
    public final void onLookSelected(DetailAdapter.DetailData lookItem, DetailAdapter.DetailData selected) {
        dismiss();
        setBackClickable(false);
        if (beautyModeListener != null) {
            beautyModeListener.onBeautyModeSelected(selected.getBeautyMode());
        }
        if (getActivity() instanceof EditViewActivity) {
            EditViewActivity activity = (EditViewActivity) getActivity();
            // Starts the default throttle window so other throttled clicks in the activity are
            // held off. The boolean result is ignored.
            activity.getThrottler().tryAcquire(ViewThrottler2.DEFAULT_THROTTLE_MS, TimeUnit.MILLISECONDS, null);
            activity.setLooksToolbarInteractive(false);
            RegroupingReshapePanel regroupingPanel = activity.getRegroupingPanel();
            // The regrouping panel selects the mode when present; otherwise the activity applies
            // the makeup mode once ready.
            if (regroupingPanel != null) {
                regroupingPanel.selectBeautyMode(selected.getBeautyMode(), selected.getItemSubType());
            } else {
                activity.applyMakeupModeWhenReady(selected.getBeautyMode().getMakeupMode(), selected.getBeautyMode(), selected.getItemSubType());
            }
        }
    }

    /**
     * The adapter is attached only after items are loaded. Filters are keyed by view-type ordinal.
     * The loop runs after the PRODUCT entry, so if VIEW_TYPE_ORDER includes PRODUCT, the click filter
     * replaces the product filter for that type.
     */
    public final void bindAdapter(RecyclerView rcvLookDetails) {
        // Rows are enabled or disabled before the adapter is attached, so the first layout already
        // reflects compareEnabled.
        detailAdapter.setEnabled(compareEnabled);
        rcvLookDetails.setAdapter(detailAdapter);
        detailAdapter.setSelectFilter(DetailAdapter.ViewType.PRODUCT.ordinal(), productSelectListener);
        for (DetailAdapter.ViewType viewType : DetailAdapter.VIEW_TYPE_ORDER) {
            detailAdapter.setSelectFilter(viewType.ordinal(), productClickListener);
        }
    }

    /**
     * Closes the window first, then cancels the stored subscription.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        disposable.dispose();
    }

    /**
     * Handles a tap on a detail row: notifies the listener, dismisses, and opens either the camera
     * or the editor mode. It ignores taps once back clicks are off or when the row is a FentaRix
     * entry.
     */
    public final SelectableAdapter.SelectionFilter productClickListener = new SelectableAdapter.SelectionFilter() {
        @Override
        public boolean matches(@NonNull SelectableAdapter.SelectableViewHolder holder) {
            // Back-button clickability doubles as a "nothing chosen yet" flag; the first handled
            // tap clears it.
            if (isBackClickable() && !isFentaRixEntry(holder)) {
                final DetailAdapter.DetailData lookItem =
                    detailAdapter.getItem(holder.getPosition()).data;
                // A WIG row with AI hair style support returns at once, with no listener call and
                // no dismissal.
                if (lookItem.getBeautyMode() == BeautyMode.WIG && AIHairStyleHelper.Companion.isSupported(BeautyMode.WIG)) {
                    return true;
                }
                if (beautyModeListener != null) {
                    beautyModeListener.onBeautyModeSelected(lookItem.getBeautyMode());
                }
                dismiss();
                setBackClickable(false);
                // In the camera flow, CameraActivity is asked to open this SKU's type and guid
                // while keeping the current settings.
                if (cameraFlowEnabled) {
                    Intent intent = new Intent(getActivity(), CameraActivity.class);
                    intent.putExtra("SkuType", lookItem.getMetadata().getType());
                    intent.putExtra("SkuGuid", lookItem.getMetadata().getGuid());
                    intent.putExtra("KEEP_CURRENT_SETTING", true);
                    getActivity().startActivity(intent);
                } else if (getActivity() instanceof EditViewActivity) {
                    EditViewActivity activity = (EditViewActivity) getActivity();
                    activity.getThrottler().tryAcquire(ViewThrottler2.DEFAULT_THROTTLE_MS, TimeUnit.MILLISECONDS, null);
                    // Clears the SplashActivity session state before the editor applies the new
                    // mode.
                    SplashActivity.clearSessionState();
                    activity.setLooksToolbarInteractive(false);
                    activity.applyMakeupModeWhenReady(lookItem.getBeautyMode().getMakeupMode(), lookItem.getBeautyMode(), lookItem.getItemSubType());
                }
            }

            return true;
        }

        // True only in the camera flow for FACE_ART rows.
        public final boolean isFentaRixEntry(SelectableAdapter.SelectableViewHolder holder) {
            final DetailAdapter.DetailData lookItem =
                detailAdapter.getItem(holder.getPosition()).data;
            return cameraFlowEnabled && lookItem.getBeautyMode() == BeautyMode.FACE_ART;
        }
    };

    /**
     * backButton is set in onCreate, so this must not run before it.
     */
    private void setBackClickable(boolean clickable) {
        backButton.setClickable(clickable);
    }

    public final boolean isBackClickable() {
        return backButton.isClickable();
    }

    public final View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Handles keys while the dialog has focus: it blocks them all when the back button is
     * disabled, and sends the back key through the button's click.
     */
    public final DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // This checks enabled, not clickable, so setBackClickable does not affect it. A
            // disabled back button swallows every key.
            if (!backButton.isEnabled()) {
                return true;
            }
            // Acts only on ACTION_UP and goes through performClick, so the back key and the back
            // button share backClickListener.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                backButton.performClick();
                return true;
            }
            return false;
        }
    };

    /**
     * Opens one action for the tapped product, in priority order: free sample or more, shopping,
     * more info, then free sample. For example, an item with both shopping and more info opens
     * only the shopping cart, and an item with none of these does nothing.
     */
    public final SelectableAdapter.SelectionFilter productSelectListener = new SelectableAdapter.SelectionFilter() {
        @Override
        public boolean matches(@NonNull SelectableAdapter.SelectableViewHolder holder) {
            SkuUnit.ItemHolder item =
                detailAdapter.getItem(holder.getPosition()).data.getSkuItem();
            ItemAction action = new GenericItemAction();
            if (item.hasFreeSampleOrMore()) {
                action.openWeb(getActivity(), item);
            } else if (item.hasShopping()) {
                action.openShoppingCart(getActivity(), item);
            } else if (item.hasMoreInfo()) {
                action.openMoreInfo(getActivity(), item);
            } else if (item.hasFreeSample()) {
                action.openFreeSample(getActivity(), item);
            }

            return true;
        }
    };

    /**
     * Shows the pen and baseline only for USERMADE looks. The click handler goes on the title
     * container passed as editButton, wrapped in the host's throttler.
     */
    public final void bindUserMadeTitle(final View editView,
                                        final View divider,
                                        final YMKPrimitiveData.Payload2 payload2,
                                        final TextView titleTextView,
                                        final View editButton,
                                        PanelDataCenter.LookType lookType) {
        if (isUserMade(lookType)) {
            editView.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
            SoftInputUtils.InputCallback callback = new TitleEditCallback(this, payload2, titleTextView);
            // Casts the activity to ActivityHost to reuse its click throttler.
            editButton.setOnClickListener(((ActivityHost) getActivity()).getThrottler()
                .wrap(v -> onTitleEdited(titleTextView, callback, v)));
        }
    }

    /**
     * Opens soft input prefilled with the current title; the callback receives the entered name.
     */
    public final void onTitleEdited(final TextView tvTitle,
                                    final SoftInputUtils.InputCallback callback,
                                    View clickedView) {
        SoftInputUtils.showInput(getActivity(), tvTitle.getText().toString(), callback);
    }

    /**
     * Detaches the bitmaps from both views before recycling them, so the views never draw freed
     * pixels.
     */
    @Override
    public void onStop() {
        beforeImageView.setImageBitmap(null);
        afterImageView.setImageBitmap(null);
        if (beforeBitmap != null) {
            beforeBitmap.recycle();
            // Nulling after recycle keeps a second onStop from recycling the same bitmap again.
            beforeBitmap = null;
        }
        if (afterBitmap != null) {
            afterBitmap.recycle();
            afterBitmap = null;
        }
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs a wtf and closes the dialog instead of failing later in the setup steps that read
        // makeupState.
        if (makeupState == null) {
            Log.wtfFromThrowable("DetailDialog", new NullPointerException("mMakeupState == null"));
            dismiss();
            return;
        }
        rootView = getContentView();
        backButton = rootView.findViewById(R.id.details_back_button);
        beforeImageView = rootView.findViewById(R.id.details_before_image);
        afterImageView = rootView.findViewById(R.id.details_after_image);
        backButton.setOnClickListener(backClickListener);
        setOnKeyListener(keyListener);
        // ADJUST_NOTHING keeps the window from resizing or panning when the soft keyboard opens,
        // for example during a title edit.
        Preconditions2.checkNotNull(getWindow()).setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        // Runs last because setupTitle, setupAdapter and the show listener read rootView.
        setupDialog();
    }

    /**
     * Makes each image view mirror the other's matrix while it moves and copy the other's full
     * state when a touch ends. It then hides the event barrier and shows the loaded bitmaps.
     */
    public final void setupImageListeners() {
        beforeImageView.setOnTouchListener((v, event) -> onBeforeImageTouch(v, event));
        beforeImageView.setTouchLSyncListener(new TouchImageView.TouchSyncListener() {
            @Override
            public void onTouchEnded(TouchImageView view) {
                // Copying the whole state at touch end brings the views back in step even if some
                // matrix updates were missed.
                afterImageView.copyStateFrom(view);
            }

            @Override
            public void onMatrixChanged(Matrix matrix) {
                afterImageView.setMatrix(matrix);
            }
        });
        afterImageView.setOnTouchListener((v, event) -> onAfterImageTouch(v, event));
        afterImageView.setTouchLSyncListener(new TouchImageView.TouchSyncListener() {
            @Override
            public void onTouchEnded(TouchImageView view) {
                beforeImageView.copyStateFrom(view);
            }

            @Override
            public void onMatrixChanged(Matrix matrix) {
                beforeImageView.setMatrix(matrix);
            }
        });
        // The barrier stays up until the bitmaps are ready.
        rootView.findViewById(R.id.event_barrier).setVisibility(View.GONE);
        beforeImageView.setImageBitmap(beforeBitmap);
        afterImageView.setImageBitmap(afterBitmap);
    }

    public final boolean onBeforeImageTouch(View v, MotionEvent event) {
        // The 0xFF mask strips the pointer index, so a second finger lifting (ACTION_POINTER_UP)
        // does not count as ACTION_UP.
        int action = 0xFF & event.getAction();
        // While a finger is down on the before view, the after view's touch stays off; it turns
        // back on only when the last finger lifts.
        afterImageView.setTouchEnabled(action == MotionEvent.ACTION_UP);
        return true;
    }

    public final boolean onAfterImageTouch(View v, MotionEvent event) {
        int action = 0xFF & event.getAction();
        beforeImageView.setTouchEnabled(action == MotionEvent.ACTION_UP);
        return true;
    }

    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat windowInsets) {
        Insets statusInsets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
        view.setPadding(0, statusInsets.top, 0, statusInsets.bottom);
        return WindowInsetsCompat.CONSUMED;
    }
}
