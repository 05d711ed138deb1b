/*
 * Exercises the Gson round trip and the drawing of stored background items.
 * BackgroundItem2.SERIALIZER is registered for the base type, so an item written from a subclass
 * is read back through BackgroundItem2 and comes out as that subclass again, chosen by the stored
 * className property. The tests check the kind and static flag of the restored item, the bitmap it
 * draws, the decoder slot after a failed animated decode, and the failure for an unknown class
 * name.
 */
package com.torletro.youcammakeup.database.ymk.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.torletro.youcammakeup.core.BaseVenusLive;
import com.torletro.youcammakeup.core.VenusLiveHolder;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.pf.makeupcam.camera.BackgroundConfig.StickerItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class BackgroundItem2Test {

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(BackgroundItem2.class, BackgroundItem2.SERIALIZER)
            .create();

    @Test
    public void storedColorBackgroundIsRebuiltAndDrawsItsColor() {
        // A color-type sticker with no file name and an ARGB hex value; the first pixel drawn must
        // equal that value parsed by Color.parseColor.
        StickerItem sticker = new StickerItem("", "fit", "color", "FF3366CC");
        String json = gson.toJson(new ImageBackground(sticker, "/bg", 2));

        BackgroundItem2 item = gson.fromJson(json, BackgroundItem2.class);

        assertTrue(item instanceof ImageBackground);
        assertTrue(item.isStatic());
        Bitmap bitmap = item.toBitmap();
        assertEquals(Color.parseColor("#FF3366CC"), bitmap.getPixel(0, 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void animatedBackgroundThatFailsToDecodeGivesItsDecoderSlotBack() {
        // Allocating and releasing one slot first finds out which slot is free; after the failed
        // decode the next allocation must return that same slot, so the decode gave back the slot
        // it took.
        BaseVenusLive venus = VenusLiveHolder.getInstance();
        int freeSlot = venus.allocateSlot();
        venus.releaseSlot(freeSlot);
        // The sticker names a file that does not exist, so the animated decode fails and toBitmap
        // must return null.
        StickerItem sticker = new StickerItem("missing.webp", "fit", "animated", "");

        assertNull(new ImageBackground(sticker, "/bg", 1).toBitmap());

        int nextSlot = venus.allocateSlot();
        venus.releaseSlot(nextSlot);
        assertEquals(freeSlot, nextSlot);
    }

    @Test
    public void storedLiveFrameKeepsItsSideAndIndex() {
        StickerItem sticker = new StickerItem("frame", "fit", "animated", "");
        // The true flag is the side the test name refers to; only index is asserted on its own,
        // while the side is covered by the tree comparison at the end.
        JsonObject json = gson.toJsonTree(new LiveFrameBackground(sticker, "/bg", true, 3)).getAsJsonObject();

        LiveFrameBackground item = (LiveFrameBackground) gson.fromJson(json, BackgroundItem2.class);

        assertEquals(3, item.index);
        assertFalse(item.isStatic());
        // Comparing JSON trees means re-serialising the restored item must reproduce every stored
        // field, not only the asserted ones.
        assertEquals(gson.toJsonTree(item), json);
    }

    @Test
    public void unknownStoredClassFails() {
        JsonObject json = gson.toJsonTree(new ImageBackground(new StickerItem(), "/bg", 0)).getAsJsonObject();
        // A className that names no known background class must make reading fail; either
        // IllegalArgumentException or Gson's JsonParseException is accepted.
        json.addProperty("className", "some.Other");

        Throwable error = assertThrows(RuntimeException.class, () -> gson.fromJson(json, BackgroundItem2.class));
        assertTrue(error instanceof IllegalArgumentException || error instanceof JsonParseException);
    }
}
