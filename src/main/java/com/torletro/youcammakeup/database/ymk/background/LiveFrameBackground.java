/*
 * A BackgroundItem2 whose frames are read from the folder returned by
 * DownloadFolderHelper.getFolderPath(). The file name depends on whether the item is a foreground
 * or background frame and on its index. It always reports itself as non-static.
 */
package com.torletro.youcammakeup.database.ymk.background;

import android.graphics.Bitmap;

import com.torletro.youcammakeup.kernelctrl.networktaskmanager.utilities.DownloadFolderHelper;
import com.pf.common.gson.Gsonlizable;
import com.pf.common.utility.Bitmaps;
import com.pf.common.utility.Log;
import com.pf.makeupcam.camera.BackgroundConfig.StickerItem;

import java.io.File;

@Gsonlizable
public class LiveFrameBackground extends BackgroundItem2 {
    /**
     * SERIALIZER also restores this field, from the JSON key "isForeground".
     */
    private final boolean isForeground;

    public LiveFrameBackground(StickerItem backgroundSticker, String rootFolder, boolean isForeground, int index) {
        super(LiveFrameBackground.class.getCanonicalName(), backgroundSticker, rootFolder, index);
        this.isForeground = isForeground;
    }

    @Override
    public boolean isStatic() {
        return false;
    }

    @Override
    public Bitmap toBitmap() {
        // For example, isForeground false and index 3 give "background_3", while true gives
        // "foreground_3".
        String frameName = isForeground ? "foreground_" + index : "background_" + index;
        File file = new File(DownloadFolderHelper.getFolderPath() + "/" + frameName);
        // When the frame file does not exist, the method logs and returns null, so callers must
        // handle a null bitmap.
        if (file.exists()) {
            return Bitmaps.Decoder.DEFAULT.decode(file, null);
        }
        Log.error("LiveFrameProvider", "can't get frame from live");
        return null;
    }

}
