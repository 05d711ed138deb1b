/*
 * Abstract holder for the views of the model download dialog. It covers title and subtitle text, a
 * progress area with bar, percent, size and speed text, cancel and retry containers, and a status
 * line. It keeps only references and declares no variables, so showing, hiding or updating these
 * views is left to code that uses the binding. Both inflate paths end in inflateInternal with
 * R.layout.dialog_model_download, and the three-argument path supplies the default component.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public abstract class DialogModelDownloadBinding extends ViewDataBinding {
   @NonNull
   public final RelativeLayout cancelContainer;
   @NonNull
   public final TextView percentText;
   @NonNull
   public final RelativeLayout progressContainer;
   @NonNull
   public final ProgressBar progressBar;
   @NonNull
   public final RelativeLayout retryContainer;
   @NonNull
   public final TextView sizeText;
   @NonNull
   public final TextView speedText;
   @NonNull
   public final TextView statusText;
   @NonNull
   public final TextView subtitleText;
   @NonNull
   public final TextView titleText;

   /**
    * Views arrive positionally in this order: title, subtitle, progress container, cancel
    * container, percent, bar, size, speed, retry container, status. Swapping two arguments of the
    * same type would compile but wire the wrong view.
    */
   public DialogModelDownloadBinding(Object bindingComponent, View root, int localFieldCount, TextView titleText, TextView subtitleText, RelativeLayout progressContainer, RelativeLayout cancelContainer, TextView percentText, ProgressBar progressBar, TextView sizeText, TextView speedText, RelativeLayout retryContainer, TextView statusText) {
      super(bindingComponent, root, localFieldCount);
      this.titleText = titleText;
      this.subtitleText = subtitleText;
      this.progressContainer = progressContainer;
      this.cancelContainer = cancelContainer;
      this.percentText = percentText;
      this.progressBar = progressBar;
      this.sizeText = sizeText;
      this.speedText = speedText;
      this.retryContainer = retryContainer;
      this.statusText = statusText;
   }

   @NonNull
   public static DialogModelDownloadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Falls back to the component from DataBindingUtil.getDefaultComponent() when the caller supplies none.
      return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
   }

   @Deprecated
   @NonNull
   public static DialogModelDownloadBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object bindingComponent) {
      // Returns the binding created for the inflated layout, cast to this type; the cast holds
      // only if the layout's binding extends this class.
      return (DialogModelDownloadBinding)inflateInternal(inflater, R.layout.dialog_model_download, parent, attachToParent, bindingComponent);
   }
}
