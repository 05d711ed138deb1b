package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.multilayer.DatabaseHelper;
import app.state.BeautifierCommitHelper;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.kernelctrl.Stylist;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** An unpaid account (the billing stand-in's answer) saves an edit with a premium lipstick: the store opens, nothing is saved. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PremiumSaveTest extends EditorRoomTestBase {

    @Override
    protected Bitmap photo() {
        return PortraitEditorTest.drawPortrait();
    }

    @Test
    public void savingAPremiumEditUnpaidOpensTheStoreInsteadOfSaving() throws Exception {
        DatabaseHelper.getDatabase().execSQL("UPDATE BuiltIn.PatternInfo SET is_premium=1 WHERE GUID=?", new Object[] {"lip_full"});
        try {
            openEditor();
            tap(enter(BeautyMode.LIP_STICK), R.id.colorGridView, 1);
            enter(BeautyMode.BLUSH);
            // No built-in item is premium (is_premium is 0 in assets/makeup), so the lipstick is marked above. The
            // photo's state carries the default original look: its edits count as free (IAPUtils.getBeautyModesForLook
            // while the state is not modified) and a look's session "needs promotion", so promptPremiumIfNeeded lets
            // its saves through unasked. The state is given no look.
            Stylist.getInstance().getMakeupState().setLookGuid("");
            BeautifierCommitHelper.getLastMakeupState().setLookGuid("");
            while (shadowOf(editor).getNextStartedActivity() != null) { }
            editor.findViewById(R.id.watermarkToolBarSaveBtn).performClick();
            Intent next = null;
            for (int i = 0; i < 10 && next == null; i++) {
                run(1);
                next = shadowOf(editor).getNextStartedActivity();
            }
            assertEquals(IapStoreActivity.class.getName(), next.getComponent().getClassName());
            run(2);
            assertNull(shadowOf(editor).getNextStartedActivity()); // no result page: the photo is not saved

            Activity store = Robolectric.buildActivity(IapStoreActivity.class, next).setup().get();
            View root = store.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(screen));
            try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), "premium-save-store.png"))) {
                screen.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } finally {
            DatabaseHelper.getDatabase().execSQL("UPDATE BuiltIn.PatternInfo SET is_premium=0 WHERE GUID=?", new Object[] {"lip_full"});
        }
    }
}
