/*
 * Runs the editor's save end to end on a drawn portrait with native graphics. openEditor opens the
 * editor and a lipstick colour is applied. The window is then rendered to a PNG in the temp
 * directory, and the hidden watermark bar's Save is clicked. The main looper is pumped a second at
 * a time until the editor starts an activity. That activity must be the result page, carrying the
 * path of a written image.
 */
package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import app.share.ResultPageParams;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The editor's Save on a picked portrait with a lipstick: the photo is written and the result page opens on it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveResultPageTest extends EditorRoomTestBase {

    @Override
    protected Bitmap photo() {
        // Replaces the base class's photo with the portrait that PortraitEditorTest draws.
        return PortraitEditorTest.drawPortrait();
    }

    @Test
    public void saveWritesThePhotoAndOpensTheResultPage() throws Exception {
        openEditor();
        tap(enter(BeautyMode.LIP_STICK), R.id.colorGridView, 1);
        View root = editor.getWindow().getDecorView();
        // EXACTLY specs force a 720 by 1280 pixel window whatever the layout asks, and layout
        // places it in the same box, so the draw below has real sizes to render into.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream(new File(System.getProperty("java.io.tmpdir"), "save-editor.png"))) {
            // PNG is lossless, so the quality of 100 is ignored; the file is a snapshot of the
            // editor before the save, and nothing below reads it.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The watermark bar's Save (the bar stands hidden: nothing in the editor shows it).
        editor.findViewById(R.id.watermarkToolBarSaveBtn).performClick();
        Intent result = null;
        // Allows up to ten one-second rounds. getNextStartedActivity takes the intent off the
        // shadow's queue, so the loop stops at the first activity started.
        for (int i = 0; i < 10 && result == null; i++) {
            run(1);
            result = shadowOf(editor).getNextStartedActivity();
        }
        assertEquals(ResultPageActivity.class.getName(), result.getComponent().getClassName());
        // File.length is 0 for a missing file, so this holds only if the save wrote a non-empty
        // image at the path the result page is given.
        assertTrue(new File(ResultPageParams.fromIntent(result).getImageUriString()).length() > 0);
    }
}
