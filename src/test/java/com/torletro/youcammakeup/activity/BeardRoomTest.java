/*
 * Opens the editor on a drawn portrait, enters the beard room from the menu, applies one style and
 * checks that the apply became an undoable step. The test clears the init future and starts an
 * AppServer rooted in the app's files folder. It then dismisses every tutorial page, flattens the
 * menu's groups into single entries and clicks the one with the BEARD panel type. After waiting
 * for a mask bitmap and for the session state to change, it checks that undo is possible and that
 * the room is gone. The server is stopped in finally whatever the outcome.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.kernelctrl.status.SessionState;
import com.torletro.youcammakeup.kernelctrl.status.StatusManager;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar.PanelType;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MakeupGroupItem;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MakeupMenuItem;
import com.torletro.youperfect.kernelctrl.ContentAwareFill;

import eu.davidea.flexibleadapter.FlexibleAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.AppServer;

/**
 * The editor's beard entry on a picked portrait opens the beard room over the photo; a free style's result comes from
 * the beard server's stand-in (the face passes through) and the room's Apply makes an undoable step and leaves.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BeardRoomTest extends EditorRoomTestBase {

    @Override
    protected Bitmap photo() {
        return PortraitEditorTest.drawPortrait();
    }

    @Test
    public void theMenusBeardOpensItsRoomOnThePhotoWhereAStylesApplyMakesAnUndoableStep() throws Exception {
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
        // Server data lives under files/server, and the app is pointed at this server before the
        // editor opens.
        AppServer server = AppServer.startAndPointApp(new File(RuntimeEnvironment.getApplication().getFilesDir(), "server"));
        try {
            forgetPhoto();
            openEditor();
            Fragment guide;
            // Each pass clicks the second child of the tutorial's first child to dismiss the
            // current page, and the loop ends when the container holds no fragment.
            while ((guide = editor.getSupportFragmentManager().findFragmentById(R.id.regroupingTutorialContainer)) != null) {
                ((ViewGroup) ((ViewGroup) guide.requireView()).getChildAt(0)).getChildAt(1).performClick();
                run(1);
            }
            // Menu rows are either groups or single items, so groups are expanded into their
            // sub-items to reach every entry.
            FlexibleAdapter<?> menu = (FlexibleAdapter<?>) ((RecyclerView) editor.findViewById(R.id.makeupMenu)).getAdapter();
            List<Object> entries = new ArrayList<>();
            for (int i = 0; i < menu.getItemCount(); i++) {
                entries.addAll(menu.getItem(i) instanceof MakeupGroupItem ? ((MakeupGroupItem) menu.getItem(i)).getSubItems() : List.of(menu.getItem(i)));
            }
            for (Object entry : entries) {
                // Clicks each entry whose panel type is BEARD, so more than one match would click
                // more than once.
                if (entry instanceof MakeupMenuItem && ((MakeupMenuItem<?>) entry).getPanelType() == PanelType.BEARD) {
                    ((MakeupMenuItem<?>) entry).performClick();
                }
            }
            run(3);
            // The room is found by its fragment tag, which is the same tag checked for absence
            // after Apply.
            Fragment room = editor.getSupportFragmentManager().findFragmentByTag("BEARD_FRAGMENT");
            assertTrue(room.requireView().isShown());
            RecyclerView styles = room.requireView().findViewById(R.id.beardList);
            // The room's list holds 16 styles, and the test taps the one at position 1.
            assertEquals(16, styles.getAdapter().getItemCount());
            // Held so that identity, not equality, shows whether Apply produced a new session
            // state.
            SessionState before = current();
            tap(styles, 1);
            // Up to 20 looper passes while the style's mask bitmap has not yet been produced.
            for (int i = 0; i < 20 && ContentAwareFill.getInstance().getMaskBitmap() == null; i++) {
                run(1);
            }
            draw("beard-room");
            room.requireView().findViewById(R.id.toolBarApplyBtn).performClick();
            // Waits up to 20 passes until the current state is a new object and the room has been
            // removed.
            for (int i = 0; i < 20 && (current() == before || room.isAdded()); i++) {
                run(1);
            }
            // The session for image id 42 must now allow undo.
            assertTrue(StatusManager.getInstance().getOrCreateSession(42L).canUndo());
            assertNotSame(before, current());
            assertNull(editor.getSupportFragmentManager().findFragmentByTag("BEARD_FRAGMENT"));
            draw("beard-applied");
        } finally {
            // Stops the server even when an assertion above fails.
            server.stop();
        }
    }
}
