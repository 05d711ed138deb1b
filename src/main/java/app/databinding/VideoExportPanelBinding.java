/*
 * Binds the video export panel layout: it locates sixty views, hands fifty-nine of them to
 * PhotoAnimationExportBinding and keeps the root RelativeLayout itself. The two-argument
 * constructor has ViewDataBinding.mapBindings fill a 60-slot array from the viewsWithIds table,
 * then the array constructor casts each slot to its widget type in the order the superclass
 * constructor takes them. After storing the root it clears the root's tag, registers this binding
 * on the root view and calls invalidateAll, which marks a pending rebind; executeBindings later
 * only resets the flag because the layout binds no variables.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torletro.youperfect.widgetpool.croprotateview.CropRotateView;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public class VideoExportPanelBinding extends PhotoAnimationExportBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    public static final SparseIntArray viewsWithIds;

    static {
        // Each entry maps a view id to its slot; slots run 1 to 59 with no gaps and slot 0 is left
        // for the root, hence 60 slots in mapBindings. Adding a view needs a new id here, a larger
        // slot count and a matching cast in the array constructor.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.bottomExport, 1);
        viewsWithIds.put(R.id.exportButtonContainer, 2);
        viewsWithIds.put(R.id.exportButton, 3);
        viewsWithIds.put(R.id.unLockButton, 4);
        viewsWithIds.put(R.id.premiumMessageContainer, 5);
        viewsWithIds.put(R.id.premiumMessage, 6);
        viewsWithIds.put(R.id.normalTopToolBar, 7);
        viewsWithIds.put(R.id.topToolBarBackBtn, 8);
        viewsWithIds.put(R.id.moduleTitle, 9);
        viewsWithIds.put(R.id.imagePreviewViewContainer, 10);
        viewsWithIds.put(R.id.imagePreviewView, 11);
        viewsWithIds.put(R.id.playPauseButton, 12);
        viewsWithIds.put(R.id.exportTypeCollection, 13);
        viewsWithIds.put(R.id.videoTypeBtn, 14);
        viewsWithIds.put(R.id.gifTypeBtn, 15);
        viewsWithIds.put(R.id.instagramTypeBtn, 16);
        viewsWithIds.put(R.id.facebookTypeBtn, 17);
        viewsWithIds.put(R.id.cropTypeCollection, 18);
        viewsWithIds.put(R.id.normalCropTypeCollection, 19);
        viewsWithIds.put(R.id.cropOriginal, 20);
        viewsWithIds.put(R.id.crop16to9, 21);
        viewsWithIds.put(R.id.crop1to1, 22);
        viewsWithIds.put(R.id.crop3to4, 23);
        viewsWithIds.put(R.id.crop9to16, 24);
        viewsWithIds.put(R.id.crop4to3, 25);
        viewsWithIds.put(R.id.igCropTypeCollection, 26);
        viewsWithIds.put(R.id.cropFeed, 27);
        viewsWithIds.put(R.id.cropStory, 28);
        viewsWithIds.put(R.id.crop4to5, 29);
        viewsWithIds.put(R.id.fbCropTypeCollection, 30);
        viewsWithIds.put(R.id.cropCover, 31);
        viewsWithIds.put(R.id.cropProfile, 32);
        viewsWithIds.put(R.id.durationBarContainer, 33);
        viewsWithIds.put(R.id.normalDurationBar, 34);
        viewsWithIds.put(R.id.durationSeekBar, 35);
        viewsWithIds.put(R.id.durationLabel, 36);
        viewsWithIds.put(R.id.durationValue, 37);
        viewsWithIds.put(R.id.infiniteDurationBar, 38);
        viewsWithIds.put(R.id.infiniteDurationLabel, 39);
        viewsWithIds.put(R.id.qualityBar, 40);
        viewsWithIds.put(R.id.quality720pBtn, 41);
        viewsWithIds.put(R.id.quality1080pBtn, 42);
        viewsWithIds.put(R.id.quality2KBtn, 43);
        viewsWithIds.put(R.id.quality4KBtn, 44);
        viewsWithIds.put(R.id.QualityLabel, 45);
        viewsWithIds.put(R.id.qualityGifBar, 46);
        viewsWithIds.put(R.id.qualityGif360pBtn, 47);
        viewsWithIds.put(R.id.qualityGif480pBtn, 48);
        viewsWithIds.put(R.id.qualityGif720pBtn, 49);
        viewsWithIds.put(R.id.qualityGif1080pBtn, 50);
        viewsWithIds.put(R.id.QualityGifLabel, 51);
        viewsWithIds.put(R.id.frameTimeBar, 52);
        viewsWithIds.put(R.id.frame50Btn, 53);
        viewsWithIds.put(R.id.frame100Btn, 54);
        viewsWithIds.put(R.id.frame200Btn, 55);
        viewsWithIds.put(R.id.frame400Btn, 56);
        viewsWithIds.put(R.id.FrameTimeLabel, 57);
        viewsWithIds.put(R.id.progressDialogContainer, 58);
        viewsWithIds.put(R.id.progressDialog, 59);
    }

    @NonNull
    public final RelativeLayout rootLayout;

    /**
     * Begins with all bits set, so hasPendingBindings is true from construction until the first
     * executeBindings; invalidateAll then sets it to 1.
     */
    public long rootLayoutMDirtyFlags = -1L;

    public VideoExportPanelBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root and puts each view whose id appears in
        // viewsWithIds at its slot, with the root at slot 0.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 60, includes, viewsWithIds));
    }

    public VideoExportPanelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order, not slot order, so each index must
        // match the type expected at that position; slot 57, mapped from R.id.FrameTimeLabel, goes
        // first as an AppCompatTextView, and a wrong cast throws ClassCastException here. The 0 is
        // the local field count, matching onFieldChange returning false.
        super(bindingComponent, root, 0, (AppCompatTextView) bindings[57]
                , (TextView) bindings[51]
                , (AppCompatTextView) bindings[45]
                , (RelativeLayout) bindings[1]
                , (RelativeLayout) bindings[21]
                , (RelativeLayout) bindings[22]
                , (RelativeLayout) bindings[23]
                , (RelativeLayout) bindings[25]
                , (RelativeLayout) bindings[29]
                , (RelativeLayout) bindings[24]
                , (RelativeLayout) bindings[31]
                , (RelativeLayout) bindings[27]
                , (RelativeLayout) bindings[20]
                , (RelativeLayout) bindings[32]
                , (RelativeLayout) bindings[28]
                , (FrameLayout) bindings[18]
                , (RelativeLayout) bindings[33]
                , (TextView) bindings[36]
                , (SeekBar) bindings[35]
                , (TextView) bindings[37]
                , (TextView) bindings[3]
                , (FrameLayout) bindings[2]
                , (LinearLayout) bindings[13]
                , (RelativeLayout) bindings[17]
                , (LinearLayout) bindings[30]
                , (TextView) bindings[54]
                , (TextView) bindings[55]
                , (TextView) bindings[56]
                , (TextView) bindings[53]
                , (RelativeLayout) bindings[52]
                , (RelativeLayout) bindings[15]
                , (LinearLayout) bindings[26]
                , (CropRotateView) bindings[11]
                , (RelativeLayout) bindings[10]
                , (RelativeLayout) bindings[38]
                , (AppCompatTextView) bindings[39]
                , (RelativeLayout) bindings[16]
                , (TextView) bindings[9]
                , (HorizontalScrollView) bindings[19]
                , (RelativeLayout) bindings[34]
                , (RelativeLayout) bindings[7]
                , (ImageView) bindings[12]
                , (TextView) bindings[6]
                , (LinearLayout) bindings[5]
                , (FrameLayout) bindings[59]
                , (RelativeLayout) bindings[58]
                , (TextView) bindings[42]
                , (TextView) bindings[43]
                , (TextView) bindings[44]
                , (TextView) bindings[41]
                , (RelativeLayout) bindings[40]
                , (TextView) bindings[50]
                , (TextView) bindings[47]
                , (TextView) bindings[48]
                , (TextView) bindings[49]
                , (RelativeLayout) bindings[46]
                , (ImageView) bindings[8]
                , (TextView) bindings[4]
                , (RelativeLayout) bindings[14]
        );
        // Slot 0 is the layout root; it is kept in this class rather than passed up, and its tag
        // is cleared once mapBindings has used it.
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        // Tags the root view with this binding so it can be looked up from the view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Reads and writes of the flag share the binding's monitor, so a rebind request from
        // another thread and the reset in executeBindings cannot interleave.
        synchronized (this) {
            rootLayoutMDirtyFlags = 1;
        }
        // requestRebind schedules executeBindings instead of running it at once.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any non-zero value, including the initial -1, counts as pending.
            if (rootLayoutMDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With a local field count of 0 no observable is registered, so false tells
        // ViewDataBinding that nothing needs rebinding.
        return false;
    }

    @Override
    public void executeBindings() {
        // no bound variables; only the dirty flags are cleared
        synchronized (this) {
            rootLayoutMDirtyFlags = 0L;
        }
    }

}
