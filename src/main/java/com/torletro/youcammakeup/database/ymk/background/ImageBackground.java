/*
 * A BackgroundItem2 whose bitmap depends on the sticker's stickerType. "color" gives a solid
 * bitmap, "animated" decodes the frame selected by index through BackgroundDecodeInfo, and
 * anything else decodes the file at rootFolder/fileName.
 */
package com.torletro.youcammakeup.database.ymk.background;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import appcontext.ContextHolder;
import com.pf.common.gson.Gsonlizable;
import com.pf.makeupcam.camera.BackgroundConfig.StickerItem;
import imaging.BitmapUtils;
import imaging.SolidBitmaps;

@Gsonlizable
public class ImageBackground extends BackgroundItem2 {
    public ImageBackground(StickerItem backgroundSticker, String rootFolder, int index) {
        super(ImageBackground.class.getCanonicalName(), backgroundSticker, rootFolder, index);
    }

    @Override
    public boolean isStatic() {
        // Only "animated" counts as non-static; colors and plain files are single images.
        return !TextUtils.equals(backgroundSticker.stickerType, "animated");
    }

    @Override
    public Bitmap toBitmap() {
        if (TextUtils.equals(backgroundSticker.stickerType, "color")) {
            // backgroundColor holds hex digits without the '#'. For example, "FF0000" becomes
            // "#FF0000" before Color.parseColor, which throws IllegalArgumentException on text it
            // cannot parse.
            return SolidBitmaps.fromColor(Color.parseColor("#" + backgroundSticker.backgroundColor));
        } else if (TextUtils.equals(backgroundSticker.stickerType, "animated")) {
            BackgroundDecodeInfo provider = new BackgroundDecodeInfo(rootFolder + "/" + backgroundSticker.fileName, index);
            return provider.decodeBitmap();
        } else {
            // A null or unknown stickerType also ends up here, because TextUtils.equals returns
            // false for those.
            return BitmapUtils.decodeFile(ContextHolder.getContext(), rootFolder + "/" + backgroundSticker.fileName, BitmapUtils.DEFAULT_OPTIONS);
        }
    }
}
