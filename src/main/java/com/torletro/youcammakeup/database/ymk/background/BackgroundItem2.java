/*
 * Abstract base for background items that can produce a Bitmap. Each concrete subclass passes its
 * own canonical class name to the constructor. SERIALIZER reads that stored className back from
 * JSON to decide which subclass to rebuild.
 */
package com.torletro.youcammakeup.database.ymk.background;

import android.graphics.Bitmap;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pf.common.gson.Gsonlizable;
import com.pf.makeupcam.camera.BackgroundConfig.StickerItem;

import java.lang.reflect.Type;

@Gsonlizable
public abstract class BackgroundItem2 {
    /**
     * This is the canonical name of the concrete subclass, compared in SERIALIZER to select the
     * type.
     */
    final String className;
    final StickerItem backgroundSticker;
    final String rootFolder;
    /**
     * Subclasses use this frame index to choose which frame to produce.
     */
    final int index;

    public BackgroundItem2(String className, StickerItem backgroundSticker, String rootFolder, int index) {
        this.className = className;
        this.backgroundSticker = backgroundSticker;
        this.rootFolder = rootFolder;
        this.index = index;
    }

    public abstract Bitmap toBitmap();

    public abstract boolean isStatic();

    // Picks the concrete subclass from the stored "className" field.
    public static final JsonDeserializer<BackgroundItem2> SERIALIZER = new JsonDeserializer<BackgroundItem2>() {
        @Override
        public BackgroundItem2 deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject obj = json.getAsJsonObject();
            String className = obj.get("className").getAsString();
            StickerItem backgroundSticker = context.deserialize(obj.get("backgroundSticker"), StickerItem.class);
            String rootFolder = obj.get("rootFolder").getAsString();
            int index = obj.get("index").getAsInt();
            if (LiveFrameBackground.class.getCanonicalName().equals(className)) {
                return new LiveFrameBackground(backgroundSticker, rootFolder, obj.get("isForeground").getAsBoolean(), index);
            }
            if (ImageBackground.class.getCanonicalName().equals(className)) {
                return new ImageBackground(backgroundSticker, rootFolder, index);
            }

            throw new IllegalArgumentException("Unknown class: " + className);
        }
    };
}
