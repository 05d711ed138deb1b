package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.widget.TextView;

import app.channel.BasicMessageChannel;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.ymk.model.BeautyMode;
import com.torletro.youcammakeup.flutter.PigeonShare;

import io.flutter.embedding.engine.FlutterEngineCache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

/**
 * The editor's top bar Save on a picked portrait with a lipstick writes the photo (watermarked for an unpaid account), then the
 * result page's share row hands the photo on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorSaveShareTest extends EditorRoomTestBase {

    @Override
    protected Bitmap photo() {
        return PortraitEditorTest.drawPortrait();
    }

    @Test
    public void theTopBarsSaveOpensTheResultPageWhoseShareSendsThePhoto() throws Exception {
        openEditor();
        tap(enter(BeautyMode.LIP_STICK), R.id.colorGridView, 1);
        TextView save = editor.findViewById(R.id.topToolBarExportBtn);
        float dp = save.getResources().getDisplayMetrics().density;
        assertTrue(save.isShown() && save.getHeight() >= 48 * dp && save.getWidth() >= 48 * dp);
        assertEquals("Save", save.getText().toString());
        CameraShotTest.draw(editor.getWindow().getDecorView(), "editor-top-bar");
        save.performClick();
        Intent result = null;
        for (int i = 0; i < 10 && result == null; i++) {
            run(1);
            result = shadowOf(editor).getNextStartedActivity();
        }
        assertEquals(ResultPageActivity.class.getName(), result.getComponent().getClassName());
        // The unpaid account's saved photo carries the watermark (the setting's first one, bluish) in its lower right
        // corner, above the photo's dark blue background.
        Bitmap saved = BitmapFactory.decodeFile(result.getStringExtra("result_page_image_uri_string"));
        float scale = saved.getWidth() * 0.238f / 24f;
        int mark = saved.getPixel(Math.round(saved.getWidth() - 12 * scale), Math.round(saved.getHeight() - (40 + 12) * scale));
        assertTrue(Integer.toHexString(mark), Color.blue(mark) - Color.red(mark) > 80);

        ActivityController<ResultPageActivity> page = Robolectric.buildActivity(ResultPageActivity.class, result).setup();
        main.idle();
        BasicMessageChannel<Object> share = new BasicMessageChannel<>(FlutterEngineCache.getInstance().get(page.get().getSupportFragmentManager()
                .findFragmentByTag("RESULT_PAGE_FRAGMENT").getArguments().getString("cached_engine_id")).getDartExecutor(),
                "dev.flutter.pigeon.pf_flutter_common.ShareApi.share", PigeonShare.ShareApi.getCodec());
        // A target the share row doesn't know hands nothing on; "more" opens the chooser on the saved photo.
        share.send(new java.util.ArrayList<>(Collections.singletonList("unknown")), reply -> { });
        assertNull(shadowOf(page.get()).getNextStartedActivity());
        share.send(new java.util.ArrayList<>(Collections.singletonList("more")), reply -> { });
        Intent chooser = shadowOf(page.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", send.getType());
        assertTrue(send.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getLastPathSegment().endsWith(".jpg"));
        page.pause().stop().destroy();
    }
}
