package com.torletro.youcammakeup.regrouping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.torletro.youcammakeup.activity.EditorRoomTestBase;
import com.torletro.youcammakeup.activity.aiActivities.AiEnhanceActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiReplaceActivity;
import com.torletro.youcammakeup.activity.aiActivities.AiSceneActivity;
import com.torletro.youcammakeup.kernelctrl.dataeditcenter.AbstractMakeupState;
import com.google.common.util.concurrent.Futures;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.NetworkTaskManagerProvider;
import com.torletro.youcammakeup.kernelctrl.networktaskmanager.YMKInitDomainHandler;
import com.torletro.youcammakeup.kernelctrl.viewengine.ViewEngine;
import com.torletro.youcammakeup.utility.AIHelper;
import com.torletro.youcammakeup.widgetpool.toolbar.MakeupMenuBottomToolbar.PanelType;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MakeupGroupItem;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.MakeupMenuItem;
import com.torletro.youcammakeup.widgetpool.toolbar.makeupmenu.SubItem;
import eu.davidea.flexibleadapter.FlexibleAdapter;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The editor's regrouped menu (the lobby test's group B, which every user is in): its Beautify tab lists the rooms
 * (a Type in the editor's intent opens its room), and its AI entries open their pages.
 */
public class RegroupedMenuTest extends EditorRoomTestBase {

    private RecyclerView menu() {
        return editor.findViewById(R.id.makeupMenu);
    }

    /** The menu's entries, the groups' entries included. */
    private List<MakeupMenuItem<?>> entries() {
        FlexibleAdapter<?> adapter = (FlexibleAdapter<?>) menu().getAdapter();
        List<MakeupMenuItem<?>> entries = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MakeupGroupItem) {
                entries.addAll(((MakeupGroupItem) item).getSubItems());
            } else if (item instanceof MakeupMenuItem) {
                entries.add((MakeupMenuItem<?>) item);
            }
        }
        return entries;
    }

    private Fragment room(String tag) {
        return editor.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void theBeautifyTabListsTheRooms() throws Exception {
        openEditor();
        assertTrue(editor.getSupportFragmentManager().findFragmentById(R.id.makeupMenuBottomToolbar) instanceof MakeupMenuBottomToolbarRegrouping);
        List<PanelType> types = new ArrayList<>();
        for (MakeupMenuItem<?> entry : entries()) {
            types.add(entry.getPanelType());
        }
        for (PanelType type : new PanelType[] {PanelType.FACE_RESHAPER, PanelType.EYE_ENLARGER, PanelType.SMILE, PanelType.LIP_RESHAPE,
                PanelType.SKIN_SMOOTHER, PanelType.TEETH_WHITENER, PanelType.BEARD, PanelType.BACKGROUND, PanelType.REMOVAL,
                PanelType.BODY_TUNER, PanelType.TALLER, PanelType.ANIMATION}) {
            assertTrue(type + " in " + types, types.contains(type));
        }
    }

    /** The home's body-tuner tile asks the picker for its room by type; the editor opens it. */
    @Test
    public void aTypeInThePickedPhotosIntentOpensItsRoom() throws Exception {
        editorType = "body_tuner";
        openEditor();
        assertNotNull(room("BodyTunerFragment"));
        assertEquals(View.VISIBLE, room("BodyTunerFragment").requireView().getVisibility());
    }

    /** An AI entry (they all take one path) opens its page on the photo, kept under -5 where the page reads it. */
    @Test
    public void anAiEntryOpensItsPageOnThePhoto() throws Exception {
        openEditor();
        ViewEngine.getInstance().releaseImage(-5L);
        tapEntry(PanelType.AI_ENHANCE);
        Intent page = shadowOf(editor).getNextStartedActivity();
        for (int i = 0; i < 20 && page == null; i++) {
            run(1);
            page = shadowOf(editor).getNextStartedActivity();
        }
        assertEquals(AiEnhanceActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(AIHelper.EntrySource.photo_edit, page.getSerializableExtra("ENTRY_SOURCE"));
        assertEquals(-5L, page.getLongExtra("SOURCE_IMAGE_ID", 0L));
        assertEquals(64L, ViewEngine.getInstance().getImageBuffer(-5L).getWidth());
    }

    /**
     * Scene, Replace and then Transfer each open on the photo, whichever entry ran before: Scene's and Replace's results
     * are applied back to the editor, whose next entry renders the photo from the state that the apply saved.
     */
    @Test
    public void sceneReplaceThenTransferEachOpenOnThePhoto() throws Exception {
        openEditor();
        ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture =
                Futures.immediateFuture("localhost");
        try {
            String[] pages = {"AI_SCENE_FRAGMENT", "AI_REPLACE_FRAGMENT", "AI_TRANSFER_FRAGMENT"};
            PanelType[] types = {PanelType.AI_SCENE, PanelType.AI_REPLACE, PanelType.AI_TRANSFER};
            for (int n = 0; n < types.length; n++) {
                PanelType type = types[n];
                tapEntry(type);
                Intent page = shadowOf(editor).getNextStartedActivity();
                for (int i = 0; i < 20 && page == null; i++) {
                    run(1);
                    page = shadowOf(editor).getNextStartedActivity();
                }
                assertNotNull(type.toString(), page);
                assertEquals(64L, ViewEngine.getInstance().getImageBuffer(page.getLongExtra("SOURCE_IMAGE_ID", 0L)).getWidth());
                ActivityController<?> room = Robolectric.buildActivity(Class.forName(page.getComponent().getClassName())
                        .asSubclass(android.app.Activity.class), page).setup();
                // Each room opens its page on the photo (Transfer after its face search on the beautifier's thread).
                for (int i = 0; i < 20 && ((androidx.fragment.app.FragmentActivity) room.get()).getSupportFragmentManager().findFragmentByTag(pages[n]) == null; i++) {
                    // The privacy consent, where it asks: ticked, then agreed.
                    android.app.Dialog consent = org.robolectric.shadows.ShadowDialog.getLatestDialog();
                    if (consent != null && consent.isShowing() && consent.findViewById(R.id.agree_btn) != null) {
                        for (int id : new int[] {R.id.check_collection, R.id.agree_check_box, R.id.agree_btn}) {
                            if (consent.findViewById(id) != null) {
                                consent.findViewById(id).performClick();
                            }
                        }
                    }
                    run(1);
                }
                assertNotNull(type.toString(), ((androidx.fragment.app.FragmentActivity) room.get()).getSupportFragmentManager().findFragmentByTag(pages[n]));
                assertFalse(type.toString(), room.get().isFinishing());
                if (n < 2) {
                    // The page's Apply hands its result photo back to the editor, which applies it as the shown photo.
                    File result = new File(RuntimeEnvironment.getApplication().getCacheDir(), "result" + n + ".png");
                    try (FileOutputStream out = new FileOutputStream(result)) {
                        photo().compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    if (room.get() instanceof AiSceneActivity) {
                        ((AiSceneActivity) room.get()).onSceneReady(result.getPath(), new AbstractMakeupState.AiSceneSetting(new HashMap<>()));
                    } else {
                        ((AiReplaceActivity) room.get()).openImage(result.getPath());
                    }
                    controller.newIntent(shadowOf(room.get()).getNextStartedActivity());
                    run(3);
                } else {
                    // The user leaves the room back to the editor.
                    room.get().finish();
                }
                room.pause().stop().destroy();
                run(1);
            }
        } finally {
            ((YMKInitDomainHandler) NetworkTaskManagerProvider.getNetworkTaskManager().tokenProvider).initFuture = null;
        }
    }
}
