/*
 * Maps the video intro dialog's views by id and passes them to DialogLauncherVideoIntroBinding;
 * beyond that there is no data to bind. The flags exist only to signal a pass: invalidateAll sets
 * bit 1, executeBindings clears it, and hasPendingBindings reports whether it is set. staticImage
 * is never assigned here, so it stays null.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

public class VideoIntroDialogBinding extends DialogLauncherVideoIntroBinding {
   @Nullable
   public static final ViewDataBinding.IncludedLayouts sIncludes = null;
   @Nullable
   public static final SparseIntArray sViewsWithIds;
   public long pendingFlags;

   static {
      SparseIntArray viewsWithIds = new SparseIntArray();
      sViewsWithIds = viewsWithIds;
      // Each id maps to a slot of the seven-slot bindings array; slot 0 is the root layout, which
      // has no id entry.
      viewsWithIds.put(R.id.closeBtn, 1);
      sViewsWithIds.put(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.title, 2);
      sViewsWithIds.put(R.id.description, 3);
      sViewsWithIds.put(R.id.video, 4);
      sViewsWithIds.put(R.id.videoPlaceHolder, 5);
      sViewsWithIds.put(com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R.id.button, 6);
   }

   public VideoIntroDialogBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
      this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
   }

   public VideoIntroDialogBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
      // Slots go out in the base constructor's order: root, button, close, description, title,
      // video, placeholder. For example, slot 6, the button id, becomes actionButton.
      super(bindingComponent, root, 0, (ConstraintLayout)bindings[0], (Button)bindings[6], (ImageView)bindings[1], (TextView)bindings[3], (TextView)bindings[2], (VideoView)bindings[4], (ImageView)bindings[5]);
      // -1 marks everything dirty until invalidateAll replaces it with 1.
      this.pendingFlags = -1L;
      this.rootLayout.setTag(null);
      this.setRootTag(root);
      this.invalidateAll();
   }

   @Override
   public void executeBindings() {
      synchronized (this) {
         // Nothing is bound, so a pass only clears the flag.
         this.pendingFlags = 0L;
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
         this.pendingFlags = 1L;
      }

      this.requestRebind();
   }

   @Override
   public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // The local field count is 0, so no observable is registered to report here.
      return false;
   }
}
