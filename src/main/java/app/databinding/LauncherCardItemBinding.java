/*
 * Binds a LauncherBannerItem to a card: its banner title goes to titleText, and the URL from its
 * banner image list is loaded into iconImage. A click callback hands the current item to a
 * ClickHandler. setItem and setHandler store the value, set bit 2 or 1 and request a rebind;
 * invalidateAll sets bit 4. executeBindings takes and clears the bits under the lock and refreshes
 * title and image when bit 2 or 4 is set. It attaches the click listener to the root layout only
 * on a full rebind. No observable is registered, so onFieldChange returns false.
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
import launcher.BannerImageListDto;
import launcher.LauncherBannerItem;
import androidx.databinding.adapters.TextViewBindingAdapter;
import com.torletro.youcammakeup.ui.launcher.LauncherBindingAdaptersKt;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import callback.ClickListeners;

public class LauncherCardItemBinding extends RetouchItemBinding implements ClickListeners.ClickCallback {
   @Nullable
   public static final ViewDataBinding.IncludedLayouts sIncludes = null;
   @Nullable
   public static final SparseIntArray sViewsWithIds = new SparseIntArray();
   @Nullable
   public final View.OnClickListener clickListener;
   public long pendingFlags;
   @NonNull
   public final ConstraintLayout rootLayout;

   static {
      // Views found by id go to slots 3 and 4 of the five-slot bindings array; slots 0 to 2 hold
      // the views whose tags the constructor clears.
      sViewsWithIds.put(R.id.cardImage, 3);
      sViewsWithIds.put(R.id.premiumIcon, 4);
   }

   public LauncherCardItemBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
   }

   public LauncherCardItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      super(bindingComponent, root, 0, (CardView)bindings[3], (AppCompatTextView)bindings[2], (ImageView)bindings[1], (ImageView)bindings[4]);
      this.pendingFlags = -1L;
      this.titleText.setTag(null);
      this.iconImage.setTag(null);
      this.rootLayout = (ConstraintLayout)bindings[0];
      this.rootLayout.setTag(null);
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

      LauncherBannerItem item = this.item;
      // item changed or full rebind
      long itemFlags = dirtyFlags & 6L;
      String title = null;
      String imageUrl = null;
      if (itemFlags != 0L) {
         // If the item or its image list is null, the title and URL stay null and are still passed
         // to the adapters below.
         BannerImageListDto image = null;
         if (item != null) {
            title = item.getBannerTitle();
            image = item.getBannerImageList();
         }

         if (image != null) {
            imageUrl = image.getImageUrl();
         }
      }

      if (itemFlags != 0L) {
         TextViewBindingAdapter.setText(this.titleText, title);
         LauncherBindingAdaptersKt.setTextOrHide(this.titleText, title);
         LauncherBindingAdaptersKt.loadImage(this.iconImage, imageUrl);
      }

      // full rebind only
      if ((dirtyFlags & 4L) != 0L) {
         // Only bit 4 attaches the listener. The click path reads handler and item when the click
         // happens, so changing either needs no reattaching.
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
      // Both values are read at click time, so the latest setHandler and setItem values apply.
      // With no handler the click is dropped, while a null item is still passed on.
      ClickHandler handler = this.handler;
      LauncherBannerItem item = this.item;
      if (handler != null) {
         handler.dispatchClick(item);
      }
   }

   @Override
   public void setHandler(@Nullable ClickHandler handler) {
      this.handler = handler;
      synchronized (this) {
         // Bit 1 is in neither mask used by executeBindings (6 and 4), so a new handler triggers a
         // pass that changes no view.
         this.pendingFlags |= 1L;
      }

      this.notifyPropertyChanged(1);
      super.requestRebind();
   }

   @Override
   public void setItem(@Nullable LauncherBannerItem item) {
      this.item = item;
      synchronized (this) {
         this.pendingFlags |= 2L;
      }

      this.notifyPropertyChanged(4);
      super.requestRebind();
   }
}
