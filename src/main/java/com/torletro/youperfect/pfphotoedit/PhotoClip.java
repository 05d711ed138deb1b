package com.torletro.youperfect.pfphotoedit;

import android.content.Context;
import android.graphics.RectF;

import androidx.annotation.Nullable;

/**
 * A clip (photo, sticker, text or animation layer) placed on the photo editor's canvas: the
 * selectable kind of TextureRectangle, which the editor's control frame (border and icons) follows.
 */
public class PhotoClip extends TextureRectangle {

    /**
     * What a clip shows; a clip model starts as unknown until its type is set.
     */
    public enum Type {
        unknown,
        photo,
        sticker,
        text,
        animation_sticker,
        animation_overlay
    }

    /**
     * The editor's control frame while this clip is selected; null otherwise.
     */
    @Nullable
    protected GLControlObject controlObject;

    public PhotoClip(Context context, RectF rect) {
        super(context, rect);
    }

    /**
     * The editor hands its control frame to the selected clip and takes it back (null) when
     * another clip is selected.
     */
    public void setControlObject(@Nullable GLControlObject object) {
        controlObject = object;
        if (object != null) {
            object.attach(this);
        }
    }

    /**
     * The view's zoom, handed on to the control frame so its border and icons keep their size.
     */
    public void setViewScale(float scale) {
        if (controlObject != null) {
            controlObject.setViewScale(scale);
        }
    }

    public boolean isPhoto() {
        return getType() == Type.photo;
    }

    public boolean isSticker() {
        return getType() == Type.sticker;
    }

    public boolean isText() {
        return getType() == Type.text;
    }
}
