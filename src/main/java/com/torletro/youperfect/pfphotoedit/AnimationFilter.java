package com.torletro.youperfect.pfphotoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import com.pf.common.utility.AssetUtils;

/**
 * An animation layer of the photo editor (an APNG sticker or overlay effect, GLPhotoEditView).
 * No APNG frame decoder is at hand, so the layer shows the file's default
 * image (an APNG's first frame is a plain PNG image) and does not play the later frames.
 */
public class AnimationFilter extends EffectRectangle {

    public AnimationFilter(Context context, RectF rect, String guid) {
        super(context, rect, guid);
    }

    @Nullable
    private String animationPath;

    /** The APNG file (or bundled asset) the layer shows; its default image becomes the layer's picture. */
    public void setAnimationPath(@Nullable String path) {
        animationPath = path;
        final Bitmap frame = getDefaultFrame();
        if (frame != null) {
            setImage(frame, true);
        }
    }

    /** A new bitmap of the layer's picture (its file's default image), or null with no readable file. */
    @Nullable
    public Bitmap getDefaultFrame() {
        final String path = animationPath;
        return path == null ? null : path.startsWith("file:///android_asset/")
                ? AssetUtils.loadBitmapFromAssets(path) : BitmapFactory.decodeFile(path);
    }
}
