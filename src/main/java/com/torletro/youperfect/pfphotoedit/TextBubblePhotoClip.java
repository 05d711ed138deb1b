/*
 * Renders a text bubble: bubbleEditor builds the bubble bitmap from a template, text, size,
 * stretch and mirroring, and the clip shows that bitmap as its own texture. It can also hold a
 * child PhotoClip for the preview text and a child RotatableClip for the template's sticker.
 * Applying a template first resizes mClipRect, then updates both children, which read that rect;
 * creating or releasing a child is queued with runOnDraw, while an existing sticker is updated at
 * once. State goes out through saveObjectInformation and savePosition and comes back through
 * applyObjectInfo, undo, redo and setUpPositionStatusImp. The clip registers with EventRegistry
 * when built and unregisters in onRelease.
 */
package com.torletro.youperfect.pfphotoedit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import events.EventRegistry;
import app.editor.model.ClipModel;
import app.editor.model.PositionStatus;
import app.editor.model.TextBubbleClip;
import app.editor.model.TextRenderStatus;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import app.multilayer.state.EditModel;
import app.multilayer.state.LayerVisitor;
import app.imageutil.DialogManager;
import app.imageutil.FloatSize;
import app.imageutil.ImageUtils2;
import app.imageutil.IntSize;
import com.pf.makeupcam.camera.CanvasSize;
import utility.Releasable;

import com.torletro.youperfect.kernelctrl.gpuimage.TextureFramebuffer;
import com.torletro.youperfect.pfphotoedit.datastruct.IconPosition;
import com.torletro.youcammakeup.setting.PhotoQuality;
import com.torletro.youperfect.textbubble.utility.TextBubbleParser;
import com.torletro.youperfect.textbubble.utility.TextBubbleTemplate;
import com.torletro.youperfect.widgetpool.panel.addphotopanel.TextBubbleModel;
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R;
import com.pf.common.utility.ResourceUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class TextBubblePhotoClip extends PhotoClip implements EventRegistry.EventListener2 {
    /**
     * Passed to each showInputDialog call, and cleared once any text change is applied.
     */
    public boolean showDialog = true;
    public final TextBubbleModel bubbleEditor = new TextBubbleModel();
    public final FloatSize sourceSize;
    public final FloatSize targetSize;
    public boolean enabled;
    public PhotoClip textClip;
    public RotatableClip stickerClip;
    /**
     * Whether the template has a sticker image; not the same as a non-null {@link #stickerClip}.
     */
    public boolean hasStickerImage;
    /**
     * the aspect ratio Width:Height
     */
    public double aspectRatio = 2.0;
    /**
     * True only when the template has a background bitmap and a 1:1 ratio; it sets whether the LB
     * icon is enabled.
     */
    public boolean iconOn;
    /**
     * Raw horizontal stretch that may leave the 0.1 to 4 range; the clamp is applied only where
     * the value reaches bubbleEditor.
     */
    public float scale = 1f;

    public final ResourceHolder resources = new ResourceHolder();

    /**
     * Maps the old clip rect onto a new one so the sticker rect follows a move or resize;
     * setStretchMatrix rebuilds it.
     */
    public final Matrix stretchMatrix = new Matrix();

    /**
     * Registers as an event listener at once; the matching unregister is in onRelease.
     */
    public TextBubblePhotoClip(Context viewContext, RectF clipRect, FloatSize bgSize, FloatSize outlineSize) {
        super(viewContext, clipRect);
        sourceSize = bgSize;
        targetSize = outlineSize;
        EventRegistry.getInstance().register(this);
    }

    public final void updateIconState() {
        if (controlObject != null) {    // update button
            // The first flag is true only for 2:1 bubbles, and the second only when the template
            // has no sticker image.
            controlObject.setIconVisibility(aspectRatio == 2, !hasStickerImage);
            controlObject.setIconEnabled(IconPosition.LB, iconOn);
        }
    }

    public void applyTemplate(@Nullable TextBubbleTemplate template) {
        applyTemplateWithRefresh(template, true);
    }

    public void applyTemplateWithRefresh(@Nullable TextBubbleTemplate template, boolean refresh) {
        // A null template falls back to the parser's default.
        if (template == null) {
            template = TextBubbleParser.getDefaultTemplate();
        }
        bubbleEditor.changeTemplate(template);
        // Order matters: the rect is fitted first because the text and sticker updates size and
        // place themselves from mClipRect.
        fitClipToTemplate(template);
        updateTextTexture(template);
        updateStickerTexture(template);
        if (refresh) {
            refreshImage();
            refreshPreviewImage();
        }
        iconOn = bubbleEditor.getHasBackgroundBitmap() && aspectRatio == 1;
        updateIconState();
    }

    /**
     * Mirrors the bubble at once (the editor's flip icon) and redraws it.
     */
    public void flip() {
        bubbleEditor.toggleMirrored();
        refreshImage();
    }

    /**
     * Whether the user chose the bubble's font rather than keeping the template's.
     */
    public boolean isFontChanged() {
        return bubbleEditor.toTextBubbleInfo().getTypefaceModified();
    }

    public void refreshImage() {
        setImage(bubbleEditor.getBubbleBitmap(), true);
        stretch();
        requestRender();
    }

    public final void mapRectFlipped(RectF rect, Matrix matrix) {
        // Rects here put top numerically above bottom (y up), while Matrix.mapRect expects y down.
        // Negating y before and after maps them in that frame: top 50 and bottom -50 become -50
        // and 50, are mapped, and are negated back.
        rect.top *= -1;
        rect.bottom *= -1;
        matrix.mapRect(rect);
        rect.top *= -1;
        rect.bottom *= -1;
    }

    public void fitClipSize(float displayWidth, float displayHeight) {
        float cRW = Math.abs(mClipRect.width());
        float cRH = Math.abs(mClipRect.height());
        // Render width is the clip's longest side scaled by the display's height-to-width ratio,
        // capped at half the texture limit. A 400 by 200 clip on a 1000 by 2000 display gives 400
        // / 1000 * 2000 = 800, provided the cap is at least 800.
        int maxSize = PhotoQuality.getMaxTextureLength() / 2;
        int w = (int) Math.min(maxSize, (Math.max(cRW, cRH) / displayWidth * displayHeight));
        if (w > 0) {
            // Square bubbles get 800 by 800. Otherwise the editor's ratio picks the long side:
            // ratio 2 gives 800 by 400, and ratio 0.5 gives 400 by 800. A w of 0 or less skips
            // both the resize and the redraw.
            if (aspectRatio == 1f) {
                bubbleEditor.setSize(w, w);
            } else {
                float r = bubbleEditor.aspectRatio();
                if (r > 1f) {
                    bubbleEditor.setSize(w, (int) (w / r));
                } else {
                    bubbleEditor.setSize((int) (w * r), w);
                }
            }
            refreshImage();
            refreshPreviewImage();
        }
    }

    public void zoomBy(float displayWidth, float displayHeight, float zoom) {
        // 1:1 bubbles ignore zoom and are not redrawn.
        if (aspectRatio == 1f) {
            return;
        }

        float cRW = Math.abs(mClipRect.width());
        float cRH = Math.abs(mClipRect.height());

        int maxSize = PhotoQuality.getMaxTextureLength() / 2;
        int w = (int) Math.min(maxSize, (Math.max(cRW, cRH) / displayWidth * displayHeight));
        if (w > 0) {
            // scale keeps the raw product, so 3 times 2 is 6, while the clamped 4 reaches the
            // editor and the size ratio. The redraw below runs even when w is 0 or less.
            scale *= zoom;
            float clampedScale = Math.min(4f, Math.max(0.1f, scale));
            bubbleEditor.applyHorizontalScale(clampedScale);
            // The stretched source aspect: a 300 by 100 source at scale 2 gives 6, so with w 800
            // the size becomes 800 by 133.
            float r = sourceSize.getWidth() * clampedScale / sourceSize.getHeight();
            if (r > 1f) {
                bubbleEditor.setSize(w, (int) (w / r));
            } else {
                bubbleEditor.setSize((int) (w * r), w);
            }
        }
        refreshImage();
        refreshPreviewImage();
    }

    public final void fitClipToTemplate(@Nullable TextBubbleTemplate template) {
        // Only a template ratio of exactly 1 gives a square bubble; a null template or any other
        // ratio gives 2.
        double newRatio = 2f;
        if (template != null) {
            if (template.ratio == 1f) {
                newRatio = 1f;
            }
        }
        float offX = mClipRect.centerX();
        float offY = mClipRect.centerY();
        float referenceWidth;
        float referenceHeight;
        // Reference sizes are half-extents about the current centre. With no text, a 300 by 100
        // source and a bitmap ratio of 2 give 150 and 75, so the rect is 300 by 150.
        if (newRatio == 1f) {
            referenceWidth = targetSize.getWidth();
            referenceHeight = targetSize.getHeight();
        } else if (bubbleEditor.isTextModifiedOrHasTemplateText()) {
            referenceWidth = sourceSize.getWidth();
            referenceHeight = sourceSize.getHeight();
        } else {                        // no text
            float r = bubbleEditor.bitmapAspectRatio();
            referenceWidth = Math.max(sourceSize.getWidth(), sourceSize.getHeight()) / 2f;
            referenceHeight = referenceWidth / r;
        }
        // Top takes the positive offset, so the rect is y-up, and its centre stays where the old
        // centre was.
        final RectF newRect = new RectF(-referenceWidth + offX, referenceHeight + offY, referenceWidth + offX, -referenceHeight + offY);
        mClipRect.set(newRect);
        // A new template restarts the stretch at 1.
        scale = 1f;
        aspectRatio = newRatio;
    }

    @Override
    public void applyObjectInfo(@NotNull ClipModel objs) {
        if (objs instanceof TextBubbleClip) {
            TextBubbleClip obj = (TextBubbleClip) objs;
            // Refresh is off here, so the template is fitted before the saved model info is
            // applied, and the base class then restores the rest.
            applyTemplateWithRefresh(obj.getTemplate(), false);
            bubbleEditor.applyInfo(obj.getModelInfo());
        }

        super.applyObjectInfo(objs);
    }

    @Override
    public TextureRectangle createInstance(Context activity) {
        // Copies by reflection through the runtime class's (Context, RectF, FloatSize, FloatSize)
        // constructor, passing the same size objects. If that fails, a plain TextureRectangle with
        // the same rect is returned.
        try {
            Class<?> h = this.getClass();
            Constructor<?> constructor = h.getConstructor(new Class[]{Context.class, RectF.class,
                    FloatSize.class, FloatSize.class});
            return (TextureRectangle) constructor.newInstance(activity, getRect(),
                    sourceSize, targetSize);
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException ex) {
            return new TextureRectangle(activity, getRect());
        }
    }

    @Override
    public ClipModel createRectangleObjectStatus() {
        return new TextBubbleClip();
    }

    @Override
    public void setControlObject(@Nullable GLControlObject object) {
        super.setControlObject(object);
        // Icons are set on the new control object as soon as it is attached.
        updateIconState();
    }

    public final void updateTextTexture(@Nullable TextBubbleTemplate template) {
        // Without template text, the child is detached at once so onDraw skips it, and its release
        // is queued for the drawing thread.
        if (template == null || TextUtils.isEmpty(template.text)) {
            if (textClip != null) {
                final PhotoClip filter = textClip;
                textClip = null;
                runOnDraw(filter::release);
            }
        } else {
            // An existing child just takes the new rect, otherwise one is created; both steps are
            // queued, so textClip may still be null when refreshPreviewImage runs next.
            if (textClip != null) {
                runOnDraw(this::syncTextRect);
            } else {
                runOnDraw(this::createTextClip);
            }
            refreshPreviewImage();
        }
    }

    public final void syncTextRect() {
        textClip.setRect(mClipRect);
    }

    public final void createTextClip() {
        textClip = new PhotoClip(mContext, mClipRect);
        textClip.init(mProjectionRect);
    }

    @Override
    public boolean needCacheTexture() {
        return false;
    }

    public final void updateStickerTexture(@Nullable TextBubbleTemplate template) {
        if (template == null || TextUtils.isEmpty(template.sticker)) {
            if (stickerClip != null) {
                final RotatableClip filter = stickerClip;
                stickerClip = null;
                runOnDraw(filter::release);
            }
            hasStickerImage = false;
        } else {
            // Set before the bitmap check, so a template with an unusable sticker bitmap still
            // counts as having a sticker while stickerClip is left unchanged.
            hasStickerImage = true;
            final Bitmap bitmap = template.getStickerBitmap();
            if (!ImageUtils2.isBitmapUsable(bitmap)) {
                return;
            }

            // The sticker fits a box of 30% of the clip on each axis, keeping the bitmap's aspect.
            // A 400 by 200 clip gives a 120 by 60 box; a square bitmap becomes 60 by 60, and a 4:1
            // bitmap becomes 120 by 30.
            float width = mClipRect.width() * 0.3f;
            float height = Math.abs(mClipRect.height()) * 0.3f;

            float textureRatio = (float) bitmap.getWidth() / bitmap.getHeight();
            float clipRatio = width / height;
            if (textureRatio > clipRatio) {
                height = width / textureRatio;
            } else {
                width = height * textureRatio;
            }

            // Converts the template angle, so stickerAngle 30 gives (-30 + 90 + 360) % 360 = 60.
            float angle = (-template.stickerAngle + 90f + 360f) % 360f;

            RectF bound = new RectF(-width / 2, height / 2, width / 2, -height / 2);
            // Shifts the box so it is centred horizontally, with its top edge at the clip's centre
            // y and the sticker hanging below it.
            bound.offset(mClipRect.centerX(), mClipRect.centerY() - bound.top);

            // An existing sticker is updated at once, while a new one is built on the drawing
            // thread with the values captured here.
            if (stickerClip != null) {
                stickerClip.setRect(bound);
                stickerClip.setImage(bitmap, true);
                stickerClip.setRotationAngle(angle);
            } else {
                runOnDraw(() -> createStickerClip(bound, bitmap, angle));
            }
        }
    }

    public final void createStickerClip(RectF bound, Bitmap bitmap, float angle) {
        stickerClip = new RotatableClip(mContext, bound);
        stickerClip.init(mProjectionRect);
        stickerClip.setImage(bitmap, true);
        stickerClip.setRotationAngle(angle);
        // Hands the sticker's rect and factors to the control object as its sub-rect.
        if (controlObject != null) {
            controlObject.setSubRect(stickerClip.mClipRect, stickerClip.mClipFactors, isHighlight());
        }
    }

    @Override
    public void onDraw(int textureId, boolean flip, TextureFramebuffer framebuffer) {
        // Both children are drawn first with the bubble's MVP matrix, and the bubble quad is drawn
        // last.
        if (textClip != null) {
            textClip.draw(textureId, mMvpMatrix, mMvpMatrix, flip, framebuffer);
        }
        if (hasStickerImage && stickerClip != null) {
            stickerClip.draw(textureId, mMvpMatrix, mMvpMatrix, flip, framebuffer);
        }

        // Binds this clip's program, position attribute and matrix before the base draw, and the
        // attribute is disabled again afterwards.
        GLES20.glUseProgram(mProgram);
        // bind the vertex buffer
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        // pass the projection and view transformation to the shader
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMvpMatrix, 0);
        // draw image rect
        GLES20.glVertexAttribPointer(mPositionHandle, 3, GLES20.GL_FLOAT, false, 12, mVertexBuffer);
        super.onDraw(textureId, flip, framebuffer);
        // disable the vertex
        GLES20.glDisableVertexAttribArray(mPositionHandle);
    }

    @Override
    public void onRelease() {
        // Here the children are released directly rather than queued. Then the editor's bitmaps
        // are recycled, the disposables cleared and the listener unregistered.
        super.onRelease();
        if (textClip != null) {
            textClip.release();
            textClip = null;
        }
        if (stickerClip != null) {
            stickerClip.release();
            stickerClip = null;
        }
        bubbleEditor.recycleBitmaps();
        resources.clearAll();
        EventRegistry.getInstance().unregister(this);
    }

    public final void setStretchMatrix(RectF src, RectF dst) {
        // Both rects are negated in y for the mapping, as in mapRectFlipped, and then restored, so
        // callers see them unchanged. FILL scales each axis on its own, so a src 200 wide onto a
        // dst 400 wide doubles x.
        stretchMatrix.reset();
        src.top *= -1;
        src.bottom *= -1;
        dst.top *= -1;
        dst.bottom *= -1;
        stretchMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
        src.top *= -1;
        src.bottom *= -1;
        dst.top *= -1;
        dst.bottom *= -1;
    }

    @Override
    public void preUpdateVertexCoordinates() {
        super.preUpdateVertexCoordinates();
        // Runs only with a control object attached: it recentres the sticker horizontally, puts
        // its top at the bubble's centre y, gives it the bubble's rotation and reports it as the
        // sub-rect.
        if (controlObject != null && stickerClip != null) {
            stickerClip.mClipRect.offset(
                    mClipRect.centerX() - stickerClip.mClipRect.centerX(),
                    mClipRect.centerY() - stickerClip.mClipRect.top);
            stickerClip.stretch();
            stickerClip.setClipRotation(mClipFactors.rotation);
            controlObject.setSubRect(stickerClip.mClipRect, stickerClip.mClipFactors, isHighlight());
        }
        if (textClip != null) {
            // The text child follows the bubble's rotation and rect.
            textClip.setClipRotation(mClipFactors.rotation);
            textClip.setRectWithStretch(mClipRect);
        }
    }

    public void resetAndRefresh() {
        bubbleEditor.reset();
        refreshImage();
    }

    public RotatableClip getStickerClip() {
        return stickerClip;
    }

    @Override
    public void redo(@Nullable EditModel obj) {
        // Bubble records are restored whole through applyObjectInfo, and any other record goes to
        // the base handling.
        if (obj instanceof TextBubbleClip) {
            applyObjectInfo((TextBubbleClip) obj);
        } else {
            super.redo(obj);
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void undo(@Nullable EditModel obj) {
        if (obj instanceof TextBubbleClip) {
            applyObjectInfo((TextBubbleClip) obj);
        } else {
            super.undo(obj);
        }
    }

    @Override
    @NotNull
    public ClipModel saveObjectInformation() {
        // Adds the template, both sizes and the editor's state to the base record, so a copy can
        // rebuild the same bubble.
        TextBubbleClip info = (TextBubbleClip) super.saveObjectInformation();
        info.setTemplate(bubbleEditor.currentTemplate());
        info.setBackground(sourceSize);
        info.setOutline(targetSize);
        info.setModelInfo(bubbleEditor.toTextBubbleInfo());
        return info;
    }

    @Override
    @NonNull
    public PositionStatus savePosition() {
        // Stores the raw stretch and the editor's render size and mirroring along with the base
        // geometry; setUpPositionStatusImp reads them back.
        return new TextRenderStatus()
                .setStretch(scale)
                .setTextRenderSize(new CanvasSize(bubbleEditor.size().getWidthValue(), bubbleEditor.size().getHeightValue()))
                .setFlipped(bubbleEditor.isMirrored())
                .setContentRect(mClipRect)
                .setScale(mClipFactors)
                .setDisplayRect(mSceneRect)
                .setRotation(mSceneFactors)
                .setCropRect(mStencilRect)
                .setSkew(mStencilFactors);

    }

    @Override
    public void setRect(RectF rect) {
        // The matrix is built from the current rect before super replaces it, and the sticker rect
        // is mapped in place by the same stretch.
        setStretchMatrix(mClipRect, rect);
        if (stickerClip != null) {
            mapRectFlipped(stickerClip.mClipRect, stretchMatrix);
        }
        super.setRect(rect);
    }

    @Override
    public void setRectWithStretch(RectF rect) {
        setStretchMatrix(mClipRect, rect);
        if (stickerClip != null) {
            mapRectFlipped(stickerClip.mClipRect, stretchMatrix);
        }
        super.setRectWithStretch(rect);
    }

    public void setScale(float scale) {
        // The raw value is kept for saving, while the clamped one goes to the editor.
        this.scale = scale;
        bubbleEditor.applyHorizontalScale(Math.min(4f, Math.max(0.1f, scale)));
    }

    @Override
    public void setUpPositionStatusImp(@NonNull PositionStatus positionStatus) {
        if (positionStatus instanceof TextRenderStatus) {
            TextRenderStatus status = (TextRenderStatus) positionStatus;
            // Restores stretch, render size and mirroring before the base geometry, then redraws
            // both images.
            setScale(status.getStretch());
            final CanvasSize size = status.getTextRenderSize();
            bubbleEditor.setSize(size.getW(), size.getH());
            bubbleEditor.changeMirrored(status.isFlipped());
        }
        super.setUpPositionStatusImp(positionStatus);
        refreshImage();
        refreshPreviewImage();
    }

    /**
     * show dialog to add or change
     */
    public void showSceneDialog(@Nullable LayerVisitor visitor) {
        // The dialog opens with the current text only once it has been edited; otherwise it shows
        // the default string, which is also the dialog's second argument.
        String text = bubbleEditor.isTextModified() ? bubbleEditor.currentText() :
                ResourceUtils.getString(R.string.scene_template_default_string);
        DialogManager.showInputDialog(mContext,
                text,
                ResourceUtils.getString(R.string.scene_template_default_string),
                mContext.getString(R.string.dialog_Ok),
                text1 -> applyTextChange(visitor, text1), showDialog);
    }

    /** Who is told of this bubble's text edits besides a dialog's own visitor; null: nobody. */
    @Nullable
    private LayerVisitor textEditListener;

    public void setTextEditListener(@Nullable LayerVisitor listener) {
        textEditListener = listener;
    }

    public final boolean applyTextChange(LayerVisitor visitor, String text) {
        bubbleEditor.setInputText(text);
        refreshImage();
        // Later dialogs receive showDialog as false.
        showDialog = false;
        // The dialog's visitor is told first, and the stored listener is told too unless it is
        // that same object, so no listener hears one edit twice.
        if (visitor != null) {
            visitor.accept(this);
        }
        if (textEditListener != null && textEditListener != visitor) {
            textEditListener.accept(this);
        }
        // Always reports success.
        return true;
    }

    public void refreshPreviewImage() {
        Bitmap thumbnail = bubbleEditor.getImageBitmap();
        // The preview needs both a bitmap and a text child, and a render is requested either way.
        if (thumbnail != null && textClip != null) {
            textClip.setImage(thumbnail, true);
            textClip.stretch();
        }

        requestRender();
    }

    /**
     * Holds disposables; clearAll disposes the composite, forgets it and empties the cache map,
     * all under the holder's lock.
     */
    public static class ResourceHolder implements Releasable {
        public final Map<String, Disposable> cache = new HashMap<>();
        public CompositeDisposable handle;

        public ResourceHolder() {        }

        public synchronized void clearAll() {
            if (handle != null) {
                handle.dispose();
                handle = null;
            }
            cache.clear();
        }
    }
}
