/*
 * Shows a dialog for hand-correcting a hair dye mask with a brush or eraser over the edit
 * activity's pan-zoom view. onCreate wires the close, apply and brush size buttons and the
 * brush/eraser selector, turns on brush editing with the brush handler's touch listener and mask
 * layer, and measures the brush area after the first layout. Touches that land in that area are
 * passed on to the activity. Apply runs applyPeltaRelEdit and then the CancelCallback. Close and
 * cancel run cancelPeltaRelEdit, restore the saved makeup state and then call the ApplyCallback.
 * Dismissal turns off brush editing and releases the shared brush handler.
 */
package com.torletro.youcammakeup.widgetpool.panel.ng.peltarel;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.WindowInsetsCompat;

import app.dialog.BaseDialog;
import w.TextLoopView;

import com.torletro.youcammakeup.activity.EditViewActivity;
import com.torletro.youcammakeup.kernelctrl.PeltaRelBrushHandler;
import com.torletro.youcammakeup.kernelctrl.Stylist;
import com.torletro.youcammakeup.kernelctrl.VenusHelper;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.unit.CategoryLoopController;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ConditionalGuards;
import com.pf.common.utility.LocaleDefaults;
import com.pf.common.utility.ViewThrottler2;

import com.pf.common.rx.ErrorHandler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import validation.Preconditions2;

import java.util.Arrays;
import java.util.List;

/**
 * A dialog that adjusts view for fine tuning hair dye.
 * Whenever user cancels the dialog, the makeup state that the dialog is called with will be applied.
 */
public class PeltaRelFineTuneDialog extends BaseDialog {

    /**
     * Bound to onCloseClicked and wrapped by clickGuard in setUpFineTuneView.
     */
    public final View.OnClickListener closeClickListener = this::onCloseClicked;

    public final View.OnClickListener applyClickListener = new View.OnClickListener() {
        // Runs only after applyPeltaRelEdit succeeds, on the main thread. callbackRunnable wraps
        // the CancelCallback, so a successful apply still calls onCancelled before the dialog
        // closes. On error nothing is called and the dialog stays open.
        public final void onApply(Boolean applied) {
            callbackRunnable.run();
            dismiss();
        }

        @Override
        public void onClick(View v) {
            // Only an EditViewActivity host runs the edit; with any other host the click does
            // nothing and the dialog stays open.
            final Activity activity = getActivity();
            if (activity instanceof EditViewActivity)
                ((EditViewActivity) activity).addDisposable(
                        VenusHelper.getInstance().applyPeltaRelEdit()
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(this::onApply, ErrorHandler.DEFAULT));
        }
    };

    /**
     * Maps the five size button ids to BRUSH_SIZES indices 0 to 4, so Btn3 gives BRUSH_SIZES[2],
     * the same size initBrushHandler starts with.
     */
    public final View.OnClickListener brushSizeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Change brush size
            int size = 0;
            switch (v.getId()) {
                case R.id.panelPeltaRelBrushSizeBtn1:
                    size = PeltaRelBrushHandler.BRUSH_SIZES[0];
                    break;
                case R.id.panelPeltaRelBrushSizeBtn2:
                    size = PeltaRelBrushHandler.BRUSH_SIZES[1];
                    break;
                case R.id.panelPeltaRelBrushSizeBtn3:
                    size = PeltaRelBrushHandler.BRUSH_SIZES[2];
                    break;
                case R.id.panelPeltaRelBrushSizeBtn4:
                    size = PeltaRelBrushHandler.BRUSH_SIZES[3];
                    break;
                case R.id.panelPeltaRelBrushSizeBtn5:
                    size = PeltaRelBrushHandler.BRUSH_SIZES[4];
                    break;
                default:
                    break;
            }
            // Size stays 0 for any other id, so the brush keeps its current size, but the clicked
            // view is still marked active.
            if (size > 0) {
                brushHandler.setBrushSize(size, true);
            }
            activateBrushButton(v.getId());
        }
    };

    /**
     * Restores the saved makeup state and then calls the ApplyCallback. It runs after
     * cancelPeltaRelEdit finishes and is also handed to the brush handler as its apply runnable.
     */
    public final Runnable makeupStateRunnable;
    public final Runnable callbackRunnable;
    /**
     * Shared singleton; null until initBrushHandler runs, and setUpEditState, dismiss and
     * disableEditing all read it.
     */
    public PeltaRelBrushHandler brushHandler;
    public LinearLayout brushSizeGroup;

    /**
     * Y bounds in dialog coordinates, set once on the first layout. Both are 0 before that, so
     * only a touch at y 0 counts as inside the brush area.
     */
    public float brushAreaTop;
    public float brushAreaBottom;

    public ViewThrottler2 clickGuard = new ViewThrottler2();

    /**
     * Only builds the two runnables; views and the brush handler are set up later, in onCreate.
     */
    public PeltaRelFineTuneDialog(Activity activity, @LayoutRes int layoutResId,
                                 @NonNull AbstractMakeupState.PatternMakeupState makeupState,
                                 ApplyCallback applyCallback,
                                 CancelCallback cancelCallback) {
        super(activity, layoutResId);
        makeupStateRunnable = new ApplyMakeupStateRunnable(makeupState, applyCallback);
        callbackRunnable = new CallbackRunnable(cancelCallback);
    }

    /**
     * initBrushHandler must run before setUpEditState, which reads the handler's touch listener
     * and mask layer. setUpFineTuneView must run before anything that calls activateBrushButton,
     * because that method needs brushSizeGroup.
     */
    private void initialize() {
        Preconditions2.checkNotNull(getWindow()).setWindowAnimations(R.style.WindowNoAnimation);

        // A fresh throttler is made before the buttons are wrapped, so the close and apply buttons
        // share this one instance.
        clickGuard = new ViewThrottler2();

        setUpFineTuneView();
        initBrushHandler();
        setUpEditState();
        setUpBrushModeSelector();
        setUpLayoutListener();
    }

    private void setUpFineTuneView() {
        final View fineTuneView = findViewById(R.id.peltaRelFineTuneView);
        final TextView title = fineTuneView.findViewById(R.id.feature_room_title);
        title.setText(R.string.edit_manual_btn_text);

        final View closeButton = fineTuneView.findViewById(R.id.editingActionBarCloseButton);
        closeButton.setOnClickListener(clickGuard.wrap(closeClickListener));
        // Back press or an outside tap takes the same discard path as the close button.
        this.setOnCancelListener(this::onDialogCancelled);

        final View applyButton = fineTuneView.findViewById(R.id.editingActionBarApplyButton);
        applyButton.setOnClickListener(clickGuard.wrap(applyClickListener));

        // Setup brush size panel
        brushSizeGroup = findViewById(R.id.panelPeltaRelBrushSizeGroup);
        // Every child of the group gets the size listener. Btn3 starts active to match the
        // BRUSH_SIZES[2] default.
        for (int i = 0; i < brushSizeGroup.getChildCount(); i++)
            brushSizeGroup.getChildAt(i).setOnClickListener(brushSizeClickListener);
        activateBrushButton(R.id.panelPeltaRelBrushSizeBtn3);
    }

    private void setUpEditState() {
        final Activity activity = getActivity();
        if (activity instanceof EditViewActivity)
            ((EditViewActivity) activity).getPanZoomView()
                    .setBrushEditing(true,
                            brushHandler.getTouchListener(),
                            brushHandler.getMaskLayer());
    }

    /**
     * Close discards the edit. cancelPeltaRelEdit runs, then onMakeupStateUpdated applies the saved
     * makeup state. dismiss is called at once and does not wait for that result.
     */
    private void onCloseClicked(View v) {
        subscribeFineTuneState();
        dismiss();
    }

    /**
     * At most one child ends up active: the one whose id matches. An id from outside the group
     * leaves none active.
     */
    public final void activateBrushButton(int id) {
        for (int i = 0; i < brushSizeGroup.getChildCount(); i++) {
            View child = brushSizeGroup.getChildAt(i);
            child.setActivated(id == child.getId());
        }
    }

    @Override
    public void dismiss() {
        // Dismissal goes ahead only with a valid activity. disableEditing reads the handler's mask
        // layer, so it runs before release.
        if (!ConditionalGuards.activityCondition(getActivity()).isValid()) return;
        disableEditing();
        brushHandler.release();
        super.dismiss();
    }

    /**
     * The Boolean result of cancelPeltaRelEdit is handled on the main thread by
     * onMakeupStateUpdated. Nothing happens unless the host is an EditViewActivity.
     */
    public final void subscribeFineTuneState() {
        Activity activity = getActivity();
        if (activity instanceof EditViewActivity) {
            ((EditViewActivity) activity).addDisposable(
                    VenusHelper.getInstance().cancelPeltaRelEdit()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(this::onMakeupStateUpdated, ErrorHandler.DEFAULT));
        }
    }

    @NonNull
    @Override
    public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
        // Only top and bottom padding come from the system bar insets. For example, a 24px status
        // bar and a 48px navigation bar give padding (0, 24, 0, 48). Returning CONSUMED stops
        // child views from applying the insets again.
        Insets typeInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
        v.setPadding(0, typeInsets.top, 0, typeInsets.bottom);
        return WindowInsetsCompat.CONSUMED;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initialize looks up views by id, so it runs after the base onCreate.
        initialize();
    }

    @Override
    public boolean onTouchEvent(@NonNull final MotionEvent event) {
        // A touch inside the brush area goes to the activity's dispatchTouchEvent and is consumed
        // here, so it reaches the pan-zoom view instead of the dialog.
        if (isTouchInBrushArea(event)) {
            getActivity().dispatchTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * reset runs only the first time the singleton is fetched. The handler starts in eraser mode,
     * which matches the selector's default eraser item, and with size BRUSH_SIZES[2], which
     * matches Btn3.
     */
    public final void initBrushHandler() {
        if (brushHandler == null) {
            brushHandler = PeltaRelBrushHandler.getInstance();
            brushHandler.reset();
        }
        brushHandler.prepare();
        brushHandler.setBrushMode(PeltaRelBrushHandler.BrushMode.DEL_BRUSH_STATE);
        brushHandler.setBrushSize(PeltaRelBrushHandler.BRUSH_SIZES[2], true);
        brushHandler.setApplyRunnable(makeupStateRunnable);
    }

    public final void setUpBrushModeSelector() {
        CategoryLoopController brushTypeSelector = new BrushModeSelector(getContentView()) {
            @Override
            public void onCategorySelected(CategoryItem item, boolean byUser) {
                // Index 0 is brushItem and maps to ADD_BRUSH_STATE. Every other index, including
                // -1 for an unknown item, maps to DEL_BRUSH_STATE.
                List<CategoryItem> items = createCategories();
                int index = items.indexOf(item);
                PeltaRelBrushHandler.BrushMode mode
                        = (index == 0) ? PeltaRelBrushHandler.BrushMode.ADD_BRUSH_STATE
                        : PeltaRelBrushHandler.BrushMode.DEL_BRUSH_STATE;
                brushHandler.setBrushMode(mode);
            }
        };
        brushTypeSelector.setup();

        TextLoopView brushTypeView = brushTypeSelector.loopView;
        brushTypeView.setHighlightColor(Color.parseColor("#F06C89"));
        brushTypeView.invalidate();
    }

    public final void setUpLayoutListener() {
        // The listener removes itself on the first layout, so the bounds are measured only once.
        findViewById(R.id.peltaRelFineTuneView).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                findViewById(R.id.peltaRelFineTuneView).removeOnLayoutChangeListener(this);

                // brushAreaTop is the bottom edge of the top bar; for example, y 0 with a height
                // of 120 gives 120.
                brushAreaTop = findViewById(R.id.brushFineTuneTopBarArea).getY() + findViewById(R.id.brushFineTuneTopBarArea).getMeasuredHeight();
                brushAreaBottom = findViewById(R.id.peltaRelFineTuneActionBar).getY();
                // The handler's lower limit is the top of the size button group, while touch
                // forwarding stops at the action bar. The handler's area can therefore be shorter
                // than the forwarded area.
                float bottomLimit = findViewById(R.id.panelPeltaRelBrushSizeGroup).getY();

                brushHandler.setBrushArea(brushAreaTop, bottomLimit);
            }
        });
    }

    public final boolean isTouchInBrushArea(@NonNull MotionEvent event) {
        // Only forward touches between the top bar and the action bar
        return ((EditViewActivity)getActivity()).getPanZoomView() != null && (event.getY() >= brushAreaTop && event.getY() <= brushAreaBottom);
    }

    public final void onMakeupStateUpdated(Boolean updated) {
        // The Boolean is ignored, so the saved state is restored whether it is true or false.
        makeupStateRunnable.run();
    }

    public final void onDialogCancelled(DialogInterface dialog) {
        subscribeFineTuneState();
    }

    public final void disableEditing() {
        Activity activity = getActivity();
        if (activity instanceof EditViewActivity) {
            ((EditViewActivity) activity).getPanZoomView()
                    .setBrushEditing(false,
                            null,
                            brushHandler.getMaskLayer());
        }
    }

    /**
     * Pushes the palette id to StatusManager and the colors and intensities to Stylist, then calls
     * the ApplyCallback. A null state skips the restore but still calls the callback.
     */
    public static final class ApplyMakeupStateRunnable implements Runnable {
        public final AbstractMakeupState.PatternMakeupState makeupState;
        public final ApplyCallback applyCallback;

        public ApplyMakeupStateRunnable(AbstractMakeupState.PatternMakeupState makeupState, ApplyCallback applyCallback) {
            this.makeupState = makeupState;
            this.applyCallback = applyCallback;
        }

        @Override
        public void run() {
            if (makeupState != null) {
                final Stylist stylist = Stylist.getInstance();
                StatusManager.getInstance().setPaletteId(makeupState.getPaletteId());
                stylist.setColors(makeupState.getColors());
                // Arrays.asList gives a fixed-size list backed by the intensity array.
                List<Integer> list = Arrays.asList(makeupState.getIntensity());
                stylist.setIntensities(list);
            }
            applyCallback.onApplied();
        }
    }

    public static final class CallbackRunnable implements Runnable {
        public final CancelCallback callback;

        public CallbackRunnable(CancelCallback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            callback.onCancelled();
        }
    }

    /**
     * Subclasses supply onCategorySelected. The item order matters, because the dialog maps index
     * 0 to the add brush.
     */
    public abstract static class BrushModeSelector extends CategoryLoopController {
        public BrushModeSelector(View root) {
            super(root);
        }

        @Override
        public List<CategoryItem> createCategories() {
            return BrushModeItems.items;
        }

        public static class BrushModeItems {
            public static final CategoryItem brushItem = new CategoryItem(R.string.hair_dye_brush);
            public static final CategoryItem eraserItem = new CategoryItem(R.string.hair_dye_eraser);

            public static final List<CategoryItem> items = Arrays.asList(
                    brushItem,
                    eraserItem
            );
        }

        @Override
        public int getDefaultIndex() {
            // Returns 1, the eraser item, which matches the DEL_BRUSH_STATE mode set in
            // initBrushHandler.
            return BrushModeItems.items.indexOf(BrushModeItems.eraserItem);
        }

        @Override
        public float getDisplayCount() {
            // Returns 4.9 for the language codes ja and zh, and 4.2 for every other language.
            switch (LocaleDefaults.getCurrentLocale().getLanguage()) {
                case "ja":
                case "zh":
                    return 4.9f;
                default:
                    return 4.2f;
            }

        }
    }

    @FunctionalInterface
    public interface ApplyCallback {
        /**
         * Called from ApplyMakeupStateRunnable after the close or cancel path restores the saved
         * state.
         */
        void onApplied();
    }

    @FunctionalInterface
    public interface CancelCallback {
        /**
         * Called through callbackRunnable only after a successful apply.
         */
        void onCancelled();
    }
}
