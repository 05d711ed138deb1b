/*
 * Inflates the launcher layout and checks that LauncherBinding maps its root and the image and
 * text children of its two tiles.
 */
package app.databinding;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.LayoutInflater;
import android.view.View;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LauncherBindingTest {

    @Test
    public void bindsBothLauncherTilesWithTheirImagesAndTexts() {
        View root = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.launcher_camera_new_layout2, null, false);

        LauncherBinding binding = new LauncherBinding(null, root);

        // rootLayout is the inflated view itself, and the binding leaves no tag on it.
        assertSame(root, binding.rootLayout);
        assertNull(root.getTag());
        // The parent checks tie the text to the natural makeup tile and the image to the camera
        // tile, which catches a swap between the two.
        assertSame(binding.launcherNaturalMakeupBtn, binding.photoMakeupTextView.getParent());
        assertSame(binding.launcherMakeupCamBtn, binding.cameraImage.getParent());
    }
}
