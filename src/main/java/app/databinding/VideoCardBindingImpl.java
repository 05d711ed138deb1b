/*
 * Binds the video card layout and routes taps on its root to mEventHandler. The constructor maps
 * seven view slots, passes five to the parent and keeps the root and an overlay image itself. It
 * then clears the bound views' tags, records this binding on the root, builds one click listener
 * with this binding as callback and marks everything dirty. executeBindings then writes null title
 * and image values, makes the overlay visible and attaches the listener, with each step gated by
 * bits of the dirty flags.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torletro.youcammakeup.ui.launcher.LauncherBindingAdaptersKt;
import com.torletro.youcammakeup.utility.DomainClickHandler;
import com.google.android.exoplayer2.ui.PlayerView;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import callback.ClickListeners;
import androidx.databinding.adapters.TextViewBindingAdapter;
import listbinding.BeardPanelAdapters;

public class VideoCardBindingImpl extends VideoCardBinding implements ClickListeners.ClickCallback {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    /**
     * Ids here fix slots 4 to 6. Slots 0 to 3 (the root, the image, the overlay and the title)
     * come from the layout's binding tags during mapBindings.
     */
    @Nullable
    public static final SparseIntArray viewsWithIds = new SparseIntArray();

    // View Fields
    @NonNull
    public final ConstraintLayout mRootView;

    @NonNull
    public final ImageView mOverlayImage;

    // Listeners
    @Nullable
    public final View.OnClickListener mClickListener;

    // Dirty Flags
    public long mDirtyFlags = -1;

    static {
        viewsWithIds.put(R.id.cardImage, 4);
        viewsWithIds.put(R.id.video, 5);
        viewsWithIds.put(R.id.verticalGuideline90, 6);
    }

    public VideoCardBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, includedLayouts, viewsWithIds));
    }

    public VideoCardBindingImpl(final DataBindingComponent bindingComponent,
                                final View root,
                                final Object[] bindingViews) {

        super(bindingComponent,
                root,
                0,
                (CardView) bindingViews[4],
                (AppCompatTextView) bindingViews[3],
                (ImageView) bindingViews[1],
                (Guideline) bindingViews[6],
                (PlayerView) bindingViews[5]);

        this.mTitleView.setTag(null);
        this.mImageView.setTag(null);

        this.mRootView = (ConstraintLayout) bindingViews[0];
        this.mRootView.setTag(null);

        this.mOverlayImage = (ImageView) bindingViews[2];
        this.mOverlayImage.setTag(null);

        setRootTag(root);

        // Listeners
        mClickListener = new ClickListeners(this, 1);

        invalidateAll();
    }

    @Override
    public void executeBindings() {
        // Flags are copied and zeroed under the lock, and the views are written afterwards outside
        // it. With the 0x4 set by invalidateAll, all three blocks run, since 0x4 & 0x6 and 0x4 &
        // 0x4 are both non-zero. The first two blocks share the 0x6 mask, so the overlay's
        // visibility is set twice in the same pass, first through BeardPanelAdapters and then
        // directly.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        if ((dirtyFlags & 0x6L) != 0) {

            // API Calls
            TextViewBindingAdapter.setText(this.mTitleView, null);
            LauncherBindingAdaptersKt.setTextOrHide(this.mTitleView, null);
            LauncherBindingAdaptersKt.loadImage(this.mImageView, null);
            BeardPanelAdapters.setVisibility(this.mOverlayImage, View.VISIBLE);
        }

        if ((dirtyFlags & 0x6L) != 0) {

            this.mOverlayImage.setVisibility(View.VISIBLE);
        }

        if ((dirtyFlags & 0x4L) != 0) {

            mRootView.setOnClickListener(mClickListener);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean onFieldChange(final int localFieldId, final Object variable, final int fieldId) {
        return false;
    }

    @Override
    public final void _internalCallbackOnClick(final int sourceId, final View callbackArg_0) {

        // Reading the field once into a local keeps the null check and the call on the same
        // object. sourceId and the clicked view are not used, and with no handler set the tap is
        // dropped.
        final DomainClickHandler handler = this.mEventHandler;

        if (handler != null) {

            handler.dispatchClick(null);
        }
    }
}
