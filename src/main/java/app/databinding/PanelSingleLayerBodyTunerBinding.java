/*
 * Abstract binding for the single-layer body tuner panel. It keeps the panel's RecyclerView and a
 * bindable BodyTunerViewModel. setViewModel is left to a subclass such as BodyTunerPanelBinding,
 * which stores the model, marks it dirty and requests a rebind. Inflation goes through
 * inflateInternal with R.layout.panel_single_layer_body_tuner.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youperfect.widgetpool.panel.bodytunerpanel.BodyTunerViewModel;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public abstract class PanelSingleLayerBodyTunerBinding extends ViewDataBinding {
   @NonNull
   public final RecyclerView recyclerView;
   @Bindable
   public BodyTunerViewModel viewModel;

   public PanelSingleLayerBodyTunerBinding(Object bindingComponent, View root, int localFieldCount, RecyclerView recyclerView) {
      super(bindingComponent, root, localFieldCount);
      this.recyclerView = recyclerView;
   }

   @NonNull
   public static PanelSingleLayerBodyTunerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
      // Falls back to the component from DataBindingUtil.getDefaultComponent() when the caller supplies none.
      return inflate(inflater, parent, attachToParent, DataBindingUtil.getDefaultComponent());
   }

   @Deprecated
   @NonNull
   public static PanelSingleLayerBodyTunerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent, @Nullable Object bindingComponent) {
      // Returns the binding created for the inflated layout, cast to this type; the cast holds
      // only if the layout's binding extends this class.
      return (PanelSingleLayerBodyTunerBinding)inflateInternal(inflater, R.layout.panel_single_layer_body_tuner, parent, attachToParent, bindingComponent);
   }

   public abstract void setViewModel(@Nullable BodyTunerViewModel viewModel);
}
