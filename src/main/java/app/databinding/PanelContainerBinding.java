/*
 * Binds a bottom bar layout that includes a toolbar layout, and passes binding work on to the
 * included binding. Its own executeBindings only clears pendingFlags and then runs the included
 * binding's pending work. hasPendingBindings and invalidateAll likewise consult or reset both
 * bindings. A change reported for local field 0, the included toolbar, sets bit 1, and
 * invalidateAll sets bit 2. No variables are bound here, so the bits only signal that a pass is
 * due.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torletro.youperfect.widgetpool.SlideRelativeLayout;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public class PanelContainerBinding extends BottomBarBinding {
   @Nullable
   public static final IncludedLayouts includeToolbarBinding;
   @Nullable
   public static final SparseIntArray sViewsWithIds;
   public long pendingFlags;
   @NonNull
   public final SlideRelativeLayout rootLayout;

   static {
      IncludedLayouts includes = new IncludedLayouts(6);
      includeToolbarBinding = includes;
      // The include named toolbar_bottom_option sits inside the view at slot 1, and its binding is
      // stored at slot 2 of the six-slot array. Slots 3 to 5 come from the id lookups below.
      includes.setIncludes(1, new String[]{"toolbar_bottom_option"}, new int[]{2}, new int[]{R.layout.toolbar_bottom_option});
      sViewsWithIds = new SparseIntArray();
      sViewsWithIds.put(R.id.panelContainer, 3);
      sViewsWithIds.put(R.id.subPanelContainer, 4);
      sViewsWithIds.put(R.id.functionDisableMask, 5);
   }

   public PanelContainerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, includeToolbarBinding, sViewsWithIds));
   }

   public PanelContainerBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      super(bindingComponent, root, 1, (EditToolsBinding)bindings[2], (View)bindings[5], (FrameLayout)bindings[3], (FrameLayout)bindings[1], (FrameLayout)bindings[4]);
      this.pendingFlags = -1L;
      this.setContainedBinding(this.toolbarInclude);
      this.rootLayout = (SlideRelativeLayout)bindings[0];
      this.rootLayout.setTag(null);
      this.centerContainer.setTag(null);
      this.setRootTag(root);
      this.invalidateAll();
   }

   /**
    * Only fieldId 0 marks bit 1 and returns true so a rebind is scheduled; any other id is
    * ignored.
    */
   private boolean onToolbarChanged(EditToolsBinding toolbar, int fieldId) {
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
      synchronized (this) {
         // The flags are cleared without being read, since nothing here depends on which bit was
         // set.
         this.pendingFlags = 0L;
      }

      ViewDataBinding.executeBindingsOn(this.toolbarInclude);
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized (this) {
         if (this.pendingFlags != 0L) {
            return true;
         }
      }

      // With its own flags clear, this binding has pending work only if the included toolbar
      // binding has some.
      return this.toolbarInclude.hasPendingBindings();
   }

   @Override
   public void invalidateAll() {
      synchronized (this) {
         this.pendingFlags = 2L;
      }

      // Invalidating the include as well means the next pass refreshes both layouts.
      this.toolbarInclude.invalidateAll();
      this.requestRebind();
   }

   @Override
   public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      if (localFieldId != 0) {
         return false;
      } else {
         return this.onToolbarChanged((EditToolsBinding)object, fieldId);
      }
   }
}
