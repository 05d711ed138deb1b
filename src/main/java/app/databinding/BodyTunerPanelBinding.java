/*
 * Keeps a RecyclerView's items in step with the tools list held by a BodyTunerViewModel. Work is
 * recorded as bits in pendingFlags: 1 when the observed LiveData list reports a change through
 * onFieldChange and onItemsChanged, 2 when setViewModel swaps the model, and 4 on invalidateAll.
 * Each path then asks for a rebind. executeBindings later takes and clears the bits under the
 * instance lock, registers the current model's list for observation and hands its value to
 * BeardPanelAdapters.setItems. Every read and write of pendingFlags is synchronized, so a bit set
 * while a pass runs is kept for the next pass.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.torletro.youperfect.widgetpool.panel.bodytunerpanel.BodyTunerViewModel;

import bodytools.EditTool;
import listbinding.BeardPanelAdapters;

import java.util.List;

public class BodyTunerPanelBinding extends PanelSingleLayerBodyTunerBinding {
   @Nullable
   public static final ViewDataBinding.IncludedLayouts sIncludes = null;
   @Nullable
   public static final SparseIntArray sViewsWithIds = null;
   public long pendingFlags;
   @NonNull
   public final ConstraintLayout rootLayout;

   public BodyTunerPanelBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      // mapBindings fills a two-slot array with the root ConstraintLayout in slot 0 and the
      // RecyclerView in slot 1. sIncludes and sViewsWithIds are null, so there are no includes and
      // no id lookups.
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
   }

   public BodyTunerPanelBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // The 1 is the local field count: one observable slot, used for the tools LiveData.
      super(bindingComponent, root, 1, (RecyclerView)bindings[1]);
      // -1 marks everything dirty until invalidateAll at the end of the constructor replaces it
      // with 4.
      this.pendingFlags = -1L;
      this.rootLayout = (ConstraintLayout)bindings[0];
      // Drops the view tags that mapBindings used to find these views.
      this.rootLayout.setTag(null);
      this.recyclerView.setTag(null);
      this.setRootTag(root);
      this.invalidateAll();
   }

   /**
    * Only fieldId 0 sets bit 1 and returns true, which lets the base class schedule a rebind; any
    * other id is ignored and returns false.
    */
   public final boolean onItemsChanged(MutableLiveData<List<EditTool>> items, int fieldId) {
      if (fieldId == 0) {
         synchronized (this) {
            this.pendingFlags |= 1L;
            return true;
         }
      } else {
         return false;
      }
   }

   @Override
   public void executeBindings() {
      long dirtyFlags;
      synchronized (this) {
         // Swap-and-clear happens under the lock, so a bit set after this point survives for the
         // next pass instead of being wiped.
         dirtyFlags = this.pendingFlags;
         this.pendingFlags = 0L;
      }

      BodyTunerViewModel viewModel = this.viewModel;
      // tool list changed, view model changed or full rebind
      long toolsFlags = dirtyFlags & 7L;
      // Stays null when the model or its LiveData is null, and setItems then receives null.
      List tools = null;
      if (toolsFlags != 0L) {
         LiveData toolsData;
         if (viewModel != null) {
            toolsData = viewModel.getToolsList();
         } else {
            toolsData = null;
         }

         // updateLiveDataRegistration(0, ...) runs even when toolsData is null, so local field 0 always follows the current
         // view model's list.
         this.updateLiveDataRegistration(0, toolsData);
         if (toolsData != null) {
            tools = (List)toolsData.getValue();
         }
      }

      if (toolsFlags != 0L) {
         // Runs for any of bits 1, 2 or 4. For example, after setViewModel(null) the flags are 2,
         // 2 & 7 = 2, and setItems is called with null.
         BeardPanelAdapters.setItems(this.recyclerView, tools);
      }
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized (this) {
         // Reports pending work whenever any bit is set; there is no included binding to consult.
         if (this.pendingFlags == 0L) {
            return false;
         }
      }

      return true;
   }

   @Override
   public void invalidateAll() {
      synchronized (this) {
         // Assigns instead of ORing: earlier bits are covered, because 4 alone passes the mask 7
         // in executeBindings.
         this.pendingFlags = 4L;
      }

      this.requestRebind();
   }

   @Override
   public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      if (localFieldId != 0) {
         return false;
      } else {
         // Local field 0 is the tools list registered through updateLiveDataRegistration(0, ...) in executeBindings().
         return this.onItemsChanged((MutableLiveData)object, fieldId);
      }
   }

   @Override
   public void setViewModel(@Nullable BodyTunerViewModel viewModel) {
      // The field is stored before bit 2 is set, so the pass that requestRebind triggers reads the
      // new model.
      this.viewModel = viewModel;
      synchronized (this) {
         this.pendingFlags |= 2L;
      }

      this.notifyPropertyChanged(8);
      super.requestRebind();
   }
}
