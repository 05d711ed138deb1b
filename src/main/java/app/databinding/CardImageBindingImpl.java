/*
 * Binds a card layout whose whole root acts as one click target, which forwards to the handler
 * held in the item field. The constructor maps five view slots and clears their tags, then records
 * this binding on the root. It also creates one click listener with this binding as its callback
 * and marks everything dirty. executeBindings then pushes null text and image values into the
 * title and image views and attaches the listener to the root.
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
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import callback.ClickListeners;
import androidx.databinding.adapters.TextViewBindingAdapter;

public class CardImageBindingImpl extends CardBinding implements ClickListeners.ClickCallback {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    /**
     * Only slots 3 and 4 are named here by id. Slots 0 to 2 come from the layout's binding tags
     * when mapBindings walks the root.
     */
    @Nullable
    public static final SparseIntArray viewsWithIds = new SparseIntArray();

    // View Fields
    @NonNull
    public final ConstraintLayout mRootView;

    @NonNull
    public final ImageView mImageView;

    // Listeners
    @Nullable
    public final View.OnClickListener mClickListener;

    // Dirty Flags
    public long mDirtyFlags = -1;

    static {
        viewsWithIds.put(R.id.cardImage, 3);
        viewsWithIds.put(R.id.verticalGuideline90, 4);
    }

    public CardImageBindingImpl(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, includedLayouts, viewsWithIds));
    }

    public CardImageBindingImpl(final DataBindingComponent bindingComponent,
                                final View root,
                                final Object[] bindingViews) {

        super(bindingComponent,
                root,
                0,
                (CardView) bindingViews[3],
                (AppCompatTextView) bindingViews[2],
                (Guideline) bindingViews[4]);

        this.titleText.setTag(null);

        mRootView = (ConstraintLayout) bindingViews[0];
        mRootView.setTag(null);

        mImageView = (ImageView) bindingViews[1];
        mImageView.setTag(null);

        setRootTag(root);

        // Listeners
        mClickListener = new ClickListeners(this, 1);

        invalidateAll();
    }

    @Override
    public void executeBindings() {
        // Copies the flags and zeroes them inside the lock, then writes the views outside it, so a
        // change flagged during the work is kept for the next pass instead of being lost. After
        // invalidateAll the flags are 0x4: 0x4 & 0x6 is non-zero, so the title and image calls
        // run, and 0x4 & 0x4 is non-zero, so the listener is attached. A fresh -1 passes both
        // tests too.
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        if ((dirtyFlags & 0x6L) != 0) {

            // API Calls
            TextViewBindingAdapter.setText(this.titleText, null);
            LauncherBindingAdaptersKt.setTextOrHide(this.titleText, null);
            LauncherBindingAdaptersKt.loadImage(this.mImageView, null);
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

        // The handler is read once into a local so the null check and the call see the same
        // object. sourceId and the clicked view are ignored, and a null item makes the click do
        // nothing.
        final DomainClickHandler handler = this.item;

        if (handler != null) {

            handler.dispatchClick(null);
        }
    }
}
