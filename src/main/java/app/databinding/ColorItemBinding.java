/*
 * Binds one selectable item view to a BannerItem and forwards clicks on the card to a
 * DomainClickHandler. The item view is made of a card, a label, an image, an overlay, a selector
 * and a badge. Each setter stores its value, sets a dirty bit and requests a rebind.
 * executeBindings later takes and clears the bits, then pushes the item's values into the views.
 * Bit 0x1 marks the tool, 0x2 the feature and 0x4 a full invalidation, so the mask 0x6 means the
 * item or everything changed. Every read or write of the dirty flags is synchronized on the
 * binding.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.pattern.BannerItem;

import w.AutoResizeTextView;

import com.torletro.youcammakeup.utility.DomainClickHandler;

import callback.ClickListeners;

import listbinding.BeardPanelAdapters;

public class ColorItemBinding extends FeatureItemBinding implements ClickListeners.ClickCallback {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds = null;
    /**
     * Starts with every bit set. The constructor's invalidateAll then replaces it with 0x4, so the
     * first pass both refreshes the item views and attaches the click listener.
     */
    public long mDirtyFlags = -1L;
    // views
    @NonNull
    public final RelativeLayout selectorLayout;
    @NonNull
    public final ImageView selectorIcon;
    @NonNull
    public final RelativeLayout badgeLayout;
    @NonNull
    public final ImageView badgeIcon;

    // listeners
    @Nullable
    public final android.view.View.OnClickListener mCallback4;

    public ColorItemBinding(@Nullable final DataBindingComponent bindingComponent, @NonNull final View root) {
        // mapBindings fills an 8-slot array (indices 0 to 7) with the views found under root, and
        // the next constructor reads every one of those slots.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public ColorItemBinding(final DataBindingComponent bindingComponent, final View root, final Object[] bindings) {
        super(bindingComponent, root, 0
            , (AutoResizeTextView) bindings[4]
            , (CardView) bindings[0]
            , (ImageView) bindings[2]
            , (ImageView) bindings[1]
            );
        // Clears the tag mapBindings used to locate each view, both for the four views kept by the
        // superclass and for the four held here.
        this.label.setTag(null);
        this.card.setTag(null);
        this.selectorLayout = (RelativeLayout) bindings[3];
        this.selectorLayout.setTag(null);
        this.selectorIcon = (ImageView) bindings[5];
        this.selectorIcon.setTag(null);
        this.badgeLayout = (RelativeLayout) bindings[6];
        this.badgeLayout.setTag(null);
        this.badgeIcon = (ImageView) bindings[7];
        this.badgeIcon.setTag(null);
        this.image.setTag(null);
        this.overlay.setTag(null);

        // Stores this binding on the root view so it can be looked up from the view later.
        setRootTag(root);
        // listeners
        mCallback4 = new ClickListeners(this, 1);
        // Called only after every field, including mCallback4, is assigned, because the scheduled
        // pass reads them.
        this.invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
                // Overwrites rather than ORs, so a pending 0x1 or 0x2 bit is dropped. That loses
                // nothing, because 0x4 alone passes the 0x6 test and also re-attaches the
                // listener.
                this.mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true while any bit is still waiting for executeBindings, including the
            // tool-only 0x1 bit.
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are bound, so a field change never marks the binding dirty.
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reads and clears the bits in one locked step. A setter that runs after this sets its
            // bit again and requests another pass, so its change is not lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        final BannerItem feature = this.feature;

        // Each value is fetched only when bit 0x2 or 0x4 is set. A null feature yields false, 0 or
        // null, so, for example, both badge views get visibility 0, which Android treats as
        // VISIBLE.
        final boolean nFeatureIsSelected = (dirtyFlags & 0x6L) != 0 ? feature == null ? false : feature.isActive() : false;
        final int nFeatureGetBadgeIconVisibility = (dirtyFlags & 0x6L) != 0 ? feature == null ? 0 : feature.getBadgeVisibility() : 0;
        final int nFeatureGetBadgeLayoutVisibility = (dirtyFlags & 0x6L) != 0 ? feature == null ? 0 : feature.getBadgeVisibility() : 0;
        final int nFeatureGetOverlayVisibility = (dirtyFlags & 0x6L) != 0 ? feature == null ? 0 : feature.getActiveVisibility() : 0;
        final int nFeatureGetLabelColor = (dirtyFlags & 0x6L) != 0 ? feature == null ? 0 : feature.getTextColor() : 0;
        final int nFeatureGetLabelTextRes = (dirtyFlags & 0x6L) != 0 ? feature == null ? 0 : feature.getNameId() : 0;
        final String nFeatureGetImageUrl = (dirtyFlags & 0x6L) != 0 ? feature == null ? null : feature.getThumbnailUri() : null;
        final int nFeatureGetCardBackgroundColor = (dirtyFlags & 0x6L) != 0 ? feature == null ? 0 : feature.getBackgroundColor() : 0;

        // the feature changed: refresh every view that shows it
        if ((dirtyFlags & 0x6L) != 0) {
            // setText with an int treats the value as a string resource id.
            this.label.setText(nFeatureGetLabelTextRes);
            this.label.setTextColor(nFeatureGetLabelColor);
            this.selectorLayout.setBackgroundColor(nFeatureGetCardBackgroundColor);
            this.badgeLayout.setVisibility(nFeatureGetBadgeLayoutVisibility);
            this.badgeIcon.setVisibility(nFeatureGetBadgeIconVisibility);
            // The image view's visibility follows getActiveVisibility, while the overlay view
            // receives the thumbnail URI through the adapter.
            this.image.setVisibility(nFeatureGetOverlayVisibility);
            BeardPanelAdapters.loadImage(this.overlay, nFeatureGetImageUrl);
            // setActivated exists only from API level 11, hence the build check.
            if(ViewDataBinding.getBuildSdkInt() >= 11) {
                this.selectorIcon.setActivated(nFeatureIsSelected);
            }
        }
        // first binding: attach the click listener
        if ((dirtyFlags & 0x4L) != 0) {
            // Attached only on the full-invalidation pass, since the listener object itself never
            // changes.
            this.card.setOnClickListener(mCallback4);
        }
    }

    // Hands a click on the card to the tool together with the bound feature.
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg0) {
        // Reads both fields when the click happens, so a tool set after the last rebind takes
        // effect at once. sourceId is not checked.
        final DomainClickHandler tool = this.tool;
        final BannerItem feature = this.feature;
        // tool != null
        boolean toolJavaLangObjectNull = false;



        toolJavaLangObjectNull = (tool) != (null);
        if (toolJavaLangObjectNull) {




            // The feature is passed even when it is null. With no tool set, the click is dropped.
            tool.dispatchClick(feature);
        }
    }

    @Override
    public void setTool(@Nullable DomainClickHandler Tool) {
        this.tool = Tool;
        synchronized (this) {
            // Bit 0x1 only marks a pending pass, because executeBindings tests 0x2 and 0x4 and no
            // view depends on the tool.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }
    @Override
    public void setFeature(@Nullable BannerItem Item) {
        this.feature = Item;
        synchronized (this) {
            // Bit 0x2 makes the next executeBindings refresh every item view.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
}
