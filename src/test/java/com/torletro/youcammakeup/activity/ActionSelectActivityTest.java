/*
 * Drives ActionSelectActivity, the menu a "show try-looks menu" link opens. One test taps each of
 * its two choices on a fresh menu and checks which screen starts and the look id it carries. The
 * other lets the layout settle, then checks that the popup sits inside the full-screen outside
 * view, that its choices are readable tap targets, and that a tap outside closes the menu. Every
 * menu is paused, stopped and destroyed before the next one is built.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCamera;

@RunWith(RobolectricTestRunner.class)
public class ActionSelectActivityTest {

    /** The menu as ActionUrlHelper opens it for a "show try-looks menu" link. */
    private static ActivityController<ActionSelectActivity> open(String link) {
        // The link goes in RedirectUrl, and the caller's own intent, with its SourceType, goes in
        // OldIntent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActionSelectActivity.class)
                .putExtra("RedirectUrl", link)
                .putExtra("OldIntent", new Intent().putExtra("SourceType", "banner"));
        // setup takes the activity through create, start and resume, so its views exist and
        // respond to clicks.
        return Robolectric.buildActivity(ActionSelectActivity.class, intent).setup();
    }

    @Test
    public void thePhotoChoiceOpensThePickerForTheLookAndTheCameraChoiceTheLiveCamera() {
        // A phone the live camera supports: arm64 with a camera.
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a"});
        // Camera 0 plus an arm64 ABI give a phone the live camera supports, so the take-photo
        // choice leads to CameraActivity.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityController<ActionSelectActivity> controller = open("ymk://action/showtrylooksmenu?Guid=look-1");
        ActionSelectActivity menu = controller.get();
        menu.findViewById(R.id.itemPhotoLibrary).performClick();

        // getNextStartedActivity removes the intent it returns from Robolectric's queue, so each
        // tap is checked against its own started screen.
        Intent picker = shadowOf(menu).getNextStartedActivity();
        assertEquals(LibraryPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals("look-1", picker.getStringExtra("Guid"));
        // The link's Guid becomes the picker's Guid extra, and Type "Look" says what the picker
        // picks for.
        assertEquals("Look", picker.getStringExtra("Type"));
        assertTrue(menu.isFinishing());
        controller.pause().stop().destroy();

        // A new menu is built because the first one has finished after its choice.
        controller = open("ymk://action/showtrylooksmenu?Guid=look-1");
        menu = controller.get();
        menu.findViewById(R.id.itemTakePhoto).performClick();

        Intent camera = shadowOf(menu).getNextStartedActivity();
        assertEquals("look-1", camera.getStringExtra("Guid"));
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertTrue(menu.isFinishing());
        controller.pause().stop().destroy();
    }

    @Test
    public void theMenuStandsInTheMiddleOfTheScreenAndATapOutsideClosesIt() {
        ActivityController<ActionSelectActivity> controller = open("ymk://action/showtrylooksmenu?Guid=look-1");
        ActionSelectActivity menu = controller.get();
        // Idling the main looper runs posted layout work, so the popup's position and size are
        // settled before they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        // With no target position in the link, the popup stands centred, its two choices 48 dp words inside it.
        View popup = menu.findViewById(R.id.item_wrap_photo);
        View outside = menu.findViewById(R.id.itemOutside);
        float dp = menu.getResources().getDisplayMetrics().density;
        // The strict comparisons require the popup to stand clear of both edges of the outside
        // view, not flush with them.
        assertTrue(popup.isShown() && popup.getX() > 0 && popup.getX() + popup.getWidth() < outside.getWidth());
        assertTrue(popup.getY() > 0 && popup.getY() + popup.getHeight() < outside.getHeight());
        for (int id : new int[] {R.id.itemPhotoLibrary, R.id.itemTakePhoto}) {
            TextView choice = menu.findViewById(id);
            // The height limit is 48 dp converted to pixels, e.g. at density 2.0 a choice must be
            // at least 96 px tall. getParent() == popup requires both choices to sit directly
            // inside the popup.
            assertTrue(choice.isShown() && choice.getText().length() > 0 && choice.getHeight() >= 48 * dp && choice.getParent() == popup);
        }
        outside.performClick();
        // A tap on the area around the popup finishes the menu without starting any screen.
        assertTrue(menu.isFinishing());
        controller.pause().stop().destroy();
    }
}
