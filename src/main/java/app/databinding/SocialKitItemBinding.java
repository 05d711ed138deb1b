/*
 * Fills a social kit launcher item from a LauncherSocialKitItem whose getters return Android
 * resource ids: title, description, button text and an image source. setItem and setClickHandler
 * store the value, set bit 2 or 1 in pendingFlags and request a rebind; invalidateAll sets bit 4.
 * executeBindings takes and clears the bits under the lock and writes the four resources to the
 * views when bit 2 or 4 is set. It attaches the click listener to the root layout only when bit 4
 * is set. _internalCallbackOnClick passes the current item to the current handler.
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

import com.torletro.youcammakeup.utility.ClickHandler;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import launcher.LauncherSocialKitItem;
import listbinding.BeardPanelAdapters;
import callback.ClickListeners;

public class SocialKitItemBinding extends ItemLauncherSocialKitBinding implements ClickListeners.ClickCallback {
   @Nullable
   public static final ViewDataBinding.IncludedLayouts sIncludes = null;
   @Nullable
   public static final SparseIntArray sViewsWithIds = new SparseIntArray();
   @Nullable
   public final View.OnClickListener clickListener;
   public long pendingFlags;
   @NonNull
   public final ConstraintLayout rootLayout;
   @NonNull
   public final ImageView iconImage;
   @NonNull
   public final AppCompatTextView titleText;

   static {
      // Only the image icon is found by id, at slot 5 of the six-slot array; slots 0 to 4 hold the
      // views whose tags the constructor clears.
      sViewsWithIds.put(R.id.imageIcon, 5);
   }

   public SocialKitItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
   }

   public SocialKitItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Slots 4, 5 and 2 go to the base class as label, card and count, matching its constructor's
      // argument order.
      super(bindingComponent, root, 0, (AppCompatTextView)bindings[4], (CardView)bindings[5], (AppCompatTextView)bindings[2]);
      this.pendingFlags = -1L;
      this.labelText.setTag(null);
      this.rootLayout = (ConstraintLayout)bindings[0];
      this.rootLayout.setTag(null);
      this.iconImage = (ImageView)bindings[1];
      this.iconImage.setTag(null);
      this.titleText = (AppCompatTextView)bindings[3];
      this.titleText.setTag(null);
      this.countText.setTag(null);
      this.setRootTag(root);
      // Built before invalidateAll, so the listener exists by the time a full rebind attaches it.
      this.clickListener = new ClickListeners(this, 1);
      this.invalidateAll();
   }

   @Override
   public void executeBindings() {
      long dirtyFlags;
      synchronized (this) {
         dirtyFlags = this.pendingFlags;
         this.pendingFlags = 0L;
      }

      LauncherSocialKitItem item = this.mItem;
      // item changed or full rebind
      long itemFlags = dirtyFlags & 6L;
      int titleRes;
      int labelRes;
      int countRes;
      int iconRes;
      // Resource ids are read only when bit 2 or 4 is set and an item exists; otherwise all four
      // ids stay 0.
      if (itemFlags != 0L && item != null) {
         titleRes = item.getTitle();
         labelRes = item.getDescription();
         countRes = item.getButtonTextRes();
         iconRes = item.getSrc();
      } else {
         titleRes = 0;
         iconRes = 0;
         labelRes = 0;
         countRes = 0;
      }

      // With a null item but a dirty bit, the zero ids are still written. For example,
      // setItem(null) gives flags 2, 2 & 6 = 2, so this block runs with 0 for every view.
      if (itemFlags != 0L) {
         this.labelText.setText(labelRes);
         BeardPanelAdapters.setImageResource(this.iconImage, iconRes);
         this.titleText.setText(titleRes);
         this.countText.setText(countRes);
      }

      // full rebind only
      if ((dirtyFlags & 4L) != 0L) {
         this.rootLayout.setOnClickListener(this.clickListener);
      }
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized (this) {
         if (this.pendingFlags == 0L) {
            return false;
         }
      }

      return true;
   }

   @Override
   public void invalidateAll() {
      synchronized (this) {
         this.pendingFlags = 4L;
      }

      this.requestRebind();
   }

   @Override
   public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // The local field count is 0, so no observable is ever registered to report here.
      return false;
   }

   @Override
   public final void _internalCallbackOnClick(int sourceId, View view) {
      // Both values are read at click time, so the latest values apply without a rebind. A missing
      // handler drops the click, while a null item is still passed on.
      ClickHandler clickHandler = this.mClickHandler;
      LauncherSocialKitItem item = this.mItem;
      if (clickHandler != null) {
         clickHandler.dispatchClick(item);
      }
   }

   @Override
   public void setClickHandler(@Nullable ClickHandler clickHandler) {
      this.mClickHandler = clickHandler;
      synchronized (this) {
         // Bit 1 falls outside both masks in executeBindings (6 and 4), so a handler change leaves
         // the views untouched.
         this.pendingFlags |= 1L;
      }

      this.notifyPropertyChanged(1);
      super.requestRebind();
   }

   @Override
   public void setItem(@Nullable LauncherSocialKitItem item) {
      this.mItem = item;
      synchronized (this) {
         this.pendingFlags |= 2L;
      }

      this.notifyPropertyChanged(4);
      super.requestRebind();
   }
}
