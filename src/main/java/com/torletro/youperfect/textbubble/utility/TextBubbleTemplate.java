package com.torletro.youperfect.textbubble.utility;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import app.imageutil.FloatSize;

/**
 * A text bubble's look: its background and foreground images, the rect the text is laid out in,
 * the font, fill and stroke colours, the default text and an optional sticker. TextBubbleModel
 * draws a bubble from it; TextBubblePhotoClip sizes its clip by its ratio and places the sticker.
 */
public class TextBubbleTemplate {

    /**
     * Where a template comes from; a downloaded one is recorded for undo only while its files stay.
     */
    public enum SourceType {
        BUILT_IN,
        DOWNLOAD
    }

    public SourceType sourceType = SourceType.BUILT_IN;
    /**
     * Format version; 1.0 templates use a fixed square canvas and their own typeface.
     */
    public double version;
    /**
     * Width over height of the bubble: 1 for square templates, 2 for the wide layout.
     */
    public float ratio = 2f;
    @Nullable
    public String fontName;
    public Typeface typeface = Typeface.DEFAULT;
    @Nullable
    public Bitmap backgroundBitmap;
    @Nullable
    public Bitmap foregroundBitmap;
    public RectF textRect = new RectF();
    public Matrix transformMatrix = new Matrix();
    public boolean hasImageLayer;
    /**
     * Index into Layout.Alignment.values().
     */
    public int alignmentIndex;
    /**
     * The canvas size when the template has no background image.
     */
    @Nullable
    public FloatSize sceneSize;
    public int fillColor;
    public int fillAlpha;
    public int strokeColor;
    public int strokeAlpha;
    @Nullable
    public String defaultText;
    /**
     * The text layer's image file; empty when the template has no text layer.
     */
    @Nullable
    public String text;
    /**
     * The sticker image file; empty when the template has no sticker.
     */
    @Nullable
    public String sticker;
    /**
     * The sticker's angle in degrees, counter-clockwise from the template's up direction.
     */
    public float stickerAngle;

    /**
     * Decodes the sticker image; null when there is none or it can't be read.
     */
    @Nullable
    public Bitmap getStickerBitmap() {
        return TextUtils.isEmpty(sticker) ? null : BitmapFactory.decodeFile(sticker);
    }
}
