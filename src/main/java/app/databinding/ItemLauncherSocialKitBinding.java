/*
 * Abstract binding for one social kit launcher item. It holds the card, label and count views and
 * two bindable variables, a LauncherSocialKitItem and a ClickHandler. The getters read the stored
 * fields directly. The setters are abstract, so a subclass stores the value, marks its own dirty
 * bits and requests a rebind. Inflation goes through inflateInternal with
 * R.layout.item_launcher_social_kit.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.torletro.youcammakeup.utility.ClickHandler;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import launcher.LauncherSocialKitItem;

public abstract class ItemLauncherSocialKitBinding extends ViewDataBinding {
   @NonNull
   public final CardView cardView;
   @NonNull
   public final AppCompatTextView countText;
   @NonNull
   public final AppCompatTextView labelText;
   @Bindable
   public ClickHandler mClickHandler;
   @Bindable
   public LauncherSocialKitItem mItem;

   /**
    * The argument order is label, card, count, which differs from the field order.
    */
   public ItemLauncherSocialKitBinding(Object bindingComponent, View root, int localFieldCount, AppCompatTextView labelText, CardView cardView, AppCompatTextView countText) {
      super(bindingComponent, root, localFieldCount);
      this.labelText = labelText;
      this.cardView = cardView;
      this.countText = countText;
   }

   @NonNull
   public static ItemLauncherSocialKitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Falls back to the component from DataBindingUtil.getDefaultComponent() when the caller supplies none.
      return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
   }

   @Deprecated
   @NonNull
   public static ItemLauncherSocialKitBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object bindingComponent) {
      return (ItemLauncherSocialKitBinding)inflateInternal(inflater, R.layout.item_launcher_social_kit, parent, attachToParent, bindingComponent);
   }

   @Nullable
   public ClickHandler getClickHandler() {
      // Returns whatever the subclass setter last stored, or null before any set.
      return mClickHandler;
   }

   public abstract void setClickHandler(@Nullable ClickHandler clickHandler);

   @Nullable
   public LauncherSocialKitItem getItem() {
      return mItem;
   }

   public abstract void setItem(@Nullable LauncherSocialKitItem item);
}
