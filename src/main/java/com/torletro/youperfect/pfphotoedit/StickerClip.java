/*
 * A photo clip typed as a sticker that carries two nullable paths, passes them on when it is
 * copied, and stores them in its saved model.
 */
package com.torletro.youperfect.pfphotoedit;

import android.content.Context;
import android.graphics.RectF;

import androidx.annotation.Nullable;

import app.editor.model.ClipModel;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.jetbrains.annotations.NotNull;

public class StickerClip extends PhotoClip {

    public String primaryPath;
    public String secondaryPath;

    public StickerClip(Context context, RectF bounderRect, @Nullable String primaryPath, @Nullable String secondaryPath) {
        super(context, bounderRect);
        this.primaryPath = primaryPath;
        this.secondaryPath = secondaryPath;
        setType(Type.sticker);
    }

    /**
     * Looks up the runtime class's public (Context, RectF, String, String) constructor by
     * reflection, so a subclass is copied as its own type with the same rect and paths. If that
     * constructor is missing, inaccessible or throws, a plain TextureRectangle with the same rect
     * is returned instead.
     */
    @Override
    public TextureRectangle createInstance(Context activity) {
        try {
            Class<?> h = this.getClass();
            Constructor<?> constructor = h.getConstructor(new Class[]{Context.class, RectF.class,
                    String.class, String.class});
            return (TextureRectangle) constructor.newInstance(activity, getRect(), primaryPath, secondaryPath);
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException ex) {
            return new TextureRectangle(activity, getRect());
        }
    }

    @Nullable
    public String getSecondaryPath() {
        return secondaryPath;
    }

    @Nullable
    public String getPrimaryPath() {
        return primaryPath;
    }

    @Override
    @NotNull
    public ClipModel saveObjectInformation() {
        // The base record is built first, then primaryPath becomes its label and secondaryPath its
        // subtitle, either of which may be null.
        ClipModel info = super.saveObjectInformation();
        info.setLabel(primaryPath);
        info.setSubtitle(secondaryPath);
        return info;
    }

}
