/*
 * Builds a text-bubble picture from a template and user choices, and draws it into new bitmaps on
 * request. A template enters through changeTemplate and applyTemplate, which swap in its bitmaps,
 * text rect, matrix and canvas size, then apply its font and colours unless the user already
 * changed them. The user's own settings come through the apply*, setFont and setInputText calls,
 * or all at once through applyInfo, and toTextBubbleInfo exports them again. getBubbleBitmap lays
 * out the text, rebuilds the transform and mirror matrices, then draws shadow, background and text
 * in that order. The paints, matrices and bitmaps are fields kept from call to call, so each
 * render depends on the calls made before it.
 */
package com.torletro.youperfect.widgetpool.panel.addphotopanel

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Layout
import android.text.TextUtils

import app.context.PfCommon
import app.imageutil.ImageUtils2
import app.imageutil.IntSize
import app.text.TextBubbleConfig
import app.text.TextBubbleInfo

import com.torletro.youperfect.textbubble.utility.TextBubbleTemplate
import com.dallevel.beauty.makeup.camera.selfie.photoeditor.ralmevik.R
import com.pf.common.utility.Log

import events.EventRegistry

import graphics.AutoSizeText
import graphics.GeometryUtils
import graphics.TypefaceUtils

internal class TextBubbleModel {
    /**
     * Assigned only in createTextLayout. updateTransformMatrix dereferences it with !!, so
     * renderBubble must lay out the text before it builds the matrices.
     */
    var autoSizeText: AutoSizeText? = null
        private set

    /**
     * The last non-null text given to setInputText. It survives template changes because
     * changeTemplate passes it back into applyTemplate.
     */
    private var inputString: String? = null
    private var fontFolder: String? = null
    private var fontName: String? = null
    private var fillColor: Int = 0
    private var fillAlpha: Int = 0
    private var strokeColor: Int = 0
    private var strokeAlpha: Int = 0
    private var text: String? = null
    private var defaultText: String? = null
    private var hasTemplateText: Boolean = false
    /**
     * Size of the output bitmaps. init and applyTemplate set it to the canvas size, and setSize
     * can override it until the next template is applied.
     */
    private var width: Int = 0
    private var height: Int = 0
    /**
     * The coordinate space the text rect is measured in. The defaults match DEFAULT_SIZE_T, a
     * version 1.0 template sets CANVAS_SIZE square, and other templates take their size from the
     * background or scene.
     */
    private var canvasWidth: Int = 500
    private var canvasHeight: Int = 265
    private var typeface: Typeface = Typeface.DEFAULT
    private var fillPaint: Paint? = null
    private var strokePaint: Paint? = null
    private var clearPaint: Paint? = null
    private var transformMatrix = Matrix()
    private var inverseTransformMatrix = Matrix()
    private var finalMatrix = Matrix()
    private var background: Bitmap? = null
    private var foreground: Bitmap? = null
    private var shadowBoxPaint: Paint? = null
    private var shadowBox: Bitmap? = null // For image layer
    private var imagePaint: Paint? = null
    /**
     * Text area in canvas coordinates. The default keeps a 10-pixel margin inside the 500x265
     * canvas: 500 - 10 = 490 and 265 - 10 = 255.
     */
    private var bubbleRect = RectF(10f, 10f, 490f, 255f)
    private var template: TextBubbleTemplate? = null
    private val nameCache = "TextBubbleModel"
    private var mirrored = false
    private var imageAlpha: Int = 0
    private var strokeWidth: Float = 0.toFloat()
    private var layoutRect = RectF(10f, 10f, 490f, 255f)
    /**
     * Recomputed by updateMatrices as the reflection of bubbleRect across the canvas width. For
     * example, left 50 and right 300 on a 500-wide canvas give 200..450.
     */
    private var mirroredBubbleRect = RectF(10f, 10f, 490f, 255f)
    private var mirrorMatrix = Matrix()
    private var horizontalScale: Float = 1.0f
    private val scaleMatrix = Matrix()
    private var hasImageLayer: Boolean = false
    private var alignment: Layout.Alignment = Layout.Alignment.ALIGN_CENTER
    /**
     * Once user input sets this, it stays set. Only updateText with isInit can clear it.
     */
    var isTextModified = false
        private set
    private var typefaceModified = false
    var isFillColorModified = false
        private set
    var isStrokeColorModified = false
        private set

    private val shadowColor = -0x42000000

    init {
        init()
    }

    /**
     * The apply* setters below set the modified flags to true as a side effect, so the flags
     * carried by info are copied last to overwrite them. An empty input string falls back to the
     * template's own text, or else to the string resource, without counting as user input.
     */
    fun applyInfo(info: TextBubbleInfo) {
        applyImageAlpha(info.imageAlpha)
        applyFillColor(info.fillColor)
        applyFillAlpha(info.fillAlpha)
        applyStrokeColor(info.strokeColor)
        applyStrokeAlpha(info.strokeAlpha)
        setFont(info.fontFolder, info.fontName)
        if (TextUtils.isEmpty(info.inputString))
            updateText(if (hasTemplateText) defaultText else PfCommon.getContext().getString(R.string.scene_template_default_string), false, false)
        else
            setInputText(info.inputString)
        hasImageLayer = info.hasImageLayer
        typefaceModified = info.typefaceModified
        isFillColorModified = info.fillColorModified
        isStrokeColorModified = info.strokeColorModified
    }

    /**
     * Resetting before preScale leaves a pure x-scale. For example, 1.5 widens the 500 canvas
     * layout width to 750 in createTextLayout.
     */
    fun applyHorizontalScale(scale: Float) {
        horizontalScale = scale
        scaleMatrix.reset()
        scaleMatrix.preScale(scale, 1.0f)
    }

    /**
     * The value is clamped and stored even when the fill colour is 0. applyFillColor then
     * re-applies it when a real colour arrives.
     */
    fun applyFillAlpha(alpha: Int) {
        fillAlpha = clampAlpha(alpha)
        if (fillColor == 0) // No fill
            return
        fillPaint?.alpha = fillAlpha
    }

    /**
     * Paint.setColor also replaces the paint alpha with the colour's own alpha, so the stored
     * fillAlpha is applied again afterwards. For example, WHITE with fillAlpha 128 draws at alpha
     * 128.
     */
    fun applyFillColor(value: Int) {
        fillColor = value
        fillPaint?.color = fillColor
        applyFillAlpha(fillAlpha)
        isFillColorModified = true
    }

    /**
     * A null input becomes "". Outside of init, isTextModified becomes true on the first user
     * input and then stays true.
     */
    fun updateText(inputText: String?, fromUserInput: Boolean, isInit: Boolean) {
        text = if (inputText != null) inputText else ""
        if (isInit)
            isTextModified = false
        else
            isTextModified = isTextModified || fromUserInput
    }

    /**
     * Same rule as applyFillAlpha: the alpha is stored even when the stroke colour is 0, and
     * applyStrokeColor re-applies it.
     */
    fun applyStrokeAlpha(alpha: Int) {
        strokeAlpha = clampAlpha(alpha)
        if (strokeColor == 0) // No stroke
            return
        strokePaint?.alpha = strokeAlpha
    }

    fun applyStrokeColor(value: Int) {
        strokeColor = value
        strokePaint?.color = strokeColor
        applyStrokeAlpha(strokeAlpha)
        isStrokeColorModified = true
    }

    fun applyStrokeWidth(value: Float) {
        strokeWidth = value
        strokePaint?.strokeWidth = strokeWidth
    } // applyStrokeWidth()

    /**
     * Both paints get the same typeface so the stroke outline lines up with the fill. This marks
     * the typeface as modified, so init and applyTemplate clear the flag again after calling it.
     */
    private fun applyTypeface(typeface: Typeface) {
        this.typeface = Typeface.create(typeface, typeface.style)
        strokePaint?.typeface = this.typeface
        fillPaint?.typeface = this.typeface
        typefaceModified = true
    }

    fun changeMirrored(enableMirror: Boolean) {
        mirrored = enableMirror
    }

    /**
     * Must run after bubbleRect, canvasWidth and transformMatrix are set. When the matrix is
     * singular, the mirrored path uses the matrix itself instead of its inverse.
     */
    private fun updateMatrices() {
        // Calculate mirrored rect
        mirroredBubbleRect.set(
                canvasWidth - bubbleRect.right,
                bubbleRect.top,
                canvasWidth - bubbleRect.left,
                bubbleRect.bottom
        )
        // Calculate inverse matrix
        if (!transformMatrix.invert(inverseTransformMatrix)) {
            // Fall back to the transform matrix itself when it cannot be inverted
            inverseTransformMatrix.set(transformMatrix)
        }
    }

    /**
     * When an image layer is on, exactly one shadow style applies: this blurred bitmap, or the
     * paint shadow from usesTextShadow when neither the shadow box nor the background is usable.
     */
    private fun hasShadowImage(): Boolean {
        return hasImageLayer && ImageUtils2.isBitmapUsable(shadowBox)
    }

    private fun usesTextShadow(): Boolean {
        return hasImageLayer && !ImageUtils2.isBitmapUsable(shadowBox) && !ImageUtils2.isBitmapUsable(background)
    }

    /**
     * Shrinks the bitmap to 90% and centres it on a transparent canvas of the same size. For
     * example, 200x100 becomes 180x90 placed at dx=10 and dy=5. On success it replaces background
     * and recycles the input; on an exception background stays unchanged.
     */
    private fun setScaledBackground(bitmap: Bitmap?) {
        if (bitmap == null) return

        val scale = 0.9f
        val w = bitmap.width
        val h = bitmap.height
        val dstWidth = Math.round(w * scale)
        val dstHeight = Math.round(h * scale)

        val dx = (w - dstWidth) / 2f
        val dy = (h - dstHeight) / 2f
        val dstRect = RectF(dx, dy, dx + dstWidth, dy + dstHeight)

        try {
            val backgroundBitmap = ImageUtils2.createBitmapSafely(w, h, Bitmap.Config.ARGB_8888)
            val c = Canvas(backgroundBitmap)
            c.drawBitmap(
                    bitmap,
                    null,
                    dstRect,
                    ImageUtils2.createDefaultPaint()
            )

            background = backgroundBitmap
            // release original bitmap
            ImageUtils2.recycleSafely(bitmap)
        } catch (e: Exception) {
            // keep original bitmap
        }
    }

    /**
     * Shrinks the rect by 90% about the canvas centre. With CANVAS_SIZE 320 the centre is 160, so
     * a left edge at 10 maps to 160 + (10 - 160) * 0.9 = 25. Mapping only two corners is enough
     * because the transform is only a scale and a translation.
     */
    private fun scaleRectAroundCenter(rect: RectF) {
        val m = Matrix()
        m.postTranslate(
                -canvasWidth / 2f,
                -canvasHeight / 2f
        )
        m.postScale(0.9f, 0.9f)
        m.postTranslate(
                canvasWidth / 2f,
                canvasHeight / 2f
        )
        val pts = floatArrayOf(
                rect.left, rect.top,
                rect.right, rect.bottom
        )

        m.mapPoints(pts)
        rect.set(pts[0], pts[1], pts[2], pts[3])
    }

    /**
     * Each call allocates a new bitmap of width x height. The steps must run in this order: the
     * layout feeds updateTransformMatrix, and the mirror matrix uses the current size.
     */
    private fun renderBubble(): Bitmap {
        createTextLayout()
        val bitmap = ImageUtils2.createBitmapSafely(
                width,
                height,
                Bitmap.Config.ARGB_8888)

        updateTransformMatrix()
        updateMirrorMatrix()
        drawContent(Canvas(bitmap), finalMatrix)

        return bitmap
    }

    /**
     * Returns null when there is no usable foreground. mirrorMatrix is rebuilt only inside
     * renderBubble, so mirroring here uses the size from the last bubble render, and it is the
     * identity before any render.
     */
    private fun renderImage(): Bitmap? {
        var bitmap: Bitmap? = null
        if (ImageUtils2.isBitmapUsable(foreground)) {
            bitmap = ImageUtils2.createBitmapSafely(
                    width,
                    height,
                    Bitmap.Config.ARGB_8888
            )
            val c = Canvas(bitmap)
            if (mirrored) {
                c.save()
                c.concat(mirrorMatrix)
            }
            drawScaledBitmap(c, foreground, imagePaint, width.toFloat(), height.toFloat())
        }
        return bitmap
    }

    fun toggleMirrored() {
        mirrored = !mirrored
    }

    /**
     * The template's font name is adopted only if the user has not picked a typeface. The stored
     * inputString is passed along so the user's text is kept.
     */
    fun changeTemplate(newTemplate: TextBubbleTemplate?) {
        template = newTemplate
        if (!typefaceModified)
            fontName = newTemplate?.fontName
        applyTemplate(newTemplate, inputString)
    } // changeTemplate()

    /**
     * When loadTypeface returns null, the font name, folder and typeface all stay as they were.
     */
    fun setFont(assetsPath: String?, typefaceName: String?) {
        val typeface = TypefaceUtils.loadTypeface(
                assetsPath,
                typefaceName)
        if (typeface != null) {
            fontName = typefaceName
            fontFolder = assetsPath
            applyTypeface(typeface)
        }
    }

    /**
     * A null string restores the default text as an init, which clears isTextModified. inputString
     * keeps its old value.
     */
    fun setInputText(string: String?) {
        if (string != null) {
            inputString = string
            updateText(inputString, true, false)
        } else {
            updateText(defaultText, false, true)
        }
    }

    private fun createTextLayout() {
        // Returns early with no text, which leaves any earlier autoSizeText in place.
        val content = text ?: return

        // Copies the rect so that scaleMatrix.mapRect cannot alter bubbleRect or
        // mirroredBubbleRect.
        val textBox = RectF(if (mirrored) mirroredBubbleRect else bubbleRect)
        // The minimum font size is 15% of the box height, capped at 12. The maximum is 95% of the
        // height, raised to at least 195. For a 245-high box this gives min 36.75 → 12 and max
        // 232.75. For a 100-high box it gives min 12 and max 95 → 195.
        var sizeMin = textBox.height() * 0.15f
        val maxCorrect = 12f
        if (maxCorrect < sizeMin) sizeMin = maxCorrect

        var sizeMax = textBox.height() * 0.95f
        val correct = 195f
        if (correct > sizeMax) sizeMax = correct
        Log.debug(nameCache, "createTextLayoutStatic, minSize ($sizeMin) textMirrorBox(" + textBox.height() + ")")

        // Every template except version 1.0, including no template at all, gets the horizontal
        // scale applied to the text box.
        if (template?.version != 1.0)
            scaleMatrix.mapRect(textBox)
        layoutRect = textBox

        autoSizeText = AutoSizeText.create(
                (canvasWidth * horizontalScale).toInt(),
                canvasHeight,
                textBox,
                content,
                typeface,
                sizeMax,
                sizeMin,
                alignment
        )
    } // createTextLayout()

    /**
     * Reflects about the vertical centre line of the output, so x becomes width - x. For example,
     * with width 500, x=100 maps to 400.
     */
    private fun updateMirrorMatrix() {
        mirrorMatrix.reset()
        val centerX = width / 2.toFloat()
        val centerY = height / 2.toFloat()
        mirrorMatrix.reset()
        mirrorMatrix.postTranslate(-centerX, -centerY)
        mirrorMatrix.postScale(-1f, 1f)
        mirrorMatrix.postTranslate(centerX, centerY)
    }

    /**
     * Net order per point: fit the text layout into the layout canvas, move the text centre to the
     * origin, apply the template transform (or its inverse when mirrored), move back to the text
     * centre, then fit the layout canvas into the output size. This makes the template transform
     * act about the text centre.
     */
    private fun updateTransformMatrix() {
        finalMatrix.reset()

        // Use inverse transform matrix if mirrored
        if (mirrored)
            finalMatrix.postConcat(inverseTransformMatrix)
        else
            finalMatrix.postConcat(transformMatrix)

        // Center of the text layout rect
        val textCenterX = layoutRect.left + layoutRect.width() / 2
        val textCenterY = layoutRect.top + layoutRect.height() / 2

        val centeredMatrix = GeometryUtils.makeCenteredMatrix(
                autoSizeText!!.width.toFloat(),
                autoSizeText!!.height.toFloat(),
                (canvasWidth * horizontalScale).toInt().toFloat(),
                canvasHeight.toFloat()
        )
        centeredMatrix.postTranslate(-textCenterX, -textCenterY)
        finalMatrix.preConcat(centeredMatrix)

        // Apply horizontalScale to finalMatrix
        val scaledMatrix = GeometryUtils.makeCenteredMatrix(
                (canvasWidth * horizontalScale).toInt().toFloat(),
                canvasHeight.toFloat(),
                width.toFloat(),
                height.toFloat()
        )
        scaledMatrix.preTranslate(textCenterX, textCenterY)
        finalMatrix.postConcat(scaledMatrix)
    } // updateTransformMatrix()

    /**
     * A null template leaves the model unchanged. The old bitmaps are recycled before the
     * template's bitmaps replace them, and those later get recycled here or in recycleBitmaps.
     */
    private fun applyTemplate(newTemplate: TextBubbleTemplate?, inputText: String?) {
        if (newTemplate == null)
            return

        // Background
        ImageUtils2.recycleSafely(background)
        background = null
        // shadowBox
        ImageUtils2.recycleSafely(shadowBox)
        shadowBox = null
        // Foreground
        ImageUtils2.recycleSafely(foreground)
        foreground = null

        background = newTemplate.backgroundBitmap
        foreground = newTemplate.foregroundBitmap
        bubbleRect = newTemplate.textRect
        transformMatrix = newTemplate.transformMatrix
        hasImageLayer = newTemplate.hasImageLayer
        // alignmentIndex indexes Layout.Alignment.values(), so a value outside 0..2 throws
        // ArrayIndexOutOfBoundsException.
        alignment = Layout.Alignment.values()[newTemplate.alignmentIndex]
        // Version 1.0 templates use a fixed square CANVAS_SIZE canvas and output, and drop any
        // horizontal scale.
        if (newTemplate.version == 1.0) {
            canvasWidth = CANVAS_SIZE
            canvasHeight = CANVAS_SIZE
            width = CANVAS_SIZE
            height = CANVAS_SIZE
            applyHorizontalScale(1.0f)
        } else {
            // Canvas size from the background, the template or the default
            var scene: IntSize? = null
            if (background != null)
                scene = IntSize(background!!.width, background!!.height)
            else if (newTemplate.sceneSize != null)
                scene = newTemplate.sceneSize!!.toRoundedSize().let { IntSize(it.w, it.h) }
            else
                scene = DEFAULT_SIZE_T

            canvasWidth = scene.width
            canvasHeight = scene.height
            width = scene.width
            height = scene.height
        }

        // Non-1.0 templates prefer a font registered under the template's font name and keep the
        // current typeface if it fails to load. The flag is cleared because applyTypeface has just
        // set it.
        if (!typefaceModified) {
            val typefaceInfo = EventRegistry.getInstance().findFontInfo(newTemplate.fontName)
            if (newTemplate.version == 1.0 || typefaceInfo == null) {
                // Load font from template
                val typeface = newTemplate.typeface
                applyTypeface(typeface)
            } else {
                // Load the registered font by the template's font name
                val typeface = TypefaceUtils.loadTypeface(
                        typefaceInfo.rootFolder,
                        typefaceInfo.fontName)
                if (typeface != null)
                    applyTypeface(typeface)
            }
            typefaceModified = false
        }

        // Alpha comes before colour because applyFillColor re-applies the stored alpha. The flag
        // is cleared because applyFillColor set it.
        if (!isFillColorModified) {
            applyFillAlpha(newTemplate.fillAlpha)
            applyFillColor(newTemplate.fillColor)
            isFillColorModified = false
        }

        if (!isStrokeColorModified) {
            applyStrokeAlpha(newTemplate.strokeAlpha)
            applyStrokeColor(newTemplate.strokeColor)
            isStrokeColorModified = false
        }

        // Text
        defaultText = newTemplate.defaultText
        // Without template text, the string resource is used and hasTemplateText stays false, so
        // isTextModifiedOrHasTemplateText reflects only user edits.
        if (defaultText == null) {
            defaultText = PfCommon.getContext().getString(R.string.scene_template_default_string)
            hasTemplateText = false
        } else {
            hasTemplateText = true
        }
        setInputText(inputText)

        // Runs after bubbleRect and transformMatrix have been replaced, so the mirrored rect and
        // the inverse follow the new template.
        updateMatrices()

        // For version 1.0, both text rects shrink by 90% about the centre to match the 90%
        // background shrink in createShadowBitmap. That shadow is built whether or not there is an
        // image layer.
        if (newTemplate.version == 1.0) {
            scaleRectAroundCenter(bubbleRect)
            scaleRectAroundCenter(mirroredBubbleRect)
            createShadowBitmap()
        } else if (hasImageLayer)
            createShadowBitmap()
    } // applyTemplate()

    /**
     * create image shadow
     */
    private fun createShadowBitmap() {
        // Shrinks the background first, then builds the blurred shadow mask from the shrunk copy
        // using shadowColor.
        if (ImageUtils2.isBitmapUsable(background)) {
            setScaledBackground(background)
            if (ImageUtils2.isBitmapUsable(background)) {
                shadowBox = ImageUtils2.createBlurredMask(
                        background!!,
                        background!!.width,
                        background!!.height,
                        16f, 16f, 16f, shadowColor
                )
            }
        }
    }

    private fun drawScaledBitmap(
            dstCanvas: Canvas?,
            srcBitmap: Bitmap?,
            paint: Paint?,
            dstWidth: Float,
            dstHeight: Float
    ) {
        // Does nothing for a missing canvas or unusable bitmap. Otherwise it draws the source
        // through the fill matrix from its own size to the destination size.
        if (dstCanvas == null) return
        if (!ImageUtils2.isBitmapUsable(srcBitmap)) return

        dstCanvas.drawBitmap(
                srcBitmap!!,
                GeometryUtils.makeFillMatrix(
                        srcBitmap.width.toFloat(),
                        srcBitmap.height.toFloat(),
                        dstWidth,
                        dstHeight
                ),
                paint
        )
    }

    private fun drawBubble(dstCanvas: Canvas, bubbleTransformationMatrix: Matrix?) {
        // Shadow
        if (usesTextShadow()) {
            if (strokeColor == Color.TRANSPARENT) {
                fillPaint?.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
                strokePaint?.clearShadowLayer()
            } else {
                fillPaint?.clearShadowLayer()
                strokePaint?.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor)
            }
        } else {
            fillPaint?.clearShadowLayer()
            strokePaint?.clearShadowLayer()
        }

        dstCanvas.save()
        dstCanvas.concat(bubbleTransformationMatrix)

        // The stroke is drawn first, then clearPaint (PorterDuff CLEAR) erases the glyph
        // interiors, background included, then the fill is drawn. A transparent fill therefore
        // leaves hollow outlined text.
        autoSizeText?.let {
            // Bubble
            if (fillColor == Color.TRANSPARENT) {
                // Transparent interior
                it.drawText(dstCanvas, strokePaint!!)
                it.drawText(dstCanvas, clearPaint!!)
            } else if (strokeColor == Color.TRANSPARENT) {
                // No child stroke
                it.drawText(dstCanvas, fillPaint!!)
            } else {
                // All components exists
                it.drawText(dstCanvas, strokePaint!!)
                it.drawText(dstCanvas, clearPaint!!)
                it.drawText(dstCanvas, fillPaint!!)
            }
        }
        dstCanvas.restore()
    }

    private fun drawContent(dstCanvas: Canvas, bubbleTransformationMatrix: Matrix) {
        // The mirror matrix covers only the shadow and background images. The text gets its
        // mirroring from the inverse transform and the mirrored rect instead.
        if (mirrored) {
            dstCanvas.save()
            dstCanvas.concat(mirrorMatrix)
        }

        // The shadow box is drawn before the background so that it sits underneath it.
        if (hasShadowImage())
            drawScaledBitmap(dstCanvas, shadowBox, shadowBoxPaint, width.toFloat(), height.toFloat())
        if (ImageUtils2.isBitmapUsable(background))
            drawScaledBitmap(dstCanvas, background, imagePaint, width.toFloat(), height.toFloat())
        if (mirrored)
            dstCanvas.restore()
        drawBubble(dstCanvas, bubbleTransformationMatrix)
    } // drawContent()

    fun getBubbleBitmap(): Bitmap? {
        return renderBubble()
    }

    fun getImageBitmap(): Bitmap? {
        return renderImage()
    }

    /**
     * Width over height of the background, or 1 without one. For example, 500x265 gives about
     * 1.887.
     */
    fun bitmapAspectRatio(): Float {
        return if (background != null)
            background!!.width.toFloat() / background!!.height.toFloat()
        else
            1f
    }

    fun isMirrored(): Boolean {
        return mirrored
    }

    fun aspectRatio() = width.toFloat() / height.toFloat()
    fun size() = IntSize(width, height)
    fun currentTemplate() = template

    fun currentText(): String {
        return if (text == null) "" else text!!
    }

    /**
     * Carries the same fields that applyInfo reads back, including the three modified flags.
     */
    fun toTextBubbleInfo(): TextBubbleInfo {
        return TextBubbleInfo(
                imageAlpha,
                fontName,
                fontFolder,
                fillColor,
                fillAlpha,
                strokeColor,
                strokeAlpha,
                inputString,
                hasImageLayer,
                typefaceModified,
                isFillColorModified,
                isStrokeColorModified
        )
    } // TextBubbleInfo

    /**
     * Clamps to the 0..255 range of Paint alpha. For example, 300 becomes 255 and -5 becomes 0.
     */
    private fun clampAlpha(alpha: Int): Int {
        var alpha = alpha
        if (alpha < 0)
            alpha = 0
        else if (alpha > 255) alpha = 255
        return alpha
    }

    /**
     * Init
     */
    private fun init() {
        // Init paint
        fillPaint = TextBubbleConfig.createPaint(Paint.Style.FILL)
        // Defaults are white fill and a transparent stroke, so drawBubble takes its fill-only
        // branch.
        applyFillColor(Color.WHITE)

        strokePaint = TextBubbleConfig.createPaint(Paint.Style.STROKE)
        applyStrokeColor(Color.TRANSPARENT)
        applyStrokeWidth(2.5f)

        // CLEAR mode erases whatever lies under the glyphs. drawBubble uses it to hollow out text
        // between stroke and fill.
        clearPaint = ImageUtils2.createDefaultPaint()
        clearPaint!!.color = Color.TRANSPARENT
        clearPaint!!.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)

        // Takes the current canvas size, which may still be the last template's size rather than
        // 500x265.
        width = canvasWidth
        height = canvasHeight

        imagePaint = ImageUtils2.createDefaultPaint()

        shadowBoxPaint = ImageUtils2.createDefaultPaint().apply {
            color = shadowColor
        }

        // Marked as init so that isTextModified starts false.
        updateText(PfCommon.getContext().getString(R.string.scene_template_default_string), false, true)

        applyTypeface(Typeface.DEFAULT)

        applyFillAlpha(255)
        applyStrokeAlpha(255)
        applyImageAlpha(255)

        // The apply* setters above set the modified flags, so they are cleared last.
        resetModifiedFlags()
    } // init()

    val hasBackgroundBitmap: Boolean
        get() = ImageUtils2.isBitmapUsable(background)

    fun isTextModifiedOrHasTemplateText(): Boolean {
        return isTextModified || hasTemplateText
    }

    /**
     * The references stay assigned after recycling, so isBackgroundEmpty and bitmapAspectRatio
     * still see a non-null background.
     */
    fun recycleBitmaps() {
        if (ImageUtils2.isBitmapUsable(background))
            background!!.recycle()
        if (ImageUtils2.isBitmapUsable(shadowBox))
            shadowBox!!.recycle()
        if (ImageUtils2.isBitmapUsable(foreground))
            foreground!!.recycle()
    }

    val isBackgroundEmpty: Boolean
        get() = background == null

    /**
     * The same alpha drives the background, foreground and shadow box paints.
     */
    private fun applyImageAlpha(alpha: Int) {
        imageAlpha = clampAlpha(alpha)
        imagePaint?.alpha = imageAlpha
        shadowBoxPaint?.alpha = imageAlpha
    }

    /**
     * Changes only the output size. Canvas and layout coordinates stay the same, and the next
     * applyTemplate overwrites this size.
     */
    fun setSize(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    /** The model goes back to its first state: default paints, size and text, nothing modified. */
    fun reset() {
        init()
    }

    fun resetModifiedFlags() {
        typefaceModified = false
        isFillColorModified = false
        isStrokeColorModified = false
    }

    companion object {
        /**
         * These are mutable companion fields, so a change affects the text shadow of every
         * instance.
         */
        var shadowRadius = 4.0f
        var shadowDx = 2.0f
        var shadowDy = 2.0f
        const val CANVAS_SIZE = 320
        val DEFAULT_SIZE_T = IntSize(500, 265)
    }
}
