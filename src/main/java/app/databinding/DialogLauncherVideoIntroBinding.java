/*
 * Abstract holder for the views of the launcher video intro dialog layout, created through the
 * static inflate methods. It declares no bindable variables and no rebind logic. A concrete
 * subclass maps the views and passes them to the constructor, which only stores them. The
 * four-argument inflate asks the base class to inflate R.layout.dialog_launcher_video_intro and
 * casts the result, and the three-argument form delegates to it.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public abstract class DialogLauncherVideoIntroBinding extends ViewDataBinding {
   @NonNull
   public final Button actionButton;
   @NonNull
   public final ImageView closeButton;
   @NonNull
   public final TextView descriptionText;
   @NonNull
   public final ConstraintLayout rootLayout;
   @NonNull
   public final TextView titleText;
   @NonNull
   public final VideoView videoView;
   @NonNull
   public final ImageView videoPlaceholder;
   /** Only layout variants that hold a static image view set it; the default layout has none. */
   @Nullable
   public ImageView staticImage;

   /**
    * The parameter order differs from the order of the field declarations. Callers must pass each
    * view in this positional order, because swapping two views of the same type would compile but
    * wire the wrong view.
    */
   public DialogLauncherVideoIntroBinding(Object bindingComponent, View root, int localFieldCount, ConstraintLayout rootLayout, Button actionButton, ImageView closeButton, TextView descriptionText, TextView titleText, VideoView videoView, ImageView videoPlaceholder) {
      super(bindingComponent, root, localFieldCount);
      this.rootLayout = rootLayout;
      this.actionButton = actionButton;
      this.closeButton = closeButton;
      this.descriptionText = descriptionText;
      this.titleText = titleText;
      this.videoView = videoView;
      this.videoPlaceholder = videoPlaceholder;
   }

   @Deprecated
   @NonNull
   public static DialogLauncherVideoIntroBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object bindingComponent) {
      // Returns the binding the base class creates for the inflated layout, cast to this type; the
      // cast holds only if that binding is a subclass of this one.
      return (DialogLauncherVideoIntroBinding) inflateInternal(inflater, R.layout.dialog_launcher_video_intro, parent, attachToParent, bindingComponent);
   }

   @NonNull
   public static DialogLauncherVideoIntroBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Falls back to the component from DataBindingUtil.getDefaultComponent() when the caller supplies none.
      return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
   }
}
