/*
 * Checks how BackgroundEffectHelper turns a BackgroundConfig into textures on two
 * GPUImageBackgroundFilter instances, passed as overlay and background. A colour sticker becomes a
 * static texture with the sticker's alignment and four bytes per pixel, and clearing the config
 * removes it again. An animated sticker's decoded PNG frame becomes the animated texture. An image
 * that cannot be read is skipped, so the next sticker is used. Results are read from the filters'
 * public texture fields after each call.
 */
package com.pf.makeupcam.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.torletro.clgpuimage.GPUImageBackgroundFilter;
import com.torletro.clgpuimage.util.TextureAlignmentUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Collections;

import app.context.PfCommon;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BackgroundEffectHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final GPUImageBackgroundFilter overlay = new GPUImageBackgroundFilter(true, false);
    private final GPUImageBackgroundFilter background = new GPUImageBackgroundFilter(false, false);
    private BackgroundEffectHelper helper;

    @Before
    public void setUp() {
        PfCommon.setContext(RuntimeEnvironment.getApplication());
        // The helper gets the application, both filters and a plain Object as its last argument.
        helper = BackgroundEffectHelper.create(RuntimeEnvironment.getApplication(), overlay, background, new Object());
    }

    /**
     * Wraps one sticker in a setting with the given id and directory, the theme "theme", the
     * number 1 and an empty second sticker list.
     */
    private static BackgroundConfig config(String id, String directory, BackgroundConfig.StickerItem sticker) {
        return new BackgroundConfig(new BackgroundConfig.BackgroundSetting(id, directory, "theme", 1,
                Collections.singletonList(sticker), Collections.<BackgroundConfig.StickerItem>emptyList()));
    }

    @Test
    public void aColourBackgroundGoesToTheBackgroundFilterUntilTheConfigIsCleared() {
        // A sticker with no file, "align_top" alignment, type "color" and value "FF0000".
        helper.setConfig(config("red", "", new BackgroundConfig.StickerItem(null, "align_top", "color", "FF0000")));
        helper.applyEffects();

        GPUImageBackgroundFilter.Texture texture = background.staticTexture;
        assertNotNull(texture);
        assertEquals(TextureAlignmentUtil.AlignMode.ALIGN_TOP, texture.alignMode);
        // Four bytes per pixel, so a 2 × 3 texture needs a 24-byte buffer; the cast is needed
        // because pixels is not declared as a ByteBuffer.
        assertEquals(texture.width * texture.height * 4, ((ByteBuffer) texture.pixels).capacity());
        // A background colour must leave the overlay filter untouched.
        assertNull(overlay.staticTexture);

        // Clearing takes effect without another applyEffects call.
        helper.setConfig(null);
        assertNull(background.staticTexture);
    }

    @Test
    public void anAnimatedStickerSendsItsDecodedFrameToTheBackgroundFilter() throws Exception {
        File dir = folder.newFolder();
        // A 4 × 2 frame, so a swap of width and height would show in the checks below.
        Bitmap frame = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "frame.png"))) {
            // PNG is lossless, so the quality argument has no effect here.
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        helper.setConfig(config("anim", dir.getPath(), new BackgroundConfig.StickerItem("frame.png", "", "animated", "")));

        // No applyEffects call: the frame is expected on the filter from setConfig alone, and
        // stopAnimations is expected to leave it in place.
        helper.stopAnimations();

        GPUImageBackgroundFilter.Texture texture = background.animatedTexture;
        assertNotNull(texture);
        assertEquals(4, texture.width);
        assertEquals(2, texture.height);
        // An empty alignment string is expected to give ALIGN_CENTER.
        assertEquals(TextureAlignmentUtil.AlignMode.ALIGN_CENTER, texture.alignMode);
    }

    @Test
    public void aMissingBackgroundImageIsSkippedAndTheNextStickerStillShows() {
        // "gone.png" is never written to the folder, so reading it fails.
        BackgroundConfig.StickerItem missing = new BackgroundConfig.StickerItem("gone.png", "", "image", "");
        BackgroundConfig.StickerItem red = new BackgroundConfig.StickerItem(null, "align_top", "color", "FF0000");
        helper.setConfig(new BackgroundConfig(new BackgroundConfig.BackgroundSetting("two", folder.getRoot().getPath(), "theme", 1,
                java.util.Arrays.asList(missing, red), Collections.<BackgroundConfig.StickerItem>emptyList())));
        helper.applyEffects();

        assertNotNull(background.staticTexture);
        // ALIGN_TOP shows that this texture came from the red sticker and not from the missing
        // image.
        assertEquals(TextureAlignmentUtil.AlignMode.ALIGN_TOP, background.staticTexture.alignMode);
    }
}
