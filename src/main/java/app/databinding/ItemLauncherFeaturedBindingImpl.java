/*
 * Binds a featured launcher card: when the banner item changes, it pulls the title, image URL and
 * label URL out of the item, pushes them to the title text and two image views, and installs one
 * click listener on the root layout. Setters record bits in mDirtyFlags (1 click handler, 2 item,
 * 4 full invalidation) and request a rebind. executeBindings snapshots and clears the bits, then
 * applies only the parts they select. Clicks go through a ClickListeners object built with this
 * binding as its callback, and the callback reads the current handler and item at click time.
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
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import callback.ClickListeners;

import com.torletro.youcammakeup.ui.launcher.LauncherBindingAdaptersKt;
import com.torletro.youcammakeup.utility.DomainClickHandler;
import com.google.android.exoplayer2.ui.PlayerView;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import launcher.BannerImageListDto;
import launcher.LauncherBannerItem;

import androidx.databinding.adapters.TextViewBindingAdapter;

public class ItemLauncherFeaturedBindingImpl extends ItemLauncherFeaturedBinding implements ClickListeners.ClickCallback {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts includedLayouts = null;

    /**
     * Ids mapped to fixed slots of the seven-slot bindings array that mapBindings fills.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;

    static
    {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cardImage, 4);
        sViewsWithIds.put(R.id.video, 5);
        sViewsWithIds.put(R.id.premiumIcon, 6);
    }

    @NonNull
    public final ConstraintLayout rootLayout;

    /**
     * Created once in the constructor with this binding as its ClickCallback, and attached to
     * rootLayout in executeBindings.
     */
    @Nullable
    public final View.OnClickListener itemClickListener;

    public long mDirtyFlags;

    public ItemLauncherFeaturedBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root)
    {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, includedLayouts, sViewsWithIds));
    }

    public ItemLauncherFeaturedBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings)
    {
        super(bindingComponent, root, 0, (CardView) bindings[4], (AppCompatTextView) bindings[3], (ImageView) bindings[2], (ImageView) bindings[6], (ImageView) bindings[1], (PlayerView) bindings[5]);
        // All bits are set until invalidateAll below resets them to 4.
        this.mDirtyFlags = -1L;
        this.titleText.setTag(null);
        this.cardImage.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.cardLabel.setTag(null);
        this.setRootTag(root);
        // Must be assigned before invalidateAll, whose requested rebind attaches this listener to
        // rootLayout.
        this.itemClickListener = new ClickListeners(this, 1);
        invalidateAll();
    }

    @Override
    public void executeBindings()
    {
        long dirtyFlags = 0;
        // Snapshot and clear under the lock, so a setter that runs during this pass sets bits for
        // the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        LauncherBannerItem featuredItem = this.featuredItem;
        String titleTextString = null;
        String imageUrl = null;
        String startPremiumText = null;
        // Mask 6 matches bit 2 (item set) or bit 4 (invalidateAll). A null item or a null image
        // list leaves the matching strings null, and those nulls are still pushed to the views
        // below.
        if ((dirtyFlags & 6L) != 0L) {

            if (featuredItem != null) {
                titleTextString = featuredItem.getBannerTitle();
                BannerImageListDto featuredItemCardImage = featuredItem.getBannerImageList();

                if (featuredItemCardImage != null) {
                    imageUrl = featuredItemCardImage.getImageUrl();
                    startPremiumText = featuredItemCardImage.getLabelUrl();
                }
            }
        }

        if ((dirtyFlags & 6L) != 0L) {
            TextViewBindingAdapter.setText(this.titleText, titleTextString);
            LauncherBindingAdaptersKt.setTextOrHide(this.titleText, titleTextString);
            LauncherBindingAdaptersKt.loadImage(this.cardImage, imageUrl);
            LauncherBindingAdaptersKt.loadImage(this.cardLabel, startPremiumText);
        }
        // Only bit 4 attaches the listener, so this happens on the first pass after invalidateAll;
        // setClickHandler (bit 1) needs no view update because the handler is read at click time.
        // For example, flags 2 from setFeaturedItem match mask 6 but not 4, so the text and images
        // refresh and the listener is left as it is.
        if ((dirtyFlags & 4L) != 0L) {
            this.rootLayout.setOnClickListener(this.itemClickListener);
        }
    }

    @Override
    public void invalidateAll()
    {
        synchronized(this) {
            // Assigns instead of ORing, which drops bits 1 and 2; bit 4 alone already selects
            // every update in executeBindings.
            mDirtyFlags = 0x4L;
        }
        this.requestRebind();
    }

    @Override
    public boolean hasPendingBindings()
    {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId)
    {
        // No observed local fields are registered (the count is 0), so there is nothing to react
        // to.
        return false;
    }

    @Override
    public void setClickHandler(@Nullable DomainClickHandler clickHandler)
    {
        this.clickHandler = clickHandler;
        synchronized(this) {
            this.mDirtyFlags |= 0x1L;
        }
        this.notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setFeaturedItem(@Nullable LauncherBannerItem featuredItem)
    {
        this.featuredItem = featuredItem;
        synchronized(this) {
            this.mDirtyFlags |= 0x2L;
        }
        this.notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    public final void _internalCallbackOnClick(int sourceId, View callbackArg0)
    {
        final DomainClickHandler clickHandler = this.clickHandler;
        final LauncherBannerItem featuredItem = this.featuredItem;

        // Without a handler the click is dropped; with one, the item passed may be null if none
        // has been set.
        if (clickHandler != null) {
            clickHandler.dispatchClick(featuredItem);
        }
    }

}
